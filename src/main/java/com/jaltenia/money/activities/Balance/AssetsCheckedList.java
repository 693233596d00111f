/*
 * Activity that lets the user pick which assets are linked to the liability held in
 * vdata.getCurrentObject(). It loads every asset from AssetsLogic, keeps a listChecked flag per
 * asset index, pre-checks the assets whose primary key matches one of the liability's assets, and
 * shows them through LinksAdapter. Checkbox clicks update the flags through onClick. Done, from
 * the button or the menu, replaces the liability's asset list with the checked assets and closes;
 * Revert closes without changing it.
 */
package com.jaltenia.money.activities.Balance;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.Logics.AssetsLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.uielements.BaseObjects.BaseListAdapter;
import com.jaltenia.money.uielements.CashFlowRowCheckedInList;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;

public class AssetsCheckedList extends BaseActivity implements View.OnClickListener 
{
	Button b_done ;
	Button b_revert ;	
	ListView lv ;
	LinksAdapter ladapter;
	Liabilities liabilities;
	/**
	 * Runs parallel to arrayAssets, so listChecked[i] is the state of the asset at index i; it is
	 * sized once in onCreate.
	 */
	boolean[] listChecked;
    
	/**
	 * Menu item ids for the same two actions as the buttons.
	 */
	private final int MenuDone = 1;
	private final int MenuRevert = 2;
	
    public ArrayList<Object> arrayAssets;
    public AssetsCheckedList(){}
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.balance_checked_list_view);
        
		b_done = (Button)findViewById(R.id.button_balance_checked_list_done);
		b_done.setOnClickListener(this);
		b_revert = (Button)findViewById(R.id.button_balance_checked_list_revert);
		b_revert.setOnClickListener(this);
		
		lv = (ListView)findViewById(R.id.list_balance_checked_list_view);
		lv.setSelector(R.drawable.selector_empty);
		liabilities = (Liabilities) vdata.getCurrentObject();
		
		AssetsLogic alogic = (AssetsLogic) vdata.dbprovider.getLogicForType(AssetsLogic.class);
		arrayAssets = (ArrayList) alogic.getArray();
		listChecked = new boolean[this.arrayAssets.size()];
		
		// pre-check the assets already linked to this liability
		for(int i = 0; i < arrayAssets.size(); i++){
			
			
			listChecked[i] = false;
			
			for(int j = 0; j < liabilities.getAssetsArray().size(); j++){
				
				// Matching is by primary key, so the liability's asset objects need not be the
				// same instances as those returned by AssetsLogic.
				if(((Assets)arrayAssets.get(i)).getPrimaryKey().compareTo(liabilities.getAssetsArray().get(j).getPrimaryKey()) == 0){
					listChecked[i] = true;
				}
			}
		}
		
		ladapter=new LinksAdapter(this, lv);
    }
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		menu.add(0, MenuDone, 0, this.getString(R.string.button_done)).setIcon(android.R.drawable.ic_menu_save);
		menu.add(0, MenuRevert, 0, this.getString(R.string.button_revert)).setIcon(android.R.drawable.ic_menu_revert);
		return true;
	}
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()){
			case MenuDone:
				clickDone();
				handled = true;
				break;
			case MenuRevert:
				clickRevert();
				handled = true;
				break;
		}
		return handled;
	}
	/**
	 * Any view other than the two buttons is taken to be a row checkbox, because the adapter
	 * registers this activity as the checkboxes' listener, and its tag holds the asset index.
	 */
	public void onClick(View v) {

		
		if(v == b_revert){
			clickRevert();
		}else if(v == b_done){
			clickDone();
		}else{
		
			CheckBox cb = (CheckBox)v;
			
			Integer i = (Integer) cb.getTag();
			if(cb.isChecked()){
				listChecked[i] = true;
			}else{
				listChecked[i] = false;
			}
		}
	}
	/**
	 * Builds the new list in asset order from the flags; if nothing is checked, the liability gets
	 * an empty list.
	 */
	public void clickDone()
	{
		ArrayList<Assets> newArray = new ArrayList<>();
		for(int i = 0; i < arrayAssets.size(); i++){
			
			if(listChecked[i])
				newArray.add((Assets) arrayAssets.get(i));
		}
		
		liabilities.setAssetsArray(newArray);
		finish();
	}
	public void clickRevert()
	{
		finish();
	}
	public class LinksAdapter extends BaseListAdapter
	{	
		public LinksAdapter(Activity context, ListView listview)
		{
			// Passes null for the data and reads arrayAssets from the enclosing activity instead,
			// through getCount and getView.
			super(null, context, listview);
			
			backDrawableNormal[0] = resources.getDrawable(R.drawable.row_cashflow_view);
			backColorFocused[0] = resources.getColor(R.color.cell_focused);
			backColorPressed[0] = resources.getColor(R.color.cell_pressed);
			
			isOneType = true;
			
			ReLoadData();
		}
		@Override
		public void ReLoadData()
		{
			// Clears any pressed row before redrawing.
			pressed_index = -1;
			notifyDataSetChanged();	
		}
		@Override
		public void setPressed(int position)
		{
			pressed_index = position;
		}
		public int getCount() {
	    	
			return arrayAssets!= null ? arrayAssets.size() : 0;
	    }
		
		/**
		 * Rows are recycled, so the listener, the index tag and the checked state are set on every
		 * call; without the unchecked branch a reused row could show a previous asset's tick.
		 */
		public View getView(int index, View convertview, ViewGroup parent) 
	    {
	        View v = convertview;
	        if (v == null)
	        {
	           v = new CashFlowRowCheckedInList(context);
	           v.setBackgroundResource(R.drawable.row_selector);
	        }
	        
	        CashFlowRowCheckedInList row =  (CashFlowRowCheckedInList)v;
	        row.setItem((BaseObject)arrayAssets.get(index));
	        
	        row.check.setOnClickListener((View.OnClickListener) context);
	        row.check.setTag(index);
	        
			if(listChecked[index]){
	        	row.check.setChecked(true);
	        }else{
	        	row.check.setChecked(false);
	        }
	        
	        return v;
		}
	}
}
