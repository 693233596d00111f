/*
 * Searches transactions as the user types and lists the matches. Each text change in the search
 * field calls the adapter's ReLoadData, which queries TransactionLogic.searchTransactions with the
 * typed text and refreshes the list of TransactionRowInList rows. Tapping a row opens an editor
 * for that transaction, passing it through vdata's current object.
 */
package com.jaltenia.money.activities.Transactions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.objects.Transaction;
import com.jaltenia.money.uielements.BaseObjects.BaseListAdapter;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;
import com.jaltenia.money.uielements.TransactionRowInList;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;

public class TransactionSearchView extends BaseActivity {
	public class TransactionAdapter extends BaseListAdapter {

		ArrayList<Transaction> tarray;
		LayoutInflater mInflater;
		TransactionLogic trlogic;

		/**
		 * ReLoadData reads the activity's edit field, so the activity must assign edit before
		 * building the adapter, as onCreate does.
		 */
		public TransactionAdapter(Activity c, ListView listView) {
			super(TransactionLogic.class, c, listView);
			mInflater = LayoutInflater.from(c);
			backColorNormal[0] = resources.getColor(R.color.cell_normal);
			backColorFocused[0] = resources.getColor(R.color.cell_focused);
			backColorPressed[0] = resources.getColor(R.color.cell_pressed);
			isOneType = true;
			ReLoadData();
			trlogic = (TransactionLogic) logic;
		}

		/**
		 * Empty text or exactly "0" gives an empty list instead of a query; the pressed row is
		 * cleared on every reload.
		 */
		public void ReLoadData() {
			TransactionLogic trlogic = (TransactionLogic) logic;
			String number = edit.getText().toString();
			
			// a typed '%' is stripped; setText triggers another reload with the cleaned text
			int lastPercentIndex = number.lastIndexOf("%");
			// Example: "1%%2" becomes "1%2"; its setText triggers another reload that yields "12",
			// and only that pass runs the search.
			if (lastPercentIndex != -1){
				number = number.substring(0, lastPercentIndex) + number.substring(lastPercentIndex+1);
				edit.setText(number);
			}else{
				if (number.length() != 0 && number.compareTo("0") != 0)
					tarray = trlogic.searchTransactions(number);
				else
					tarray = new ArrayList<Transaction>();
				pressed_index = -1;
				notifyDataSetChanged();
			}
		}

		public int getCount() {
			return tarray != null ? tarray.size() : 0;
		}

		/**
		 * Null when selected_index is negative.
		 */
		public Transaction getCurrentTransaction() {
			return selected_index < 0 ? null : tarray
					.get(selected_index);
		}

		/**
		 * Any real position, that is anything but -1, opens the editor for the selected
		 * transaction at once.
		 */
		@Override
		public void setPressed(int position) {			
			super.setPressed(position);
			if (position != -1){
				clickEdit();
			}
		}

		/**
		 * Returns true when the long press leaves no transaction selected.
		 */
		@Override
		public boolean setLongPressed(int position) {
			super.setLongPressed(position);
			return getCurrentTransaction()==null;
		}
		
		public Transaction getCurrent() {
			return (Transaction) getItem(selected_index);
		}

		/**
		 * A recycled view is reused only when it carries a tag; new rows get a tag so later calls
		 * can reuse them.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null
					|| convertView.getTag() == null) {
				convertView = new TransactionRowInList(context);
				convertView.setTag("t");
				convertView.setBackgroundResource(R.drawable.row_selector);
			}
			((BaseRow) convertView).setItem(tarray.get(position));
			return (convertView);
		}
	}

	TransactionAdapter tadapter;
	EditText edit;
	ListView lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.transactions_search);

		edit = (EditText) findViewById(R.id.edit_transaction_search);
		lv = (ListView) findViewById(R.id.list_transaction_search);

		lv.setSelector(R.drawable.selector_empty);
		tadapter = new TransactionAdapter(this, lv);

		// Loads with whatever text the field already holds; the watcher added next keeps the list
		// in step with later edits.
		tadapter.ReLoadData();

		edit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				search();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {

			}
		});
		// Focuses the field and opens the soft keyboard so typing can start at once.
		edit.requestFocus();
		InputMethodManager mgr = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(edit, 0);
	}

	private void search() {
		tadapter.ReLoadData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Identifiers of 7 and above open SystemTransactionView; all others open TransactionView with
	 * edit extras. The transaction goes into vdata before startActivity because
	 * SystemTransactionView reads it in its onCreate. The keyboard is hidden after the launch.
	 */
	private void clickEdit() {
		Intent intent = new Intent();
		// system transaction types are edited in their own view
		if (tadapter.getCurrentTransaction().getTransactionType()
				.getIdentifier() >= 7) {
			intent.setClass(this, SystemTransactionView.class);
		} else {
			intent.setClass(this, TransactionView.class);
			intent.putExtra("editMode", TransactionView.ModeEdit);
			intent.putExtra("classTypeTransacton",
					tadapter.getCurrentTransaction().getTransactionClassType() == Transaction.TransactionClassTypeTemplate ? 1 : 0);
		}
		vdata.putCurrentObject(tadapter.getCurrentTransaction());
		startActivity(intent);
		InputMethodManager mgr = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}
}
