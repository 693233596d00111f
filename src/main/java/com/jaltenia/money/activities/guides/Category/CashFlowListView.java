/*
 * Lists cash-flow entries in three sections (plain cash flows, assets, then liabilities shown as
 * credit cards), each under its own header row, and lets the user pick an entry to return, edit,
 * delete, or add a new one. onCreate fetches the three logic objects from vdata.dbprovider and
 * registers the activity with each, so onPerform reloads the adapter when they notify; onDestroy
 * undoes those registrations. The adapter maps flat row positions onto three arrays using the
 * header indices i2 and i3, and selecting, editing and deleting all resolve the row through the
 * same indices. Deletion is confirmed through an Alert whose answer comes back in
 * onActivityResult.
 */
package com.jaltenia.money.activities.guides.Category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.BaseObjects.BaseModelObject;
import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.BaseObjects.OnPerformer;
import com.jaltenia.money.Guides.ClassType;
import com.jaltenia.money.Logics.AssetsLogic;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.Logics.LiabilitiesLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.Balance.AssetsView;
import com.jaltenia.money.activities.Balance.CashFlowView;
import com.jaltenia.money.activities.Balance.LiabilitiesView;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.uielements.BaseObjects.BaseListAdapter;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;
import com.jaltenia.money.uielements.CashFlowRowInList;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;

public class CashFlowListView extends BaseActivity implements OnPerformer{

	public final static int RequestCode = 244;
	/**
	 * Result code set by clickSelect after the chosen CashFlow has been stored in vdata.
	 */
	public final static int ResultSelect = 244;
	CashFlowLogic clogic;
	LiabilitiesLogic llogic;
	AssetsLogic alogic;
	/**
	 * Request code given to the delete confirmation Alert and matched in onActivityResult.
	 */
	private final int DialogId_DeleteCashFlow = 556;
	CashFlowAdapter cadapter;
	ListView lv;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cashflow_list_view_for_category);
		clogic =(CashFlowLogic)vdata.dbprovider.getLogicForType(CashFlowLogic.class);
		llogic =(LiabilitiesLogic)vdata.dbprovider.getLogicForType(LiabilitiesLogic.class);
		alogic =(AssetsLogic)vdata.dbprovider.getLogicForType(AssetsLogic.class);
		// Registering with all three logics means a change to cash flows, assets or liabilities
		// reaches onPerform and rebuilds the whole list; onDestroy must remove each registration.
		clogic.addTarget(this, 0);
		llogic.addTarget(this, 0);
		alogic.addTarget(this, 0);
		
		lv=(ListView)findViewById(R.id.list_cashrlow_list_view_for_category);
		lv.setSelector(R.drawable.selector_empty);
		
		// The adapter constructor calls ReLoadData itself, so the rows are filled before the first
		// layout.
		cadapter=new CashFlowAdapter(null, this, lv);
		registerForContextMenu(lv);
	}
	
	/**
	 * Row layout: row 0 is the cash-flow header, rows 1..array1.size() are cash flows, row i2 is
	 * the assets header followed by assets, and row i3 is the liabilities header followed by
	 * liabilities.
	 */
	public class CashFlowAdapter extends BaseListAdapter{

		public ArrayList<Object>array1;
		public ArrayList<Object>array2;
		public ArrayList<Object>array3;
		private View v_section1;
		private View v_section2;
		private View v_section3;

	    LayoutInflater mInflater;
	    // row index of the liabilities section header
	    public int i3;
	    // row index of the assets section header
		public int i2;
	    
		public CashFlowAdapter(Class<?> curClass, Activity owner, ListView lv1) {
			super(curClass, owner, lv1);
	        mInflater = LayoutInflater.from(owner);
	        this.backDrawableNormal[0]=resources.getDrawable(R.drawable.row_cashflow_view);
	    	this.backColorFocused[0]=resources.getColor(R.color.cell_focused);		
	    	this.backColorPressed[0]=resources.getColor(R.color.cell_pressed);
	        isOneType=true;
	        
	        // Both header indices stay -1 until ReLoadData computes them from the array sizes.
	        i3=-1;
	    	i2=-1;
	        
	        // Header views are inflated once and returned as-is by getView, so they are never
	        // recycled or rebound.
	        v_section1=mInflater.inflate(R.layout.row_cashflow_section, null);
			((TextView)v_section1.findViewById(R.id.label_row_cashflow_section_type)).setText(owner.getString(R.string.BalanceCategoryCashFlow));

	        v_section2=mInflater.inflate(R.layout.row_cashflow_section, null);
			((TextView)v_section2.findViewById(R.id.label_row_cashflow_section_type)).setText(owner.getString(R.string.BalanceCategoryCashFlowAssets));

			v_section3=mInflater.inflate(R.layout.row_cashflow_section, null);
			((TextView)v_section3.findViewById(R.id.label_row_cashflow_section_type)).setText(owner.getString(R.string.BalanceCategoryCreditCard));
	        ReLoadData();
		}
		
		@Override
		public void ReLoadData(){
			// The liabilities list is requested with balance type 1, while cash flows and assets
			// use type 0.
			array1=(ArrayList<Object>)clogic.getArrayForBalanceType(0, true);
			array2=(ArrayList<Object>)alogic.getArrayForBalanceType(0, true);
			array3=(ArrayList<Object>)llogic.getArrayForBalanceType(1, true);

			// Example: with 2 cash flows and 3 assets, i2 = 3 and i3 = 3+3+1 = 7, giving rows 1-2
			// for cash flows, 4-6 for assets and 8 onward for liabilities.
			i2 = array1.size()+1;
			i3 = array2.size()+i2+1;
			
			// Clears the pressed row because after a reload the old index may point at a different
			// entry.
			pressed_index=-1;

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Counts the three header rows plus every entry; before any data is loaded only the
			// headers are counted.
			if (array1!=null)
			return array1.size()+3+array2.size()+array3.size();
			return 3;
		}
		
		/**
		 * Returns null on a header row; for an asset or liability row it returns the CashFlow
		 * attached to that object. Example with i2=3, i3=7: index 5 reads array2.get(1).
		 */
		public CashFlow getCurrentCashFlow(){
			CashFlow current_item=null;
			if (selected_index==0||selected_index==i2||selected_index==i3)
				current_item=null;
			else if (selected_index<i2)
				current_item=(CashFlow)array1.get(selected_index-1);
			else if (selected_index<i3){
				Assets assets=(Assets)array2.get(selected_index-i2-1);
				current_item=assets.getCashFlow();
			}else{
				Liabilities liabilities=(Liabilities)array3.get(selected_index-i3-1);
				current_item=liabilities.getCashFlow();
			}
			return current_item;
		}
		

		@Override
		public void setPressed(int index) {
			super.setPressed(index);
			// Tapping any non-header row selects it immediately and closes the activity; tapping a
			// header only updates the pressed state.
			if (index!=0&&index!=i2&&index!=i3)
			 clickSelect();
		
		}

		@Override
		public boolean setLongPressed(int index) {
			super.setLongPressed(index);
			// Reports true when the long-pressed row is a header, which has no CashFlow, and false
			// for an entry row.
			return getCurrentCashFlow()==null?true:false;				
		}
		public ClassType getCurrent(){
			return (ClassType)getItem(selected_index);
		}
			
		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
	        if (position==0){
		    	return v_section1;
	        }else if (position==i2){
	        	return v_section2;
	        }else if (position==i3){
	        	return v_section3;
	        }else{
		        // Only views tagged here are reused; header views carry no tag, so a header handed
		        // back as convertView is replaced by a new entry row.
		        if (convertView==null||(convertView.getTag()==null)){
		            convertView = new CashFlowRowInList(context,true);
		            convertView.setTag("c");
		            convertView.setBackgroundResource(R.drawable.row_selector);
		        }
		        ((BaseRow)convertView).setItem
		        	(
		        			(position<i2)?(BaseObject)array1.get(position-1):(
			        			(position<i3)?(BaseObject)array2.get(position-i2-1):
			        			(BaseObject)array3.get(position-i3-1)
				        	)
		        
		        	);
		        return convertView;
	        }  


		}
		
	
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		    // The three sub-items pass 1, 2 and 3 to clickAdd, in the same order as the list
		    // sections.
		    SubMenu submenu=menu.addSubMenu(getString(R.string.menu_new_cashflow)).setIcon(android.R.drawable.ic_menu_add);
	
	        MenuItem subitem1 = submenu.add(getString(R.string.BalanceCategoryCashFlow)); 
	        subitem1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	        	@Override
	        	public boolean onMenuItemClick(MenuItem item) {
	        		clickAdd(1);
	        		return false;
	        	}
	        });
	        
	        MenuItem subitem2 = submenu.add(getString(R.string.BalanceCategoryCashFlowAssets)); 
	        subitem2.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	        	@Override
	        	public boolean onMenuItemClick(MenuItem item) {
	        		clickAdd(2);
	        		return false;
	        	}
	        });

	        MenuItem subitem3 = submenu.add(getString(R.string.BalanceCategoryCreditCard)); 
	        subitem3.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	        	@Override
	        	public boolean onMenuItemClick(MenuItem item) {
	        		clickAdd(3);
	        		return false;
	        	}
	        });
	        
	       return true;	
	}
	
	/**
	 * Type 1 opens CashFlowView, type 2 opens AssetsView with assetsType 2, and any other value
	 * opens LiabilitiesView with liaType 2. No result is awaited; the list refreshes only through
	 * onPerform.
	 */
	private void clickAdd(int manual_type){
		Intent intent=new Intent();
		if (manual_type==1){
			intent.setClass(this, CashFlowView.class);
			intent.putExtra("editMode",CashFlowView.ModeAdd);
		}else if (manual_type==2){
			intent.setClass(this, AssetsView.class);
			intent.putExtra("editMode",AssetsView.ModeAdd);
			intent.putExtra("assetsType",2);
		}else{
			intent.setClass(this, LiabilitiesView.class);
			intent.putExtra("editMode",LiabilitiesView.ModeAdd);
			intent.putExtra("liaType",2);
		}
		startActivity(intent);	
	}
	
	// menu item ids
	final int ContextMenuSelect=1;
    final int ContextMenuEdit=2;
    final int ContextMenuDelete=3;

    final int MenuNew=4;
	@Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
      // The menu header shows the name of the entry at the adapter's selected index.
      CashFlow cf=cadapter.getCurrentCashFlow();
        menu.setHeaderTitle(cf.getName());
        // Add select menu
            menu.add(0, ContextMenuSelect, 0, getString(R.string.SelectMenuItem));
        // Add edit menu
            menu.add(0, ContextMenuEdit, 0, getString(R.string.EditMenuItem));
        	menu.add(0, ContextMenuDelete, 0, getString(R.string.DeleteShortButtonTitle));
     
    }
	
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
        // Handled items return true; any other id is passed to the base class.
        switch (item.getItemId()) {
            case ContextMenuSelect:
            	clickSelect();
                return true;
            case ContextMenuEdit:
            	clickEdit();
                return true;                
            case ContextMenuDelete:
            	clickDelete();
                return true;
        }
        return super.onContextItemSelected(item);
    }
	
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Proceeds only for the delete request with result code 0. The section is chosen from the
		// selected index, and an entry that checkForUse reports as in use is kept and an error
		// alert is shown instead.
		if (requestCode==DialogId_DeleteCashFlow&&resultCode==0){
			int itemindex=cadapter.getSelectedIndex();
			if (itemindex<cadapter.i2){
				CashFlow obj=cadapter.getCurrentCashFlow();			
				if (clogic.checkForUse(obj)==0)
					clogic.deleteObject(obj);
				else 
					Alert.ShowDialog(this, getString(R.string.ErrorDeleteGuideItem), null, new String[]{getString(R.string.OkButtonTitle)}, 0);
			}else if (itemindex<cadapter.i3){
				// For an asset row the Assets object itself is deleted, and only when neither it
				// nor its attached CashFlow is in use.
				BaseModelObject obj=cadapter.getCurrentCashFlow().getBalanceObject();			
				if (alogic.checkForUse(obj)==0&&clogic.checkForUse(cadapter.getCurrentCashFlow())==0)
					alogic.deleteObject(obj);
				else 
					Alert.ShowDialog(this, getString(R.string.ErrorDeleteGuideItem), null, new String[]{getString(R.string.OkButtonTitle)}, 0);
			}else{
				// Liability rows follow the same rule: both the Liabilities object and its
				// CashFlow must be unused.
				BaseModelObject obj=cadapter.getCurrentCashFlow().getBalanceObject();			
				if (llogic.checkForUse(obj)==0&&clogic.checkForUse(cadapter.getCurrentCashFlow())==0)
					llogic.deleteObject(obj);
				else 
					Alert.ShowDialog(this, getString(R.string.ErrorDeleteGuideItem), null, new String[]{getString(R.string.OkButtonTitle)}, 0);
			}

	        
		}
		
	}
	private void clickDelete(){
		CashFlow item=cadapter.getCurrentCashFlow();
		// The prompt is the localized delete text, the entry name and a question mark.
		String alertText=getString(R.string.dialog_delete_item)+" "+item.getName()+"?";
		Alert.ShowDialog(this, alertText, null, new String[]{getString(R.string.OkButtonTitle),getString(R.string.CancelButtonTitle)}, DialogId_DeleteCashFlow);	
	}

	private void clickEdit(){
		Intent intent=new Intent();
		int itemindex=cadapter.getSelectedIndex();
		if (itemindex<cadapter.i2){
			intent.setClass(this, CashFlowView.class);
			intent.putExtra("editMode",CashFlowView.ModeEdit);
			// A cash-flow row passes the CashFlow itself to vdata, while asset and liability rows
			// pass the underlying object read from array2 or array3.
			vdata.putCurrentObject(cadapter.getCurrentCashFlow());
		}else if (itemindex<cadapter.i3){
			intent.setClass(this, AssetsView.class);
			intent.putExtra("editMode",AssetsView.ModeEdit);
			intent.putExtra("assetsType",2);
			vdata.putCurrentObject(cadapter.array2.get(cadapter.getSelectedIndex()-cadapter.i2-1));
		}else{
			intent.setClass(this, LiabilitiesView.class);
			intent.putExtra("editMode",LiabilitiesView.ModeEdit);
			intent.putExtra("liaType",2);
			vdata.putCurrentObject(cadapter.array3.get(cadapter.getSelectedIndex()-cadapter.i3-1));
		}
		startActivity(intent);	
	}
	private void clickSelect(){
		// The caller reads the chosen CashFlow back from vdata after receiving ResultSelect.
		vdata.putCashFlow(cadapter.getCurrentCashFlow());
		setResult(ResultSelect);
		finish();		
	}
	
	@Override
	public void onPerform(int enventid) {
		// The event id is ignored; every notification reloads all three sections.
		cadapter.ReLoadData();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Mirrors the registrations made in onCreate so the logics stop calling back into a
		// destroyed activity.
		llogic.removeTarget(this);
		clogic.removeTarget(this);
		alogic.removeTarget(this);
	}	
	
	
}
