/*
 * Shows the list of transaction types and lets the user open one for editing or, when started with
 * the "forSelect" extra, pick one and return it to the caller. The chosen item is handed over
 * through vdata's current-object slot, not through the Intent. The activity registers with the
 * logic as target 0 in onCreate and unregisters in onDestroy, and onPerform(0) reloads the
 * adapter. A tap on a row goes through the adapter's setPressed override, which calls the same
 * select or edit path as the context menu.
 */
package com.jaltenia.money.activities.guides.TransactionType;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.BaseObjects.OnPerformer;
import com.jaltenia.money.Guides.TransactionType;
import com.jaltenia.money.Logics.TransactionTypeLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.uielements.BaseObjects.BaseListAdapter;
import com.jaltenia.money.uielements.TransactionTypeRowInList;
import com.jaltenia.money.variables.vdata;

public class TransactionTypeListView extends BaseActivity implements OnPerformer{

	TransactionTypeLogic logic;
	ListView lv;
	TTAdapter tadapter;
	Context con;
	
	private final int ContextMenuEditCT = 2;
	private final int ContextMenuSelect = 3;
	private boolean forSelect;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_type_list_view);
        
        forSelect = false;
        // With no extras, getExtras() returns null and the exception is swallowed, so forSelect
        // stays false.
        try {
        	forSelect = this.getIntent().getExtras().getBoolean("forSelect");
        } catch (Exception ex) {
        	
        }
        
		logic = (TransactionTypeLogic)vdata.dbprovider.getLogicForType(TransactionTypeLogic.class);
		lv = (ListView) findViewById(R.id.list_transaction_types);
		tadapter = new TTAdapter(TransactionTypeLogic.class, this, lv);
		// The id 0 given here is the one onPerform checks before reloading.
		logic.addTarget(this, 0);
		con = this;
		
		registerForContextMenu(lv);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The header uses the adapter's current item, read from its selected_index.
		TransactionType transactionType = tadapter.getCurrent();
		menu.setHeaderTitle(transactionType.getName());
		
		menu.add(0, ContextMenuEditCT, 0, getString(R.string.EditMenuItem));
		
		if (forSelect)
			menu.add(0, ContextMenuSelect, 0, getString(R.string.SelectMenuItem));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			// The literals 2 and 3 match ContextMenuEditCT and ContextMenuSelect; changing those
			// constants without changing these cases breaks the routing.
			case 2:
				clickEdit();
				return true;
			case 3:
				clickSelect();
				return true;
			default:
				return super.onContextItemSelected(item);
		}
			
	}	
	
	private void clickEdit() {
		Intent intent = new Intent();
		intent.setClass(this, TransactionTypeView.class);
		// Stored before starting the editor because TransactionTypeView reads it from vdata in its
		// onCreate.
		vdata.putCurrentObject(tadapter.getCurrent());
		this.startActivity(intent);
	}
	
	private void clickSelect() {
			// The result carries no data; the caller reads the chosen type from vdata.
			this.setResult(RESULT_OK);
			vdata.putCurrentObject(tadapter.getCurrent());
			this.finish();
	}
	
	@Override
	public void onPerform(int id) {
		if (id == 0)
			tadapter.ReLoadData();
	}	
		
	@Override 
    public void onDestroy() {
    	logic.removeTarget(this);
    	super.onDestroy();
    }	
	
	@Override
	public void onResume() {
		super.onResume();
		// Passing -1 clears the pressed row without navigating, because setPressed only opens or
		// selects for other indexes.
		tadapter.setPressed(-1);
		tadapter.notifyDataSetChanged();
	}
	
	public class TTAdapter extends BaseListAdapter {

		public TTAdapter(Class logic_class, Activity ca, ListView lv) {
			super(logic_class, ca, lv);
			isOneType = false;
			ReLoadData();
		}

		@Override
		public void setPressed(int index) {
			super.setPressed(index);
			// Any real row index opens the editor straight away, or returns the selection when
			// forSelect is set.
			if (index != -1)
				if (forSelect)
					clickSelect();
				else
					clickEdit();
		}
		
		public TransactionType getCurrent() {
			return (TransactionType) getItem(selected_index);
		}
		
		public View getView(int index, View convertview, ViewGroup parent) {
			if (convertview == null) {
				// A row view is created only when no recycled one is passed in; the base adapter
				// then fills it.
				convertview = new TransactionTypeRowInList(context);
			}
			return super.getView(index, convertview, parent);
		}

	}
	


	
    
}
