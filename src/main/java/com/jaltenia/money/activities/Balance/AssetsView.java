/*
 * Shows a form for adding or editing one asset, and saves it with its links, category links and a
 * balance transaction. onCreate reads the mode and asset type from the intent extras, takes the
 * asset being edited from vdata's current object, and fills the form and the backup sum and count.
 * Buttons and menu items all lead to clickDone, clickRevert, clickDelete or the icon, currency,
 * links and transaction screens. Those screens report back through onActivityResult, which reads
 * the chosen icon and currency from vdata. Back and revert reload the edited asset so that unsaved
 * changes on the shared object are dropped.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.Logics.AssetsLogic;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.Logics.CurrencyLogic;
import com.jaltenia.money.Logics.LiabilitiesLogic;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.Logics.TransactionTypeLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.Currency.CurrencyListView;
import com.jaltenia.money.activities.IconManager.IconPickerView;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.objects.Transaction;
import com.jaltenia.money.uielements.CurrencyRow;
import com.jaltenia.money.uielements.MyImageScaleButton;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;
import java.util.Date;

public class AssetsView extends BaseActivity implements View.OnClickListener
{
	/**
	 * The asset on screen: in edit mode the same object vdata held when the screen opened, in add
	 * mode a fresh one. Setters in clickDone and the icon handlers change it before anything is
	 * stored.
	 */
	Assets assets;
	/**
	 * Sum and count as loaded in edit mode; clickDone subtracts them from the new values to size
	 * the correction transaction.
	 */
	double sumBackup;
	int countBackup;
	MyImageScaleButton b_transactions, b_links;
	Button b_done, b_revert;
	RelativeLayout rl_icon;
	ImageView iv;
	EditText edit_name, edit_description, edit_value, edit_quantitative;
	CheckBox cb;
	CurrencyRow cr;
	CurrencyLogic clogic;
	MenuItem menuItemAddIcon, menuItemRemoveIcon;
	/**
	 * Liabilities list captured in onCreate after loading; revert and back put it back onto the
	 * asset after reloadObject.
	 */
	ArrayList<Liabilities> liabilitiesArray;
	LiabilitiesLogic llogic;
	AssetsLogic logic;
	CategoryLogic categoryLogic;
	/**
	 * ModeEdit or ModeAdd, read from the ExtraEditMode intent extra.
	 */
	private int editMode;
	/**
	 * AssetsType2 gets a linked cash flow and no quantity; AssetsType3 may be quantitative. Read
	 * from ExtraAssetsType.
	 */
	private int assetsType;
	public final static String ExtraEditMode = "editMode";
	public static final String ExtraAssetsType = "assetsType";
	public final static int ModeEdit = 1, ModeAdd = 2;
	public static final int AssetsType1 = 1, AssetsType2 = 2, AssetsType3 = 3;
	private final int MenuSave = Menu.FIRST;
	private final int MenuDelete = Menu.FIRST + 1;
	private final int MenuCancel = Menu.FIRST + 2;
	private final int MenuSetIcon = Menu.FIRST + 3;
	private final int MenuDeleteIcon = Menu.FIRST + 4;
	/**
	 * Passed to Alert as the request code of the delete confirmation, so onActivityResult can tell
	 * its answer apart.
	 */
	private final int DialogId_DeleteAssets = 556;
	private final int RequestCodeTransactions = 557;
	boolean backOrCancel = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assets_view);
	
		b_done = (Button) findViewById(R.id.button_assets_view_save);
		b_done.setOnClickListener(this);
		b_revert = (Button) findViewById(R.id.button_assets_view_cancel);
		b_revert.setOnClickListener(this);
		cb = (CheckBox) findViewById(R.id.check_assets_quantitative);
		cb.setOnClickListener(this);
		
		// getExtras() is used without a null check, so callers must always supply both extras.
		editMode = getIntent().getExtras().getInt(ExtraEditMode);
		assetsType = getIntent().getExtras().getInt(ExtraAssetsType);
		if (editMode == ModeEdit)
		{
			assets = (Assets) vdata.getCurrentObject();
		}
		
		edit_quantitative = (EditText) findViewById(R.id.edit_assets_view_quantity);
		// The quantity row is hidden for type 2 assets and for edited assets that are not
		// quantitative. The currency row is then re-anchored below the value row so that no gap is
		// left.
		if (assetsType == AssetsType2 || (editMode == ModeEdit && !assets.getIsQuantitative()))
		{
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_assets_view_quantity);
			rl.setVisibility(View.INVISIBLE);
			RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.rl_assets_view_currency);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl1.getLayoutParams();
			lp.addRule(RelativeLayout.BELOW, findViewById(R.id.rl_assets_view_value).getId());
			cb.setChecked(false);
		}
		else
		{
			cb.setChecked(true);
		}
		
		edit_name = (EditText) findViewById(R.id.edit_assets_view_name);
		edit_value = (EditText) findViewById(R.id.edit_assets_view_value);
		edit_description = (EditText) findViewById(R.id.edit_assets_view_description);
		
		Util.setEditTextInputDouble(edit_value);
		Util.setEditTextInputUInt(edit_quantitative);
		rl_icon = (RelativeLayout) findViewById(R.id.rl_assets_view_icon);
		rl_icon.setOnClickListener(this);
		iv = (ImageView) findViewById(R.id.imageview_assets_view);
		
		cr = (CurrencyRow) findViewById(R.id.rl_assets_view_currency);
		cr.setOnClickListener(this);
		cr.setMiddleBackgrounds();
		
		b_links = (MyImageScaleButton) findViewById(R.id.button_assets_view_links);
		b_links.setOnClickListener(this);
		b_transactions = (MyImageScaleButton) findViewById(R.id.button_assets_view_transactions);
		
		// In edit mode the links button is styled as a middle cell above the transactions button.
		// In add mode it becomes the bottom cell, the transactions button is hidden and the
		// description label moves up under links.
		if (editMode == ModeEdit)
		{
			b_links.setDrawables(R.drawable.edit_middle, R.drawable.edit_middle_press, R.drawable.edit_middle_foc);
			b_transactions.setDrawables(R.drawable.edit_bottom, R.drawable.edit_bottom_press, R.drawable.edit_bottom_foc);
			b_transactions.setOnClickListener(this);
		}
		else
		{
			b_links.setDrawables(R.drawable.edit_bottom, R.drawable.edit_bottom_press, R.drawable.edit_bottom_foc);
			b_transactions.setVisibility(View.INVISIBLE);
			TextView tv = (TextView) findViewById(R.id.label_assets_view_description);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
			lp.addRule(RelativeLayout.BELOW, b_links.getId());
		}

		if (editMode == ModeEdit)
		{
			// The quantitative flag cannot be changed once the asset exists.
			cb.setEnabled(false);
			edit_name.setText(assets.getName());
			Drawable dr = assets.getImage();
			if (dr != null) iv.setImageDrawable(dr);
			edit_description.setText(assets.getDescription());
			edit_value.setText(Util.getStrDouble4(assets.getSum()));
			// Count is shown only for type 3. Sum is formatted by getStrDouble4 so that it fits
			// the double input filter set above.
			if (assetsType == AssetsType3) edit_quantitative.setText("" + assets.getCount());
			
			setTitle(assets.getName());
			cr.setCurrency(assets.getCurrency());
			
			sumBackup = assets.getSum();
			countBackup = assets.getCount();
		}
		else
		{
			assets = new Assets();
			// New assets start in the database's default currency. Type 2 and type 3 set a title;
			// any other type keeps the default.
			cr.setCurrency(vdata.dbprovider.getDefaultCurrency());
			
			switch (assetsType)
			{
				case AssetsType2: setTitle(getString(R.string.BalanceCategoryCashFlowAssets)); break;
				case AssetsType3: setTitle(getString(R.string.BalanceCategoryOtherAssets)); break;
			}
		}
		
		menuItemAddIcon = null;
		menuItemRemoveIcon = null;
		
		logic = (AssetsLogic) vdata.dbprovider.getLogicForType(AssetsLogic.class);
		llogic = (LiabilitiesLogic) vdata.dbprovider.getLogicForType(LiabilitiesLogic.class);
		clogic = (CurrencyLogic) vdata.dbprovider.getLogicForType(CurrencyLogic.class);
		categoryLogic = (CategoryLogic) vdata.dbprovider.getLogicForType(CategoryLogic.class);
		// The cached asset may predate links saved from a liability's side.
		if (editMode == ModeEdit)
		{
			// Reloads the liability links from storage before the list is captured, because the
			// cached asset may be stale.
			llogic.loadArrayForAssets(assets);
			liabilitiesArray = assets.getLiabilitiesArray();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// icon picked in the icon picker
		if (resultCode == IconPickerView.ResultSelect)
		{
			assets.setImageName(vdata.getImageName());
			iv.setImageDrawable(assets.getImage());
			if (menuItemAddIcon != null)
			{
				menuItemRemoveIcon.setVisible(true);
				menuItemAddIcon.setVisible(false);
			}
		}
		
		// Answer to the delete confirmation started by clickDelete. If the asset, or its cash
		// flow, is referenced anywhere, it is only flagged deleted and saved. Otherwise its system
		// transactions are removed first, and then the asset row itself.
		if (requestCode == DialogId_DeleteAssets && resultCode == 0)
		{
			CashFlowLogic cflogic = (CashFlowLogic) vdata.dbprovider.getLogicForType(CashFlowLogic.class);
			if (logic.checkForUse(assets) > 0 || (assets.getCashFlow() != null && cflogic.checkForUse(assets.getCashFlow()) > 0))
			{
				assets.setIsDeleted(true);
				logic.editObject(assets);
				finish();
			}
			else
			{
				logic.deleteSystemTransactions(assets);
				logic.deleteObject(assets);
				finish();
			}
		}
		
		// currency chosen in the currency list
		if (requestCode == CurrencyListView.RequestCode && resultCode == CurrencyListView.ResultSelect)
		{
			cr.setCurrency(vdata.getCurrency());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back in edit mode drops unsaved changes the same way clickRevert does, then lets the
		// base class finish the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && editMode == ModeEdit)
		{
			logic.reloadObject(assets);
			assets.setLiabilitiesArray(liabilitiesArray);
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v)
	{
		if (v == b_done)
		{
			clickDone();
		}
		else if (v == b_revert)
		{
			clickRevert();
		}
		else if (v == rl_icon)
		{
			clickAddIcon();
		}
		else if (v == cr)
		{
			Intent intent = new Intent();
			intent.setClass(this, CurrencyListView.class);
			// Asks the currency list to return a selection; the chosen currency arrives through
			// vdata in onActivityResult.
			intent.putExtra("for result", true);
			startActivityForResult(intent, CurrencyListView.RequestCode);
		}
		else if (v == b_links)
		{
			clickLinks();
		}
		else if (v == cb)
		{
			clickCheckBox();
		}
		else if (v == b_transactions)
		{
			clickTransactions();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, MenuSave, 0, getString(R.string.button_done)).setIcon(android.R.drawable.ic_menu_save);
		menu.add(0, MenuCancel, 0, getString(R.string.button_revert)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		// Delete is offered only for an existing asset.
		if (editMode == ModeEdit)
			menu.add(0, MenuDelete, 0, getString(R.string.DeleteShortButtonTitle)).setIcon(android.R.drawable.ic_menu_delete);
		menuItemRemoveIcon = menu.add(0, MenuDeleteIcon, 0, getString(R.string.menu_remove_icon)).setIcon(android.R.drawable.ic_menu_delete);
		menuItemAddIcon = menu.add(0, MenuSetIcon, 0, getString(R.string.menu_set_icon)).setIcon(android.R.drawable.ic_menu_add);
		
		// Only one of set icon and remove icon is visible, chosen by whether the asset has an
		// image name.
		if (assets.getImageName().length() == 0)
		{
			menuItemAddIcon.setVisible(true);
			menuItemRemoveIcon.setVisible(false);
		}
		else
		{
			menuItemAddIcon.setVisible(false);
			menuItemRemoveIcon.setVisible(true);
		}
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case MenuSave: 
				clickDone();
				return true;
			case MenuDelete:
				clickDelete();
				return true;
			case MenuCancel:
				clickRevert();
				return true;
			case MenuSetIcon:
				clickAddIcon();
				return true;
			case MenuDeleteIcon:
				clickRemoveIcon();
				return true;
			default: return false;
		} 
	}

	private void clickDone()
	{
		// Name, description, quantitative flag and currency are written to the asset before
		// validation. A failed check therefore leaves them on the shared object; in edit mode
		// revert or back reloads it.
		assets.setName(edit_name.getText().toString());
		assets.setDescription(edit_description.getText().toString());

		if (assetsType == AssetsType2) assets.setIsQuantitative(false); else
		assets.setIsQuantitative(cb.isChecked());
		int serverId = 0;
		String pk = null;
		assets.setCurrency(cr.getCurrency());

		if (edit_name.getText().toString().length() == 0)
		{
			Alert.ShowDialog(this, getString(R.string.ErrorEmptyGuideItem), null, new String[]{ getString(R.string.OkButtonTitle) }, 0);
			return;
		}
		
		if (edit_value.getText().toString().length() == 0)
		{
			Alert.ShowDialog(this, getString(R.string.dialog_value_is_empty), null, new String[]{ getString(R.string.OkButtonTitle) }, 0);
			return;
		}
		
		// Quantity is required only for quantitative type 3 assets.
		if (assetsType == AssetsType3 && cb.isChecked() && edit_quantitative.getText().toString().length() == 0)
		{
			Alert.ShowDialog(this, getString(R.string.dialog_quantity_is_empty), null, new String[]{ getString(R.string.OkButtonTitle) }, 0);
			return;
		}
		// The value field uses the double input filter set in onCreate; count uses the unsigned
		// int filter. A value that is only a minus or a dot is not a number and gets the empty
		// value alert.
		try
		{
			assets.setSum(Double.parseDouble(edit_value.getText().toString()));
		}
		catch (NumberFormatException e)
		{
			Alert.ShowDialog(this, getString(R.string.dialog_value_is_empty), null, new String[]{ getString(R.string.OkButtonTitle) }, 0);
			return;
		}
		// Count is parsed only for quantitative type 3 assets; otherwise the asset keeps its
		// earlier count, 0 for a new one.
		if (assetsType == AssetsType3 && cb.isChecked()) assets.setCount(Integer.parseInt(edit_quantitative.getText().toString()));
		
		
		if (editMode == ModeEdit)
		{
			if (serverId != 0 && pk.compareTo(assets.getPrimaryKey()) != 0) {}

			// Saves the asset, then its liability links and its income and outcome category links,
			// all keyed by the asset's primary key.
			logic.editObject(assets);
			llogic.editArrayForLiabilities(assets);
			categoryLogic.editIncomeCategoryArrayForBalance(assets.getPrimaryKey(), assets.getInComeCategoryArray());
			categoryLogic.editOutcomeCategoryArrayForBalance(assets.getPrimaryKey(), assets.getOutComeCategoryArray());
			
			backOrCancel = false;
			
			TransactionLogic tlogic = (TransactionLogic) vdata.dbprovider.getLogicForType(TransactionLogic.class);
			
			// balance type 0: cash flow assets, 1: other assets; identifier 8 is a correction transaction
			if (assets.getBalanceType() == 0 && assets.getSum() != sumBackup)
			{
				TransactionTypeLogic ttlogic = (TransactionTypeLogic) vdata.dbprovider.getLogicForType(TransactionTypeLogic.class);
				
				Transaction transaction = new Transaction();
				transaction.setCashFlow(assets.getCashFlow());
				transaction.setDate(new Date());
				transaction.setSum(assets.getSum() - sumBackup);
				transaction.setSecondSum(0.0);
				transaction.setTransactionType(ttlogic.getTransactionTypeByIdentifier(8));
				
				tlogic.addObject(transaction);
			}
			else if (assets.getBalanceType() == 1 && (assets.getSum() != sumBackup || assets.getCount() != countBackup))
			{
				TransactionTypeLogic ttlogic = (TransactionTypeLogic) vdata.dbprovider.getLogicForType(TransactionTypeLogic.class);
				
				Transaction transaction = new Transaction();
				transaction.setAssets(assets);
				transaction.setDate(new Date());
				transaction.setSum(assets.getSum() - sumBackup);
				transaction.setSecondSum(0.0);
				transaction.setCount(assets.getCount() - countBackup);
				transaction.setTransactionType(ttlogic.getTransactionTypeByIdentifier(8));
				
				tlogic.addObject(transaction);
			}
			
			finish();
		}
		else
		{
			if (serverId != 0 && pk.length() > 0) {}
			
			// Type 2 gets its mirror cash flow here, before the asset is stored.
			if (assetsType == AssetsType2)
			{
				// The cash flow has balance type 1 and points back to the asset. It copies the
				// asset's icon, name, currency, description and sum, and it is stored before the
				// asset.
				CashFlow cashFlow = new CashFlow();
				cashFlow.setBalanceType(1);
				cashFlow.setBalanceObject(assets);
				assets.setCashFlow(cashFlow);
				cashFlow.setImageName(assets.getImageName());
				cashFlow.setName(assets.getName());
				cashFlow.setCurrency(assets.getCurrency());
				cashFlow.setDescription(assets.getDescription());
				cashFlow.setSum(assets.getSum());
				
				CashFlowLogic cflogic = (CashFlowLogic) vdata.dbprovider.getLogicForType(CashFlowLogic.class);
				cflogic.addObject(cashFlow);
			}

			// Type 2 becomes balance type 0 (cash flow assets); type 3 and any other type become
			// balance type 1.
			if (assetsType == AssetsType2) assets.setBalanceType(0); else
			assets.setBalanceType(1);
			
			// The asset is added before its links and categories are written, and those writes
			// take its primary key.
			logic.addObject(assets);
			llogic.editArrayForLiabilities(assets);
			categoryLogic.editIncomeCategoryArrayForBalance(assets.getPrimaryKey(), assets.getInComeCategoryArray());
			categoryLogic.editOutcomeCategoryArrayForBalance(assets.getPrimaryKey(), assets.getOutComeCategoryArray());
			
			backOrCancel = false;
			
			TransactionLogic tlogic = (TransactionLogic) vdata.dbprovider.getLogicForType(TransactionLogic.class);
			
			// identifier 7 is the initial transaction
			if (assets.getBalanceType() == 0)
			{
				TransactionTypeLogic ttlogic = (TransactionTypeLogic) vdata.dbprovider.getLogicForType(TransactionTypeLogic.class);

				Transaction transaction = new Transaction();
				transaction.setCashFlow(assets.getCashFlow());
				transaction.setDate(assets.getCashFlow().getDate());
				transaction.setSum(assets.getCashFlow().getSum());
				transaction.setTransactionType(ttlogic.getTransactionTypeByIdentifier(7));
				
				tlogic.addObject(transaction);
			}
			else if (assets.getBalanceType() == 1)
			{
				TransactionTypeLogic ttlogic = (TransactionTypeLogic) vdata.dbprovider.getLogicForType(TransactionTypeLogic.class);
				
				Transaction transaction = new Transaction();
				transaction.setAssets(assets);
				transaction.setDate(assets.getDate());
				transaction.setSum(assets.getSum());
				transaction.setCount(assets.getCount());
				transaction.setTransactionType(ttlogic.getTransactionTypeByIdentifier(7));
				
				tlogic.addObject(transaction);
			}
			
			finish();
		}
	}

	private void clickRevert()
	{
		// Reload discards in-memory edits to the edited asset; the captured liabilities list is
		// set back afterwards. In add mode the new object is simply dropped.
		if (editMode == ModeEdit)
		{
			logic.reloadObject(assets);
			assets.setLiabilitiesArray(liabilitiesArray);
		}
		
		finish();
	}
	
	private void clickCheckBox()
	{
		// Only the quantity field and its label colour change; the row stays in place, and
		// clickDone reads the checkbox to decide whether a quantity is required.
		TextView tv_q = (TextView) findViewById(R.id.label_assets_view_quantity);
			
		if (cb.isChecked())
		{
			edit_quantitative.setVisibility(View.VISIBLE);
			tv_q.setTextColor(getResources().getColor(R.color.text_active));
		}
		else
		{
			edit_quantitative.setVisibility(View.INVISIBLE);
			tv_q.setTextColor(getResources().getColor(R.color.text_hint));
		}
	}

	private void clickAddIcon()
	{
		Intent intent = new Intent();
		intent.setClass(this, IconPickerView.class);
		startActivityForResult(intent, 0);
	}
	
	private void clickRemoveIcon()
	{
		// An empty image name is the state that onCreateOptionsMenu treats as having no icon.
		assets.setImageName("");
		iv.setImageDrawable(null);
		menuItemRemoveIcon.setVisible(false);
		menuItemAddIcon.setVisible(true);
	}

	private void clickDelete()
	{
		// The question ends with the asset's name. OK comes first and Cancel second.
		Alert.ShowDialog(this, getString(R.string.dialog_delete_item) + " " + assets.getName() + "?", null, new String[]{ getString(R.string.OkButtonTitle), getString(R.string.CancelButtonTitle) }, DialogId_DeleteAssets);
	}

	private void clickLinks()
	{
		// Hands the asset over through vdata's current object slot, the same slot onCreate reads
		// in edit mode.
		vdata.putCurrentObject(assets);
		Intent intent = new Intent();
		intent.setClass(this, AssetsLinks.class);
		startActivity(intent);
	}

	private void clickTransactions()
	{
		Intent intent = new Intent();
		intent.setClass(this, BalanceTransactionList.class);
		// The transaction list gets this screen's title, which is the asset's name in edit mode,
		// the only mode in which this button is clickable.
		intent.putExtra("title", getTitle().toString());
		vdata.putCurrentObject(assets);
		startActivityForResult(intent, RequestCodeTransactions);
	}
}
