/*
 * Shows one asset or liability as a non-clickable list row with an icon, a name/description line
 * and an amount whose text and color depend on the item's type and flags. Each constructor
 * inflates the row layout, and initialize() binds the three views and calls fill(), which reads
 * the current item from BaseRow. The view_difference flag only affects liabilities of balance type
 * 1, where it chooses between the remaining limit and the raw sum.
 */
package com.jaltenia.money.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseModelObject;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;
import com.jaltenia.money.variables.Util;

public class CashFlowRowInList extends BaseRow {

	TextView tv_name;
	TextView tv_bablo;
	ImageView iv;
	/**
	 * Each constructor sets this after initialize() has already run fill(), so that first fill
	 * sees the default false; later fills use the passed value.
	 */
	boolean view_difference;
	
	@Override
	protected void initialize(){
		
		setClickable(false);
		setFocusable(false);
		
		tv_name = (TextView) findViewById(R.id.label_row_cashflow_view_name);
		tv_bablo = (TextView) findViewById(R.id.label_row_cashflow_view_bablo); 
		iv = (ImageView) findViewById(R.id.imageview_row_cashFlow_view);
		
		fill();
	}


	public CashFlowRowInList(Context context, boolean view_difference) {
		super(CashFlowLogic.class, R.layout.row_cashflow_in_list, context);
		initialize();
		this.view_difference = view_difference;
	}
	
	public CashFlowRowInList(Context context, AttributeSet attrs, boolean view_difference) {
		super(CashFlowLogic.class, R.layout.row_cashflow_in_list, context, attrs);
		initialize();
		this.view_difference = view_difference;
	}

	protected CashFlowRowInList(Context context, AttributeSet attrs,
			int defStyle, boolean view_difference) {
		super(CashFlowLogic.class, R.layout.row_cashflow_in_list, context, attrs,
				defStyle);
		initialize();
		this.view_difference = view_difference;
	}
	

	@Override
	protected void fill() {
		super.fill();

		if(item!=null){
			BaseModelObject cf = (BaseModelObject)item;
			
            // True when the shown amount is negative; it picks the outcome color below, otherwise
            // the income color.
            boolean isFullfilLike = false;
			if(item instanceof Assets && (((Assets)cf).getBalanceType() == 1) && (((Assets)cf).getIsQuantitative())){
            	tv_bablo.setText(cf.getStringSUMxCOUNT());
            	isFullfilLike = cf.getSum()<0;
            }else if(item instanceof Liabilities && (((Liabilities)cf).getBalanceType() == 2) && (((Liabilities)cf).getIsQuantitative())){
            	tv_bablo.setText(cf.getStringSUMxCOUNT());
            	isFullfilLike = cf.getSum()<0;
            }else if(item instanceof Liabilities && (((Liabilities)cf).getBalanceType() ==  1)){
            	Liabilities l = (Liabilities)cf;
            	if(view_difference){
            		tv_bablo.setText(Util.getStrDouble2Finance(l.getLimit()- l.getSum(), cf.getCurrencySymbol()));
                    isFullfilLike = (l.getLimit()- l.getSum())<0;
            	}else{
            		tv_bablo.setText(Util.getStrDouble2Finance(l.getSum(), cf.getCurrencySymbol()));
                    isFullfilLike = l.getSum()<0;
            	}
            }else{
            	tv_bablo.setText(cf.getStringSUM());
            	isFullfilLike = cf.getSum()<0;
            }
            
            if(isFullfilLike){
	            tv_bablo.setTextColor(context.getResources().getColor(R.color.transaction_outcome));
            }else{
	            tv_bablo.setTextColor(context.getResources().getColor(R.color.transaction_income));          	
            }
			tv_name.setText(cf.getStringNAME_DESCRIPTION());
			// When getImageRes() is above -1, the resource set below replaces this drawable;
			// otherwise the image view is hidden.
			iv.setImageDrawable(cf.getImage());
			RelativeLayout.LayoutParams tv_name_lp = (RelativeLayout.LayoutParams)tv_name.getLayoutParams();
			RelativeLayout.LayoutParams tv_bablo_lp = (RelativeLayout.LayoutParams)tv_bablo.getLayoutParams();
			
			int rr = cf.getImageRes();
			// setMargins takes pixels, so the 46-pixel left offset leaves room for the icon;
			// without an icon both texts move flush left, and the amount keeps its 27-pixel top
			// offset under the name.
			if (rr>-1) {
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(rr);
				tv_name_lp.setMargins(46, 0, 0, 0);
				tv_bablo_lp.setMargins(46, 27, 0, 0);
			}else{
				tv_name_lp.setMargins(0, 0, 0, 0);
				tv_bablo_lp.setMargins(0, 27, 0, 0);
				iv.setVisibility(View.INVISIBLE);
			}
			
		}
	}

}
