/*
 * Edits one cash flow entry or creates a new one, with the mode taken from an intent extra read in
 * onCreate. In edit mode the cash flow comes from vdata's current object, and its sum is copied
 * into sumBackup; in add mode a new object starts with the default currency. Saving writes the
 * object through CashFlowLogic and records a transaction for the sum. Revert, back and delete
 * reload or remove the object instead. Icon, currency and delete choices come back through
 * onActivityResult.
 */
package com.jaltenia.money.activities.Balance;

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
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.BaseObjects.OnPerformer;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.Logics.TransactionTypeLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.Currency.CurrencyListView;
import com.jaltenia.money.activities.IconManager.IconPickerView;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Transaction;
import com.jaltenia.money.uielements.CurrencyRow;
import com.jaltenia.money.uielements.MyImageScaleButton;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.Date;

public class CashFlowView extends BaseActivity implements View.OnClickListener, OnPerformer {

	Button b_done, b_revert;
	EditText edit_name, edit_description, edit_value;
	/**
	 * Menu ids count up from Menu.FIRST, so each option has its own id for onOptionsItemSelected.
	 */
	private final int MenuSave = Menu.FIRST, MenuDelete = Menu.FIRST + 1, MenuCancel = Menu.FIRST + 2;
	private final int MenuSetIcon = Menu.FIRST + 3, MenuDeleteIcon = Menu.FIRST + 4;
	/**
	 * Request code for the delete confirmation; onActivityResult matches on this id, so it must
	 * differ from the other request codes used here.
	 */
	private final int DialogId_DeleteCashFlow = 556;
	private final int RequestCodeTransactions = 557;
	boolean backOrCancel = true;

	/**
	 * Holds ModeEdit or ModeAdd; it decides which layout rules, menu items and save path apply.
	 */
	private int editMode;
	MenuItem menuItemRemoveIcon, menuItemAddIcon;
	RelativeLayout rl_icon;
	ImageView iv;
	CurrencyRow cr;
	MyImageScaleButton b_transactions;
	TransactionLogic tlogic;
	CashFlow cashFlow;
	CashFlowLogic logic;
	public static final int ModeEdit = 1;
	public static final int ModeAdd = 2;
	public static final String ExtraEditMode = "editMode";
	/** Sum as last saved, used to record balance changes */
	double sumBackup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assets_view);

		b_done = (Button) findViewById(R.id.button_assets_view_save);
		b_done.setOnClickListener(this);

		b_revert = (Button) findViewById(R.id.button_assets_view_cancel);
		b_revert.setOnClickListener(this);

		// The launching intent must carry extras, because getExtras() returns null otherwise and
		// this line would throw.
		editMode = getIntent().getExtras().getInt(ExtraEditMode);

		// The quantity row of the shared assets layout is hidden, and the currency row is moved
		// directly below the value row to close the gap.
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_assets_view_quantity);
		rl.setVisibility(View.INVISIBLE);

		RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.rl_assets_view_currency);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl1.getLayoutParams();
		lp.addRule(RelativeLayout.BELOW, findViewById(R.id.rl_assets_view_value).getId());

		edit_name = (EditText) findViewById(R.id.edit_assets_view_name);
		edit_value = (EditText) findViewById(R.id.edit_assets_view_value);
		edit_description = (EditText) findViewById(R.id.edit_assets_view_description);
		Util.setEditTextInputDouble(edit_value);

		rl_icon = (RelativeLayout) findViewById(R.id.rl_assets_view_icon);
		rl_icon.setOnClickListener(this);
		iv = (ImageView) findViewById(R.id.imageview_assets_view);

		cr = (CurrencyRow) findViewById(R.id.rl_assets_view_currency);
		cr.setOnClickListener(this);

		MyImageScaleButton b_links = (MyImageScaleButton) findViewById(R.id.button_assets_view_links);
		b_links.setVisibility(View.INVISIBLE);

		b_transactions = (MyImageScaleButton) findViewById(R.id.button_assets_view_transactions);

		// In edit mode the transactions button sits under the currency row, so the currency row
		// takes the middle background. In add mode the button is hidden and the currency row is
		// the last cell, so it takes the bottom background.
		if (editMode == ModeEdit) {
			b_transactions.setDrawables(R.drawable.edit_bottom, R.drawable.edit_bottom_press,
					R.drawable.edit_bottom_foc);
			b_transactions.setOnClickListener(this);
			RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) b_transactions.getLayoutParams();
			lp2.addRule(RelativeLayout.BELOW, cr.getId());
			cr.setMiddleBackgrounds();
		} else {
			b_transactions.setVisibility(View.INVISIBLE);
			cr.setBottomBackgrounds();
		}

		TextView tv_description = (TextView) findViewById(R.id.label_assets_view_description);
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) tv_description.getLayoutParams();
		// The description label is anchored below whichever view ends the visible block, matching
		// the branch above.
		if (editMode == ModeEdit) {
			lp1.addRule(RelativeLayout.BELOW, b_transactions.getId());
		} else {
			lp1.addRule(RelativeLayout.BELOW, cr.getId());
		}
		setTitle(getString(R.string.BalanceCategoryCashFlow));

		tlogic = (TransactionLogic) vdata.dbprovider.getLogicForType(TransactionLogic.class);

		// Editing works on the object held in vdata directly, so setters called before a save
		// change it in place; reloadObject is how unsaved changes are dropped.
		if (editMode == ModeEdit) {
			cashFlow = (CashFlow) vdata.getCurrentObject();
			edit_name.setText(cashFlow.getName());
			Drawable dr = cashFlow.getImage();
			if (dr != null) {
				iv.setImageDrawable(dr);
			}
			edit_description.setText(cashFlow.getDescription());
			edit_value.setText(Util.getStrDouble4(cashFlow.getSum()));
			setTitle(cashFlow.getName());

			cr.setCurrency(cashFlow.getCurrency());

			sumBackup = cashFlow.getSum();

		} else {
			cashFlow = new CashFlow();
			cr.setCurrency(vdata.dbprovider.getDefaultCurrency());
		}

		logic = (CashFlowLogic) vdata.dbprovider.getLogicForType(CashFlowLogic.class);

		menuItemAddIcon = null;
		menuItemRemoveIcon = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Icon picker results are matched by result code only, since clickAddIcon starts the
		// picker with request code 0. The menu items stay null until onCreateOptionsMenu has run,
		// hence the check.
		if (resultCode == IconPickerView.ResultSelect) {
			cashFlow.setImageName(vdata.getImageName());
			iv.setImageDrawable(cashFlow.getImage());
			if (menuItemAddIcon != null) {
				menuItemRemoveIcon.setVisible(true);
				menuItemAddIcon.setVisible(false);
			}
		}
		// An unused cash flow is deleted outright. One still in use is first reloaded to drop
		// unsaved edits, then kept with its deleted flag set.
		if (requestCode == DialogId_DeleteCashFlow && resultCode == 0) {
			if (logic.checkForUse(cashFlow) == 0) {
				logic.deleteObject(cashFlow);
				finish();
			} else {
				logic.reloadObject(cashFlow);
				cashFlow.setIsDeleted(true);
				logic.editObject(cashFlow);
				finish();
			}
		}
		if (requestCode == CurrencyListView.RequestCode && resultCode == CurrencyListView.ResultSelect) {
			cr.setCurrency(vdata.getCurrency());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in edit mode reloads the shared object, undoing fields that clickDone may have set
		// before a failed validation.
		if (keyCode == KeyEvent.KEYCODE_BACK && editMode == ModeEdit) {
			logic.reloadObject(cashFlow);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		if (v == b_done)
			clickDone();
		else if (v == b_revert) {
			clickRevert();
		} else if (v == rl_icon) {
			clickAddIcon();
		} else if (v == cr) {
			// The screen is launched for a result; the chosen currency is read back from vdata in
			// onActivityResult.
			Intent intent = new Intent();
			intent.setClass(this, CurrencyListView.class);
			intent.putExtra("for result", true);
			startActivityForResult(intent, CurrencyListView.RequestCode);
		} else if (v == b_transactions) {
			clickTransactions();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MenuSave, 0, getString(R.string.button_done)).setIcon(android.R.drawable.ic_menu_save);
		menu.add(0, MenuCancel, 0, getString(R.string.button_revert)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		if (editMode == ModeEdit) {
			menu.add(0, MenuDelete, 0, getString(R.string.DeleteShortButtonTitle)).setIcon(android.R.drawable.ic_menu_delete);
		}
		menuItemRemoveIcon = menu.add(0, MenuDeleteIcon, 0, getString(R.string.menu_remove_icon)).setIcon(
				android.R.drawable.ic_menu_delete);
		menuItemAddIcon = menu.add(0, MenuSetIcon, 0, getString(R.string.menu_set_icon)).setIcon(android.R.drawable.ic_menu_add);
		// Only one of the two icon items is visible: add when the image name is empty, remove
		// otherwise.
		if (cashFlow.getImageName().length() == 0) {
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
		case MenuCancel:
			clickRevert();
			break;
		case MenuSetIcon:
			clickAddIcon();
			break;
		case MenuDeleteIcon:
			clickRemoveIcon();
			break;
		case MenuDelete:
			clickDelete();
			break;
		default:
			result = false;
		}
		return result;
	}

	private void clickDone() {
		// Name, description and currency are written into the object before validation, so a
		// rejected save leaves them changed until a reload.
		cashFlow.setName(edit_name.getText().toString());
		cashFlow.setDescription(edit_description.getText().toString());
		boolean sameName = false;
		String pk = null;
		cashFlow.setCurrency(cr.getCurrency());

		// Checks run in order: empty name, then empty value, then a value that fails to parse.
		// Each one shows an alert and leaves the screen open.
		if (edit_name.getText().toString().length() == 0) {
			Alert.ShowDialog(this, getString(R.string.ErrorEmptyGuideItem), null, new String[] { getString(R.string.OkButtonTitle) }, 0);
		} else if (edit_value.getText().toString().length() == 0) {
			Alert.ShowDialog(this, getString(R.string.dialog_value_is_empty), null, new String[] { getString(R.string.OkButtonTitle) }, 0);
		} else {
			// Text that does not parse as a double shows the empty value alert and the screen
			// stays open.
			try {
				cashFlow.setSum(Double.parseDouble(edit_value.getText().toString()));
			} catch (NumberFormatException e) {
				Alert.ShowDialog(this, getString(R.string.dialog_value_is_empty), null, new String[] { getString(R.string.OkButtonTitle) }, 0);
				return;
			}
			if (editMode == ModeEdit) {
				if (sameName && pk.compareTo(cashFlow.getPrimaryKey()) != 0) {
				} else {
					logic.editObject(cashFlow);
					backOrCancel = false;

					// A balance change is recorded only when the sum differs from the last saved
					// sum. For example, sumBackup 100 and a new sum of 150 add a transaction of
					// 50, with second sum 0 and the type whose identifier is 8.
					if (cashFlow.getSum() != sumBackup) {
						TransactionTypeLogic ttlogic = (TransactionTypeLogic) vdata.dbprovider
								.getLogicForType(TransactionTypeLogic.class);
						Transaction transaction = new Transaction();
						transaction.setCashFlow(cashFlow);
						transaction.setDate(new Date());
						transaction.setSum(cashFlow.getSum() - sumBackup);
						transaction.setSecondSum(0);
						transaction.setTransactionType(ttlogic.getTransactionTypeByIdentifier(8));
						tlogic.addObject(transaction);

						// Updating the backup keeps a later save from recording the same
						// difference twice.
						sumBackup = cashFlow.getSum();
					}

					finish();
				}

			} else {
				if (sameName && pk.length() > 0) {
				} else {
					logic.addObject(cashFlow);
					backOrCancel = false;

					// A new cash flow records its whole starting sum as one transaction. For
					// example, a sum of 200 gives a transaction of 200 with the type whose
					// identifier is 7.
					TransactionTypeLogic ttlogic = (TransactionTypeLogic) vdata.dbprovider
							.getLogicForType(TransactionTypeLogic.class);
					Transaction transaction = new Transaction();
					transaction.setCashFlow(cashFlow);
					transaction.setDate(new Date());
					transaction.setSum(cashFlow.getSum());
					transaction.setTransactionType(ttlogic.getTransactionTypeByIdentifier(7));
					tlogic.addObject(transaction);

					sumBackup = cashFlow.getSum();

					finish();
				}
			}
		}
	}

	/**
	 * In edit mode the object is reloaded to discard in-memory edits; a new object is simply
	 * dropped.
	 */
	private void clickRevert() {
		if (editMode == ModeEdit) {
			logic.reloadObject(cashFlow);
		}

		finish();
	}

	private void clickAddIcon() {
		Intent intent = new Intent();
		intent.setClass(this, IconPickerView.class);
		startActivityForResult(intent, 0);
	}

	/**
	 * The menu items are used without null checks; this method is reached only from the options
	 * menu, after they exist.
	 */
	private void clickRemoveIcon() {
		cashFlow.setImageName("");
		iv.setImageDrawable(null);
		menuItemRemoveIcon.setVisible(false);
		menuItemAddIcon.setVisible(true);
	}

	private void clickDelete() {
		// The chosen button comes back in onActivityResult under DialogId_DeleteCashFlow.
		Alert.ShowDialog(this, getString(R.string.dialog_delete_item) + " " + cashFlow.getName() + "?", null, new String[] {
				getString(R.string.OkButtonTitle), getString(R.string.CancelButtonTitle) }, DialogId_DeleteCashFlow);
	}

	private void clickTransactions() {
		Intent intent = new Intent();
		intent.setClass(this, BalanceTransactionList.class);
		intent.putExtra("title", getTitle().toString());
		// The cash flow is handed to the transaction list through vdata's current object slot
		// rather than through the intent.
		vdata.putCurrentObject(cashFlow);
		startActivityForResult(intent, RequestCodeTransactions);
	}

	@Override
	public void onPerform(int id) {

	}
}
