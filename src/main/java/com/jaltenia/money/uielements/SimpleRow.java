/*
 * Generic list row on row_simple that shows an item's image and name, or empty_text in the hint
 * colour when there is no item. With isModelObject set, the name is followed by a currency symbol
 * and an amount chosen by the item's exact class: CashFlow, Assets, or otherwise Liabilities. fill
 * rebuilds everything on each call, including calls from setEmptyText and onPerform.
 */
package com.jaltenia.money.uielements;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseGuideObject;
import com.jaltenia.money.BaseObjects.BaseModelObject;
import com.jaltenia.money.R;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;
import com.jaltenia.money.variables.Util;

public class SimpleRow extends BaseRow {

	
	ImageView iv; 
	TextView tv;
	boolean isModelObject;
	
	public SimpleRow(Context context) {
		super(null,R.layout.row_simple,context);
		isModelObject=false;
		initialize();
		
	}

	public SimpleRow(Context context, AttributeSet attrs) {
		super(null,R.layout.row_simple,context,attrs);
		isModelObject=false;
		initialize();		
	}

	protected SimpleRow(Context context, AttributeSet attrs, int defStyle) {
		super(null,R.layout.row_simple,context,attrs, defStyle);
		isModelObject=false;
		initialize();
	}
	
	protected void initialize(){
		tv = (TextView) this.findViewById(R.id.label_row_simple_name);
		iv = (ImageView) this.findViewById(R.id.imageview_row_simple_image);
		empty_text="";
		fill();
		
	}
	
	/**
	 * Takes effect on the next fill, which this setter does not trigger.
	 */
	public void setIsModelObject(boolean value){
		isModelObject=value;
		
	}
	
	public boolean getIsModelObject(){
		return isModelObject;
	}

	@Override
	protected void fill() {
		super.fill();
		// item is read as BaseGuideObject for the image and name; in model mode it is also cast to
		// BaseModelObject.
		BaseGuideObject mt=(BaseGuideObject)item;
		
		RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)tv.getLayoutParams();
		// The left margin is 50 when the item has an image, else 10, so the text clears the icon.
		if (mt!=null&&mt.getImage()!=null){
			lp.setMargins(50, 8, 0, 0);
		}else{
			lp.setMargins(10, 8, 0, 0);
		}
			
		
		if (mt==null){
			iv.setVisibility(INVISIBLE);
			tv.setTextColor(context.getResources().getColor(R.color.text_hint));
			tv.setText(empty_text);
		}else{
			int resource = mt.getImageRes();
			if (resource>-1){
				iv.setVisibility(VISIBLE);
				iv.setImageResource(resource);
			}else
				iv.setVisibility(INVISIBLE);
			
			tv.setTextColor(context.getResources().getColor(R.color.text_active));
			if (!isModelObject)
				tv.setText(mt.getName());
			else {
				
				BaseModelObject tmp = (BaseModelObject)item;
				String str;
				str=tmp.getName()+" ";
				
				// The class is compared exactly, so a subclass of CashFlow or Assets goes to the
				// final Liabilities branch.
				if (tmp.getClass()==CashFlow.class){
					
					CashFlow tmpCF =(CashFlow)tmp;
					// For balance type 2, the amount comes from the linked Liabilities object as
					// limit minus sum, with no space after the symbol; a limit of 1000 and a sum
					// of 300 show 700.
					if (tmpCF.getBalanceType()!=2){
						str+= tmp.getCurrencySymbol()+" "+Util.getStrDouble2(tmp.getSum());
					}
					else{
						 Liabilities l = (Liabilities)tmpCF.getBalanceObject();
						 str+= l.getCurrencySymbol()+Util.getStrDouble2(-l.getSum()+l.getLimit());
						
					}
					
				}else if (tmp.getClass()==Assets.class){
					
					Assets as=(Assets)tmp;
					// Only a quantitative asset of balance type 1 shows count, "x", symbol and
					// sum; other assets show just the symbol and sum.
					if (as.getBalanceType()==1 && as.getIsQuantitative()){
						str+=as.getCount()+" x "+as.getCurrencySymbol()+" "+Util.getStrDouble2(as.getSum());
					}
					else{
						str+=as.getCurrencySymbol()+Util.getStrDouble2(as.getSum());
					}
				}else{
				
					Liabilities l = (Liabilities)tmp;
					if (l.getBalanceType()==2 && l.getIsQuantitative()){
						str+=l.getCount()+" x "+l.getCurrencySymbol()+" "+Util.getStrDouble2(l.getSum());
					}
					else{
						str+=l.getCurrencySymbol()+Util.getStrDouble2(l.getSum());
					}
				}
				
				tv.setText(str);
			}
				
			
		}
	}
	
	public void  setStrelkaImageResource(int res){
		// This local iv is the arrow image, not the field iv, and it is looked up again on each
		// call.
		ImageView iv = (ImageView) this.findViewById(R.id.imageview_row_simple_strelka);
		iv.setImageResource(res);
	}
	
	public void  setStrelkaImageVisible(int visibility){
		ImageView iv = (ImageView) this.findViewById(R.id.imageview_row_simple_strelka);
		iv.setVisibility(visibility);
	}

	@Override
	public void setEmptyText(String text) {
		empty_text=text;
		// Refills only while there is no item, since empty_text is shown only then.
		if (item==null)
			fill();
	}
	
	@Override
	public void onPerform(int id) {
		fill();
	}
}
