/*
 * Lists the transactions of one balance item (an asset, a liability or otherwise a cash flow)
 * within a date period that the user can step, pick or edit. The item comes from the shared vdata
 * store and the period lives in periodType, beginDate and endDate, which the inner adapter reads
 * each time it reloads. Tapping a row opens the transaction editor, and a long press leads to an
 * edit/delete context menu whose delete confirmation comes back through onActivityResult. The list
 * reloads on resume, on period changes and whenever TransactionLogic calls onPerform, and this
 * activity stays registered with that logic until it is destroyed.
 */
package com.jaltenia.money.activities.Balance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseActivity;
import com.jaltenia.money.BaseObjects.BaseModelObject;
import com.jaltenia.money.BaseObjects.OnPerformer;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.Transactions.DatePeriodPickerView;
import com.jaltenia.money.activities.Transactions.QuickTransactions.QuickTransactionView;
import com.jaltenia.money.activities.Transactions.TransactionView;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.objects.Transaction;
import com.jaltenia.money.uielements.BaseObjects.BaseListAdapter;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;
import com.jaltenia.money.uielements.TransactionRowInList;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

public class BalanceTransactionList extends BaseActivity implements View.OnClickListener, OnPerformer {
	TransactionAdapter trAdapter;
	ListView lv_transactions;

	TextView tv_period;
	RelativeLayout rl_period;
	ImageButton b_minus, b_plus, b_add, b_quick;
	View v_strip;

	/**
	 * The period state is shared with the adapter's ReLoadData and is handed to and from the
	 * period picker through vdata.
	 */
	private int periodType;
	private Date beginDate;
	private Date endDate;

	BaseModelObject balance;

	TransactionLogic transactionLogic;

	private final int ContextMenuEdit = 1;
	private final int ContextMenuDelete = 2;

	MenuItem MenuItemAddQuick;
	MenuItem MenuItemPeriod;
	MenuItem MenuItemSearch;

	GregorianCalendar gc = new GregorianCalendar();

	final int MenuAdd = Menu.FIRST;
	final int MenuAddQuick = Menu.FIRST + 1;
	final int MenuPeriod = Menu.FIRST + 2;
	final int MenuSearch = Menu.FIRST + 3;

	/**
	 * Used as the dialog id for the delete confirmation, and checked again as the request code in
	 * onActivityResult.
	 */
	private final int DialogId_Delete = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.budget_transaction_list);

		lv_transactions = (ListView) findViewById(R.id.list_transactions);

		tv_period = (TextView) findViewById(R.id.label_transactions_date_period);
		rl_period = (RelativeLayout) findViewById(R.id.rl_transactions_date_period);
		b_minus = (ImageButton) findViewById(R.id.button_transactions_date_minus);
		b_plus = (ImageButton) findViewById(R.id.button_transactions_date_plus);
		b_add = (ImageButton) findViewById(R.id.button_transactions_add);
		b_quick = (ImageButton) findViewById(R.id.button_transactions_add_quick);

		v_strip = findViewById(R.id.view_strip);

		b_minus.setOnClickListener(this);
		b_plus.setOnClickListener(this);
		b_add.setOnClickListener(this);
		b_quick.setOnClickListener(this);
		tv_period.setOnClickListener(this);

		// The item whose transactions are shown must already be stored in vdata by whoever started
		// this activity; ReLoadData reads it on every reload.
		balance = (BaseModelObject) vdata.getCurrentObject();

		setBeginDate(new Date());
		setEndDate(new Date());
		// start from a different type so that setPeriodType recalculates the dates
		periodType = Util.PeriodTypeMore;
		setPeriodType(Util.PeriodTypeMonth);

		fillTextPeriod();

		// This must come after balance and the dates are set, because the adapter constructor
		// calls ReLoadData, which reads all three.
		trAdapter = new TransactionAdapter(this, lv_transactions);
		lv_transactions.setSelector(R.drawable.selector_empty);

		transactionLogic = (TransactionLogic) vdata.dbprovider.getLogicForType(TransactionLogic.class);
		// Registering here means later changes made through TransactionLogic reach onPerform;
		// onDestroy undoes this registration.
		transactionLogic.addTarget(this, 0);

		registerForContextMenu(lv_transactions);

		// The launching intent must carry extras with a "title" string, or this line fails before
		// the title is set.
		String title_str = getIntent().getExtras().getString("title");
		
		this.setTitle(title_str + " - " + getString(R.string.TransactionsPageTitle));
	}

	public void onClick(View v) {
		if (v == b_minus)
			minusDate();
		else if (v == b_plus)
			plusDate();
		else if (v == tv_period)
			click_period();
		else if (v == b_add)
			click_add();
		else if (v == b_quick)
			click_quick();
	}

	// ************************************************************************
	// Menu
	// ************************************************************************

	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, MenuPeriod, 0, getString(R.string.FiltrPeriod)).setIcon(android.R.drawable.ic_menu_view);

		MenuItem MenuItemAdd = menu.add(0, MenuAdd, 0, getString(R.string.menu_new_transaction));
		MenuItemAdd.setIcon(android.R.drawable.ic_menu_add);

		return true;
	}

	/**
	 * Each handled item only runs its click method, and the method returns false in every case.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MenuPeriod) {
			click_period();
		} else if (item.getItemId() == MenuAddQuick) {
			click_quick();
		} else if (item.getItemId() == MenuAdd) {
			click_add();
		}
		return false;
	}

	// ************************************************************************
	// ContextMenu
	// ************************************************************************

	public void onCreateContextMenu(ContextMenu context_menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		context_menu.setHeaderTitle(getString(R.string.MenuPageTitle));

		context_menu.add(0, ContextMenuEdit, 0, getString(R.string.EditMenuItem));
		context_menu.add(0, ContextMenuDelete, 0, getString(R.string.DeleteShortButtonTitle));
	}

	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == ContextMenuEdit) {
			click_edit();
		} else if (item.getItemId() == ContextMenuDelete) {
			click_delete();
		}

		return true;
	}

	// ************************************************************************
	// Activity method
	// ************************************************************************

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 386: request and result code of the date period picker
		if (requestCode == DatePeriodPickerView.RequestCode) {
			// The period type is set before the dates, because a change of type makes
			// setPeriodType recalculate the current dates. The picker's own dates then overwrite
			// that result, so the chosen range wins.
			if (resultCode == DatePeriodPickerView.ResultCodeSelect) {
				setPeriodType(vdata.getPeriodType());
				setBeginDate(vdata.getBeginDate());
				setEndDate(vdata.getEndDate());

				fillTextPeriod();

				trAdapter.ReLoadData();
			}
		}
		else if (requestCode == DialogId_Delete) {
			// The Alert dialog reports its button through the result code; 0 is treated as
			// confirmation, and the deleted transaction is the adapter's current selection.
			if (resultCode == 0) {
				transactionLogic.deleteObject(trAdapter.getCurrentTransaction());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here makes changes saved in the transaction screens show up when the user
		// comes back to this list.
		if (trAdapter != null)
			trAdapter.ReLoadData();
	}

	// ************************************************************************
	// Click Methods
	// ************************************************************************

	private void click_period() {
		Intent intent = new Intent();

		intent.setClass(BalanceTransactionList.this, DatePeriodPickerView.class);
		// The picker gets the current period through vdata, not the intent, and sends its choice
		// back the same way to onActivityResult.
		vdata.setBeginDate(beginDate);
		vdata.setEndDate(endDate);
		vdata.setPeriodType(periodType);

		startActivityForResult(intent, DatePeriodPickerView.RequestCode);
	}

	private void click_add() {
		Intent intent = new Intent();

		intent.setClass(BalanceTransactionList.this, TransactionView.class);

		intent.putExtra("editMode", TransactionView.ModeAdd);
		intent.putExtra("classTypeTransacton", 0);
		// Clears any category left in vdata so the new transaction does not start with a stale
		// category.
		vdata.putCategory(null);

		startActivity(intent);
	}

	private void click_quick() {
		Intent intent = new Intent();

		intent.setClass(BalanceTransactionList.this, QuickTransactionView.class);
		vdata.putCategory(null);

		startActivity(intent);
	}

	private void click_edit() {
		Intent intent = new Intent();

		intent.setClass(BalanceTransactionList.this, TransactionView.class);

		intent.putExtra("editMode", TransactionView.ModeEdit);
		intent.putExtra("classTypeTransacton", 0);
		// The selected transaction is handed to the editor through vdata, not as an intent extra.
		vdata.putCurrentObject(trAdapter.getCurrentTransaction());

		startActivity(intent);
	}

	private void click_delete() {
		Alert.ShowDialog(this, getString(R.string.dialog_delete_item) + "?", null, new String[]{getString(R.string.OkButtonTitle),
				getString(R.string.CancelButtonTitle)}, DialogId_Delete);
	}

	// ************************************************************************
	// Perform Method
	// ************************************************************************

	public void onPerform(int id) {
		// Reloads for every notification, whatever the id.
		trAdapter.ReLoadData();
	}

	@Override
	public void onDestroy() {
		transactionLogic.removeTarget(this);
		super.onDestroy();
	}

	// ************************************************************************
	// Date Method
	// ************************************************************************

	private void plusDate() {
		// beginDate and endDate are passed in and not reassigned here, so shifting the period
		// depends on Util changing these Date objects in place.
		Util.plusDate(periodType, beginDate, endDate);
		fillTextPeriod();
		trAdapter.ReLoadData();
	}

	private void minusDate() {
		Util.minusDate(periodType, beginDate, endDate);
		fillTextPeriod();
		trAdapter.ReLoadData();
	}

	private void setBeginDate(Date d) {
		beginDate = d;
	}

	private void setEndDate(Date d) {
		endDate = d;
	}

	private void setPeriodType(int type) {
		// Skipping an unchanged type keeps the current dates; onCreate relies on this rule by
		// first setting a different type so that month dates are computed.
		if (periodType != type) {
			periodType = type;

			Util.setPeriodType(type, beginDate, endDate);
			fillTextPeriod();
		}
	}

	private void fillTextPeriod() {
		// The null check lets this run before the views are bound without failing.
		if (tv_period != null) {
			String s_period = Util.getStringPeriod(beginDate, endDate, periodType);
			tv_period.setText(s_period);
		}
	}

	// ************************************************************************
	// Transaction Adapter
	// ************************************************************************

	public class TransactionAdapter extends BaseListAdapter {
		LayoutInflater mInflater;
		ArrayList<Transaction> tarray;

		public TransactionAdapter(Activity c, ListView listView) {
			super(TransactionLogic.class, c, listView);

			mInflater = LayoutInflater.from(c);
			// Index 0 of the base class colour arrays is set here, the only index used since
			// isOneType is true.
			super.backColorNormal[0] = resources.getColor(R.color.cell_normal);
			super.backColorFocused[0] = resources.getColor(R.color.cell_focused);
			super.backColorPressed[0] = resources.getColor(R.color.cell_pressed);
			super.isOneType = true;

			ReLoadData();
		}

		public void ReLoadData() {
			TransactionLogic tlogic = (TransactionLogic) super.logic;

			// Assets and liabilities show their own transactions plus those of their linked cash
			// flow when one exists. Any other item is queried as a cash flow by its own key. For
			// example, an asset with a cash flow gets two query results joined into one list.
			if (balance instanceof Assets) {
				Assets asset = (Assets) balance;

				tarray = tlogic.getTransactionArrayByAssets(beginDate, endDate, asset.getPrimaryKey());

				if (asset.getCashFlow() != null) {
					tarray.addAll(tlogic.getTransactionArrayByCashFlow(beginDate, endDate, asset.getCashFlow().getPrimaryKey()));
				}
			} else if (balance instanceof Liabilities) {
				Liabilities liability = (Liabilities) balance;

				tarray = tlogic.getTransactionArrayByLiabilities(beginDate, endDate, liability.getPrimaryKey());

				if (liability.getCashFlow() != null) {
					tarray.addAll(tlogic.getTransactionArrayByCashFlow(beginDate, endDate, liability.getCashFlow().getPrimaryKey()));
				}
			} else {
				tarray = tlogic.getTransactionArrayByCashFlow(beginDate, endDate, balance.getPrimaryKey());
			}

			// Clears pressed_index before the list redraws.
			pressed_index = -1;

			notifyDataSetChanged();
		}

		public int getCount() {
			return tarray != null ? tarray.size() : 0;
		}

		public Transaction getCurrentTransaction() {
			Transaction tr = null;
			// A negative selected_index yields null; any other value must be a valid index into
			// tarray.
			if (!(selected_index < 0))
				tr = tarray.get(selected_index);

			return tr;
		}

		@Override
		public void setPressed(int index) {
			super.setPressed(index);

			// Any real row index opens the editor, so a single tap edits that transaction.
			if (index != -1) {
				click_edit();
			}
		}

		@Override
		public boolean setLongPressed(int index) {
			super.setLongPressed(index);

			// Returns true only when no transaction is selected after the base handling, and false
			// otherwise.
			if (getCurrentTransaction() == null)
				return true;

			return false;
		}

		public Transaction getCurrent() {
			return (Transaction) this.getItem(selected_index);
		}

		public View getView(final int index, View view, ViewGroup parent) {
			BaseRow br;

			// A view is reused only when it carries a tag; new rows are tagged "t" so later calls
			// can recycle them.
			if (view == null || view.getTag() == null) {
				view = new TransactionRowInList(context);
				view.setTag("t");
				view.setBackgroundResource(R.drawable.row_selector);
			}
			// The cast holds because every row built above is a TransactionRowInList.
			br = (BaseRow) view;

			br.setItem(tarray.get(index));

			return view;
		}
	}
}
