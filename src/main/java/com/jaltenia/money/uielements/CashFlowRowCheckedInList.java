/*
 * Shows a model object as a checkable list row: its name and description, an amount, and an icon.
 * Because the item is read as a BaseModelObject, assets and liabilities can use the same row. The
 * row itself is not clickable; callers react to the public check box through
 * setCheckBoxOnClickListener. The margins of the name and amount texts shift depending on whether
 * an icon resource exists.
 */
package com.jaltenia.money.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseModelObject;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;

public class CashFlowRowCheckedInList extends BaseRow 
{
	TextView tv_name;
	TextView tv_bablo;
	ImageView iv;
	public CheckBox check;
	
	@Override
	protected void initialize() 
	{
		setClickable(false);
		setFocusable(false);
		tv_name=(TextView)this.findViewById(R.id.label_row_cashflow_view_checked_name);
		tv_bablo=(TextView)this.findViewById(R.id.label_row_cashflow_view_checked_bablo);
		iv=(ImageView)this.findViewById(R.id.imageview_row_cashFlow_view_checked);
		check=(CheckBox)this.findViewById(R.id.check_row_cashflow_view_checked);
		fill();
	}

	public CashFlowRowCheckedInList(Context context)
	{
		super(CashFlowLogic.class,R.layout.row_cashflow_checked_in_list,context);		
		initialize();
	}
	public CashFlowRowCheckedInList(Context context, AttributeSet attrs)
	{
		super(CashFlowLogic.class,R.layout.row_cashflow_checked_in_list,context,attrs);
		initialize();
	}
	
	protected CashFlowRowCheckedInList(Context context, AttributeSet attrs, int defStyle)
	{
		super(CashFlowLogic.class,R.layout.row_cashflow_checked_in_list,context,attrs,defStyle);
		initialize();
	}

	
	@Override
	protected void fill() {
		super.fill();
		// When item is null, nothing is updated, so the views keep their previous contents.
		if(item != null)
		{
			// Liabilities of balance type 2 get the sum-times-count text, just like assets of
			// balance type 1; every other object shows its plain sum.
			BaseModelObject  cf=(BaseModelObject)item;
			
			// если это актив финансовый надо показать стоимость*количество
			if (cf instanceof Assets && ((Assets)cf).getBalanceType ()==1)
				tv_bablo.setText (cf.getStringSUMxCOUNT ());
			else if (cf instanceof Liabilities && ((Liabilities)cf).getBalanceType ()==2)
				tv_bablo.setText(cf.getStringSUMxCOUNT());
			else
				tv_bablo.setText(cf.getStringSUM());
			
			tv_name.setText(cf.getStringNAME_DESCRIPTION());
			
			// The drawable set here is replaced by the resource below when one exists, and hidden
			// otherwise.
			iv.setImageDrawable(cf.getImage());
			
			RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)tv_name.getLayoutParams();
			RelativeLayout.LayoutParams lp2=(RelativeLayout.LayoutParams)tv_bablo.getLayoutParams();
			
			// With an icon, both texts shift 46 px to the right. The amount keeps its top margin
			// of 27 in both cases, so it stays below the name.
			int imid=cf.getImageRes();
			if(imid>-1)
			{
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(imid);
				lp.setMargins(46, 0, 0, 0);
				lp2.setMargins(46, 27, 0, 0);
			}
			else
			{
				lp.setMargins(0, 0, 0, 0);
				lp2.setMargins(0, 27, 0, 0);
				iv.setVisibility(View.INVISIBLE);
			}
			
		}
	}
	
	/**
	 * The listener is attached to the check box only, since initialize makes the row itself
	 * non-clickable.
	 */
	public void setCheckBoxOnClickListener(View.OnClickListener listener)
	{
		check.setOnClickListener(listener);
	}
	
}
