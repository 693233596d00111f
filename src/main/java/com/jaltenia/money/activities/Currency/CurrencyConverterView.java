/*
 * Converts an amount from a selectable source currency into the currency held in vdata, using the
 * ratio of the two currencies' rates. onCreate reads the amount from the intent, starts with the
 * default currency as the source, fills in the rate and computes a first result. Choosing another
 * source goes through CurrencyListView and comes back in onActivityResult. Done returns the
 * converted number, and the update button refreshes rates on a background thread behind a progress
 * dialog, sharing isRunning with onResume so an update's follow-up steps can be dropped.
 */
package com.jaltenia.money.activities.Currency;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.Logics.CurrencyLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.Currency;
import com.jaltenia.money.uielements.CurrencyRow;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.Date;

public class CurrencyConverterView extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Intent extra key for the amount, read in onCreate and written back by clickDone.
	 */
	public static final String ExtraAmount = "ea";
	
	public static final int RequestCode = 753;
	
	EditText edit_amount;
	Button b_calc, b_done, b_revert, b_update;
	TextView tv_symbols, tv_amount_symbol, tv_rate, tv_result;
	CurrencyRow cr;
	
	/**
	 * Multiplier from the source currency to cur, set by fillRate and used by clickCalc.
	 */
	double rate;
    CurrencyLogic clogic;
    Currency cur;
    
	Thread updateThread = null;
	/**
	 * Set while a rate update is in progress; onResume clears it, after which the running update
	 * skips its follow-up steps.
	 */
	boolean isRunning = false;
	ProgressDialog progressDialog;
	private final int dialogIdProgress = 100;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
        setContentView(R.layout.currency_converter_view);
        double amount;
        try {
        	// A missing extras bundle throws here, and the activity closes without setting a
        	// result.
        	amount =  this.getIntent().getExtras().getDouble(ExtraAmount);
        }catch (Exception e) {
        	finish();
        	return;
        }
        // The target currency is taken from vdata once, here, and is not reassigned afterwards.
        cur = vdata.getCurrency();
        edit_amount = (EditText) findViewById(R.id.edit_converter_amount);
        b_calc = (Button) findViewById(R.id.button_convert_calculate);
        b_done = (Button) findViewById(R.id.button_converter_view_save);
        b_revert = (Button) findViewById(R.id.button_converter_view_cancel);
        cr = (CurrencyRow) findViewById(R.id.row_converter_view_currency);
        tv_symbols = (TextView) findViewById(R.id.label_converter_rate_1);
        tv_rate = (TextView) findViewById(R.id.label_converter_rate_2);
        tv_amount_symbol = (TextView) findViewById(R.id.label_converter_amount_symbol);
        tv_result = (TextView) findViewById(R.id.label_converter_result);
        b_update = (Button) findViewById(R.id.button_converter_update);
        Util.setEditTextInputDouble(edit_amount);
        b_calc.setOnClickListener(this);
        b_revert.setOnClickListener(this);
        b_done.setOnClickListener(this);
        b_update.setOnClickListener(this);
        cr.setOnClickListener(this);
        edit_amount.setText(amount + "");
        tv_amount_symbol.setText(vdata.dbprovider.getDefaultCurrency().getSymbol());
        cr.setItem(vdata.dbprovider.getDefaultCurrency());
        cr.setBottomBackgrounds();
        fillRate();
        onClick(b_calc);
        
        clogic = (CurrencyLogic)vdata.dbprovider.getLogicForType(CurrencyLogic.class);
		
	}
	
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	switch (requestCode) {
	case CurrencyListView.RequestCode :
		// The chosen currency is read from vdata and becomes the source; tv_result is not
		// recalculated until Calculate is pressed.
		if (resultCode == CurrencyListView.ResultSelect) {
			cr.setItem(vdata.getCurrency());
			fillRate();
		}
		break;

	default:
		break;
	}
	super.onActivityResult(requestCode, resultCode, data);
}


	@Override
	public void onResume() {
		// Clearing the flag makes any update still running skip its date, dialog and error steps
		// when it returns.
		if ((updateThread != null) && isRunning) {
			isRunning = false;
		}
		fillRate();
		// Rebinds the row with its current item so it redraws with the current data.
		cr.setItem((BaseObject) cr.getItem());
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v == b_calc) {
			clickCalc();
		}else if (v == b_done) {
			clickDone();
		}else if (v == b_revert) {
			clickRevert();
		}else if (v == cr) {
			clickSelectCurrency();
		}else if (v == b_update) {
			clickUpdate();
		}
	}

	private void clickCalc() {
		double amount2div;
		try {
			amount2div = Double.parseDouble(edit_amount.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
		// Rounds to four decimals: 2.5 at rate 0.123456 gives 0.30864, which times 10000 is
		// 3086.4, rounds to 3086 and is shown as 0.3086.
		amount2div = ((double)Math.round(amount2div * rate * 10000))/ 10000;
		tv_result.setText(cur.getSymbol() + amount2div);
	}
	
	private void clickUpdate() {
		showDialog(dialogIdProgress);
    	doUpdate();
	}
	
	private void clickRevert() {
		setResult(RESULT_CANCELED);
		finish();		
	}
	
	private void clickDone() {
		Intent data = new Intent();
		Util.log(tv_result.getText().toString());
		// Recovers the number by cutting off cur's symbol, so it relies on tv_result having the
		// form that clickCalc writes; the key "ea" is the same as ExtraAmount.
		data.putExtra("ea", Double.parseDouble(tv_result.getText().toString().substring(cur.getSymbol().length())));
		setResult(RESULT_OK, data);
		finish();
	}

	private void clickSelectCurrency() {
        clogic.setDateLastUpdate(vdata.lastUpdateDate);
        Intent intent = new Intent();
        intent.setClass(this, CurrencyListView.class);
        intent.putExtra("for result", true);
        startActivityForResult(intent, CurrencyListView.RequestCode);
	}
	
	private void fillRate() {
		Currency cur1 = (Currency) cr.getItem();
		if (cur1 == null) {
			// With no source currency, both labels show a question mark and rate keeps its
			// previous value.
			tv_symbols.setText("?");
			tv_rate.setText("?");	
		}else {
			String str = cur1.getSymbol() + "/" + cur.getSymbol();
			tv_symbols.setText(str);
			tv_amount_symbol.setText(cur1.getSymbol());
			// Rate from the selected currency to cur: rates are units per one default unit, so
			// cur's rate over cur1's, for example 90.0 / 1.0 = 90.0.
			rate = (cur.getRate() / cur1.getRate());
			tv_rate.setText(Util.getStringFromDouble4digits(rate));
		}
	}
	
	private void doUpdate() {
        Runnable mTask = new Runnable() {
    		public void run() {
				// Does nothing when an update is already marked as running.
				if (!isRunning) {
					isRunning = true;
					int updateRes =clogic.updateCurrencyRates(CurrencyConverterView.this);
					// If onResume cleared the flag during the update, the date, dialog and error
					// steps are all skipped.
					if (isRunning) {
						isRunning = false;
						// A return of 0 counts as success, so only then is the update time
						// recorded; any other value shows the error dialog.
						if (updateRes == 0) {
							vdata.lastUpdateDate = new Date();
						}
						progressDialog.cancel();
						if (updateRes != 0) {
							Alert.ShowDialog(CurrencyConverterView.this, getString(R.string.dialog_internet_oblom), null, new String[]{getString(R.string.OkButtonTitle)}, 99);
						}
					}
				}

			}
    	};
    	
		updateThread = new Thread(null, mTask, "updateThread");
        updateThread.start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the progress id builds a dialog, and other ids give null. The dialog is stored in
		// the field so the update thread can cancel it, and cancelling it refreshes the rate and
		// the currency row.
		ProgressDialog progressDialog = null;
		
		switch(id) {
	    case (dialogIdProgress) :
	        progressDialog = new ProgressDialog(this);
	        progressDialog.setTitle(getString(R.string.dialog_wait_indeterminate));
	        progressDialog.setMessage(getString(R.string.dialog_wait_please_wait));
	        progressDialog.setIndeterminate(true);
	        progressDialog.setCancelable(true);
	        this.progressDialog = progressDialog;
	        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface arg0) {
					fillRate();
					cr.setItem((BaseObject) cr.getItem());
				}
			});
	        break;
	    default:
	        break;
		}
		return progressDialog;
	}
	
	@Override
	public void onDestroy() {
		// clogic is null when onCreate finished early, so the date is saved only if setup
		// completed.
		if (clogic != null) {
			clogic.setDateLastUpdate(vdata.lastUpdateDate);
		}
		super.onDestroy();
	}
}
