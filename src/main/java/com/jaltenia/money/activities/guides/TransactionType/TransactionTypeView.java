/*
 * Edits the icon of one transaction type taken from vdata's current object, while the name is only
 * shown. The icon change is applied directly to that object and then either saved with
 * logic.editObject or undone with logic.reloadObject on revert or the Back key. A new icon is
 * picked by starting IconPickerView for a result and reading the chosen name back from vdata. The
 * add-icon and remove-icon menu items are toggled so that only the one fitting the current image
 * name is visible.
 */
package com.jaltenia.money.activities.guides.TransactionType;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.Guides.TransactionType;
import com.jaltenia.money.Logics.TransactionTypeLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.IconManager.IconPickerView;
import com.jaltenia.money.variables.vdata;

public class TransactionTypeView extends BaseActivity implements View.OnClickListener{

	Button b_save;
	Button b_cancel;
	
	TextView tv_name;
	
	ImageView iv;
	
	TransactionType transactionType;
	TransactionTypeLogic logic;
	
	MenuItem menuItemRemoveIcon;
	MenuItem menuItemAddIcon;
	
	RelativeLayout rl_icon;
	
	private final int MenuSave = 1;
    private final int MenuCancel = 3;
    private final int MenuSetIcon = 4;
    private final int MenuDeleteIcon = 5;
	
    /**
     * Set to false once the edit is saved.
     */
    boolean backOrCancel = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.transaction_type_view);
        
        b_cancel = (Button)findViewById(R.id.button_transaction_type_view_cancel);
		b_cancel.setOnClickListener(this);
		b_save = (Button)findViewById(R.id.button_transaction_type_view_save);
		b_save.setOnClickListener(this);
		tv_name = (TextView)findViewById(R.id.label_transaction_type_view_name);
		rl_icon = (RelativeLayout) findViewById(R.id.rl_transaction_type_view_icon);
		rl_icon.setOnClickListener(this);

		iv = (ImageView) findViewById(R.id.imageview_TransactionTypeView);
		
		// The caller must put the object into vdata before starting this activity; it is then
		// modified directly rather than through a copy.
		transactionType = (TransactionType)vdata.getCurrentObject();
		tv_name.setText(transactionType.getName());
		Drawable dr = transactionType.getImage();
	    // With no image, the layout's own drawable is left in place.
	    if (dr != null)
	    	iv.setImageDrawable(dr);
		this.setTitle(transactionType.getName());
		
		logic = (TransactionTypeLogic)vdata.dbprovider.getLogicForType(TransactionTypeLogic.class);

		// The menu items stay null until onCreateOptionsMenu runs, which the null check in
		// onActivityResult relies on.
		menuItemAddIcon = null;
		menuItemRemoveIcon = null;
		
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MenuSave, 0, getString(R.string.button_done)).setIcon(android.R.drawable.ic_menu_save);
		menu.add(0, MenuCancel, 0, getString(R.string.button_revert)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menuItemRemoveIcon = menu.add(0, MenuDeleteIcon, 0, getString(R.string.menu_remove_icon)).setIcon(android.R.drawable.ic_menu_delete);
		menuItemAddIcon = menu.add(0, MenuSetIcon, 0, getString(R.string.menu_set_icon)).setIcon(android.R.drawable.ic_menu_add);
		// An empty image name means no icon, so only "set icon" is shown; any other name shows
		// only "remove icon".
		if (transactionType.getImageName().length() == 0) {
			menuItemAddIcon.setVisible(true);
	        menuItemRemoveIcon.setVisible(false);
	    } else {
	    	menuItemAddIcon.setVisible(false);
	        menuItemRemoveIcon.setVisible(true);
	    }
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Unknown ids return false so the system can handle them.
		boolean result = true;
		switch (item.getItemId()) {
			case MenuSave:
				this.clickDone();
				break;
		    case MenuCancel:
		    	clickRevert();
		    	break;
		    case MenuSetIcon:
		    	clickAddIcon();
		    	break;
		    case MenuDeleteIcon:
		    	clickDeleteIcon();
		    	break;	
			default:
				result = false;
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		if (v == b_save) {
			this.clickDone();
		} else if (v == b_cancel) {
			clickRevert();
		} else if (v == rl_icon) {
			clickEditIcon();
		}
			
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked; any ResultSelect result takes the new image name from
		// vdata, not from the Intent.
		if (resultCode == IconPickerView.ResultSelect) {
			transactionType.setImageName(vdata.getImageName());
			iv.setImageDrawable(transactionType.getImage());
			// If the menu has not been built yet, onCreateOptionsMenu later picks the right items
			// from the new image name.
			if (menuItemAddIcon != null) {
				menuItemAddIcon.setVisible(false);
				menuItemRemoveIcon.setVisible(true);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back discards unsaved icon changes by reloading the object before the default
			// handling closes the screen.
			logic.reloadObject(transactionType);	
		}
			
		return super.onKeyDown(keyCode, event);
	}	
	
	
	private void clickDone(){
		logic.editObject(transactionType);
		backOrCancel = false;
		this.finish();
	}	
	
	private void clickRevert(){
		// Reloading undoes the in-memory icon change before closing.
		logic.reloadObject(transactionType);
		this.finish();
	}	
	
	private void clickAddIcon(){
		Intent intent = new Intent();
		intent.setClass(this, IconPickerView.class);
		// Request code 0; onActivityResult decides by resultCode alone.
		this.startActivityForResult(intent, 0);
	}
	
	private void clickDeleteIcon(){
		// An empty name is what onCreateOptionsMenu treats as "no icon". The menu items are
		// non-null here because this is reached only from the menu.
		transactionType.setImageName("");
		iv.setImageDrawable(null);
		menuItemRemoveIcon.setVisible(false);
		menuItemAddIcon.setVisible(true);
	}
	private void clickEditIcon(){
		// A tap on the icon area does the same as the menu's set-icon item.
		clickAddIcon();
	}
}
