/*
 * Edits one class type's name and optional icon, in add or edit mode as chosen by the "editmode"
 * extra. In edit mode it writes into the instance the list screen left in vdata, so Back and
 * revert call logic.reloadObject to undo unsaved changes. In add mode it builds a new ClassType.
 * Saving checks that the name is non-empty and unique before calling addObject or editObject.
 * Icons come from IconPickerView through vdata, and the options menu shows either the set-icon or
 * the remove-icon item depending on whether an image name is set.
 */
package com.jaltenia.money.activities.guides.ClassType;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.Guides.ClassType;
import com.jaltenia.money.Logics.ClassTypeLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.IconManager.IconPickerView;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.variables.vdata;

public class ClassTypeView extends BaseActivity implements View.OnClickListener{
	Button b_save, b_cancel;
	EditText tv_name;
	ImageView iv;
	RelativeLayout rl_icon;
	
	/**
	 * These are the values of the "editmode" extra that ClassTypeListView sends.
	 */
	public static final int ModeEdit = 0;
	public static final int ModeAdd = 1;
	
	ClassType classType;
	
	private int editMode;
	
	ClassTypeLogic logic;
	
	private final int MenuSave = Menu.FIRST;
	private final int MenuDelete = Menu.FIRST + 1;
	private final int MenuCancel = Menu.FIRST + 2;
	
	private final int MenuSetIcon = Menu.FIRST + 3;
	private final int MenuDeleteIcon = Menu.FIRST + 4;
	
	/**
	 * Request code of the delete confirmation, matched in onActivityResult.
	 */
	private final int DialogId_DeleteCT = 556;
	
	boolean backOrCancel = true;
	
	/**
	 * Both stay null until onCreateOptionsMenu runs, so code that toggles them must check for null
	 * first.
	 */
	MenuItem menuItemAddIcon, menuItemRemoveIcon;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.class_type_view);
	    
	    b_cancel = (Button)this.findViewById(R.id.button_class_type_view_cancel);
	    b_cancel.setOnClickListener(this);
	    b_save = (Button)this.findViewById(R.id.button_class_type_view_save);
	    b_save.setOnClickListener(this);
	    
	    tv_name = (EditText) this.findViewById(R.id.edit_class_type_view_name);
	    
	    rl_icon = (RelativeLayout) findViewById(R.id.rl_class_type_view_icon);
	    rl_icon.setOnClickListener(this);
	    
	    iv = (ImageView) findViewById(R.id.imageview_ClassTypeView);
	    
	    // getExtras() is used without a null check, so the launching intent must carry the
	    // "editmode" extra.
	    if (getIntent().getExtras().getInt("editmode") == ModeEdit){
	    	this.editMode = ModeEdit;
	    	classType = (ClassType)vdata.getCurrentObject();
	    	
	    	tv_name.setText(classType.getName());
	    	setTitle(classType.getName());
	    	
	    } else {
	    	this.setTitle(getString(R.string.ClassTypeName));
	    	
	    	this.editMode = ModeAdd;
	    	classType = new ClassType();
	    }
	    
	    Drawable dr = classType.getImage();
	    if (dr != null){
	    	iv.setImageDrawable(dr);
	    }
	    
	    logic = (ClassTypeLogic) vdata.dbprovider.getLogicForType(ClassTypeLogic.class);
        
        // Cleared here so that onActivityResult can tell the options menu has not been built yet.
        menuItemAddIcon = null;
        menuItemRemoveIcon = null;
	}
	
	public void onClick(View v){
    	if (v == b_save){
    		clickDone();
    	}else if (v == b_cancel){
    		clickRevert();
    	}else if (v == rl_icon){
    		clickEditIcon();
    	}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// 241: an icon was picked in the icon picker
		if (resultCode == IconPickerView.ResultSelect){
			// The picker leaves its choice in vdata rather than in the result intent.
			classType.setImageName(vdata.getImageName());
			iv.setImageDrawable(classType.getImage());
			
			// Both items are assigned together in onCreateOptionsMenu, so one null check covers
			// both.
			if (menuItemAddIcon != null){
				menuItemRemoveIcon.setVisible(true);
				menuItemAddIcon.setVisible(false);
			}
		}
		
		// the delete dialog reports the first button (OK) as 0
		if (requestCode == DialogId_DeleteCT){
			if (resultCode == Activity.RESULT_CANCELED){ 
				// The editor closes after deletion because there is no object left to edit.
				logic.deleteObject(classType);
				finish();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if (this.editMode == ModeEdit){
				// In edit mode, Back discards unsaved name or icon changes by reloading the
				// object's stored values before the activity closes.
				logic.reloadObject(classType);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		menu.add(0, MenuSave, Menu.NONE, getString(R.string.button_done)).setIcon(android.R.drawable.ic_menu_save);
		menu.add(0, MenuCancel, Menu.NONE, getString(R.string.button_revert)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		
		if (this.editMode == ModeEdit){
			menu.add(0, MenuDelete, Menu.NONE, getString(R.string.DeleteShortButtonTitle)).setIcon(android.R.drawable.ic_menu_delete);
		}
		
		menuItemRemoveIcon = menu.add(0, MenuDeleteIcon, Menu.NONE, getString(R.string.menu_remove_icon)).setIcon(android.R.drawable.ic_menu_delete);
		menuItemAddIcon = menu.add(0, MenuSetIcon, Menu.NONE, getString(R.string.menu_set_icon)).setIcon(android.R.drawable.ic_menu_add);
		
		// An empty image name means there is no icon, so only the set-icon item shows; otherwise
		// only remove-icon shows.
		if (classType.getImageName().length() == 0){
			menuItemAddIcon.setVisible(true);
			menuItemRemoveIcon.setVisible(false);
		} else {
			menuItemAddIcon.setVisible(false);
			menuItemRemoveIcon.setVisible(true);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()){
		case MenuSave:
			clickDone();
			return true;
		case MenuCancel:
			clickRevert();
			return true;
		case MenuDelete:
			clickDelete();
			return true;
		case MenuSetIcon:
			clickAddIcon();
			return true;
		case MenuDeleteIcon:
			clickDeleteIcon();
			return true;
		}
		return false;
	}
	
	private void clickDone(){
		// The name is written into the object before any check. A rejected save therefore leaves
		// the new name in memory until Back or revert reloads it.
		classType.setName(tv_name.getText().toString());
		
		// The code treats a null pk as meaning no stored class type uses this name.
		String pk = logic.checkClassTypeForExisting(classType.getName());
		
		if (tv_name.getText().toString().length() == 0){
			Alert.ShowDialog(this, this.getString(R.string.ErrorEmptyGuideItem), null, new String[]{getString(R.string.OkButtonTitle)},0);
		} else {
			if (editMode == ModeEdit){
				// Getting back the object's own key means the name belongs to this same record.
				// For example, saving "Food" unchanged returns Food's key, compareTo gives 0, and
				// the edit goes through. Any other key is reported as a duplicate.
				if ((pk == null) || (pk.compareTo(classType.getPrimaryKey()) == 0)){
					logic.editObject(classType);
					backOrCancel = false;
					this.finish();
				} else {
					Alert.ShowDialog(this, this.getString(R.string.ErrorRepeatGuideItem), null, new String[]{getString(R.string.OkButtonTitle)},0);
				}
				
			} else {
				// In add mode, any non-empty key means the name is already taken.
				if ((pk == null) || (pk.length() <= 0)){
					logic.addObject(classType);
					backOrCancel = false;
					this.finish();
				} else {
					Alert.ShowDialog(this, this.getString(R.string.ErrorRepeatGuideItem), null, new String[]{getString(R.string.OkButtonTitle)},0);
				}
				
			}
		}
	}
	
	private void clickRevert(){
		if (editMode == ModeEdit){
			logic.reloadObject(classType);
		}
		this.finish();
	}
	
	private void clickDelete() {
		// A class type that is still in use gets a single-button alert with request code 0, which
		// onActivityResult does not treat as a delete.
		if (logic.checkForUse(classType) > 0){
			Alert.ShowDialog(this, this.getString(R.string.ErrorDeleteGuideItem), "", new String[]{getString(R.string.OkButtonTitle)},0);
		} else 	
		Alert.ShowDialog(
				this, 
				getString(R.string.dialog_delete_item) + " " + classType.getName() + "?", 
				null, 
				new String[]{getString(R.string.OkButtonTitle), getString(R.string.CancelButtonTitle)}, 
				DialogId_DeleteCT);
	}
	
	private void clickAddIcon(){
		Intent intent = new Intent();
		intent.setClass(this, IconPickerView.class);
		// Request code 0 is passed here, but onActivityResult recognises the picker's answer by
		// its resultCode, not by this code.
		startActivityForResult(intent, 0);
	}
	
	private void clickDeleteIcon(){
		// The empty name makes the next onCreateOptionsMenu show set-icon again. The removal is
		// stored only if the user saves.
		classType.setImageName("");
		iv.setImageDrawable(null);
		
		menuItemRemoveIcon.setVisible(false);
		menuItemAddIcon.setVisible(true);
	}
	
	private void clickEditIcon(){
		// Tapping the icon area does the same as the set-icon menu item.
		clickAddIcon();
	}
}
