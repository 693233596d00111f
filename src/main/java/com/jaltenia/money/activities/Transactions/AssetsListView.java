/*
 * Lists the assets returned by AssetsLogic under a single section header row, and lets the user
 * pick one, edit it, add a new one or delete it. A pick stores the asset in vdata, sets
 * ResultSelect and finishes, so the caller reads the asset from vdata. The activity registers with
 * the logic as a target, so onPerform reloads the adapter, and it unregisters in onDestroy.
 * Deletion goes through an Alert dialog whose answer comes back through onActivityResult. Adapter
 * position 0 is the header, so asset rows are shifted by one against array1.
 */
package com.jaltenia.money.activities.Transactions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.BaseObjects.OnPerformer;
import com.jaltenia.money.Logics.AssetsLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.Balance.AssetsView;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.uielements.BaseObjects.BaseListAdapter;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;
import com.jaltenia.money.uielements.CashFlowRowInList;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;

public class AssetsListView extends BaseActivity implements OnPerformer{
	AssetsLogic alogic;
	ListView lv;
	AssetsAdapter aadapter;
	
	private final int DialogId_DeleteAssets = 556;
	
	final int ContextMenuSelect = 1;
	final int ContextMenuEdit = 2;
	final int ContextMenuDelete = 3;
	
	final int MenuNew = 4;
	
	/**
	 * The request code and the select result share the value 244.
	 */
	public static final int RequestCode = 244;
	public static final int ResultSelect = 244;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.cashflow_list_view_for_category);

		alogic = (AssetsLogic)(vdata.dbprovider.getLogicForType(AssetsLogic.class));
		alogic.addTarget(this,0);
		lv = (ListView)findViewById(R.id.list_cashrlow_list_view_for_category);
		lv.setSelector(R.drawable.selector_empty);
		// With no logic class, the adapter gets its data from alogic in ReLoadData.
		aadapter = new AssetsAdapter(null, this, lv);
		registerForContextMenu(lv);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		menu.add(getString(R.string.menu_new_assets))
		.setIcon(android.R.drawable.ic_menu_add)
		.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

				@Override
				public boolean onMenuItemClick(MenuItem item) {
					clickAdd(1);
					return false;
				}
				
			});
		return true;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
		super.onCreateContextMenu(menu, v, menuInfo);
		// getCurrentAssets is null for the header row, and getName is called on it directly.
		Assets assets=aadapter.getCurrentAssets();
		menu.setHeaderTitle(assets.getName());
		menu.add(0, ContextMenuSelect, 0, getString(R.string.SelectMenuItem));
		menu.add(0, ContextMenuEdit, 0, getString(R.string.EditMenuItem));
		menu.add(0, ContextMenuDelete, 0, getString(R.string.DeleteShortButtonTitle));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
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
		    default:
		        return super.onContextItemSelected(item);
	    }
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// result 0 is the first (OK) button of the delete dialog
		if(requestCode==DialogId_DeleteAssets && resultCode==0) {
			// Assets with a checkForUse result of 0 lose their system transactions and are then
			// deleted; otherwise they are only flagged deleted and saved.
			AssetsLogic alogic = (AssetsLogic)vdata.dbprovider.getLogicForType(AssetsLogic.class);
			Assets assets= aadapter.getCurrentAssets();
			if(alogic.checkForUse(assets)==0) {
				alogic.deleteSystemTransactions(assets);
				alogic.deleteObject(assets);
			}
			else {
				assets.setIsDeleted(true);
				alogic.editObject(assets);
			}
		}
	}
	
	private void clickAdd(int who) {
		Intent intent = new Intent();
		intent.putExtra("editMode", AssetsView.ModeAdd);
		intent.setClass(this, AssetsView.class);
		// Add and edit both pass assetsType 3.
		intent.putExtra("assetsType", 3);
		startActivity(intent);
	}
	
	private void clickEdit() {
		Intent intent = new Intent();
		intent.putExtra("editMode", AssetsView.ModeEdit);
		// The asset to edit goes to AssetsView through vdata, not through the intent.
		vdata.putCurrentObject(aadapter.getCurrentAssets());
		intent.setClass(this, AssetsView.class);
		intent.putExtra("assetsType", 3);
		startActivity(intent);
	}
	
	private void clickDelete() {
		Assets assets=aadapter.getCurrentAssets();
		Alert.ShowDialog (this,getString(R.string.dialog_delete_item)+" "+assets.getName()+"?", null, new String[]{getString(R.string.OkButtonTitle), getString(R.string.CancelButtonTitle)}, DialogId_DeleteAssets);	
	}
	
	private void clickSelect() {
		vdata.putCurrentObject(aadapter.getCurrentAssets());
		setResult(ResultSelect);
		finish();
	}

	public class AssetsAdapter extends BaseListAdapter {
		LayoutInflater mInflater;
		public ArrayList<Object> array1;

		private View v_section1;
		
		public AssetsAdapter(Class<?> logicClass, Activity context, ListView listview){
			super(logicClass, context, listview);
			mInflater=LayoutInflater.from(context);

			backDrawableNormal[0]=resources.getDrawable(R.drawable.row_cashflow_view);
			backColorFocused[0] = resources.getColor(R.color.cell_focused);
			backColorPressed[0] = resources.getColor(R.color.cell_pressed);
			
			isOneType = true;
			
			v_section1 = mInflater.inflate(R.layout.row_cashflow_section, null);
			((TextView)v_section1.findViewById(R.id.label_row_cashflow_section_type)).setText(context.getString(R.string.BalanceCategoryOtherAssets));

			this.ReLoadData();
		}
		@Override
		@SuppressWarnings("unchecked")
		public void ReLoadData()
		{
			// pressed_index is reset so that no stale highlight survives a reload.
			array1 = (ArrayList<Object>)alogic.getArrayForBalanceType(1,true);
			pressed_index=-1;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			
			// One extra row for the header; a null array leaves only the header.
			return (array1!=null? array1.size() + 1 : 1);
		}
		
		public Assets getCurrentAssets() {
			// Position 0 is the header; position n maps to array1 index n-1.
			if(selected_index == 0)
				return null;
			return (Assets)array1.get(selected_index - 1);
		}
		
		@Override
		public void setPressed(int position) {
			super.setPressed(position);
			if(position != 0)
				clickSelect();
		}
		
		@Override
		public boolean setLongPressed(int position) {
			super.setLongPressed(position);
			// Returns true only when the long-pressed row is the header.
			return getCurrentAssets() == null;
		}
		
		public Liabilities getCurrent() {
			return (Liabilities)getItem(selected_index);
		}
		
		public View getView(int index, View convertview, ViewGroup parent) {
			View v;
			if(index == 0)
				v = v_section1;
			else {
				// Only asset rows carry the tag "c", so the untagged header view is never reused
				// as an asset row.
				if(convertview==null || convertview.getTag()==null) {
					convertview = new CashFlowRowInList(context, false);
					convertview.setTag("c");
					convertview.setBackgroundResource(R.drawable.row_selector);
				}
				BaseRow row = (BaseRow) convertview;
				row.setItem((BaseObject)array1.get(index - 1));
				v = convertview;
			}
			return v;
		}

	}

	/**
	 * Called by AssetsLogic through the addTarget registration; reloads the list.
	 */
	@Override
	public void onPerform(int id) {
		aadapter.ReLoadData();
	}
	
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops onPerform from reaching a destroyed activity.
		alogic.removeTarget(this);
	}
}
