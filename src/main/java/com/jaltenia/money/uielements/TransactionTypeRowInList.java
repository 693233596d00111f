/*
 * Shows one TransactionType in a list as its name with an optional image resource. initialize
 * finds the two views after the base class has inflated the layout, and fill writes the refreshed
 * item into them.
 */
package com.jaltenia.money.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltenia.money.Guides.TransactionType;
import com.jaltenia.money.Logics.TransactionTypeLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;

public class TransactionTypeRowInList extends BaseRow
{
	TextView tv_name;
	ImageView iv_image;
	
	@Override
	protected void initialize()
	{
		// Turning off clickable and focusable lets item clicks reach the ListView rather than the
		// row.
		setClickable(false);
		setFocusable(false);
		
		tv_name = (TextView) findViewById(R.id.label_row_transaction_type);
		iv_image = (ImageView) findViewById(R.id.imageview_row_transaction_type);		

		fill();
	}

	public TransactionTypeRowInList(Context context) {
		super(TransactionTypeLogic.class, R.layout.row_transaction_type_in_list, context);
		initialize();
	}

	public TransactionTypeRowInList(Context context, AttributeSet attrs) {
		super(TransactionTypeLogic.class, R.layout.row_transaction_type_in_list, context, attrs);
		initialize();
	}

	protected TransactionTypeRowInList(Context context, AttributeSet attrs, int defStyle) {
		super(TransactionTypeLogic.class, R.layout.row_transaction_type_in_list, context, attrs, defStyle);
		initialize();
	}
	
	@Override
	protected void fill()
	{
		// Refreshes item from storage before the name and image are read.
		super.fill();
		if (item != null)
		{
			TransactionType tt = (TransactionType)item;
			int imageres = tt.getImageRes();
			// A negative resource id means no image, and the view is then hidden with INVISIBLE,
			// which keeps its space in the layout.
			if (imageres > -1)
			{
				iv_image.setVisibility(View.VISIBLE);
				iv_image.setImageResource(imageres);
			}
			else iv_image.setVisibility(View.INVISIBLE);
			tv_name.setText(tt.getName());
		}
	}
	
	
}
