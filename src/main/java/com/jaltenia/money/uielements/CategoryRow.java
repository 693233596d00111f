/*
 * Displays a category as a row with an optional icon and its name, or a hint-colored placeholder
 * when no category is set. initialize() binds the views, loads the placeholder text into
 * empty_text and then fills. onPerform refills from the current item, so any action passed to the
 * row redraws it.
 */
package com.jaltenia.money.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;

public class CategoryRow extends BaseRow {

	TextView tv_name;
	ImageView iv_image; 
	
	@Override
	protected void initialize(){
		tv_name = (TextView) findViewById(R.id.label_row_category_name);
		iv_image = (ImageView) findViewById(R.id.imageview_row_category_image);
		// Must be set before fill(), which shows it when the item is null.
		empty_text = context.getString(R.string.ParentCategoryTitle);
		fill();
	}
	
	public CategoryRow(Context context) {
		super(CategoryLogic.class, R.layout.row_category, context);
		initialize();
	}
	
	public CategoryRow(Context context, AttributeSet attrs) {
		super(CategoryLogic.class, R.layout.row_category, context, attrs);
		initialize();
	}

	protected CategoryRow(Context context, AttributeSet attrs,
			int defStyle) {
		super(CategoryLogic.class, R.layout.row_category, context, attrs,
				defStyle);
		initialize();
	}
	
	@Override
    protected void fill(){
		super.fill();
		Category category = (Category)item;

		RelativeLayout.LayoutParams tv_lp = (RelativeLayout.LayoutParams)tv_name.getLayoutParams();
		// The margin follows getImage() while icon visibility below follows getImageRes(), so the
		// two checks decide independently: 50 pixels left with a drawable, 10 without.
		if(category!=null && category.getImage()!=null)
			tv_lp.setMargins(50, 8, 0, 0);
		else
			tv_lp.setMargins(10, 8, 0, 0);
		
		if(category==null){
			iv_image.setVisibility(View.INVISIBLE);
			tv_name.setTextColor(context.getResources().getColor(R.color.text_hint));
			tv_name.setText(empty_text);
		}else{
			int rr = category.getImageRes();
			if (rr>-1) {
				iv_image.setVisibility(View.VISIBLE);
				iv_image.setImageResource(rr);
			}else
				iv_image.setVisibility(View.INVISIBLE);
			tv_name.setTextColor(context.getResources().getColor(R.color.text_active));
			tv_name.setText(category.getName());		
		}
	}
	
	@Override
	public void onPerform(int type_action) {	
		fill();
    }
}
