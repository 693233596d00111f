/*
 * Screen for entering one transaction quickly: the user picks a category, a cash flow and a class
 * type through child list screens, types an amount, and saves. onCreate fills in defaults, and
 * onResume opens the category picker the first time the screen shows. Child screens hand their
 * picks back through shared static state in vdata rather than the result Intent, and
 * onActivityResult switches on the request code to copy each pick into its row. clickDone checks
 * the required inputs in a fixed order and only then fills, registers and stores the Transaction
 * before closing.
 */
package com.jaltenia.money.activities.Transactions.QuickTransactions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.BaseObjects.BaseModelObject;
import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.BaseObjects.OnPerformer;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Guides.ClassType;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.Logics.ClassTypeLogic;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.Logics.TransactionTypeLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.Currency.CurrencyConverterView;
import com.jaltenia.money.activities.guides.Category.CashFlowListView;
import com.jaltenia.money.activities.guides.Category.CategoryListItems;
import com.jaltenia.money.activities.guides.ClassType.ClassTypeListView;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Transaction;
import com.jaltenia.money.uielements.SimpleRow;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;
import java.util.Date;

public class QuickTransactionView extends BaseActivity implements View.OnClickListener
{

	SimpleRow srCat, srAcc1, srCT;
	Button b_done, b_revert;
	ImageButton b_amount1_calc;
	EditText edit_amount1, edit_description;
	TextView tv_description, tv_amount1_symbol;
	CashFlowLogic cashFlowLogic;
	TransactionLogic transactionLogic;
	Transaction transaction;
	ClassTypeLogic classTypeLogic;
	OnPerformer cashFlowTarget;

	/**
	 * Menu item ids offset from Menu.FIRST; onOptionsItemSelected matches on these exact values.
	 */
	private final int MenuSave = Menu.FIRST;
	private final int MenuCancel = Menu.FIRST+1;
	private final int MenuDescription = Menu.FIRST+3;
	private final int MenuPicture = Menu.FIRST+4;
	
	/**
	 * Request codes for the child screens; the category picker and currency converter use the
	 * codes 243 and 753, so a new code must not reuse any of these four values.
	 */
	private final int RequestCodeCashFlow1 = 5;
	private final int RequestCodeClassType = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_transaction_view);
		srCat = (SimpleRow)findViewById(R.id.row_simple_category);
		srAcc1 = (SimpleRow)findViewById(R.id.row_simple_cashflow1);
		srCT = (SimpleRow)findViewById(R.id.row_simple_class_type);
		b_done = (Button)findViewById(R.id.button_transaction_view_save);
		b_revert = (Button)findViewById(R.id.button_transaction_view_cancel);
		b_amount1_calc = (ImageButton)findViewById(R.id.button_amount1);
		edit_amount1 = (EditText)findViewById(R.id.edit_transaction_amount1);
		edit_description = (EditText)findViewById(R.id.edit_transaction_view_description);
		tv_description = (TextView)findViewById(R.id.label_transaction_view_description);
		tv_amount1_symbol = (TextView)findViewById(R.id.label_transaction_amount1_symbol);

		Util.setEditTextInputDouble(edit_amount1);

		srCat.setOnClickListener(this);
		srAcc1.setOnClickListener(this);
		srCT.setOnClickListener(this);
		b_done.setOnClickListener(this);
		b_revert.setOnClickListener(this);
		b_amount1_calc.setOnClickListener(this);

		srCat.setLogicClass(CategoryLogic.class);
		srAcc1.setLogicClass(CashFlowLogic.class);

		srCat.setTopBackgrounds();
		srAcc1.setMiddleBackgrounds();
		srCT.setBottomBackgrounds();

		srAcc1.setEmptyText(getString(R.string.CashFlowCellName));
		srAcc1.setIsModelObject(true);
		
		setTitle(R.string.QuickTransactionDialogTitle);

		// Created once per screen and filled only in clickDone, just before it is saved.
		transaction = new Transaction();
		// refresh the currency symbol when cashflows change
		CashFlowLogic cflogic = (CashFlowLogic)vdata.dbprovider.getLogicForType(CashFlowLogic.class);
		// Registers a callback with the shared CashFlowLogic so any cash flow change refreshes the
		// amount's currency symbol; 999 is passed as the second argument. onDestroy removes it.
		cflogic.addTarget(cashFlowTarget = new OnPerformer()
		{
			public void onPerform(int id) 
			{
				refreshAmount1Symbol();
			}
		}, 999);
		// logics for use in this view
		cashFlowLogic = (CashFlowLogic)vdata.dbprovider.getLogicForType(CashFlowLogic.class);
		transactionLogic = (TransactionLogic)vdata.dbprovider.getLogicForType(TransactionLogic.class);
		classTypeLogic = (ClassTypeLogic)vdata.dbprovider.getLogicForType(ClassTypeLogic.class);
		
		// setting default class type
		srCT.setItem(classTypeLogic.getDefaultClassType());
		
		// now we find first usable cashflow
		ArrayList<Object> arr = (ArrayList)cashFlowLogic.getArray();
		// The loop stops as soon as srAcc1 holds an item, so the first cash flow in getArray order
		// that is not deleted and has balance type 0 or a balance object becomes the initial pick.
		for (int i=0; i<arr.size() && srAcc1.getItem() == null; i++)
		{
			CashFlow cf = (CashFlow) arr.get(i);
			if (!cf.getIsDeleted() && (cf.getBalanceType() == 0 || cf.getBalanceObject() != null))
			{
				srAcc1.setItem((BaseObject) arr.get(i));
			}
		}
		// we try to find last modified cashflow to select it default for current cashflow item
		CashFlow c = cashFlowLogic.getLastCashFlow(this);
		if (c != null && (c.getBalanceType() == 0 || c.getBalanceObject() != null)
				  && !c.getIsDeleted())
		{
			srAcc1.setItem(c);
		}
		refreshAmount1Symbol();
	
		// select category if it present
		Category category = vdata.getCategory();
		// A category already in vdata is preselected, and clearing flag_first_resume stops
		// onResume from opening the category picker.
		if (category != null)
		{
			vdata.putCategory(category);
			flag_first_resume = false;
			if (category.getDefaultCashFlow() != null)
			{
				srAcc1.setItem(category.getDefaultCashFlow());
				refreshAmount1Symbol();
			}
			srCat.setItem(category);
		}
	}
	
	/**
	 * True until the first onResume; onCreate clears it early when a category was preselected.
	 */
	boolean flag_first_resume = true;
	public void onResume() 
	{
		super.onResume();
		// After the first resume, the screen closes when neither the row nor vdata holds a
		// category, for example when the user backed out of the picker without choosing one.
		if (flag_first_resume)
		{
			flag_first_resume = false;
			clickSelectCategory();
		}
		else 
		{
			Category cat = vdata.getCategory();
			if (srCat.getItem() == null && cat == null)
			{
				finish();
			}
			else 
			{
				vdata.putCategory(cat);
				refreshButtonConverter();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		cashFlowLogic.removeTarget(cashFlowTarget);
		super.onDestroy();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			// class type 
			case RequestCodeClassType:
			{
				if (resultCode == Activity.RESULT_OK)
				{
					// The class type list publishes its selection through vdata.getCurrentObject,
					// not through the result Intent.
					srCT.setItem((BaseObject)vdata.getCurrentObject());
				}
				break;
			}
			// cashflow 1
			case RequestCodeCashFlow1:
			{
				// The cash flow list signals a selection with result code 244 rather than
				// RESULT_OK, and the chosen cash flow is read from vdata.getCashFlow.
				if (resultCode == 244)
				{
					CashFlow cf = vdata.getCashFlow();
					srAcc1.setItem(cf);
					refreshAmount1Symbol();
				}
				break;
			}
			// category
			case CategoryListItems.RequestCode:
			{
				// The category list answers with result code 243, equal to the request code; a
				// category with a default cash flow replaces the currently selected cash flow.
				if (resultCode == CategoryListItems.ResultSelect)
				{
					Category cat = vdata.getCategory();
					if (cat.getDefaultCashFlow() != null)
					{
						srAcc1.setItem(cat.getDefaultCashFlow());
						refreshAmount1Symbol();
					}
					srCat.setItem(cat);
					// move cursor to amount1 control
					edit_amount1.requestFocus();
					// Toggles the soft keyboard so the amount can be typed right after the
					// category is chosen.
					InputMethodManager mgr = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
					mgr.toggleSoftInput(0, 0);
				}
				break;
			}
			// currency converter
			case CurrencyConverterView.RequestCode:
			{
				if (resultCode == Activity.RESULT_OK)
				{
					// The converter returns the converted amount in the "ea" extra, which replaces
					// the typed amount.
					double tempEa = data.getExtras().getDouble("ea");
					edit_amount1.setText(Util.getDoubleStringLong(tempEa));
				}
			}
		}
		// Runs for every request code, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		menu.add(0, MenuSave, 0, getString(R.string.button_done)).setIcon(android.R.drawable.ic_menu_save);
		menu.add(0, MenuCancel, 0, getString(R.string.button_revert)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(0, MenuDescription, 0, getString(R.string.DescriptionCellTitle)).setIcon(R.drawable.ic_menu_compose);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Unknown ids return false so the framework's default menu handling applies.
		boolean result = true;
		switch (item.getItemId())
		{
			case (MenuSave):
			{
				clickDone();
				break;
			}
			case (MenuCancel):
			{
				clickRevert();
				break;
			}
			case (MenuDescription):
			{
				clickDescription();
				break;
			}
			case (MenuPicture):
			{
				clickPicture();
				break;
			}
			default:
			{
				result = false;
			}
		}
		return result;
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
		else if (v == srCat)
		{
			clickSelectCategory();			
		}
		else if (v == srAcc1)
		{
			clickSelectCashflow1();
		}
		else if (v == srCT)
		{
			clickSelectClassType();
		}
		else if (v == b_amount1_calc)
		{
			clickConverter();
		}
	}

	private void clickConverter()
	{
		Intent intent = new Intent();
		intent.setClass(this, CurrencyConverterView.class);
		// Expects srAcc1 to hold an item; the selected cash flow's currency reaches the converter
		// through vdata, and the amount goes in the "ea" extra, 0 when it is empty or not yet a
		// number.
		intent.putExtra("ea", Util.getDoubleFromString(edit_amount1.getText().toString()));
		vdata.putCurrency((((BaseModelObject)srAcc1.getItem()).getCurrency()));
		startActivityForResult(intent, CurrencyConverterView.RequestCode);
	}

	
	private void clickRevert()
	{
		finish();
	}
	
	private void clickDescription()
	{
		edit_description.setVisibility(View.VISIBLE);
		edit_description.requestFocus();
	}

	private void clickPicture()
	{
		
	}
	
	private void clickSelectCategory()
	{
		Intent intent = new Intent();
		intent.setClass(this, CategoryListItems.class);
		// Extras configure CategoryListItems to return a selection; the keys must match what that
		// screen reads, spelling included.
		intent.putExtra("flow type", 2);
		intent.putExtra("for parent", false);
		intent.putExtra("for result", true);
		intent.putExtra("whithout item", false);
		startActivityForResult(intent, CategoryListItems.RequestCode);
	}
	
	private void clickSelectCashflow1()
	{
		Intent intent = new Intent();
		intent.setClass(this, CashFlowListView.class);
		startActivityForResult(intent, RequestCodeCashFlow1);
	}
	
	private void clickSelectClassType()
	{
		Intent intent = new Intent();
		intent.setClass(this, ClassTypeListView.class);
		intent.putExtra("forSelect", true);
		startActivityForResult(intent, RequestCodeClassType);
	}
	
	private void clickDone()
	{
		// Only the first failing check shows a message per tap, so the order sets which error the
		// user sees: cash flow, then amount, then category, then class type.
		if (srAcc1.getItem() == null)
		{
			mess(R.string.TransactionErrorCashFlowText);
		}
		else if (edit_amount1.getText().toString().length() == 0)
		{
			mess(R.string.dialog_value_is_empty);
		}
		else if (srCat.getItem() == null)
		{
			mess(R.string.CategoryTypeErrorMessage);
		}
		else if (srCT.getItem() == null)
		{
			mess(R.string.ClassTypeErrorMessage);
		}
		else
		{
			TransactionTypeLogic ttl = (TransactionTypeLogic)vdata.dbprovider.getLogicForType(TransactionTypeLogic.class);
			// The transaction type is looked up by identifier 0 each time the transaction is
			// saved.
			transaction.setTransactionType(ttl.getTransactionTypeByIdentifier(0));
			transaction.setCashFlow((CashFlow)srAcc1.getItem());
			transaction.setCategory((Category)srCat.getItem());
			// An amount that is only a minus or a dot is not a number and gets the empty value
			// alert.
			try
			{
				transaction.setSum(Double.parseDouble(edit_amount1.getText().toString()));
			}
			catch (NumberFormatException e)
			{
				mess(R.string.dialog_value_is_empty);
				return;
			}
			transaction.setIsBalanceChanged(false);
			// The date stored is the moment of saving, not when the screen opened.
			transaction.setDate(new Date());
			transaction.setDescription(edit_description.getText().toString());
			transaction.setClassType((ClassType)srCT.getItem());
			// These three TransactionLogic calls run in this order on the filled transaction, and
			// the screen closes only after all of them return.
			transactionLogic.checkOpeningTransaction(transaction);
			transactionLogic.registerTransaction(transaction);
			transactionLogic.addObject(transaction);
			finish();
		}
	}

	private void mess(int messageId)
	{
		// Shows a one-button alert whose button carries the OK label; 10 is passed as the last
		// argument.
		Alert.ShowDialog(this, getString(messageId), "", new String[]{getString(R.string.OkButtonTitle)}, 10);
	}
	
	private void refreshAmount1Symbol()
	{
		// With no cash flow selected, the default currency's symbol from dbprovider is shown
		// instead.
		BaseModelObject bmo = (BaseModelObject)srAcc1.getItem(); 
		if (bmo != null) 
		{
			tv_amount1_symbol.setText(bmo.getCurrencySymbol());
		}
		else
		{
			tv_amount1_symbol.setText(vdata.dbprovider.getDefaultCurrency().getSymbol());
		}
	}
	
	private void refreshButtonConverter()
	{
		// The converter needs the selected cash flow's currency, so its button is hidden when
		// there is none; INVISIBLE keeps the button's layout space.
		if (srAcc1.getItem() != null)
		{
			b_amount1_calc.setVisibility(View.VISIBLE);
		}
		else 
		{
			b_amount1_calc.setVisibility(View.INVISIBLE);
		}
	}
	
}
