/*
 * Shows the transactions of one category within a date window and lets the user page through
 * windows, change the window, and add, edit or delete transactions. The category and starting
 * dates come from vdata, and the window's length is chosen from the periodicity of the category's
 * first plan item. The inner adapter queries TransactionLogic for the current category and dates.
 * It is reloaded whenever the window moves, the activity resumes, or the logic calls onPerform.
 * Child activities get their input through vdata; the period picker answers with request and
 * result code 386, and delete confirmation returns with request code DialogId_Delete.
 */
package com.jaltenia.money.activities.Budget;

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
import com.jaltenia.money.BaseObjects.OnPerformer;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.Transactions.DatePeriodPickerView;
import com.jaltenia.money.activities.Transactions.QuickTransactions.QuickTransactionView;
import com.jaltenia.money.activities.Transactions.TransactionView;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.Periodicity;
import com.jaltenia.money.objects.PlanItem;
import com.jaltenia.money.objects.Transaction;
import com.jaltenia.money.uielements.BaseObjects.BaseListAdapter;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;
import com.jaltenia.money.uielements.TransactionRowInList;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

public class BudgetTransactionList extends BaseActivity implements View.OnClickListener, OnPerformer {

	/**
	 * Built in onCreate after the category and dates are set, because its constructor already
	 * loads data.
	 */
	TransactionAdapter trAdapter;

	/**
	 * Item ids for the row context menu; onCreateContextMenu adds the same values as the literals
	 * 1 and 2.
	 */
	final private int ContextMenuEdit = 1;
	final private int ContextMenuDelete = 2;

	ListView lv_transactions;

	View v_strip;

	GregorianCalendar gc = new GregorianCalendar();

	RelativeLayout rl_period;
	TextView tv_period;
	ImageButton b_minus, b_plus;
	ImageButton b_add;
	ImageButton b_quick;

	/**
	 * Window bounds handed to Util and to the adapter query; the setters store the given Date
	 * objects as they are.
	 */
	private Date beginDate;
	private Date endDate;
	private int periodType;
	Category category;
	TransactionLogic transactionLogic;

	final int MenuAdd = 1;
	final int MenuAddQuick = 2;
	final int MenuPeriod = 3;
	final int MenuSearch = 4;

	MenuItem MenuItemAddQuick;
	MenuItem MenuItemPeriod;
	MenuItem MenuItemSearch;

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

		category = vdata.getCategory();
		setBeginDate(vdata.getBeginDate());
		setEndDate(vdata.getEndDate());
		// pick the list period from the periodicity of the category's first plan item
		if (category.getPlanItems() != null && category.getPlanItems().size() != 0) {
			// Only the first plan item is consulted. A non-custom type 4 gives list period 2, type
			// 2 gives 1 and type 5 gives 4, while a custom or any other type gives 3. A category
			// without plan items uses 2.
			PlanItem pi = category.getPlanItems().get(0);
			Periodicity per = pi.getPeriodicity();
			if (per.getPeriodicityType() == Periodicity.PeriodicityTypePerMonth && !per.getIsCustom())
				periodType = Util.PeriodTypeMonth;
			else if (per.getPeriodicityType() == Periodicity.PeriodicityTypePerWeek && !per.getIsCustom())
				periodType = Util.PeriodTypeWeek;
			else if (per.getPeriodicityType() == Periodicity.PeriodicityTypePerYear && !per.getIsCustom())
				periodType = Util.PeriodTypeYear;
			else
				periodType = Util.PeriodTypeMore;
		} else
			periodType = Util.PeriodTypeMonth;
		// The type is set without setPeriodType, which would reset the chosen period's dates.
		fillTextPeriod();

		lv_transactions.setSelector(R.drawable.selector_empty);

		trAdapter = new TransactionAdapter(this, lv_transactions);

		transactionLogic = (TransactionLogic) vdata.dbprovider.getLogicForType(TransactionLogic.class);
		// Registers this activity with the logic; each onPerform call reloads the list.
		transactionLogic.addTarget(this, 0);

		registerForContextMenu(lv_transactions);

		// The title joins the caller's "title" extra with the page name.
		setTitle(getIntent().getExtras().getString("title") + " - " + getString(R.string.TransactionsPageTitle));

		// For flow type 1, quick add is hidden here and also left out of the options menu, and the
		// label's right margin is set to 70.
		if (category.getFlowType() == Category.FlowTypeIn) {
			b_quick.setVisibility(ImageButton.INVISIBLE);
			TextView tv = (TextView) findViewById(R.id.button_budget_list_transactions_label);
			((RelativeLayout.LayoutParams) tv.getLayoutParams()).setMargins(8, 2, 70, 0);
		}

	}

	@Override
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

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		if (category.getFlowType() != Category.FlowTypeIn) {
			menu.add(0, MenuAddQuick, 0, getString(R.string.menu_add_quick_transaction))
					.setIcon(R.drawable.quick_transaction);
		}
		menu.add(0, MenuPeriod, 0, getString(R.string.FiltrPeriod)).setIcon(android.R.drawable.ic_menu_view);

		menu.add(0, MenuAdd, 0, getString(R.string.menu_new_transaction)).setIcon(android.R.drawable.ic_menu_add);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == MenuPeriod)
			click_period();
		else if (item.getItemId() == MenuAddQuick)
			click_quick();
		else if (item.getItemId() == MenuAdd)
			click_add();
		// Returns false even after handling an item.
		return false;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getString(R.string.MenuPageTitle));
		menu.add(0, 1, 0, getString(R.string.EditMenuItem));
		menu.add(0, 2, 0, getString(R.string.DeleteShortButtonTitle));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		if (item.getItemId() == ContextMenuEdit)
			click_edit();
		else if (item.getItemId() == ContextMenuDelete) {
			click_delete();
		}

		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Applies the picker's choice only when it returns result code 386; vdata carries the type
		// and both dates, which replace the current ones before the list is reloaded.
		if (requestCode == DatePeriodPickerView.RequestCode) {
			if (resultCode == DatePeriodPickerView.ResultCodeSelect) {
				setPeriodType(vdata.getPeriodType());
				setBeginDate(vdata.getBeginDate());
				setEndDate(vdata.getEndDate());
				fillTextPeriod();
				trAdapter.ReLoadData();
			}
		} else if (requestCode == DialogId_Delete) {
			// Result 0 from the confirmation dialog deletes the selected transaction; any other
			// result leaves it in place.
			if (resultCode == 0) {
				transactionLogic.deleteObject(trAdapter.getCurrentTransaction());
			}
		}
	}

	@Override
	public void onResume() {
		// Reloads after the add, quick-add and edit screens close, because they are started
		// without a result.
		super.onResume();
		if (trAdapter != null)
			trAdapter.ReLoadData();
	}

	private void click_period() {
		Intent intent = new Intent();

		intent.setClass(this, DatePeriodPickerView.class);
		// The picker is seeded through vdata with the current window and type; its answer arrives
		// in onActivityResult.
		vdata.setBeginDate(beginDate);
		vdata.setEndDate(endDate);
		vdata.setPeriodType(periodType);
		startActivityForResult(intent, DatePeriodPickerView.RequestCode);
	}

	private void click_add() {

		Intent intent = new Intent();

		intent.setClass(this, TransactionView.class);
		// Mode 2 with the category in vdata is used for adding; click_edit passes mode 1 and the
		// selected transaction instead.
		intent.putExtra("editMode", TransactionView.ModeAdd);
		intent.putExtra("classTypeTransacton", 0);
		vdata.putCategory(category);

		startActivity(intent);

	}

	private void click_quick() {

		Intent intent = new Intent();

		intent.setClass(this, QuickTransactionView.class);
		vdata.putCategory(category);
		startActivity(intent);

	}

	private void click_edit() {
		Intent intent = new Intent();

		intent.setClass(this, TransactionView.class);
		intent.putExtra("editMode", TransactionView.ModeEdit);
		intent.putExtra("classTypeTransacton", 0);
		vdata.putCurrentObject(trAdapter.getCurrentTransaction());

		startActivity(intent);
	}

	private void click_delete() {
		Alert.ShowDialog(this, getString(R.string.dialog_delete_item) + "?", null, new String[] {
				getString(R.string.OkButtonTitle), getString(R.string.CancelButtonTitle) }, DialogId_Delete);

	}

	@Override
	public void onPerform(int id) {
		trAdapter.ReLoadData();
	}

	@Override
	public void onDestroy() {
		transactionLogic.removeTarget(this);
		super.onDestroy();
	}

	// ***************************** period methods ***************************
	private void plusDate() {
		// Util.plusDate gets the period type together with the same Date objects the adapter
		// queries; the label and list are then rebuilt from them.
		Util.plusDate(periodType, beginDate, endDate);
		fillTextPeriod();
		trAdapter.ReLoadData();
	}

	private void minusDate() {
		Util.minusDate(periodType, beginDate, endDate);
		fillTextPeriod();
		trAdapter.ReLoadData();
	}

	private void setBeginDate(Date di) {
		this.beginDate = di;
	}

	private void setEndDate(Date di) {
		this.endDate = di;
	}

	/**
	 * Does nothing when the type is unchanged; otherwise Util.setPeriodType receives the new type
	 * and the current dates, and the label is refreshed.
	 */
	private void setPeriodType(int pt) {
		if (periodType != pt) {
			this.periodType = pt;
			Util.setPeriodType(pt, beginDate, endDate);
			fillTextPeriod();
		}
	}

	private void fillTextPeriod() {
		if (tv_period != null)
			tv_period.setText(Util.getStringPeriod(beginDate, endDate, periodType));
	}

	/**
	 * Loads and draws the transactions of the outer category between the outer beginDate and
	 * endDate; a tap on a row opens that transaction for editing.
	 */
	public class TransactionAdapter extends BaseListAdapter {
		private LayoutInflater mInflater;
		ArrayList<Transaction> tarray;

		public TransactionAdapter(Activity context, ListView listview) {
			super(TransactionLogic.class, context, listview);

			mInflater = LayoutInflater.from(context);

			// Row colours are set only at index 0 of each colour array.
			backColorNormal[0] = resources.getColor(R.color.cell_normal);
			backColorFocused[0] = resources.getColor(R.color.cell_focused);
			backColorPressed[0] = resources.getColor(R.color.cell_pressed);

			isOneType = true;

			ReLoadData();
		}

		/**
		 * Queries again with the current dates, clears the pressed row and tells the list to
		 * redraw; it runs after every change of window or data.
		 */
		public void ReLoadData() {
			TransactionLogic trlogic = (TransactionLogic) logic;
			tarray = trlogic.getTransactionArrayOfCategory(0, beginDate, endDate, category);
			pressed_index = -1;
			notifyDataSetChanged();
		}

		public int getCount() {
			return tarray != null ? tarray.size() : 0;
		}

		public Transaction getCurrentTransaction() {
			// Returns null when selected_index is negative.
			return selected_index < 0 ? null : tarray.get(selected_index);
		}

		/**
		 * A press on a real row, with an index other than -1, opens that transaction in the
		 * editor.
		 */
		public void setPressed(int index) {
			super.setPressed(index);
			if (index != -1)
				click_edit();
		}

		public boolean setLongPressed(int index) {
			super.setLongPressed(index);
			// Returns true only when the long press left no transaction selected.
			return getCurrentTransaction() == null;
		}

		public Transaction getCurrent() {
			return (Transaction) this.getItem(selected_index);
		}

		public View getView(int index, View convertview, ViewGroup parent) {

			// Reuses only views this method has tagged "t"; any other view is replaced with a new
			// transaction row.
			if (convertview == null || convertview.getTag() == null) {
				convertview = new TransactionRowInList(context);
				convertview.setTag("t");
				convertview.setBackgroundResource(R.drawable.row_selector);
			}
			BaseRow currentRow = (BaseRow) convertview;
			currentRow.setItem(tarray.get(index));

			return convertview;

		}
	}

}
