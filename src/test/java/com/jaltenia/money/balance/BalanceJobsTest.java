/*
 * Exercises each job of the Balance tab through the app's screens under Robolectric: the overview
 * lists, adding, editing and deleting each kind of asset and liability, links between items and to
 * categories, an item's transaction list, the cash-flow picker of a new transaction, and the icon
 * picker. The static helpers add and save are shared with BalanceRulesTest; add opens an editor
 * from a section's New entry, and save presses Save and requires the editor to finish. Rows are
 * compared as the strings App.rows builds, such as "Wallet|$150.00", and the balance spinner's
 * position 0 shows assets while position 1 shows liabilities.
 */
package com.jaltenia.money.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltenia.money.App;
import com.jaltenia.money.R;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.activities.Balance.AssetsCheckedList;
import com.jaltenia.money.activities.Balance.AssetsLinks;
import com.jaltenia.money.activities.Balance.AssetsView;
import com.jaltenia.money.activities.Balance.BalanceTransactionList;
import com.jaltenia.money.activities.Balance.CashFlowView;
import com.jaltenia.money.activities.Balance.LiabilitiesCheckedList;
import com.jaltenia.money.activities.Balance.LiabilitiesLinks;
import com.jaltenia.money.activities.Balance.LiabilitiesView;
import com.jaltenia.money.activities.IconManager.IconPickerView;
import com.jaltenia.money.activities.Transactions.QuickTransactions.QuickTransactionView;
import com.jaltenia.money.activities.Transactions.TransactionView;
import com.jaltenia.money.activities.guides.Category.CashFlowListView;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One test per job of the Balance tab, driven through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class BalanceJobsTest {

	/**
	 * Section titles as the lists and the New submenu show them; assertions look them up as
	 * substrings of the joined rows.
	 */
	static final String CASH = "Cash flows", CF_ASSETS = "Cash-flow assets",
			OTHER_ASSETS = "Other assets", LIA = "Liabilities",
			CARD = "Credit cards", OTHER_LIA = "Other liabilities";

	static ListView assets(Activity main) {
		return main.findViewById(R.id.list_tab_window_assets);
	}

	static ListView liabilities(Activity main) {
		return main.findViewById(R.id.list_tab_window_liabilities);
	}

	/**
	 * Position 1 of the balance spinner shows the liabilities list; tests set position 0 to return
	 * to assets.
	 */
	static void showLiabilities(Activity main) {
		((Spinner) main.findViewById(R.id.spinner_balance)).setSelection(1);
		App.idle();
	}

	/** Opens an editor from the tab's "New" submenu and types the name and value. */
	static Activity add(Activity main, String kind, String name, String value) {
		// The opened editor's class chooses the field ids: LiabilitiesView has its own, and every
		// other editor here, cash flow or asset, uses the asset ids. A null value leaves the value
		// field as it is, which the card tests rely on because they type a limit and a debt
		// instead.
		Activity v = Ui.menu(main, kind);
		boolean lia = v instanceof LiabilitiesView;
		App.type(v, lia ? R.id.edit_liabilities_view_name : R.id.edit_assets_view_name, name);
		if (value != null) {
			App.type(v, lia ? R.id.edit_liabilities_view_value : R.id.edit_assets_view_value, value);
		}
		return v;
	}

	static void save(Activity v) {
		App.click(v, v instanceof LiabilitiesView ? R.id.button_liabilities_view_save : R.id.button_assets_view_save);
		// The editor's texts serve as the failure message, so an alert that kept the editor open
		// shows up in the report.
		assertTrue(App.texts(v), v.isFinishing());
		App.close(v);
	}

	@Test
	public void overviewSwapsAssetsAndLiabilities() {
		TrueWindowTab main = Ui.tab(1);
		String a = App.rows(assets(main));
		// A fresh database shows all three asset sections at $0.00.
		assertTrue(a, a.contains(CASH + "|$0.00") && a.contains(CF_ASSETS + "|$0.00") && a.contains(OTHER_ASSETS + "|$0.00"));
		showLiabilities(main);
		assertEquals(ListView.VISIBLE, liabilities(main).getVisibility());
		assertEquals(ListView.INVISIBLE, assets(main).getVisibility());
		String l = App.rows(liabilities(main));
		assertTrue(l, l.contains(LIA + "|$0.00") && l.contains(CARD + "|$0.00") && l.contains(OTHER_LIA + "|$0.00"));
		assertTrue(Ui.menu(main, CARD) instanceof LiabilitiesView);
	}

	@Test
	public void cashFlowAddEditDelete() {
		TrueWindowTab main = Ui.tab(1);
		// Wallet is the only cash flow, so its 150 is also the Cash flows section total.
		save(add(main, CASH, "Wallet", "150"));
		assertTrue(App.rows(assets(main)), App.rows(assets(main)).contains("Wallet|$150.00"));
		assertTrue(App.rows(assets(main)).contains(CASH + "|$150.00"));

		CashFlowView edit = Ui.tap(main, assets(main), "Wallet");
		App.type(edit, R.id.edit_assets_view_value, "100");
		save(edit);
		assertTrue(App.rows(assets(main)), App.rows(assets(main)).contains("Wallet|$100.00"));

		main.getTabHost().setCurrentTab(0);
		App.settle();
		// Creating Wallet with 150 and then editing it to 100 leaves two transactions on the
		// Transactions tab: the opening balance and a correction.
		String tr = App.rows(main.findViewById(R.id.list_transactions));
		assertTrue(tr + App.texts(main), tr.contains("Opening balance") && tr.contains("Balance correction"));
		main.getTabHost().setCurrentTab(1);
		App.idle();

		// longPress returns the context menu's title, which here is the item's name.
		assertEquals("Wallet", App.longPress(main, assets(main), "Wallet", "Delete"));
		assertTrue(App.answer(main, "OK").contains("Delete Wallet?"));
		assertFalse(App.rows(assets(main)).contains("Wallet"));
	}

	@Test
	public void assetsOfEachType() {
		TrueWindowTab main = Ui.tab(1);
		save(add(main, CF_ASSETS, "Deposit", "500"));
		AssetsView other = (AssetsView) add(main, OTHER_ASSETS, "Shares", "10");
		App.type(other, R.id.edit_assets_view_quantity, "3");
		save(other);
		AssetsView plain = (AssetsView) add(main, OTHER_ASSETS, "Car", "2000");
		App.click(plain, R.id.check_assets_quantitative);
		save(plain);

		String a = App.rows(assets(main));
		assertTrue(a, a.contains(CF_ASSETS + "|$500.00") && a.contains("Deposit|$500.00"));
		// Shares is 3 x 10 = 30, and clicking the quantitative box on Car makes its 2000 a plain
		// value. Other assets is therefore 30 + 2000 = 2030, and the total with the 500 deposit is
		// 2530.
		assertTrue(a, a.contains(OTHER_ASSETS + "|$2030.00") && a.contains("Shares|$30.00(3 x 10.00)") && a.contains("Car|$2000.00"));
		assertTrue(a, a.contains("$2530.00"));

		// after a restart, the cash-flow asset's opening transaction is on its own cash flow
		main = Ui.tab(1);
		AssetsView edit = Ui.tap(main, assets(main), "Deposit");
		App.click(edit, R.id.button_assets_view_transactions);
		BalanceTransactionList list = App.open(edit);
		String tr = App.rows(list.findViewById(R.id.list_transactions));
		assertTrue(tr, tr.contains("Opening balance"));
	}

	@Test
	public void liabilitiesOfEachType() {
		TrueWindowTab main = Ui.tab(1);
		showLiabilities(main);
		save(add(main, LIA, "Loan", "200"));
		LiabilitiesView card = (LiabilitiesView) add(main, CARD, "Visa", null);
		App.type(card, R.id.edit_liabilities_view_limit, "1000");
		App.type(card, R.id.edit_liabilities_view_debt, "300");
		save(card);
		LiabilitiesView other = (LiabilitiesView) add(main, OTHER_LIA, "Bonds", "50");
		App.type(other, R.id.edit_liabilities_view_quantity, "2");
		save(other);
		LiabilitiesView plain = (LiabilitiesView) add(main, OTHER_LIA, "Debt to Tom", "25");
		App.click(plain, R.id.check_liabilities_quantitative);
		save(plain);

		String l = App.rows(liabilities(main));
		// The expected totals are Loan 200, Visa's debt 300, and Other liabilities of Bonds 2 x 50
		// = 100 plus Debt to Tom 25 = 125. The overall total 200 + 300 + 125 = 625 appears both
		// plain and in parentheses.
		assertTrue(l, l.contains(LIA + "|$200.00") && l.contains(CARD + "|$300.00") && l.contains(OTHER_LIA + "|$125.00"));
		assertTrue(l, l.contains("Visa|$300.00") && l.contains("Bonds|$100.00(2 x 50.00)"));
		assertTrue(l, l.contains("$625.00") && l.contains("($625.00)"));

		LiabilitiesView edit = Ui.tap(main, liabilities(main), "Visa");
		// The saved limit comes back with four decimals.
		assertEquals("1000.0000", ((android.widget.EditText) edit.findViewById(R.id.edit_liabilities_view_limit)).getText().toString());
		App.type(edit, R.id.edit_liabilities_view_debt, "0");
		save(edit);
		assertTrue(App.rows(liabilities(main)), App.rows(liabilities(main)).contains("Visa|$0.00"));

		assertEquals("Loan", App.longPress(main, liabilities(main), "Loan", "Delete"));
		App.answer(main, "OK");
		assertFalse(App.rows(liabilities(main)).contains("Loan"));
	}

	@Test
	public void linksBetweenAssetsAndLiabilities() {
		TrueWindowTab main = Ui.tab(1);
		save(add(main, OTHER_ASSETS, "House", "900"));
		showLiabilities(main);
		save(add(main, LIA, "Mortgage", "700"));
		((Spinner) main.findViewById(R.id.spinner_balance)).setSelection(0);
		App.idle();

		AssetsView house = Ui.tap(main, assets(main), "House");
		App.click(house, R.id.button_assets_view_links);
		AssetsLinks links = App.open(house);
		LiabilitiesCheckedList checked = Ui.menu(links, "Edit liabilities");
		ListView lv = checked.findViewById(R.id.list_balance_checked_list_view);
		// The checkbox is clicked on a row view built straight from the adapter, and Done then
		// saves the choice.
		android.view.View row = lv.getAdapter().getView(App.row(lv, "Mortgage"), null, lv);
		row.findViewById(R.id.check_row_cashflow_view_checked).performClick();
		App.click(checked, R.id.button_balance_checked_list_done);
		App.close(checked);
		assertTrue(App.rows(links.findViewById(R.id.list_balance_links)).contains("Mortgage"));
		App.close(links);
		save(house);

		showLiabilities(main);
		LiabilitiesView mortgage = Ui.tap(main, liabilities(main), "Mortgage");
		App.click(mortgage, R.id.button_liabilities_view_links);
		LiabilitiesLinks back = App.open(mortgage);
		// The link made from the house shows on the mortgage's side. Removing it here must also
		// remove it from the house's links, as the last assertion checks.
		assertTrue(App.rows(back.findViewById(R.id.list_balance_links)), App.rows(back.findViewById(R.id.list_balance_links)).contains("House"));
		AssetsCheckedList unlink = Ui.menu(back, "Edit assets");
		lv = unlink.findViewById(R.id.list_balance_checked_list_view);
		lv.getAdapter().getView(App.row(lv, "House"), null, lv).findViewById(R.id.check_row_cashflow_view_checked).performClick();
		App.click(unlink, R.id.button_balance_checked_list_done);
		App.close(unlink);
		App.close(back);
		save(mortgage);

		((Spinner) main.findViewById(R.id.spinner_balance)).setSelection(0);
		App.idle();
		house = Ui.tap(main, assets(main), "House");
		App.click(house, R.id.button_assets_view_links);
		links = App.open(house);
		assertFalse(App.rows(links.findViewById(R.id.list_balance_links)).contains("Mortgage"));
	}

	@Test
	public void aValueOfOnlyAMinusGetsTheEmptyValueAlert() {
		TrueWindowTab main = Ui.tab(1);
		for (String kind : new String[] { CASH, OTHER_ASSETS }) {
			Activity v = add(main, kind, "Odd", "");
			// Typing only a minus leaves "-" in the field. For both a cash flow and an other
			// asset, Save then shows the empty-value alert and keeps the editor open, so nothing
			// is stored.
			assertEquals("-", BalanceRulesTest.keys(v.findViewById(R.id.edit_assets_view_value), "-"));
			App.click(v, R.id.button_assets_view_save);
			assertTrue(App.answer(v, "OK").contains("The value is empty"));
			assertFalse(v.isFinishing());
			App.close(v);
		}
		assertFalse(App.rows(assets(main)), App.rows(assets(main)).contains("Odd"));
	}

	@Test
	public void categoryLinksOfAnAssetAndALiability() {
		TrueWindowTab main = Ui.tab(1);
		save(add(main, OTHER_ASSETS, "Flat", "100"));
		AssetsView flat = Ui.tap(main, assets(main), "Flat");
		App.click(flat, R.id.button_assets_view_links);
		AssetsLinks links = App.open(flat);
		ListView lv = links.findViewById(R.id.list_balance_links);
		// "Add..." and "Add expense" each open a category picker; pickCategory returns the picked
		// category's name, which the links list then shows.
		App.tap(lv, "Add...");
		String income = Ui.pickCategory(links);
		App.choose(links, "Add expense");
		String outcome = Ui.pickCategory(links);
		assertTrue(App.rows(lv), App.rows(lv).contains(income) && App.rows(lv).contains(outcome));
		// The row's delete button removes the income link at once.
		lv.getAdapter().getView(App.row(lv, income), null, lv).findViewById(R.id.button_row_links_delete).performClick();
		assertFalse(App.rows(lv).contains(income));
		App.close(links);
		save(flat);

		showLiabilities(main);
		save(add(main, LIA, "Credit", "10"));
		LiabilitiesView credit = Ui.tap(main, liabilities(main), "Credit");
		App.click(credit, R.id.button_liabilities_view_links);
		LiabilitiesLinks cl = App.open(credit);
		App.choose(cl, "Add income");
		Ui.pickCategory(cl);
		App.close(cl);
		save(credit);
		credit = Ui.tap(main, liabilities(main), "Credit");
		App.click(credit, R.id.button_liabilities_view_links);
		// Reopened after save, the liability keeps its income link.
		String rows = App.rows(((Activity) App.open(credit)).findViewById(R.id.list_balance_links));
		assertTrue(rows, rows.contains(income));

		((Spinner) main.findViewById(R.id.spinner_balance)).setSelection(0);
		App.idle();
		flat = Ui.tap(main, assets(main), "Flat");
		App.click(flat, R.id.button_assets_view_links);
		rows = App.rows(((Activity) App.open(flat)).findViewById(R.id.list_balance_links));
		// Flat keeps only its expense link; the income link deleted before save stays gone.
		assertTrue(rows, rows.contains(outcome) && !rows.contains(income));
	}

	@Test
	public void transactionsOfAnItem() {
		TrueWindowTab main = Ui.tab(1);
		save(add(main, CASH, "Purse", "40"));
		CashFlowView purse = Ui.tap(main, assets(main), "Purse");
		// Listener counts on the two logics are taken before the transaction list opens and
		// compared after leaving it, so the list must remove every listener it adds.
		int categoryListeners = App.listeners(CategoryLogic.class);
		int transactionListeners = App.listeners(TransactionLogic.class);
		App.click(purse, R.id.button_assets_view_transactions);
		BalanceTransactionList list = App.open(purse);
		assertEquals("Purse - Transactions", list.getTitle().toString());
		ListView lv = list.findViewById(R.id.list_transactions);
		// Only Purse's opening transaction is listed.
		assertEquals(1, lv.getAdapter().getCount());
		String period = ((TextView) list.findViewById(R.id.label_transactions_date_period)).getText().toString();
		// Minus steps to an earlier period with no rows, and plus returns to the same period
		// label.
		App.click(list, R.id.button_transactions_date_minus);
		assertEquals(0, lv.getAdapter().getCount());
		App.click(list, R.id.button_transactions_date_plus);
		assertEquals(period, ((TextView) list.findViewById(R.id.label_transactions_date_period)).getText().toString());
		App.click(list, R.id.label_transactions_date_period);
		Activity periods = App.open(list);
		// Choosing the second radio option changes the period label, but the opening transaction
		// is still listed.
		App.click(periods, R.id.radio_date_period_picker_2);
		App.click(periods, R.id.button_date_period_picker_done);
		App.close(periods);
		assertFalse(period.equals(((TextView) list.findViewById(R.id.label_transactions_date_period)).getText().toString()));
		assertEquals(1, lv.getAdapter().getCount());

		App.click(list, R.id.button_transactions_add);
		TransactionView tv = App.open(list);
		// A new transaction on Purse with a category and an amount of 15 adds a second row.
		App.click(tv, R.id.row_simple_cashflow1);
		Activity picker = App.open(tv);
		ListView cf = picker.findViewById(R.id.list_cashrlow_list_view_for_category);
		App.tap(cf, "Purse");
		App.close(picker);
		App.click(tv, R.id.row_simple_category);
		Ui.pickCategory(tv);
		App.type(tv, R.id.edit_transaction_amount1, "15");
		App.click(tv, R.id.button_transaction_view_save);
		App.close(tv);
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(App.rows(lv), App.rows(lv).contains("15.00"));

		tv = Ui.tap(list, lv, "15.00");
		App.type(tv, R.id.edit_transaction_amount1, "12");
		App.click(tv, R.id.button_transaction_view_save);
		App.close(tv);
		assertTrue(App.rows(lv), App.rows(lv).contains("12.00") && !App.rows(lv).contains("15.00"));

		// The quick transaction is entered with only a category and an amount, yet it still lands
		// in Purse's list as the third row.
		App.click(list, R.id.button_transactions_add_quick);
		QuickTransactionView quick = App.open(list);
		Ui.pickCategory(quick);
		App.type(quick, R.id.edit_transaction_amount1, "3");
		App.click(quick, R.id.button_transaction_view_save);
		App.close(quick);
		assertTrue(App.rows(lv), lv.getAdapter().getCount() == 3 && App.rows(lv).contains("3.00"));

		// Rows of this list open a context menu titled "Menu".
		assertEquals("Menu", App.longPress(list, lv, "12.00", "Delete"));
		App.answer(list, "OK");
		assertEquals(2, lv.getAdapter().getCount());

		App.back(list);
		assertEquals(categoryListeners, App.listeners(CategoryLogic.class));
		assertEquals(transactionListeners, App.listeners(TransactionLogic.class));
	}

	@Test
	public void cashFlowPickerPicksAddsEditsAndDeletes() {
		TrueWindowTab main = Ui.tab(0);
		App.click(main, R.id.button_transactions_add);
		TransactionView tv = App.open(main);
		App.click(tv, R.id.row_simple_cashflow1);
		CashFlowListView picker = App.open(tv);
		ListView lv = picker.findViewById(R.id.list_cashrlow_list_view_for_category);
		// The picker lists the Cash flows, Cash-flow assets and Credit cards sections.
		assertTrue(App.rows(lv), App.rows(lv).contains(CASH) && App.rows(lv).contains(CF_ASSETS) && App.rows(lv).contains(CARD));

		Activity v = Ui.menu(picker, CASH);
		App.type(v, R.id.edit_assets_view_name, "Pocket");
		save(v);
		LiabilitiesView card = Ui.menu(picker, CARD);
		App.type(card, R.id.edit_liabilities_view_name, "Visa");
		App.type(card, R.id.edit_liabilities_view_limit, "500");
		save(card);
		// Pocket, saved without a value, shows $0.00; a card with a limit of 500 and no debt shows
		// $500.00.
		assertTrue(App.rows(lv), App.rows(lv).contains("Pocket|$0.00") && App.rows(lv).contains("Visa|$500.00"));

		// Edit in the context menu reopens the editor; the item, renamed to Spare, is then
		// deleted.
		assertEquals("Pocket", App.longPress(picker, lv, "Pocket", "Edit"));
		v = App.open(picker);
		App.type(v, R.id.edit_assets_view_name, "Spare");
		save(v);
		App.longPress(picker, lv, "Spare", "Delete");
		App.answer(picker, "OK");
		assertFalse(App.rows(lv), App.rows(lv).contains("Spare"));

		// Visa is picked here and is then used by a saved transaction of 20.
		App.tap(lv, "Visa");
		App.close(picker);
		assertTrue(App.texts(tv), App.texts(tv).contains("Visa"));
		App.click(tv, R.id.row_simple_category);
		Ui.pickCategory(tv);
		App.type(tv, R.id.edit_transaction_amount1, "20");
		App.click(tv, R.id.button_transaction_view_save);
		App.close(tv);

		App.click(main, R.id.button_transactions_add);
		tv = App.open(main);
		App.click(tv, R.id.row_simple_cashflow1);
		picker = App.open(tv);
		lv = picker.findViewById(R.id.list_cashrlow_list_view_for_category);
		App.longPress(picker, lv, "Visa", "Delete");
		App.answer(picker, "OK");
		// Deleting Visa now opens an error screen instead, because a transaction uses it.
		Activity error = App.open(picker);
		assertTrue(App.texts(error), App.texts(error).contains("The item is in use and cannot be deleted"));
	}

	@Test
	public void iconPickerSetsTheItemsIcon() {
		TrueWindowTab main = Ui.tab(1);
		Activity v = add(main, CASH, "Safe", "5");
		App.click(v, R.id.rl_assets_view_icon);
		IconPickerView picker = App.open(v);
		GridView grid = picker.findViewById(R.id.grid_icon_picker_view);
		// The icon grid offers 40 icons. Clicking position 4 sets the editor's image and makes
		// menu item Menu.FIRST + 4 visible, and after save the row shows the icon too.
		assertEquals(40, grid.getAdapter().getCount());
		grid.performItemClick(null, 4, 4);
		App.close(picker);
		assertNotNull(((ImageView) v.findViewById(R.id.imageview_assets_view)).getDrawable());
		assertTrue(App.menu(v).findItem(android.view.Menu.FIRST + 4).isVisible());
		save(v);
		ListView lv = assets(main);
		android.view.View row = lv.getAdapter().getView(App.row(lv, "Safe"), null, lv);
		assertNotNull(((ImageView) row.findViewById(R.id.imageview_row_cashFlow_view)).getDrawable());
	}
}
