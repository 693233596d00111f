/*
 * Renders a ClassType as a read-only list row with an optional icon and the type's name, built on
 * the TransactionTypeLogic row base. initialize() turns off click and focus on the row, binds the
 * views and fills once.
 */
package com.jaltenia.money.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltenia.money.Guides.ClassType;
import com.jaltenia.money.Logics.TransactionTypeLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;

public class ClassTypeRowInList extends BaseRow {

	TextView tv_name;
	ImageView iv_image; 
	
	@Override
	protected void initialize(){
		// With click and focus off, the row does not take touches or focus itself.
		setClickable(false);
		setFocusable(false);
		
		tv_name = (TextView) findViewById(R.id.label_row_class_type);
		iv_image = (ImageView) findViewById(R.id.imageview_row_class_type);
		fill();
	}
	
	public ClassTypeRowInList(Context context) {
		super(TransactionTypeLogic.class, R.layout.row_class_type_in_list, context);
		initialize();
	}
	
	public ClassTypeRowInList(Context context, AttributeSet attrs) {
		super(TransactionTypeLogic.class, R.layout.row_class_type_in_list, context, attrs);
		initialize();
	}

	protected ClassTypeRowInList(Context context, AttributeSet attrs,
			int defStyle) {
		super(TransactionTypeLogic.class, R.layout.row_class_type_in_list, context, attrs,
				defStyle);
		initialize();
	}
	
	@Override
    protected void fill(){
		super.fill();
		
		if(item!=null){
			
			ClassType cl = (ClassType)item;

			int rr = cl.getImageRes();
			// A resource id of -1 or below means no icon; the view is made invisible rather than
			// gone, so the name keeps its layout position.
			if (rr>-1) {
				iv_image.setVisibility(View.VISIBLE);
				iv_image.setImageResource(rr);
			}else
				iv_image.setVisibility(View.INVISIBLE);

			tv_name.setText(cl.getName());
			
		}
	}
}
