/*
 * Adds a new payee or edits an existing one, with the mode taken from the "editmode" extra:
 * ModeEdit loads the payee from vdata and fills the fields, any other value starts from a new
 * Payee. Name, email and description are copied into the object on save, where an empty name or a
 * name held by another payee is refused with an alert before addObject or editObject runs. Icon
 * changes are applied to the object at once from IconPickerView's result, and in edit mode revert
 * or Back calls reloadObject to discard them. Deleting follows the list's in-use check and
 * confirmation, ending in onActivityResult.
 */
package com.jaltenia.money.activities.guides.payee;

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
import com.jaltenia.money.Guides.Payee;
import com.jaltenia.money.Logics.PayeeLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.IconManager.IconPickerView;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.variables.vdata;

public class PayeeView extends BaseActivity implements View.OnClickListener {

	public static final int ModeEdit = 0;
	public static final int ModeAdd = 1;
	/**
	 * Decides whether Delete is offered, whether cancel reloads, and whether save adds or edits.
	 */
	private int editMode;

	Button b_save;
	Button b_cancel;
	Payee payee;
	PayeeLogic logic;

	EditText tv_name;
	EditText tv_email;
	EditText tv_description;

	ImageView iv;

	MenuItem menuItemRemoveIcon;
	MenuItem menuItemAddIcon;

	RelativeLayout rl_icon;

	private final int MenuSave = 1;
	private final int MenuDelete = 2;
	private final int MenuCancel = 3;
	private final int MenuSetIcon = 4;
	private final int MenuDeleteIcon = 5;

	private final int DialogId_DeletePayee = 556;

	boolean backOrCancel = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payee_view);

		b_cancel = (Button) findViewById(R.id.button_payee_view_cancel);
		b_cancel.setOnClickListener(this);
		b_save = (Button) findViewById(R.id.button_payee_view_save);
		b_save.setOnClickListener(this);

		tv_name = (EditText) findViewById(R.id.edit_payee_view_name);
		tv_email = (EditText) findViewById(R.id.edit_payee_view_email);
		tv_description = (EditText) findViewById(R.id.edit_payee_view_description);
		rl_icon = (RelativeLayout) findViewById(R.id.rl_payee_view_icon);
		rl_icon.setOnClickListener(this);

		iv = (ImageView) findViewById(R.id.imageview_PayeeView);

		// Extras must exist or this throws; a missing "editmode" key gives getInt's default 0,
		// which equals ModeEdit.
		int mode = this.getIntent().getExtras().getInt("editmode");
		if (mode == ModeEdit) {
			editMode = ModeEdit;
			payee = (Payee) vdata.getCurrentObject();
			tv_name.setText(payee.getName());
			tv_email.setText(payee.getEmail());
			tv_description.setText(payee.getDescription());
			this.setTitle(payee.getName());
		} else {
			this.setTitle(getString(R.string.PayeeTitle));
			editMode = ModeAdd;
			payee = new Payee();
		}

		Drawable dr = payee.getImage();
		if (dr != null) {
			iv.setImageDrawable(dr);
		}

		menuItemAddIcon = null;
		menuItemRemoveIcon = null;

		logic = (PayeeLogic) vdata.dbprovider.getLogicForType(PayeeLogic.class);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MenuSave, 0, getString(R.string.button_done)).setIcon(
				android.R.drawable.ic_menu_save);
		menu.add(0, MenuCancel, 0, getString(R.string.button_revert)).setIcon(
				android.R.drawable.ic_menu_close_clear_cancel);
		// Delete is offered only for a payee that already exists.
		if (editMode == ModeEdit)
			menu.add(0, MenuDelete, 0,
					getString(R.string.DeleteShortButtonTitle)).setIcon(
					android.R.drawable.ic_menu_delete);
		menuItemRemoveIcon = menu.add(0, MenuDeleteIcon, 0,
				getString(R.string.menu_remove_icon)).setIcon(
				android.R.drawable.ic_menu_delete);
		menuItemAddIcon = menu.add(0, MenuSetIcon, 0,
				getString(R.string.menu_set_icon)).setIcon(
				android.R.drawable.ic_menu_add);
		// An empty image name shows only "set icon"; otherwise only "remove icon".
		if (payee.getImageName().length() == 0) {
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
		boolean result = true;
		switch (item.getItemId()) {
		case MenuSave:
			clickDone();
			break;
		case MenuDelete:
			clickDelete();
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
			clickDone();
		} else if (v == b_cancel) {
			clickRevert();
		} else if (v == rl_icon) {
			clickEditIcon();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both checks run on every result: the picker is recognised by resultCode ResultSelect,
		// the delete dialog by its request code.
		if (resultCode == IconPickerView.ResultSelect) {
			payee.setImageName(vdata.getImageName());
			iv.setImageDrawable(payee.getImage());
			if (menuItemRemoveIcon != null) {
				menuItemRemoveIcon.setVisible(true);
				menuItemAddIcon.setVisible(false);
			}
		}

		// resultCode 0 is taken as the OK button, listed first in the confirmation dialog.
		if (requestCode == DialogId_DeletePayee) {
			if (resultCode == 0) {
				logic.deleteObject(payee);
				// Closes after deleting so the removed payee stays off screen.
				this.finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only edit mode reloads; a new payee has nothing stored to reload from.
		if (keyCode == KeyEvent.KEYCODE_BACK && editMode == ModeEdit) {
			logic.reloadObject(payee);
		}

		return super.onKeyDown(keyCode, event);
	}

	private void clickAddIcon() {
		Intent intent = new Intent();
		intent.setClass(this, IconPickerView.class);
		this.startActivityForResult(intent, 0);
	}

	private void clickEditIcon() {
		clickAddIcon();
	}

	private void clickDeleteIcon() {
		payee.setImageName("");
		iv.setImageDrawable(null);
		menuItemRemoveIcon.setVisible(false);
		menuItemAddIcon.setVisible(true);
	}

	private void clickRevert() {
		// In add mode nothing is stored yet, so closing simply drops the new object.
		if (editMode == ModeEdit)
			logic.reloadObject(payee);
		this.finish();
	}

	private void clickDelete() {
		if (logic.checkForUse(payee) > 0)
			Alert.ShowDialog(this, getString(R.string.ErrorDeleteGuideItem),
					"", new String[] { getString(R.string.OkButtonTitle) }, 0);
		else
			Alert.ShowDialog(this, getString(R.string.dialog_delete_item) + " "
					+ payee.getName() + "?", null, new String[] {
					getString(R.string.OkButtonTitle),
					getString(R.string.CancelButtonTitle) },
					DialogId_DeletePayee);
	}

	private void clickDone() {
		// The fields are copied before validation, so a refused save still leaves the typed values
		// in the object until a revert or Back reloads it.
		payee.setName(tv_name.getText().toString());
		payee.setEmail(tv_email.getText().toString());
		payee.setDescription(tv_description.getText().toString());
		// pk is the key of a payee already using this name; null is treated as none.
		String pk = logic.checkPayeeForExisting(payee.getName());
		// An empty name is refused before any duplicate check.
		if (tv_name.getText().toString().length() == 0)
			Alert.ShowDialog(this,
					getString(R.string.ErrorEmptyGuideItem), null,
					new String[] { getString(R.string.OkButtonTitle) }, 0);
		else if (editMode == ModeEdit)
			if (pk != null
					&& pk.compareTo(payee.getPrimaryKey()) != 0)
				Alert.ShowDialog(this,
						getString(R.string.ErrorRepeatGuideItem),
						null,
						new String[] { getString(R.string.OkButtonTitle) }, 0);
			else {
				// Reached when pk is null or equals this payee's own key; saving under an
				// unchanged name finds its own key and passes, while a name held by another payee
				// is refused.
				logic.editObject(payee);
				backOrCancel = false;
				this.finish();
			}
		else if (pk != null && pk.length() > 0)
			Alert.ShowDialog(this,
					getString(R.string.ErrorRepeatGuideItem),
					null,
					new String[] { getString(R.string.OkButtonTitle) }, 0);
		else {
			// Add mode saves only when pk is null or empty, meaning no payee has this name.
			logic.addObject(payee);
			backOrCancel = false;
			this.finish();
		}
	}
}
