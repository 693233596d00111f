/*
 * Shows one cash flow as a row: its name and balance with an optional icon, or a hint text when no
 * cash flow is set. The row is built with CashFlowLogic, and initialize binds the views and
 * prepares the hint before the first fill. onPerform redraws from the current item for any action.
 * In fill, the text margin depends on getImage while the icon's visibility depends on getImageRes.
 */
package com.jaltenia.money.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;
import com.jaltenia.money.variables.Util;

public class CashFlowRow extends BaseRow
{
	TextView tv_name;
	ImageView iv_image;
	
	@Override
	protected void initialize() {
		
		tv_name=(TextView)this.findViewById(R.id.label_row_cashflow_name);
		iv_image=(ImageView)this.findViewById(R.id.imageview_row_cashflow_image);
		
		// empty_text must be set before fill, because the null-item branch displays it.
		empty_text=context.getString(R.string.DefaultCashFlowTitle);
		fill();
	}

	public CashFlowRow(Context context)
	{
		super(CashFlowLogic.class,R.layout.row_cashflow,context);
		initialize();
	}
	public CashFlowRow(Context context, AttributeSet attrs)
	{
		super(CashFlowLogic.class,R.layout.row_cashflow,context,attrs);
		initialize();
	}
	protected CashFlowRow(Context context, AttributeSet attrs, int defStyle)
	{
		super(CashFlowLogic.class,R.layout.row_cashflow,context,attrs,defStyle);
		initialize();
	}

	
	@Override
	public void onPerform(int action_id) 
	{
		this.fill();
	}

	@Override
	protected void fill()
	{
		super.fill();

		CashFlow cf=(CashFlow)item;
	
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)tv_name.getLayoutParams();
		// A left margin of 50 leaves room for the icon; 10 is used when there is no image.
		if (cf!=null&&cf.getImage()!=null)
		{
			lp.setMargins(50, 8,0,0);
		}
		else
		{
			lp.setMargins(10, 8,0,0);
		}
		
		if(cf==null)
		{
			iv_image.setVisibility(View.INVISIBLE);
			tv_name.setTextColor(context.getResources().getColor(R.color.text_hint));
			tv_name.setText(empty_text);
		} 
		else 
		{
			// Only a resource id above -1 shows the icon; otherwise the icon is hidden.
			int imageId=cf.getImageRes();
			if(imageId>-1)
			{
				iv_image.setVisibility(View.VISIBLE);
				iv_image.setImageResource(imageId);
			}
			else
			{
				iv_image.setVisibility(View.INVISIBLE);
			}
			tv_name.setTextColor(context.getResources().getColor(R.color.text_active));
			// Balance type 2 assumes the balance object is a Liabilities and shows limit minus
			// sum. For example, a limit of 1000 and a sum of 300 displays 700 with the currency
			// symbol.
			if (cf.getBalanceType ()==2 ){
				Liabilities l=(Liabilities)cf.getBalanceObject ();
				
				tv_name.setText(cf.getName()+": "+Util.getStrDouble2Finance(l.getLimit ()-l.getSum (),cf.getCurrencySymbol()));
				
			}
			else{
				tv_name.setText(cf.getName()+": "+Util.getStrDouble2Finance(cf.getSum(),cf.getCurrencySymbol()));
			}
		}
	}
	
}
