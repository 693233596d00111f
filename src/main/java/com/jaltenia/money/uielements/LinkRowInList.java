/*
 * Shows a link as a list row with an optional icon, its name and a delete button. fill() treats
 * the item as a BaseGuideObject and shows the button only when the item is not also a
 * BaseModelObject. The button field is public, so code holding the row can reach b_del directly,
 * for instance to attach a click listener.
 */
package com.jaltenia.money.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseGuideObject;
import com.jaltenia.money.BaseObjects.BaseModelObject;
import com.jaltenia.money.Logics.TransactionTypeLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;

public class LinkRowInList extends BaseRow {

	TextView tv_name;
	public ImageButton b_del;
	ImageView iv;

	@Override
	protected void initialize() {
		tv_name = (TextView) findViewById(R.id.label_row_links);
		iv = (ImageView) findViewById(R.id.imageview_row_links_icon);
		b_del = (ImageButton) findViewById(R.id.button_row_links_delete);
		
		b_del.setClickable(true);


		fill();
	}

	public LinkRowInList(Context context) {
		super(TransactionTypeLogic.class, R.layout.row_links_in_list, context);
		initialize();
	}

	public LinkRowInList(Context context, AttributeSet attrs) {
		super(TransactionTypeLogic.class, R.layout.row_links_in_list, context, attrs);
		initialize();
	}

	protected LinkRowInList(Context context, AttributeSet attrs,
			int defStyle) {
		super(TransactionTypeLogic.class, R.layout.row_links_in_list, context, attrs,
				defStyle);
		initialize();
	}

	@Override
	protected void fill() {
		super.fill();

		if (item != null) {
			BaseGuideObject link = (BaseGuideObject) item;
			if (link instanceof BaseModelObject) {
				b_del.setVisibility(View.INVISIBLE);
			} else {
				b_del.setVisibility(View.VISIBLE);
			}

			tv_name.setText(link.getName());

			RelativeLayout.LayoutParams tv_name_lp = (RelativeLayout.LayoutParams) tv_name
					.getLayoutParams();
			// With a drawable, the name shifts 50 pixels right to clear the icon; without one it
			// sits 10 pixels in, and the icon is made invisible so it keeps its place in the
			// layout.
			if (link.getImage() != null) {
				iv.setImageDrawable(link.getImage());
				iv.setVisibility(View.VISIBLE);
				tv_name_lp.setMargins(50, 10, 0, 0);
			} else {
				iv.setVisibility(View.INVISIBLE);
				tv_name_lp.setMargins(10, 10, 0, 0);
			}

		}

	}
}
