/*
 * Edits or creates one liabilities record of one of three kinds, chosen by two intent extras that
 * onCreate reads before building the form. onCreate shows or hides the value, debt, limit and
 * quantity rows for the kind. In edit mode it also fills them from the shared object held in vdata
 * and keeps backup copies of sum, limit and count. clickDone validates and parses the fields,
 * stores the object through the logic classes, and records a system transaction for the creation
 * or for the change against the backups. Icon, currency and delete-confirmation results come back
 * through onActivityResult, and the revert and back paths reload the shared object in edit mode.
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
import com.jaltenia.money.Logics.LiabilitiesLogic;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.Logics.TransactionTypeLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.Currency.CurrencyListView;
import com.jaltenia.money.activities.IconManager.IconPickerView;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.objects.Transaction;
import com.jaltenia.money.uielements.CurrencyRow;
import com.jaltenia.money.uielements.MyImageScaleButton;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.Date;

/**
 * The activity is the click listener for every interactive view it wires up, so onClick tells the
 * views apart by reference.
 */
public class LiabilitiesView extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys that onCreate reads unconditionally, so the starting intent must carry
     * extras. An edit mode other than ModeEdit takes the add path everywhere.
     */
    static public final String ExtraEditMode = "editMode";
    static public final String ExtraLiabilitiesType = "liaType";

	EditText edit_name; 
    EditText edit_quantitative;
    EditText edit_value;
    EditText edit_description;
    EditText edit_limit;
    EditText edit_debt;
    Button b_done;
    Button b_revert;
    CheckBox cb; 
    /**
     * Option menu ids, offset from Menu.FIRST so they are distinct; onOptionsItemSelected maps
     * each to the same helper that the matching button or row uses.
     */
    private final int MenuSave		= Menu.FIRST;
    private final int MenuDelete	= Menu.FIRST + 1;
    private final int MenuCancel	= Menu.FIRST + 2;
    private final int MenuSetIcon	= Menu.FIRST + 3;
    private final int MenuDeleteIcon= Menu.FIRST + 4;
    RelativeLayout rl_icon;
    ImageView iv;
    CurrencyRow cr;
    MyImageScaleButton b_links, b_transactions;
    /**
     * Request codes for the delete confirmation dialog and the transactions list. onActivityResult
     * tells results apart by request code, except icon picks, which it matches by result code
     * alone.
     */
    private final int DialogId_DeleteLiabilities = 556;
    private final int RequestCodeTransactions = 557;
    boolean backOrCancel = true;
    
    /**
     * Values of the ExtraEditMode extra.
     */
    public static final int ModeEdit = 1;
    public static final int ModeAdd = 2;

    private int editMode;
    
    LiabilitiesLogic logic;
    AssetsLogic alogic;
    CategoryLogic categoryLogic;
    /**
     * In edit mode this is the very instance vdata holds as the current object, so changes written
     * here are visible to anything else holding it. In add mode it is a new instance created in
     * onCreate.
     */
    Liabilities liabilities;
    /**
     * Null until onCreateOptionsMenu runs. Both are assigned there together, so a non-null add
     * item implies a non-null remove item.
     */
    MenuItem menuItemRemoveIcon, menuItemAddIcon;

    /**
     * Sum, limit and count at load time in edit mode; clickDone subtracts them from the new values
     * to get the deltas for the change transaction. limitBackup is set only for balance type 1 and
     * countBackup only for balance type 2; otherwise they stay 0.
     */
    double sumBackup, limitBackup;
    private int liabilitiesType;
    /**
     * Values of the ExtraLiabilitiesType extra. clickDone stores them as balance types 0, 1 and 2
     * respectively, and only kind 3 can be quantitative.
     */
    public static final int LiabilitiesType1 = 1;
    public static final int LiabilitiesType2 = 2;
    public static final int LiabilitiesType3 = 3;
    int countBackup;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.liabilities_view);
		
		b_done 		= (Button) findViewById(R.id.button_liabilities_view_save);
		b_done.setOnClickListener(this);
        b_revert 	= (Button) findViewById(R.id.button_liabilities_view_cancel);
        b_revert.setOnClickListener(this);
        cb = (CheckBox) findViewById(R.id.check_liabilities_quantitative);
        cb.setOnClickListener(this);
        // Bundle.getInt returns 0 for a missing key, and 0 is neither a mode nor a kind.
        editMode = getIntent().getExtras().getInt(ExtraEditMode);
        liabilitiesType = getIntent().getExtras().getInt(ExtraLiabilitiesType);
        Util.log(""+liabilitiesType);
        // Must run before the quantity branch below, which reads this object in edit mode. In add
        // mode the object is still null there, and the && short-circuit keeps it from being
        // touched.
        if(editMode == ModeEdit)
        	liabilities = (Liabilities) vdata.getCurrentObject();

        edit_quantitative = (EditText) findViewById(R.id.edit_liabilities_view_quantity);
        // quantity
        if(liabilitiesType == LiabilitiesType1 || (liabilitiesType == LiabilitiesType3 && editMode == ModeEdit && !liabilities.getIsQuantitative()))
        {
            // Kind 1, or a stored non-quantitative kind 3, keeps only the value row. INVISIBLE
            // keeps the hidden rows' space, so the currency row is re-anchored directly below the
            // value row.
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_liabilities_view_debt);
            rl.setVisibility(View.INVISIBLE);
            rl = (RelativeLayout) findViewById(R.id.rl_liabilities_view_limit);
            rl.setVisibility(View.INVISIBLE);
            rl = (RelativeLayout) findViewById(R.id.rl_liabilities_view_quantity);
            rl.setVisibility(View.INVISIBLE);
            rl = (RelativeLayout) findViewById(R.id.rl_liabilities_view_currency);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, findViewById(R.id.rl_liabilities_view_value).getId());
            cb.setChecked(false);
        }
        else if(liabilitiesType == LiabilitiesType2)
        {
            Util.log("_ "+liabilitiesType);
            // Kind 2 shows debt and limit instead of value, and the currency row moves below the
            // debt row.
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_liabilities_view_value);
            rl.setVisibility(View.INVISIBLE);
            rl = (RelativeLayout) findViewById(R.id.rl_liabilities_view_quantity);
            rl.setVisibility(View.INVISIBLE);
            rl = (RelativeLayout) findViewById(R.id.rl_liabilities_view_currency);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, findViewById(R.id.rl_liabilities_view_debt).getId());
            cb.setChecked(false);
        }
        else
        {
            // Reached for kind 3 in add mode or a stored quantitative kind 3: value and quantity
            // rows stay and the checkbox starts checked. A new kind 3 can still be toggled,
            // because the checkbox is disabled only in edit mode.
            RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_liabilities_view_debt);
            rl.setVisibility(View.INVISIBLE);
            rl = (RelativeLayout) findViewById(R.id.rl_liabilities_view_limit);
            rl.setVisibility(View.INVISIBLE);
            cb.setChecked(true);
        }
        
		edit_name = (EditText) findViewById(R.id.edit_liabilities_view_name);
        edit_value = (EditText) findViewById(R.id.edit_liabilities_view_value);
        edit_description = (EditText) findViewById(R.id.edit_liabilities_view_description);
        edit_limit = (EditText) findViewById(R.id.edit_liabilities_view_limit);
        edit_debt = (EditText) findViewById(R.id.edit_liabilities_view_debt);
        // Decimal filters go on the money fields and an unsigned integer filter on the quantity.
        Util.setEditTextInputDouble(edit_value);
        Util.setEditTextInputDouble(edit_limit);
        Util.setEditTextInputDouble(edit_debt);
        Util.setEditTextInputUInt(edit_quantitative);
        rl_icon = (RelativeLayout) findViewById(R.id.rl_liabilities_view_icon);
        rl_icon.setOnClickListener(this);
        iv = (ImageView) findViewById(R.id.imageview_liabilities_view);
   		// The currency row is clickable and opens the currency list for a result.
   		cr = (CurrencyRow) findViewById(R.id.rl_liabilities_view_currency);
        cr.setOnClickListener(this);
        cr.setMiddleBackgrounds();
        b_links = (MyImageScaleButton) findViewById(R.id.button_liabilities_view_links);
        b_links.setOnClickListener(this);
        b_transactions = (MyImageScaleButton) findViewById(R.id.button_liabilities_view_transactions);
        
        
        // The transactions button gets a listener only in edit mode. In add mode it is hidden, the
        // links button takes the bottom drawables, and the description label is anchored under the
        // links button instead.
        if(editMode == ModeEdit)
        {
        	b_links.setDrawables(R.drawable.edit_middle, R.drawable.edit_middle_press, R.drawable.edit_middle_foc);
        	b_transactions.setDrawables(R.drawable.edit_bottom, R.drawable.edit_bottom_press, R.drawable.edit_bottom_foc);
            b_transactions.setOnClickListener(this);
        }
        else
        {
        	b_links.setDrawables(R.drawable.edit_bottom, R.drawable.edit_bottom_press, R.drawable.edit_bottom_foc);
        	b_transactions.setVisibility(View.INVISIBLE);
            TextView tv = (TextView) findViewById(R.id.label_liabilities_view_description);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
            lp.addRule(RelativeLayout.BELOW, b_links.getId());
		}

        if(editMode == ModeEdit)
        {
            // Disabling the checkbox keeps the quantitative choice as it was stored.
            cb.setEnabled(false);
        	edit_name.setText(liabilities.getName());
            Drawable dr = liabilities.getImage();
            if(dr != null)
                iv.setImageDrawable(dr);
            edit_description.setText(liabilities.getDescription());
            // Kind 2 shows the stored sum in the debt field; the other kinds show it in the value
            // field.
            if(liabilitiesType != LiabilitiesType2)
                edit_value.setText(Util.getStrDouble4(liabilities.getSum()));
            if(liabilitiesType == LiabilitiesType3)
                edit_quantitative.setText("" + liabilities.getCount());
            if(liabilitiesType == LiabilitiesType2)
            {
                edit_limit.setText(Util.getStrDouble4(liabilities.getLimit()));
                edit_debt.setText(Util.getStrDouble4(liabilities.getSum()));
            }
            setTitle(liabilities.getName());
        	cr.setCurrency(liabilities.getCurrency());

            // Backups for clickDone's deltas. The balance-type tests use stored types (1 for kind
            // 2, 2 for kind 3), matching the ones clickDone checks.
            sumBackup = liabilities.getSum();
            if(liabilities.getBalanceType() == 1)
            	limitBackup = liabilities.getLimit();
            if(liabilities.getBalanceType() == 2)
            	countBackup = liabilities.getCount();
        }
        else
        {
            // Add mode works on a fresh object; the currency row starts with the database's
            // default currency, and the title names the kind.
            liabilities = new Liabilities();
            cr.setCurrency(vdata.dbprovider.getDefaultCurrency());
            switch(liabilitiesType)
            {
                case LiabilitiesType1:
                    setTitle(getString(R.string.BalanceCategoryLiabilities));
                    break;
                case LiabilitiesType2:
                    setTitle(getString(R.string.BalanceCategoryCreditCard));
                    break;
                case LiabilitiesType3:
                    setTitle(getString(R.string.BalanceCategoryOtherLiabilities));
                    break;
            }
        }        

        // Logic objects come from the shared database provider. The edit-mode link reload below
        // uses alogic, so it has to stay after these lookups.
        logic = (LiabilitiesLogic) vdata.dbprovider.getLogicForType(LiabilitiesLogic.class);
        menuItemAddIcon = menuItemRemoveIcon = null;
        alogic = (AssetsLogic) vdata.dbprovider.getLogicForType(AssetsLogic.class);
        categoryLogic = (CategoryLogic) vdata.dbprovider.getLogicForType(CategoryLogic.class);
        // The cached object may predate links saved from an asset's side.
        if(editMode == ModeEdit)
            alogic.loadArrayForLiabilities(liabilities);
    }

	/**
	 * Handles three results with independent ifs rather than else-branches: an icon pick, the
	 * delete confirmation and a currency pick.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // icon picked
        if(resultCode == IconPickerView.ResultSelect)
		{
			// Icon picks are recognised by result code alone, since clickAddIcon starts the picker
			// with request code 0. The chosen name comes back through vdata. The menu items are
			// toggled only once the options menu exists.
			liabilities.setImageName(vdata.getImageName());
			iv.setImageDrawable(liabilities.getImage());
            if(menuItemAddIcon != null)
            {
                menuItemRemoveIcon.setVisible(true);
                menuItemAddIcon.setVisible(false);
            }
		}
        // The confirmation started by clickDelete returns here with its dialog id as request code;
        // only result 0 goes on with deletion.
        if(requestCode == DialogId_DeleteLiabilities && resultCode == 0)
        {
            // проверяем, используется ли Liabilities
            CashFlowLogic cflogic = (CashFlowLogic) vdata.dbprovider.getLogicForType(CashFlowLogic.class);
            // Precedence makes this A || (B && C): the record counts as in use if the logic finds
            // uses of it, or if it has a cash flow and that cash flow is in use. An in-use record
            // is only flagged deleted and saved, so whatever refers to it still finds it.
            if(logic.checkForUse(liabilities) > 0 || liabilities.getCashFlow() != null && cflogic.checkForUse(liabilities.getCashFlow()) > 0)
            {
                liabilities.setIsDeleted(true);
                logic.editObject(liabilities);
                finish();
                return;
            }
            else
                logic.deleteSystemTransactions(liabilities);
            // Reached only for an unused record, after the else branch removed its system
            // transactions.
            logic.deleteObject(liabilities);
            finish();
        }
        // The chosen currency comes back through vdata, not the result intent. It is only shown in
        // the row here; clickDone writes it to the object.
        if(requestCode == CurrencyListView.RequestCode && resultCode == CurrencyListView.ResultSelect)
            cr.setCurrency(vdata.getCurrency());

	}

    /**
     * Back in edit mode reloads the record, dropping in-memory changes already written to the
     * shared instance, such as an icon pick or removal, or fields set by a clickDone that failed
     * validation. The key is then passed on so the default back handling still runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
        	if(editMode == ModeEdit)
                logic.reloadObject(liabilities);
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View v) {
    	// Dispatch by view identity. The checkbox and transactions branches have no return, but no
    	// later branch can match them.
    	if(v == b_done)
    	{
    		clickDone();
    		return;
    	}
    	if(v == b_revert)
    	{
    		clickRevert();
    		return;
    	}
    	if(v == rl_icon)
    	{
    		clickAddIcon();
    		return;
    	}
    	if(v == cr)
    	{
    		Intent intent = new Intent();
    		intent.setClass(this, CurrencyListView.class);
    		// Asks the list to return a selection; the reply arrives in onActivityResult under
    		// CurrencyListView.RequestCode.
    		intent.putExtra("for result", true);
    		startActivityForResult(intent, CurrencyListView.RequestCode);
    		
    		return;
    	}
    	if(v == b_links)
    	{
    		clickLinks();
    		return;
    	}  
        if(v == cb)
        {
        	clickCheckBox();
        }
        if(v == b_transactions)
        {
        	clickTransactions();
        }
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Delete appears only in edit mode. Exactly one of set icon and remove icon is visible,
        // decided by whether the image name is empty, so getImageName must not return null.
        menu.add(0, MenuSave, 0, getString(R.string.button_done)).setIcon(android.R.drawable.ic_menu_save);
        menu.add(0, MenuCancel, 0, getString(R.string.button_revert)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        if(editMode == ModeEdit)
            menu.add(0, MenuDelete, 0, getString(R.string.DeleteShortButtonTitle)).setIcon(android.R.drawable.ic_menu_delete);
        menuItemRemoveIcon = menu.add(0, MenuDeleteIcon, 0, getString(R.string.menu_remove_icon)).setIcon(android.R.drawable.ic_menu_delete);
        menuItemAddIcon = menu.add(0, MenuSetIcon, 0, getString(R.string.menu_set_icon)).setIcon(android.R.drawable.ic_menu_add);
        if(liabilities.getImageName().length() == 0)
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the five ids handled here and false for any other item.
        boolean res = false;
        switch (item.getItemId()) {
            case MenuSave:
                clickDone();
                res = true;
                break;
            case MenuCancel:
                clickRevert();
                res = true;
                break;
            case MenuDelete:
                clickDelete();
                res = true;
                break;
            case MenuSetIcon:
                clickAddIcon();
                res = true;
                break;
            case MenuDeleteIcon:
                clickRemoveIcon();
                res = true;
                break;
        }
        return res;
    }

    private void clickDone()
	{
    	// Name, description, quantitative flag and currency go into the object before validation,
    	// so a failed validation leaves those changes in memory. In edit mode the revert and back
    	// paths reload them away. Only kind 3 can be quantitative, and only when checked.
    	liabilities.setName(edit_name.getText().toString());
    	liabilities.setDescription(edit_description.getText().toString());
        if(liabilitiesType != LiabilitiesType3)
            liabilities.setIsQuantitative(false);
        else
            liabilities.setIsQuantitative(cb.isChecked());
    	liabilities.setCurrency(cr.getCurrency());
		boolean isChange = false;
		String pk = null;
		
		// The checks stop at the first failure and show one alert. The order is: empty name, empty
		// value for kinds 1 and 3, empty quantity for a checked kind 3, then empty limit and empty
		// debt for kind 2.
		if(edit_name.getText().toString().length() == 0)
			Alert.ShowDialog(this, getString(R.string.ErrorEmptyGuideItem), null, new String[] {getString(R.string.OkButtonTitle) }, 0);
		else
		{
            if(liabilitiesType != LiabilitiesType2 && (edit_value.getText().toString().length() == 0)) {
                Alert.ShowDialog(this, getString(R.string.dialog_value_is_empty), null, new String[] {getString(R.string.OkButtonTitle) }, 0);
                return;
            }
            else if(liabilitiesType == LiabilitiesType3 && cb.isChecked() && (edit_quantitative.getText().toString().length() == 0)) {
                Alert.ShowDialog(this, getString(R.string.dialog_quantity_is_empty), null, new String[] {getString(R.string.OkButtonTitle) }, 0);
                return;
            }
            else if(liabilitiesType == LiabilitiesType2 && (edit_limit.getText().toString().length() == 0)) {
                Alert.ShowDialog(this, getString(R.string.dialog_limit_is_empty), null, new String[] {getString(R.string.OkButtonTitle) }, 0);
                return;
            }
            else if(liabilitiesType == LiabilitiesType2 && (edit_debt.getText().toString().length() == 0)) {
                Alert.ShowDialog(this, getString(R.string.dialog_debt_is_empty), null, new String[] {getString(R.string.OkButtonTitle) }, 0);
                return;
            }

            // Parsing happens only after the empty checks above. The input filters set in onCreate
            // restrict these fields to numeric text; one that is only a minus or a dot is not a
            // number and gets the empty value alert.
            if(liabilitiesType == LiabilitiesType3 && cb.isChecked())
                liabilities.setCount(Integer.parseInt(edit_quantitative.getText().toString()));
            // Kind 2 keeps its debt in the sum and its limit separately; the other kinds keep the
            // value in the sum.
            try {
                if(liabilitiesType != LiabilitiesType2)
                    liabilities.setSum(Double.parseDouble(edit_value.getText().toString()));
                if(liabilitiesType == LiabilitiesType2)
                {
                    liabilities.setLimit(Double.parseDouble(edit_limit.getText().toString()));
                    liabilities.setSum(Double.parseDouble(edit_debt.getText().toString()));
                }
            } catch (NumberFormatException e) {
                Alert.ShowDialog(this, getString(R.string.dialog_value_is_empty), null, new String[] {getString(R.string.OkButtonTitle) }, 0);
                return;
            }

			// Edit path: saves the object, its asset links and its income and outcome category
			// arrays, then adds a transaction with type identifier 8 when a tracked figure differs
			// from its backup.
			if(editMode == ModeEdit)
			{
		        if(isChange && pk.compareTo(liabilities.getPrimaryKey()) != 0)
		        {
		        }
                logic.editObject(liabilities);
                alogic.editArrayForLiabilities(liabilities);
                categoryLogic.editIncomeCategoryArrayForBalance(liabilities.getPrimaryKey(), liabilities.getInComeCategoryArray());
                categoryLogic.editOutcomeCategoryArrayForBalance(liabilities.getPrimaryKey(), liabilities.getOutComeCategoryArray());
				backOrCancel = false;

                TransactionLogic tlogic = (TransactionLogic) vdata.dbprovider.getLogicForType(TransactionLogic.class);
                TransactionTypeLogic ttlogic = (TransactionTypeLogic) vdata.dbprovider.getLogicForType(TransactionTypeLogic.class);
                
                // record the change as a system transaction
                if(liabilities.getBalanceType() == 1 && (liabilities.getSum() != sumBackup || liabilities.getLimit() != limitBackup))
                {
                    // Balance type 1 (kind 2) tracks debt and limit and books on the cash flow.
                    // For example, debt going from 100 to 150 with limit 500 unchanged books sum
                    // 50 and second sum 0. Changing only the name or description adds no
                    // transaction.
                    Transaction transaction = new Transaction();
                    transaction.setCashFlow(liabilities.getCashFlow());
                    transaction.setDate(new Date());
                    transaction.setSum(liabilities.getSum() - sumBackup);
                    transaction.setSecondSum(liabilities.getLimit() - limitBackup);
                    transaction.setTransactionType(ttlogic.getTransactionTypeByIdentifier(8));
                    tlogic.addObject(transaction);                    
                }
                else
                	if(liabilities.getBalanceType() == 0 && liabilities.getSum() != sumBackup)
                	{
                        // Balance type 0 (kind 1) tracks only the sum and books on the liabilities
                        // itself with second sum 0; a value lowered from 200 to 120 books -80.
                        Transaction transaction = new Transaction();
                        transaction.setLiabilities(liabilities);
                        transaction.setDate(new Date());
                        transaction.setSum(liabilities.getSum() - sumBackup);
                        transaction.setSecondSum(0);
                        transaction.setTransactionType(ttlogic.getTransactionTypeByIdentifier(8));
                        tlogic.addObject(transaction);

                	}
                	else
                		if(liabilities.getBalanceType() == 2 && (liabilities.getSum() != sumBackup || liabilities.getCount() != countBackup))
                		{
                            // Balance type 2 (kind 3) tracks sum and count; a count going from 10
                            // to 7 with the sum unchanged books sum 0 and count -3. A
                            // non-quantitative one never has setCount called, so only its sum
                            // delta can be non-zero.
                            Transaction transaction = new Transaction();
                            transaction.setLiabilities(liabilities);
                            transaction.setDate(new Date());
                            transaction.setSum(liabilities.getSum() - sumBackup);
                            transaction.setCount(liabilities.getCount() - countBackup);
                            transaction.setTransactionType(ttlogic.getTransactionTypeByIdentifier(8));
                            tlogic.addObject(transaction);
                            
                		}

				finish();
			}
			else
			{
		        if(isChange && pk.length() > 0)
		        {
		        }

                // Add path: kind 2 first gets a new cash flow of balance type 2. The cash flow is
                // linked both ways with the liabilities, copies its image, name, currency,
                // description and sum, and is stored before the liabilities. cf stays null for the
                // other kinds.
                CashFlow cf = null;
                if(liabilitiesType == LiabilitiesType2)
                {
                    cf = new CashFlow();
                    cf.setBalanceType(2);
                    cf.setBalanceObject(liabilities);
                    liabilities.setCashFlow(cf);

                    cf.setImageName(liabilities.getImageName());
                    cf.setName(liabilities.getName());
                    cf.setCurrency(liabilities.getCurrency());
                    cf.setDescription(liabilities.getDescription());
                    cf.setSum(liabilities.getSum());
                    CashFlowLogic cflogic = (CashFlowLogic) vdata.dbprovider.getLogicForType(CashFlowLogic.class);
                    cflogic.addObject(cf);
                }

                // Maps the kind to the stored balance type (1 to 0, 2 to 1, 3 to 2). The
                // transaction branches below and the edit path test this stored type.
                if(liabilitiesType == LiabilitiesType1)
                    liabilities.setBalanceType(0);
                else if(liabilitiesType == LiabilitiesType2)
                    liabilities.setBalanceType(1);
                else
                    liabilities.setBalanceType(2);
                // The object is stored first; its links and category arrays are then written under
                // its primary key.
                logic.addObject(liabilities);
                alogic.editArrayForLiabilities(liabilities);
                categoryLogic.editIncomeCategoryArrayForBalance(liabilities.getPrimaryKey(), liabilities.getInComeCategoryArray());
                categoryLogic.editOutcomeCategoryArrayForBalance(liabilities.getPrimaryKey(), liabilities.getOutComeCategoryArray());
				backOrCancel = false;

                TransactionLogic tlogic = (TransactionLogic) vdata.dbprovider.getLogicForType(TransactionLogic.class);
                TransactionTypeLogic ttlogic = (TransactionTypeLogic) vdata.dbprovider.getLogicForType(TransactionTypeLogic.class);
                
                // record the creation as a system transaction
                if(liabilities.getBalanceType() == 1)
                {
                    // Creation transactions use type identifier 7 and the full figures rather than
                    // deltas. Balance type 1 books on the cash flow, with debt as sum and limit as
                    // second sum, dated by the cash flow. cf is non-null here because only kind 2
                    // gets balance type 1.
                    Transaction transaction = new Transaction();
                    transaction.setCashFlow(liabilities.getCashFlow());
                    transaction.setDate(cf.getDate());
                    transaction.setSum(liabilities.getSum());
                    transaction.setSecondSum(liabilities.getLimit());
                    transaction.setTransactionType(ttlogic.getTransactionTypeByIdentifier(7));
                    tlogic.addObject(transaction);                    
                }
                else
                	if(liabilities.getBalanceType() == 0)
                    {
                        // Balance type 0 books the value on the liabilities, dated by the object's
                        // own date.
                        Transaction transaction = new Transaction();
                        transaction.setLiabilities(liabilities);
                        transaction.setDate(liabilities.getDate());
                        transaction.setSum(liabilities.getSum());
                        transaction.setTransactionType(ttlogic.getTransactionTypeByIdentifier(7));
                        tlogic.addObject(transaction);                        
                        
                    }
                    else
                    	if(liabilities.getBalanceType() == 2)
                        {
                            // Balance type 2 books both the value and the count held by the
                            // object.
                            Transaction transaction = new Transaction();
                            transaction.setLiabilities(liabilities);
                            transaction.setDate(liabilities.getDate());
                            transaction.setSum(liabilities.getSum());
                            transaction.setCount(liabilities.getCount());
                            transaction.setTransactionType(ttlogic.getTransactionTypeByIdentifier(7));
                            tlogic.addObject(transaction);                            
                            
                        }

				finish();
			}
			
			
		}
		
	}

    private void clickRevert()
    {
    	// Edit mode reloads the shared record to undo in-memory edits before closing; in add mode
    	// the new object is simply dropped.
    	if(editMode == ModeEdit)
            logic.reloadObject(liabilities);
    	finish();
    }

    private void clickAddIcon()
	{
		// Uses request code 0; onActivityResult matches the pick by IconPickerView.ResultSelect
		// instead.
		Intent intent = new Intent();
		intent.setClass(this, IconPickerView.class);
		startActivityForResult(intent, 0);
	}
    
    private void clickCheckBox()
    {
    	// Only shows or hides the quantity field and dims its label. clickDone reads the quantity
    	// only when the box is checked, so text left in a hidden field is ignored.
    	TextView tv_q = (TextView) findViewById(R.id.label_liabilities_view_quantity);
    	if(cb.isChecked())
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

	private void clickRemoveIcon()
	{
		// An empty image name means no icon, the same test onCreateOptionsMenu uses. This is
		// reached only from the menu, so both menu items already exist.
		liabilities.setImageName("");
		iv.setImageDrawable(null);
        menuItemRemoveIcon.setVisible(false);
        menuItemAddIcon.setVisible(true);
	}
	
	private void clickDelete()
	{
		// Only asks for confirmation; deletion happens in onActivityResult when the dialog returns
		// under DialogId_DeleteLiabilities.
		Alert.ShowDialog(this, 
				getString(R.string.dialog_delete_item) + " " + liabilities.getName() + "?", 
				null, 
				new String[] {getString(R.string.OkButtonTitle), getString(R.string.CancelButtonTitle)}, 
				DialogId_DeleteLiabilities);
	}
	
	private void clickLinks()
	{
		// The links screen receives this same instance through vdata; clickDone later saves the
		// asset links through editArrayForLiabilities.
		vdata.putCurrentObject(liabilities);
		Intent intent = new Intent();
		intent.setClass(this, LiabilitiesLinks.class);
		startActivity(intent);
		
	}
	
	private void clickTransactions()
	{
        // Passes this screen's title as the list's title and hands over the record through vdata.
        // onActivityResult has no branch for RequestCodeTransactions.
        Intent intent = new Intent();
        intent.setClass(this, BalanceTransactionList.class);
        intent.putExtra("title", this.getTitle().toString());
        vdata.putCurrentObject(liabilities);
        startActivityForResult(intent, RequestCodeTransactions);
	}

}
