/*
 * List row for a Payee. BaseRow inflates row_payee_in_list with PayeeLogic, initialize finds the
 * name, description and image views, and fill lays them out from the current item.
 */
package com.jaltenia.money.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltenia.money.Guides.Payee;
import com.jaltenia.money.Logics.PayeeLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;

public class PayeeRowInList extends BaseRow {

	TextView tv_name;
	TextView tv_description;
	ImageView iv_image;
	
	@Override
	protected void initialize() {

		
		setClickable(false);
		setFocusable(false);
		
		tv_name = (TextView) this.findViewById(R.id.label_row_payee);
		tv_description = (TextView) this.findViewById(R.id.label_row_payee_description);
		iv_image = (ImageView) this.findViewById(R.id.imageview_row_payee);
		// fill reads the three views, so they must be looked up before it runs.
		fill();
	
	}

	
	@Override
	protected void fill() {
		super.fill();
		if (item!=null){
			Payee payee = (Payee)item;
			// Text starts 10 px from the left, or 56 px when an image is shown so that it clears
			// the icon.
			int paddingLeft = 10;
			int resource = payee.getImageRes();
			// An image resource of -1 or less means there is no image; INVISIBLE still keeps the
			// image's space in the layout.
			if (resource>-1){
				iv_image.setVisibility(VISIBLE);
				iv_image.setImageResource(resource);
				paddingLeft = 56;
			}else
				iv_image.setVisibility(INVISIBLE);
				
			tv_name.setText(payee.getName());
			
			// Only non-blank description text counts. With a description, the name and description
			// stack in a row at least 58 high. Without one, the name moves down 14 px in a 50-high
			// row and the description is hidden. Both this row and BaseRow's inner view get the
			// minimum height.
			if (payee.getDescription().trim().length()>0){
				tv_name.setPadding(paddingLeft,0, 0, 0);
				tv_description.setPadding(paddingLeft,0, 0, 0);
				tv_description.setVisibility(VISIBLE);
				tv_description.setText(payee.getDescription());
				this.setMinimumHeight(58);
				this.view.setMinimumHeight(58);
			}else{
				tv_name.setPadding(paddingLeft,14, 0, 0);
				tv_description.setPadding(paddingLeft,0, 0, 0);
				tv_description.setVisibility(INVISIBLE);
				this.setMinimumHeight(50);
				this.view.setMinimumHeight(50);
			}
				
		}
	}
	
	public PayeeRowInList(Context context) {
		super(PayeeLogic.class, R.layout.row_payee_in_list, context);
		initialize();
	}

	public PayeeRowInList(Context context, AttributeSet attrs) {
		super(PayeeLogic.class, R.layout.row_payee_in_list, context, attrs);
		initialize();
	}
	
	protected PayeeRowInList(Context context, AttributeSet attrs, int defStyle) {
		super(PayeeLogic.class, R.layout.row_payee_in_list, context, attrs, defStyle);
		initialize();
	}
	
}
