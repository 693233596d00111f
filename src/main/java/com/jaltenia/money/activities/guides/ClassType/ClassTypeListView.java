/*
 * Shows the stored class types in a list, lets the user add, edit or delete them, and in select
 * mode returns a chosen one to the caller. A tap on a row, or a context-menu item, either opens
 * ClassTypeView or finishes with the choice. The object being edited or picked is passed through
 * vdata's current-object slot. The activity registers with the logic as target 0 so that a
 * notification reloads the adapter, and it unregisters in onDestroy.
 */
package com.jaltenia.money.activities.guides.ClassType;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.BaseObjects.OnPerformer;
import com.jaltenia.money.Guides.ClassType;
import com.jaltenia.money.Logics.ClassTypeLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.uielements.BaseObjects.BaseListAdapter;
import com.jaltenia.money.uielements.ClassTypeRowInList;
import com.jaltenia.money.variables.vdata;

public class ClassTypeListView extends BaseActivity implements OnPerformer{
	
	CTAdapter cadapter;
	ListView lv;
	
	private final int MenuNewClassType = Menu.FIRST;
	/**
	 * Request code for the delete confirmation, which onActivityResult matches so it knows the
	 * answer belongs to this dialog. The single-button alerts use 0 and are ignored there.
	 */
	private final int DialogId_DeleteClassType = 556;
	
	private final int ContextMenuEditCT = Menu.FIRST + 1;
	private final int ContextMenuDeleteCT = Menu.FIRST + 2;
	private final int ContextMenuSelect = Menu.FIRST + 3;
	
	/**
	 * True when the caller wants a class type back. A tap then selects instead of editing, and the
	 * context menu gains a Select item.
	 */
	private boolean forSelect;
	
	ClassTypeLogic logic;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.class_type_list_view);
	    
	    // When the intent has no extras, getExtras() returns null and the exception is swallowed,
	    // so forSelect stays false and the list opens for editing.
	    try{
	    	forSelect = getIntent().getExtras().getBoolean("forSelect");
	    }catch (Exception e){}
	    
	    
	    logic = (ClassTypeLogic) vdata.dbprovider.getLogicForType(ClassTypeLogic.class);
        lv = (ListView) this.findViewById(R.id.list_class_types);
        
        cadapter = new CTAdapter(ClassTypeLogic.class, this, lv);
        
        // Subscribes to change notifications with id 0, which onPerform answers by reloading the
        // list. onDestroy must undo this registration.
        logic.addTarget(this, 0);
        
        registerForContextMenu(lv);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		menu.add(0, MenuNewClassType, Menu.NONE, getString(R.string.menu_new_class)).setIcon(android.R.drawable.ic_menu_add);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()){
		case MenuNewClassType:
			clickAdd();
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The header and every context action work on the adapter's current item.
		ClassType ct = cadapter.getCurrent();
		
		menu.setHeaderTitle(ct.getName());
		menu.add(0, ContextMenuEditCT, 0, getString(R.string.EditMenuItem));
		menu.add(0, ContextMenuDeleteCT, Menu.NONE, getString(R.string.DeleteShortButtonTitle));
		if (forSelect)
			menu.add(0, ContextMenuSelect, Menu.NONE, getString(R.string.SelectMenuItem));
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case ContextMenuEditCT:
			clickEdit();
			return true;
		case ContextMenuDeleteCT:
			clickDelete();
			return true;
		case ContextMenuSelect:
			clickSelect();
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// the delete dialog reports the first button (OK) as 0
		if (requestCode == DialogId_DeleteClassType){
			if (resultCode == Activity.RESULT_CANCELED){ 
				logic.deleteObject(cadapter.getCurrent());
			}
		}
	}
	
	private void clickAdd() {
		Intent intent = new Intent();
		intent.setClass(this, ClassTypeView.class);
		intent.putExtra("editmode", ClassTypeView.ModeAdd);
		startActivity(intent);
	}
	
	private void clickEdit() {
		Intent intent = new Intent();
		intent.setClass(this, ClassTypeView.class);
		intent.putExtra("editmode", ClassTypeView.ModeEdit);
		// ClassTypeView reads this object back with vdata.getCurrentObject() when the editmode
		// extra is ModeEdit.
		vdata.putCurrentObject(cadapter.getCurrent());
		startActivity(intent);
	}
	
	private void clickDelete() {
		ClassType ct = cadapter.getCurrent();
		// A class type that is still in use cannot be removed. Its alert uses request code 0, so
		// onActivityResult never deletes anything for it.
		if (logic.checkForUse(ct) > 0){
			Alert.ShowDialog(this, this.getString(R.string.ErrorDeleteGuideItem), "", new String[]{getString(R.string.OkButtonTitle)},0);
		} else 	
		Alert.ShowDialog(
				this, 
				getString(R.string.dialog_delete_item) + " " + ct.getName() + "?", 
				null, 
				new String[]{getString(R.string.OkButtonTitle), getString(R.string.CancelButtonTitle)}, 
				DialogId_DeleteClassType);
	}
	
	private void clickSelect() {
		// No data intent is returned, so the caller must read the chosen class type from vdata
		// after seeing RESULT_OK.
		this.setResult(Activity.RESULT_OK);
		vdata.putCurrentObject(cadapter.getCurrent());
		this.finish();
	}
	
	/**
	 * Only id 0, the one passed to addTarget, triggers a reload of the adapter's data.
	 */
	public void onPerform(int id) {
		if (id == 0){
			cadapter.ReLoadData();
		}
	}
	
	public void onDestroy(){
		logic.removeTarget(this);
		
		super.onDestroy();
	}
	
	public void onResume(){
		super.onResume();
		// Passing -1 clears the pressed row without starting navigation, and the redraw shows any
		// changes made on the edit screen.
		cadapter.setPressed(-1);
		cadapter.notifyDataSetChanged();
	}

	public class CTAdapter extends BaseListAdapter{
		public CTAdapter(Class<?> logicClass, Activity context, ListView listview) {
			super(logicClass, context, listview);
			isOneType = false;
			ReLoadData();
		}
		
		/**
		 * Any real index acts as a tap: it selects in select mode and opens the editor otherwise.
		 * Only -1 just clears the state.
		 */
		public void setPressed(int index){
			super.setPressed(index);
			if (index != -1){
				if (forSelect){
					clickSelect();
				} else {
					clickEdit();
				}
			}
		}
		
		/**
		 * Returns the row at the base adapter's selected_index, cast to ClassType.
		 */
		public ClassType getCurrent(){
			return (ClassType)this.getItem(this.selected_index);
		}
		
		@Override
		public View getView(int index, View convertview, ViewGroup parent) {
			// A new row view is created only when there is none to recycle; the base class fills
			// both new and recycled rows.
			if (convertview == null)
				convertview = new ClassTypeRowInList(this.context);
			
			return super.getView(index, convertview, parent);
		}
	}
}
