/*
 * Shows one budget category as a list row: its name, planned sum, actual sum in red or green, an
 * icon, and either an expander or an arrow depending on whether the category has a parent. Each
 * constructor inflates the layout through BaseRow and then runs initialize, which binds the child
 * views, sets the two colours and calls fill. fill reads the inherited item as a Category and
 * redraws the row. setExpend and setCollaps change only the expander image, based on whether the
 * category has sum items.
 */
package com.jaltenia.money.uielements;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.R;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;
import com.jaltenia.money.variables.Util;

public class BudgetRowInList extends BaseRow{
	TextView tv_1;
	TextView tv_2;
	TextView tv_3;
	ImageView iv;
	ImageView iv_strelka;
	ImageView iv_exp;
	
	@Override
	protected void initialize() {
		
		setClickable(false);
		setFocusable(false);
		
		isChild=false;
		
		tv_1=(TextView)this.findViewById(R.id.label_row_budget_in_list_1);
		tv_2=(TextView)this.findViewById(R.id.label_row_budget_in_list_2);
		tv_3=(TextView)this.findViewById(R.id.label_row_budget_in_list_3);
		iv=(ImageView)this.findViewById(R.id.imageview_row_budet_in_list);
		iv_strelka=(ImageView)this.findViewById(R.id.imageview_row_budget_in_list_strelka);
		iv_exp=(ImageView)this.findViewById(R.id.imageview_row_budget_is_group);

		// The colours are assigned before the fill call below, because fill uses them to colour
		// the actual-sum text.
		c_green= Color.rgb(153, 153,0 );
		c_red = Color.rgb(153, 0, 0);
		
		fill();
	}
	
	public BudgetRowInList(Context context){
		super(null,R.layout.row_budget_in_list,context);
		initialize();
	}
	public BudgetRowInList(Context context, AttributeSet attrs){
		super(null,R.layout.row_budget_in_list,context,attrs);
		initialize();
	}
	protected BudgetRowInList(Context context, AttributeSet attrs, int defStyle) {
		super(null,R.layout.row_budget_in_list,context,attrs,defStyle);
		initialize();
	};
	
	/**
	 * fill recomputes isChild from the category's parent, so a value passed to setIsChild lasts
	 * only until the next fill. setIsChild itself only toggles the expander's visibility.
	 */
	boolean isChild;
	public void setIsChild(boolean value)
	{
		isChild=value;
		if (!isChild)
		{
			iv_exp.setVisibility(View.VISIBLE);
		}
		else 
		{
			iv_exp.setVisibility(View.INVISIBLE);
		}
			
	}

	/**
	 * Requires item to be a non-null Category. A category with sum items gets the maximized
	 * expander. Without sum items the expander is shown as disabled and the arrow is made visible.
	 */
	public void setExpend()
	{
		if (((Category)item).getSumItems().size()>0){
			iv_exp.setImageResource(R.drawable.expander_ic_maximized);
		}
		else {
			iv_exp.setImageResource(R.drawable.expander_ic_minimized_disabled);
			iv_strelka.setVisibility(View.VISIBLE);
		}
		
	}
	/**
	 * Same as setExpend, except that a category with sum items gets the minimized expander image.
	 */
	public void setCollaps()
	{
		if (((Category)item).getSumItems().size()>0){
			iv_exp.setImageResource(R.drawable.expander_ic_minimized);
		}
		else {
			iv_exp.setImageResource(R.drawable.expander_ic_minimized_disabled);
			iv_strelka.setVisibility(View.VISIBLE);
		}
		
	}
	
	int c_red;
	int c_green;
	
	@Override
	protected void fill()
	{
		super.fill();

		if(item==null)
		{
			tv_1.setText("");
			tv_2.setText("");
			tv_3.setText("");
			
		}
		else
		{
			Category cat=(Category)item;
			// A category with a parent counts as a child row.
			isChild=cat.getParentCategory()!=null?true:false;
			
			tv_1.setText(cat.getName());
			tv_2.setText(Util.getStrDouble2Finance(cat.getPlanSum (),cat.getActualCurrency ().getSymbol()));
			tv_3.setText(context.getString(R.string.FactTitle)+": "+Util.getStrDouble2Finance(cat.getFactSum (),cat.getActualCurrency ().getSymbol()));
			
			//для расходной статьи превышение факта над планом выделяется красным цветом
			if (cat.getFlowType ()==2){
				// Flow type 2 turns red only when the actual sum is strictly above the plan. For
				// example, plan 100 and actual 120 is red, while plan 100 and actual 100 stays
				// green.
				if (cat.getPlanSum ()<cat.getFactSum ()){
					tv_3.setTextColor(c_red);
				}
				else{
					tv_3.setTextColor(c_green);
				}
			}
			else {
				tv_3.setTextColor(c_green);
			}
				
			
			// The icon is always replaced on each fill. An empty drawable is used when the
			// category has no image, so the previous icon does not stay behind.
			if (cat.getImage()!=null)
				iv.setImageDrawable(cat.getImage());
			else
				iv.setImageResource(R.drawable.empty);
			
			// Child rows show the arrow and hide the expander; top-level rows show the reverse.
			if (isChild)
			{
				iv_strelka.setVisibility(View.VISIBLE);
				iv_exp.setVisibility(View.INVISIBLE);
			}
			else
			{
				iv_strelka.setVisibility(View.INVISIBLE);
				iv_exp.setVisibility(View.VISIBLE);
			}
		}
	}
	

}
