/*
 * Drives the Transactions tab end to end under Robolectric. Each test starts the app with Tx.main
 * and seeds cash flows, assets or liabilities through Tx, then clicks, types and answers dialogs,
 * taking each started screen with App.open and finishing it with App.close. Results are checked in
 * two places: what the main screen shows, through App.texts or list counts, and the stored
 * balances, through Tx.stored, which reloads from the database. App.settle is called after screens
 * close and before lists are read, so the tab's lists reflect the last change. The private helpers
 * hold picker steps that several tests repeat.
 */
package com.jaltenia.money.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.TextView;
import com.jaltenia.money.Guides.ClassType;
import com.jaltenia.money.Logics.ClassTypeLogic;
import com.jaltenia.money.Logics.CurrencyLogic;
import com.jaltenia.money.objects.Currency;
import org.robolectric.shadows.ShadowDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.jaltenia.money.App;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Logics.AssetsLogic;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.Logics.LiabilitiesLogic;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.Balance.AssetsView;
import com.jaltenia.money.activities.Transactions.AssetsListView;
import com.jaltenia.money.activities.Transactions.DatePeriodPickerView;
import com.jaltenia.money.activities.Transactions.LiabilitiesListView;
import com.jaltenia.money.activities.Transactions.SystemTransactionView;
import com.jaltenia.money.activities.Transactions.TransactionSearchView;
import com.jaltenia.money.activities.Transactions.TransactionView;
import com.jaltenia.money.activities.Transactions.QuickTransactions.QuickTransactionView;
import com.jaltenia.money.activities.guides.Category.CashFlowListView;
import com.jaltenia.money.activities.guides.Category.CategoryListItems;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.objects.Transaction;
import com.jaltenia.money.uielements.SimpleRow;
import com.jaltenia.money.variables.vdata;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The jobs of the Transactions tab, driven from the app's start through its own screens. */
@RunWith(RobolectricTestRunner.class)
public class TransactionJobsTest {

	/**
	 * Looks the list up on the given screen. A wrong id makes findViewById return null, which
	 * casts without error, so the failure only shows at the list's first use.
	 */
	private static ListView list(Activity screen, int id) {
		return (ListView) screen.findViewById(id);
	}

	/**
	 * Calls the long-click listener directly instead of going through a touch, with a null view
	 * and id 0. The tests follow it with onContextItemSelected, so the row passed here is the one
	 * that menu call is expected to act on. It throws if the list has no long-click listener.
	 */
	private static void longPress(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
	}

	/**
	 * Taps the cash-flow row, then clicks position 1 in the CashFlowListView that opens. Position
	 * 1 is the row each calling test relies on for the single cash flow it seeds.
	 */
	private static void pickFirstCashFlow(Activity tv) {
		tv.findViewById(R.id.row_simple_cashflow1).performClick();
		Activity picker = App.open(tv);
		assertTrue(picker instanceof CashFlowListView);
		list(picker, R.id.list_cashrlow_list_view_for_category).performItemClick(null, 1, 0);
		App.close(picker);
	}

	/** Taps the first category in the picker the screen opened, and its first subcategory if it has any. */
	private static void pickCategory(Activity screen) {
		Activity picker = App.open(screen);
		assertTrue(picker instanceof CategoryListItems);
		GridView grid = (GridView) picker.findViewById(R.id.grid_category_list_items);
		grid.performItemClick(null, 0, 0);
		// Checking isFinishing keeps a second tap off a picker that already returned its choice on
		// the first tap.
		if (!picker.isFinishing()) {
			grid.performItemClick(null, 0, 0);
		}
		App.close(picker);
	}

	@Test
	public void addExpenseShowsItInTheListAndTakesItFromTheCashFlow() {
		Activity main = Tx.main();
		CashFlow wallet = Tx.cashFlow("Wallet", 100);
		main.findViewById(R.id.button_transactions_add).performClick();
		TransactionView tv = App.open(main);

		pickFirstCashFlow(tv);
		tv.findViewById(R.id.row_simple_category).performClick();
		pickCategory(tv);
		// The category is read back from the row because the test does not fix which category the
		// first tile holds; its full name is what the list is then searched for.
		Category food = (Category) ((SimpleRow) tv.findViewById(R.id.row_simple_category)).getItem();
		App.type(tv, R.id.edit_transaction_amount1, "25");
		tv.findViewById(R.id.button_transaction_view_save).performClick();
		App.close(tv);
		// Settling after the screen closes lets the tab reload before its text is read.
		App.settle();

		String shown = App.texts(main);
		assertTrue(shown, shown.contains(food.getFullName()) && shown.contains("25.00"));
		// Wallet starts at 100 and the expense is 25, so the stored sum must be 75, and the list
		// must show the amount as "25.00".
		assertEquals(75, Tx.stored(wallet, CashFlowLogic.class).getSum(), 0.001);
	}

	@Test
	public void editAndDeleteFromTheListMoveTheBalance() {
		Activity main = Tx.main();
		CashFlow wallet = Tx.cashFlow("Wallet", 100);
		Transaction t = Tx.add(0, wallet, 30, "Lunch", new Date());
		t.setCategory(Tx.category(2));
		Tx.save(t);
		App.settle();

		// Tapping row 0 opens the saved transaction for editing. Raising it from 30 to 40 must
		// leave 100 − 40 = 60, which shows the old effect was undone before the new one was
		// applied, rather than 100 − 30 − 40 = 30.
		list(main, R.id.list_transactions).performItemClick(null, 0, 0);
		TransactionView tv = App.open(main);
		App.type(tv, R.id.edit_transaction_amount1, "40");
		tv.findViewById(R.id.button_transaction_view_save).performClick();
		App.close(tv);
		App.settle();
		assertTrue(App.texts(main).contains("40.00"));
		assertEquals(60, Tx.stored(wallet, CashFlowLogic.class).getSum(), 0.001);

		// Long-pressing row 0, choosing menu item 2 and confirming with OK must empty the list and
		// return the wallet to 100, undoing the 40.
		longPress(list(main, R.id.list_transactions), 0);
		main.onContextItemSelected(new RoboMenuItem(2));
		App.answer(main, "OK");
		App.settle();
		assertEquals(0, list(main, R.id.list_transactions).getAdapter().getCount());
		assertEquals(100, Tx.stored(wallet, CashFlowLogic.class).getSum(), 0.001);
	}

	@Test
	public void templateIsAddedThenRegisteredAsATransactionOfNow() {
		Activity main = Tx.main();
		CashFlow wallet = Tx.cashFlow("Wallet", 100);
		((Spinner) main.findViewById(R.id.spinner_transactions)).setSelection(1);
		// Spinner position 1 switches the tab to templates, as the later count on list_templates
		// shows; settling lets the switch load before the add button is tapped.
		App.settle();
		main.findViewById(R.id.button_transactions_add).performClick();
		TransactionView tv = App.open(main);
		// In template mode the date row is hidden, because a template gets its date only when it
		// is registered as a transaction of now.
		assertEquals(View.INVISIBLE, tv.findViewById(R.id.row_simple_datetime).getVisibility());
		pickFirstCashFlow(tv);
		tv.findViewById(R.id.row_simple_category).performClick();
		pickCategory(tv);
		App.type(tv, R.id.edit_transaction_amount1, "12");
		tv.findViewById(R.id.button_transaction_view_save).performClick();
		App.close(tv);
		App.settle();
		assertEquals(1, list(main, R.id.list_templates).getAdapter().getCount());
		// Saving a template adds it to the template list but leaves the wallet at 100.
		assertEquals(100, Tx.stored(wallet, CashFlowLogic.class).getSum(), 0.001);

		list(main, R.id.list_templates).performItemClick(null, 0, 0);
		tv = App.open(main);
		assertEquals(View.VISIBLE, tv.findViewById(R.id.button_transaction_view_register).getVisibility());
		// Register, confirmed with OK, must close the screen. Back on spinner position 0 there is
		// one transaction, the template is still listed, and the wallet is at 100 − 12 = 88.
		tv.findViewById(R.id.button_transaction_view_register).performClick();
		App.answer(tv, "OK");
		assertTrue(tv.isFinishing());
		App.close(tv);
		((Spinner) main.findViewById(R.id.spinner_transactions)).setSelection(0);
		App.settle();
		assertEquals(1, list(main, R.id.list_transactions).getAdapter().getCount());
		assertEquals(1, list(main, R.id.list_templates).getAdapter().getCount());
		assertEquals(88, Tx.stored(wallet, CashFlowLogic.class).getSum(), 0.001);
	}

	@Test
	public void quickTransactionSavesAnExpense() {
		Activity main = Tx.main();
		CashFlow wallet = Tx.cashFlow("Wallet", 50);
		// No cash flow is picked on the quick screen; with Wallet the only one seeded, the 5 must
		// still come off it, 50 − 5 = 45.
		App.choose(main, "Add quick transaction");
		QuickTransactionView q = App.open(main);
		pickCategory(q);
		App.type(q, R.id.edit_transaction_amount1, "5");
		q.findViewById(R.id.button_transaction_view_save).performClick();
		App.close(q);
		App.settle();
		assertEquals(1, list(main, R.id.list_transactions).getAdapter().getCount());
		assertEquals(45, Tx.stored(wallet, CashFlowLogic.class).getSum(), 0.001);
	}

	@Test
	public void periodPickerAndStepsChangeTheListedPeriod() {
		Activity main = Tx.main();
		CashFlow wallet = Tx.cashFlow("Wallet", 50);
		Date lastMonth = new Date();
		// The day is set to 1 before the month is stepped back, so a 31st cannot roll past the end
		// of a shorter previous month and land back in the current month.
		lastMonth.setDate(1);
		lastMonth.setMonth(lastMonth.getMonth() - 1);
		Tx.save(Tx.add(1, wallet, 7, "Gift", lastMonth)).setCategory(Tx.category(1));
		App.settle();
		// Income dated last month falls outside the starting period, so the list starts empty.
		assertEquals(0, list(main, R.id.list_transactions).getAdapter().getCount());

		main.findViewById(R.id.label_transactions_date_period).performClick();
		DatePeriodPickerView picker = App.open(main);
		// Radio 3 and then Done set a period that still leaves the list empty; the screen text is
		// kept for comparison after the step below.
		picker.findViewById(R.id.radio_date_period_picker_3).performClick();
		picker.findViewById(R.id.button_date_period_picker_done).performClick();
		App.close(picker);
		App.settle();
		String month = App.texts(main);
		assertEquals(0, list(main, R.id.list_transactions).getAdapter().getCount());

		// One step back must bring last month's income into the list and change the text shown,
		// since the period label moves too.
		main.findViewById(R.id.button_transactions_date_minus).performClick();
		App.settle();
		assertEquals(1, list(main, R.id.list_transactions).getAdapter().getCount());
		assertFalse(App.texts(main).equals(month));
	}

	@Test
	public void searchFindsByDescriptionAndOpensTheTransaction() {
		Activity main = Tx.main();
		CashFlow wallet = Tx.cashFlow("Wallet", 50);
		Transaction t = Tx.add(0, wallet, 3, "Coffee", new Date());
		t.setCategory(Tx.category(2));
		Tx.save(t);
		App.choose(main, "Search");
		TransactionSearchView s = App.open(main);
		// "Cof" matches the description "Coffee" and "Tea" matches nothing. "Wal" is expected to
		// find the transaction through its cash flow's name, since row 0 is then opened.
		App.type(s, R.id.edit_transaction_search, "Cof");
		assertEquals(1, list(s, R.id.list_transaction_search).getAdapter().getCount());
		App.type(s, R.id.edit_transaction_search, "Tea");
		assertEquals(0, list(s, R.id.list_transaction_search).getAdapter().getCount());
		App.type(s, R.id.edit_transaction_search, "Wal");
		list(s, R.id.list_transaction_search).performItemClick(null, 0, 0);
		TransactionView tv = App.open(s);
		// The edit field shows the stored 3 as "3.0", not in the list's two-decimal form.
		assertEquals("3.0", ((EditText) tv.findViewById(R.id.edit_transaction_amount1)).getText().toString());
	}

	@Test
	public void openingEntryOpensInTheSystemViewAndSaves() {
		Activity main = Tx.main();
		CashFlow wallet = Tx.cashFlow("Wallet", 0);
		// Type 7 with sum 20 raises an empty wallet to 20, and tapping it in the list opens
		// SystemTransactionView rather than TransactionView.
		Transaction opening = Tx.add(7, wallet, 20, "", new Date());
		Tx.save(opening);
		App.settle();
		assertEquals(20, Tx.stored(wallet, CashFlowLogic.class).getSum(), 0.001);

		list(main, R.id.list_transactions).performItemClick(null, 0, 0);
		SystemTransactionView sv = App.open(main);
		App.type(sv, R.id.edit_transaction_amount1, "35");
		sv.findViewById(R.id.button_transaction_view_save).performClick();
		App.close(sv);
		App.settle();
		// Editing to 35 replaces the opening sum instead of adding to it: 35, not 20 + 35 = 55.
		assertEquals(35, Tx.stored(wallet, CashFlowLogic.class).getSum(), 0.001);
		assertTrue(App.texts(main).contains("35.00"));
	}

	@Test
	public void assetPickerSelectsAndDeletesAnAsset() {
		Activity main = Tx.main();
		Tx.cashFlow("Wallet", 100);
		Assets gold = Tx.asset("Gold", false, 0, 10);
		main.findViewById(R.id.button_transactions_add).performClick();
		TransactionView tv = App.open(main);
		// Selecting menu item 203 is what makes the balance row below open an AssetsListView.
		tv.onContextItemSelected(new RoboMenuItem(203));
		tv.findViewById(R.id.row_simple_balance).performClick();
		AssetsListView picker = App.open(tv);
		assertTrue(App.texts(picker).contains("Gold"));
		// Position 1 chooses Gold, which the screen then shows. The dialog that follows is
		// answered No here, where the buy test answers Yes.
		list(picker, R.id.list_cashrlow_list_view_for_category).performItemClick(null, 1, 0);
		App.close(picker);
		assertTrue(App.texts(tv).contains("Gold"));
		App.press(App.open(tv), "No");

		tv.findViewById(R.id.row_simple_balance).performClick();
		picker = App.open(tv);
		// An asset created from the picker's menu must appear in the picker once AssetsView saves
		// it.
		App.choose(picker, "New asset");
		Activity add = App.open(picker);
		assertTrue(add instanceof AssetsView);
		App.type(add, R.id.edit_assets_view_name, "Silver");
		App.type(add, R.id.edit_assets_view_value, "5");
		add.findViewById(R.id.button_assets_view_save).performClick();
		App.close(add);
		assertTrue(App.texts(picker).contains("Silver"));
		// Position 2 is the row the test takes to be Gold once Silver is listed. Menu item 3 with
		// OK must remove Gold from the database, so getObject gives null, and from the picker's
		// text.
		longPress(list(picker, R.id.list_cashrlow_list_view_for_category), 2);
		picker.onContextItemSelected(new RoboMenuItem(3));
		App.answer(picker, "OK");
		assertEquals(null, App.logic(AssetsLogic.class).getObject(gold.getPrimaryKey()));
		assertFalse(App.texts(picker).contains("Gold"));
	}
	@Test
	public void buyAnAssetAndRepayALoanThroughTheTypeRowAndPickers() {
		Activity main = Tx.main();
		CashFlow bank = Tx.cashFlow("Bank", 1000);
		Assets gold = Tx.asset("Gold", false, 0, 10);
		Liabilities loan = Tx.liability("Loan", 0, 500);
		main.findViewById(R.id.button_transactions_add).performClick();
		TransactionView tv = App.open(main);
		pickFirstCashFlow(tv);
		// After the cash flow is picked, item 203 and the asset picker choose Gold, and Yes is
		// answered to the dialog that follows.
		tv.onContextItemSelected(new RoboMenuItem(203));
		tv.findViewById(R.id.row_simple_balance).performClick();
		AssetsListView assets = App.open(tv);
		list(assets, R.id.list_cashrlow_list_view_for_category).performItemClick(null, 1, 0);
		App.close(assets);
		App.answer(tv, "Yes");
		tv.findViewById(R.id.row_simple_category).performClick();
		pickCategory(tv);
		App.type(tv, R.id.edit_transaction_amount1, "50");
		tv.findViewById(R.id.button_transaction_view_save).performClick();
		App.close(tv);
		// Buying for 50 raises Gold from 10 to 60 and takes Bank from 1000 to 950.
		assertEquals(60, Tx.stored(gold, AssetsLogic.class).getSum(), 0.001);
		assertEquals(950, Tx.stored(bank, CashFlowLogic.class).getSum(), 0.001);

		main.findViewById(R.id.button_transactions_add).performClick();
		tv = App.open(main);
		pickFirstCashFlow(tv);
		// Item 206 switches the balance row to the liabilities picker, and once a loan is chosen
		// the principal row must be visible.
		tv.onContextItemSelected(new RoboMenuItem(206));
		tv.findViewById(R.id.row_simple_balance).performClick();
		LiabilitiesListView loans = App.open(tv);
		list(loans, R.id.list_cashrlow_list_view_for_category).performItemClick(null, 1, 0);
		App.close(loans);
		assertEquals(View.VISIBLE, tv.findViewById(R.id.row_simple_principal).getVisibility());
		App.type(tv, R.id.edit_transaction_principal, "100");
		App.type(tv, R.id.edit_transaction_interest, "5");
		tv.findViewById(R.id.button_transaction_view_save).performClick();
		App.close(tv);
		App.settle();
		// The amount field is left untouched. Principal 100 lowers the loan from 500 to 400, and
		// Bank falls by principal plus interest: 950 − 105 = 845.
		assertEquals(400, Tx.stored(loan, LiabilitiesLogic.class).getSum(), 0.001);
		assertEquals(845, Tx.stored(bank, CashFlowLogic.class).getSum(), 0.001);
		assertTrue(App.texts(main).contains("Loan"));
	}
	@Test
	public void classTypePayeeDateDescriptionAndConverterFillTheTransaction() {
		Activity main = Tx.main();
		CashFlow euros = Tx.cashFlow("Euros", 100);
		euros.setCurrency((Currency) App.logic(CurrencyLogic.class).getObject("EUR"));
		euros.getCurrency().setRate(0.5);
		main.findViewById(R.id.button_transactions_add).performClick();
		TransactionView tv = App.open(main);
		pickFirstCashFlow(tv);
		tv.findViewById(R.id.row_simple_category).performClick();
		pickCategory(tv);

		tv.findViewById(R.id.row_simple_class_type).performClick();
		Activity types = App.open(tv);
		// Position 1 of the class types is chosen; at the end it is compared with element 1 of
		// ClassTypeLogic's array.
		list(types, R.id.list_class_types).performItemClick(null, 1, 0);
		App.close(types);
		tv.findViewById(R.id.row_simple_payee).performClick();
		Activity payees = App.open(tv);
		App.choose(payees, "New payee");
		Activity payee = App.open(payees);
		App.type(payee, R.id.edit_payee_view_name, "Baker");
		payee.findViewById(R.id.button_payee_view_save).performClick();
		App.close(payee);
		// The new payee Baker is expected at position 0 of the payee list, and is then chosen.
		list(payees, R.id.list_payees).performItemClick(null, 0, 0);
		App.close(payees);

		tv.findViewById(R.id.label_row_simple_date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from 0, and Date.getYear counts from 1900, so year 2024
		// reads back as 124.
		date.updateDate(2024, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The description field is reached through the Description menu item before anything is
		// typed into it.
		App.choose(tv, "Description");
		App.type(tv, R.id.edit_transaction_view_description, "Bread");

		App.type(tv, R.id.edit_transaction_amount1, "10");
		tv.findViewById(R.id.button_amount1).performClick();
		Activity converter = App.open(tv);
		String result = ((TextView) converter.findViewById(R.id.label_converter_result)).getText().toString();
		converter.findViewById(R.id.button_converter_view_save).performClick();
		App.close(converter);
		String amount = ((EditText) tv.findViewById(R.id.edit_transaction_amount1)).getText().toString();
		// With the EUR rate at 0.5, converting 10 gives 5, shown as "€5.0" and written back into
		// the amount field.
		assertEquals("€5.0", result);
		assertEquals(5, Double.parseDouble(amount), 0.001);

		tv.findViewById(R.id.button_transaction_view_save).performClick();
		App.close(tv);
		// The saved transaction is found again by searching for its description, Bread.
		Transaction t = App.logic(TransactionLogic.class).searchTransactions("Bread").get(0);
		assertEquals("Baker", t.getPayee().getName());
		assertEquals(((ClassType) App.logic(ClassTypeLogic.class).getArray().get(1)).getName(), t.getClassType().getName());
		assertEquals(124, t.getDate().getYear());
		assertEquals(15, t.getDate().getDate());
	}
}
