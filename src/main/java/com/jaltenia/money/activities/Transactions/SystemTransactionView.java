/*
 * Edits an existing system-generated transaction taken from vdata's current object. Only its
 * amounts, count, date, time and description can change; the type and account rows stay disabled.
 * onCreate fills the fields from the transaction, works on a cloned Date, and calls
 * buildAppearance to choose which value rows are shown for the account kind. clickDone reads back
 * only the rows left visible, updates the transaction between unregisterTransaction and
 * registerTransaction, passes it to editObject and finishes. If the activity is destroyed without
 * a successful save, onDestroy asks the logic to reload the transaction object.
 */
package com.jaltenia.money.activities.Transactions;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.BaseObjects.BaseModelObject;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.Currency.CurrencyConverterView;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.objects.Transaction;
import com.jaltenia.money.uielements.MyImageScaleButton;
import com.jaltenia.money.uielements.SimpleRow;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.Date;

public class SystemTransactionView extends BaseActivity implements View.OnClickListener {
	/**
	 * Shared object received through vdata.getCurrentObject(); the same instance is changed on
	 * save and reloaded when the user leaves without saving.
	 */
	Transaction transaction;
	TransactionLogic transactionLogic;
	/**
	 * srTT shows the transaction type and srAcc1 the account; both are display-only. srAcc1's item
	 * also supplies the currency for the symbols and the converter.
	 */
	SimpleRow srTT, srAcc1;

	EditText edit_amount1, edit_price, edit_quantity, edit_description, edit_debt, edit_limit;
	TextView tv_description, tv_amount1_symbol, tv_price_symbol, tv_debt_symbol, tv_limit_symbol;
	MyImageScaleButton b_date, b_time;
	ImageButton b_amount1_calc;

	RelativeLayout rl_amount1, rl_datetime, rl_debt, rl_limit, rl_price, rl_quantity;
	
	
	Button b_done, b_revert;
	/**
	 * Working copy of the transaction date; the pickers change this copy, and it is written into
	 * the transaction only in clickDone.
	 */
	Date date;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_DATE = 1, DATE_DIALOG_TIME = 2;
	private final int MenuSave = Menu.FIRST, MenuCancel = Menu.FIRST + 1, MenuDescription = Menu.FIRST + 3;
	/**
	 * True while the description label and field are shown; starts false when the stored
	 * description is empty.
	 */
	boolean flag_description;
	/**
	 * backOrCancel stays true until a save succeeds, so every other way out of the activity
	 * triggers the reload in onDestroy.
	 */
	boolean flag_pictures, backOrCancel = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_view_system);

		srTT = (SimpleRow) findViewById(R.id.row_simple_transaction_type);
		srAcc1 = (SimpleRow) findViewById(R.id.row_simple_cashflow1);
		b_done = (Button) findViewById(R.id.button_transaction_view_save);
		b_revert = (Button) findViewById(R.id.button_transaction_view_cancel);
		b_date = (MyImageScaleButton) findViewById(R.id.label_row_simple_date);
		b_time = (MyImageScaleButton) findViewById(R.id.label_row_simple_time);
		b_amount1_calc = (ImageButton) findViewById(R.id.button_amount1);
		edit_amount1 = (EditText) findViewById(R.id.edit_transaction_amount1);
		edit_price = (EditText) findViewById(R.id.edit_transaction_price);
		edit_quantity = (EditText) findViewById(R.id.edit_transaction_quantity);
		edit_description = (EditText) findViewById(R.id.edit_transaction_view_description);
		edit_debt = (EditText) findViewById(R.id.edit_transaction_debt);
		edit_limit = (EditText) findViewById(R.id.edit_transaction_limit);

		// Amount, price, debt and limit take decimal input and quantity an unsigned integer,
		// matching how clickDone parses them with parseDouble and parseInt.
		Util.setEditTextInputDouble(edit_amount1);
		Util.setEditTextInputDouble(edit_price);
		Util.setEditTextInputUInt(edit_quantity);
		Util.setEditTextInputDouble(edit_debt);
		Util.setEditTextInputDouble(edit_limit);
		
		
		tv_description = (TextView) findViewById(R.id.label_transaction_view_description);
		
		tv_amount1_symbol = (TextView) findViewById(R.id.label_transaction_amount1_symbol);
		tv_price_symbol = (TextView) findViewById(R.id.label_transaction_price_symbol);
		tv_debt_symbol = (TextView) findViewById(R.id.label_transaction_debt_symbol);
		tv_limit_symbol = (TextView) findViewById(R.id.label_transaction_limit_symbol);

		rl_amount1 = (RelativeLayout) findViewById(R.id.row_simple_amount1);
		rl_debt = (RelativeLayout) findViewById(R.id.row_simple_debt);
		rl_limit = (RelativeLayout) findViewById(R.id.row_simple_limit);
		rl_price = (RelativeLayout) findViewById(R.id.row_simple_price);
		rl_quantity = (RelativeLayout) findViewById(R.id.row_simple_quantitative);
		rl_datetime = (RelativeLayout) findViewById(R.id.row_simple_datetime);
		
		

		// The type and account cannot be changed here; only values, date, time and description are
		// editable.
		srTT.setEnabled(false);
		srAcc1.setEnabled(false);

		b_done.setOnClickListener(this);
		b_revert.setOnClickListener(this);
		b_time.setOnClickListener(this);
		b_date.setOnClickListener(this);
		b_amount1_calc.setOnClickListener(this);

		srAcc1.setIsModelObject(true);

		transaction = (Transaction) vdata.getCurrentObject();
		srTT.setItem(transaction.getTransactionType());
		srTT.setStrelkaImageVisible(View.INVISIBLE);
		// The account row shows the first non-null of cash flow, assets and liabilities; for
		// example, a transaction with no cash flow but an asset shows the asset.
		srAcc1.setItem(transaction.getCashFlow());
		if (srAcc1.getItem() == null)
			srAcc1.setItem(transaction.getAssets());
		if (srAcc1.getItem() == null)
			srAcc1.setItem(transaction.getLiabilities());
		transactionLogic = (TransactionLogic) vdata.dbprovider
				.getLogicForType(TransactionLogic.class);
		setTitle(R.string.label_transaction);
		

		// Price and debt are seeded from the same sum as the amount, because whichever of these
		// rows stays visible holds the main sum; limit holds the second sum.
		edit_amount1.setText(Util.getDoubleStringLong(transaction.getSum()));
		edit_description.setText(transaction.getDescription());
		edit_price.setText(Util.getDoubleStringLong(transaction.getSum()));
		edit_debt.setText(Util.getDoubleStringLong(transaction.getSum()));
		edit_limit.setText(Util.getDoubleStringLong(transaction.getSecondSum()));
		edit_quantity.setText(transaction.getCount()+"");
		
		// An empty description hides its label and field; the Description menu item can show them
		// again.
		if (edit_description.getText().length() == 0) {
			flag_description = false;
			tv_description.setVisibility(View.INVISIBLE);
			edit_description.setVisibility(View.INVISIBLE);
		} else {
			flag_description = true;
		}
		
		// Cloned so the pickers edit a separate Date, and leaving without saving keeps the
		// transaction's own date unchanged.
		date = (Date)transaction.getDate().clone();
		fillTextDate();
		// Symbols come from srAcc1's item, so this call must follow filling the account row.
		refreshSymbols();
		
		buildAppearance();
		
		transactionLogic = (TransactionLogic) vdata.dbprovider
				.getLogicForType(TransactionLogic.class);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The first two menu items repeat the on-screen Done and Revert buttons; the third only
		// reveals the description field.
		menu.add(0, MenuSave, 0, getString(R.string.button_done)).setIcon(android.R.drawable.ic_menu_save);
		menu.add(0, MenuCancel, 0, getString(R.string.button_revert))
				.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		menu.add(0, MenuDescription, 0, getString(R.string.DescriptionCellTitle));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case MenuSave:
			clickDone();
			result = true;
			break;
		case MenuCancel:
			clickRevert();
			result = true;
			break;

		case MenuDescription:
			clickDescription();
			result = true;
			break;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 753 is the request code that clickConverter starts the converter with. On RESULT_OK, the
		// converted value in the "ea" extra replaces the amount text.
		case CurrencyConverterView.RequestCode:
			if (resultCode == RESULT_OK) {
				edit_amount1.setText(Util.getDoubleStringLong(data.getExtras().getDouble("ea")));
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClick(View view) {
		if (view == b_date) {
			clickDate();
		} else if (view == b_time) {
			clickTime();
		} else if (view == b_revert) {
			clickRevert();
		} else if (view == b_done) {
			clickDone();
		} else if (view == b_amount1_calc) {
			clickConverter();
		} 
	}
	
	private void clickConverter(){
		// Sends the current amount as "ea", 0 when it is empty or not yet a number, and stores the
		// account's currency in vdata before launching the converter. Its result comes back
		// through onActivityResult.
		Intent intent = new Intent();
		intent.setClass(this, CurrencyConverterView.class);
		intent.putExtra("ea", Util.getDoubleFromString(edit_amount1.getText().toString()));
		vdata.putCurrency(((BaseModelObject)srAcc1.getItem()).getCurrency());
		startActivityForResult(intent, CurrencyConverterView.RequestCode);
	}

	/**
	 * Called through showDialog, which creates the dialog once per id and reuses it afterwards.
	 * Date.getYear counts from 1900, so 1900 is added for the picker; the time picker opens in
	 * 12-hour mode.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_DATE:
			dialog = new DatePickerDialog(this, mDateSetListener, date.getYear()+1900,
					date.getMonth(), date.getDate());
			break;
		case DATE_DIALOG_TIME:
			dialog = new TimePickerDialog(this, mTimeSetListener, date.getHours(), date.getMinutes(),
					false);
			break;
		}
		return dialog;
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// The day is set to 1 before the month and year because java.util.Date rolls over
		// out-of-range days. Example: from 31 January of a non-leap year, setMonth(1) alone would
		// give 3 March, and picking day 15 would then yield 15 March instead of 15 February.
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			date.setDate(1);
			 date.setMonth(monthOfYear);
			 date.setYear(year-1900);
			 date.setDate(dayOfMonth);
			 fillTextDate();
		}
	};

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Only the hour and minute change; the day picked earlier is kept.
			date.setMinutes(minute);
			date.setHours(hourOfDay);
			fillTextDate();
		}
	};

	/**
	 * Chooses the value rows for the account kind and re-anchors RelativeLayout BELOW rules so the
	 * remaining rows sit under the account row. Liabilities of balance type 1 and cash flows of
	 * balance type 2 show debt and limit. Quantitative liabilities of balance type 2 and
	 * quantitative assets show price and quantity. Every other case shows only the amount.
	 * clickDone reads values by these visibilities, so this choice also decides what is saved.
	 */
	private void buildAppearance() {
		if (transaction.getLiabilities()!=null){
			Liabilities lia = transaction.getLiabilities();
			
			if (lia.getBalanceType() == 1){
				rl_amount1.setVisibility(View.INVISIBLE);
				rl_price.setVisibility(View.INVISIBLE);
				rl_quantity.setVisibility(View.INVISIBLE);
				
				((RelativeLayout.LayoutParams)rl_debt.getLayoutParams()).addRule(RelativeLayout.BELOW, srAcc1.getId());
			}else if (lia.getBalanceType() == 2){
				
				rl_debt.setVisibility(View.INVISIBLE);
				rl_limit.setVisibility(View.INVISIBLE);
				if (lia.getIsQuantitative()){
					rl_amount1.setVisibility(View.INVISIBLE);
					
					((RelativeLayout.LayoutParams)rl_datetime.getLayoutParams()).addRule(RelativeLayout.BELOW, rl_quantity.getId());
				}else{
					rl_price.setVisibility(View.INVISIBLE);
					rl_quantity.setVisibility(View.INVISIBLE);
					rl_debt.setVisibility(View.INVISIBLE);
					rl_limit.setVisibility(View.INVISIBLE);
					
					
					((RelativeLayout.LayoutParams)rl_amount1.getLayoutParams()).addRule(RelativeLayout.BELOW, srAcc1.getId());
					((RelativeLayout.LayoutParams)rl_datetime.getLayoutParams()).addRule(RelativeLayout.BELOW, rl_amount1.getId());
				}
			}else{
				rl_debt.setVisibility(View.INVISIBLE);
				rl_limit.setVisibility(View.INVISIBLE);
				rl_price.setVisibility(View.INVISIBLE);
				rl_quantity.setVisibility(View.INVISIBLE);
				
				((RelativeLayout.LayoutParams)rl_amount1.getLayoutParams()).addRule(RelativeLayout.BELOW, srAcc1.getId());
				((RelativeLayout.LayoutParams)rl_datetime.getLayoutParams()).addRule(RelativeLayout.BELOW, rl_amount1.getId());
			}
		}else if (transaction.getAssets() != null) {
			
			Assets as = transaction.getAssets();
			
			rl_debt.setVisibility(View.INVISIBLE);
			rl_limit.setVisibility(View.INVISIBLE);
			
			if (!as.getIsQuantitative()){
				rl_price.setVisibility(View.INVISIBLE);
				rl_quantity.setVisibility(View.INVISIBLE);
				
				((RelativeLayout.LayoutParams)rl_amount1.getLayoutParams()).addRule(RelativeLayout.BELOW, srAcc1.getId());
				((RelativeLayout.LayoutParams)rl_datetime.getLayoutParams()).addRule(RelativeLayout.BELOW, rl_amount1.getId());
			}else{
				rl_amount1.setVisibility(View.INVISIBLE);
				
				((RelativeLayout.LayoutParams)rl_datetime.getLayoutParams()).addRule(RelativeLayout.BELOW, rl_quantity.getId());
			}
		}else if (transaction.getCashFlow().getBalanceType()==2){
			rl_amount1.setVisibility(View.INVISIBLE);
			rl_price.setVisibility(View.INVISIBLE);
			rl_quantity.setVisibility(View.INVISIBLE);
			
			((RelativeLayout.LayoutParams)rl_debt.getLayoutParams()).addRule(RelativeLayout.BELOW, srAcc1.getId());
		}else {

			rl_debt.setVisibility(View.INVISIBLE);
			rl_limit.setVisibility(View.INVISIBLE);
			rl_price.setVisibility(View.INVISIBLE);
			rl_quantity.setVisibility(View.INVISIBLE);
			
			((RelativeLayout.LayoutParams)rl_amount1.getLayoutParams()).addRule(RelativeLayout.BELOW, srAcc1.getId());
			((RelativeLayout.LayoutParams)rl_datetime.getLayoutParams()).addRule(RelativeLayout.BELOW, rl_amount1.getId());
		} 
		
	}
	
	/**
	 * Puts the account's currency symbol next to every value field, or the default currency's
	 * symbol when the account row has no item.
	 */
	private void refreshSymbols(){
		BaseModelObject bmo = (BaseModelObject)srAcc1.getItem();
		if (bmo!=null){
			tv_amount1_symbol.setText(bmo.getCurrencySymbol());
			tv_debt_symbol.setText(bmo.getCurrencySymbol());
			tv_limit_symbol.setText(bmo.getCurrencySymbol());
			tv_price_symbol.setText(bmo.getCurrencySymbol());
		}else{
			tv_amount1_symbol.setText(vdata.dbprovider.getDefaultCurrency().getSymbol());
			tv_debt_symbol.setText(vdata.dbprovider.getDefaultCurrency().getSymbol());
			tv_limit_symbol.setText(vdata.dbprovider.getDefaultCurrency().getSymbol());
			tv_price_symbol.setText(vdata.dbprovider.getDefaultCurrency().getSymbol());
		}
	}

	/**
	 * Splits the formatted date-time on spaces. The first token goes on the date button and the
	 * rest on the time button, so the format must yield at least two space-separated tokens.
	 */
	private void fillTextDate() {
		String result = Util.getStringFromDateForTransactionRow(date);
		b_date.setText(result.split(" ")[0]);
		// the time part may consist of two tokens, e.g. a time and a day-period marker
		if (result.split(" ").length == 3)
			b_time.setText(result.split(" ")[1] + " " + result.split(" ")[2]);
		else
			b_time.setText(result.split(" ")[1]);
	}

	private void clickDate() {
		showDialog(DATE_DIALOG_DATE);
	}

	private void clickTime() {
		showDialog(DATE_DIALOG_TIME);
	}

	/**
	 * Only closes the activity; backOrCancel is still true, so onDestroy reloads the transaction.
	 */
	private void clickRevert() {
		this.finish();
	}

	/**
	 * Checks the fields in a fixed order and shows one alert for the first empty field whose own
	 * visibility is VISIBLE; nothing is saved in that case.
	 */
	private void clickDone() {
		if (edit_price.getVisibility() == View.VISIBLE && edit_price.getText().toString().length() == 0)
			mess(R.string.dialog_value_is_empty);
		else if (edit_amount1.getVisibility() == View.VISIBLE && edit_amount1.getText().toString().length() == 0)
			mess(R.string.dialog_value_is_empty);
		else if (edit_debt.getVisibility() == View.VISIBLE && edit_debt.getText().toString().length() == 0)
			mess(R.string.dialog_value_is_empty);
		else if (edit_limit.getVisibility() == View.VISIBLE && edit_limit.getText().toString().length() == 0)
			mess(R.string.dialog_value_is_empty);
		else if (edit_quantity.getVisibility() == View.VISIBLE && edit_quantity.getText().toString().length() == 0)
			mess(R.string.dialog_value_is_empty);
		else {
			// Values of hidden rows stay at zero. Every layout from buildAppearance shows at most
			// one of price, amount and debt, so sum1 comes from that row. For example, a
			// quantitative asset saves price as sum1, quantity as count and 0 as sum2.
			// A value that is only a minus or a dot is not a number and gets the empty value alert.
			double sum1 = 0, sum2 = 0;
			int count = 0;
			try {
				if (rl_price.getVisibility() == View.VISIBLE)
					sum1 = Double.parseDouble(edit_price.getText().toString());
				if (rl_amount1.getVisibility() == View.VISIBLE)
					sum1 = Double.parseDouble(edit_amount1.getText().toString());
				if (rl_debt.getVisibility() == View.VISIBLE)
					sum1 = Double.parseDouble(edit_debt.getText().toString());
				if (rl_limit.getVisibility() == View.VISIBLE)
					sum2 = Double.parseDouble(edit_limit.getText().toString());
			} catch (NumberFormatException e) {
				mess(R.string.dialog_value_is_empty);
				return;
			}
			if (rl_quantity.getVisibility() == View.VISIBLE){
				count = Integer.parseInt(edit_quantity.getText().toString());
			}
			// The transaction is handed to unregisterTransaction while it still holds its old
			// values. It is registered again only after every field is updated, and then passed to
			// editObject.
			transactionLogic.unregisterTransaction(transaction);
			transaction.setSum(sum1);
			transaction.setDescription(edit_description.getText().toString());
			transaction.setSecondSum(sum2);
			transaction.setCount(count);
			transaction.setDate(date);
			
			transactionLogic.registerTransaction(transaction);
			
			transactionLogic.editObject(transaction);
			
			
			// Cleared before finishing so onDestroy skips the reload and the saved values stay.
			backOrCancel = false;
			finish();
		}
	}

	/**
	 * Shows the description label and field the first time it is called and focuses the field;
	 * later calls only focus it.
	 */
	private void clickDescription() {
		if (!flag_description) {
			flag_description = true;
			tv_description.setVisibility(View.VISIBLE);
			edit_description.setVisibility(View.VISIBLE);
		}
		edit_description.requestFocus();
	}

	private void mess(int code) {
		Alert.ShowDialog(this, getString(code), "", new String[] { getString(R.string.OkButtonTitle) },
				1);
	}

	/**
	 * When no save happened, the shared transaction is handed back to the logic's reloadObject.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (backOrCancel)
			transactionLogic.reloadObject(transaction);
	}
}
