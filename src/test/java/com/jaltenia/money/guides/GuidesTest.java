/*
 * Robolectric tests that walk each guide through its screens. Categories, transaction types, class
 * types and payees are created, edited, picked from other screens and deleted. Each test opens its
 * guide with Steps.guide and checks the list texts, the editor fields and the stored objects after
 * each step. pick is also used by the guide rules tests: it clicks a row, takes the picker
 * activity that row starts, taps one item and closes the picker.
 */
package com.jaltenia.money.guides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.jaltenia.money.App;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Guides.TransactionType;
import com.jaltenia.money.Logics.TransactionTypeLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;
import com.jaltenia.money.variables.vdata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The guide jobs, each driven from the More tab's guides row. */
@RunWith(RobolectricTestRunner.class)
public class GuidesTest {

	/** Taps a row that opens a picker, picks the item shown as this text (or the fifth icon). */
	static void pick(Activity screen, int row, int list, String item) {
		// The row's click starts the picker, which App.open then returns. A null item taps
		// position 4 instead of searching for a row by its text.
		screen.findViewById(row).performClick();
		Activity picker = App.open(screen);
		AbsListView lv = picker.findViewById(list);
		App.tap(lv, item == null ? 4 : Steps.at(lv, item));
		App.close(picker);
	}

	@Test
	public void categoriesTipNewEditWithParentDelete() {
		// The Information option must show a tip dialog before anything is tapped.
		Activity list = Steps.guide(0);
		Steps.wallet();
		AbsListView grid = list.findViewById(R.id.grid_category_list_items);
		App.choose(list, "Information");
		Steps.answer(list, "Tap a category", "OK");

		// Tapping Expense 2 shows its subcategories, and three items are expected there.
		Steps.tap(grid, "Expense 2");
		assertEquals(3, grid.getAdapter().getCount());
		App.choose(list, "New category");
		Activity view = App.open(list);
		// The new category editor, opened inside Expense 2, must already show Expense 2 as text.
		assertTrue(App.texts(view).contains("Expense 2"));
		App.type(view, R.id.edit_category_view_name, "Taxi");
		App.type(view, R.id.edit_category_view_description, "rides");
		// Given null, the icon picker takes its fifth cell. Reopening Taxi then expects image name
		// i105.
		pick(view, R.id.rl_category_view_icon, R.id.grid_icon_picker_view, null);
		pick(view, R.id.rl_category_view_currency, R.id.list_currency, "Euro");
		pick(view, R.id.rl_category_view_cashflow, R.id.list_cashrlow_list_view_for_category, "Wallet");
		App.press(view, "Done");
		App.close(view);
		assertTrue(App.texts(list).contains("Taxi"));

		Steps.tap(grid, "Taxi");
		view = App.open(list);
		// Reopening Taxi checks that the description, currency, cash flow and icon were all
		// stored. vdata.getCurrentObject holds the category the editor shows.
		assertEquals("rides", App.text(view, R.id.edit_category_view_description));
		assertTrue(App.texts(view), App.texts(view).contains("Euro") && App.texts(view).contains("Wallet"));
		assertEquals("i105", ((Category) vdata.getCurrentObject()).getImageName());
		// Picking Expense 3 as the parent moves Taxi out of the Expense 2 grid, so Taxi must no
		// longer be found there.
		view.findViewById(R.id.rl_category_view_parent_category).performClick();
		Activity pick = App.open(view);
		Steps.tap((AbsListView) pick.findViewById(R.id.grid_category_list_items), "Expense 3");
		App.close(pick);
		App.press(view, "Done");
		App.close(view);
		assertEquals(-1, Steps.at(grid, "Taxi"));

		// Back returns the grid to the top level so Expense 3 can be opened. Taxi is then deleted
		// from it after its confirmation dialog, leaving four items.
		App.back(list);
		Steps.tap(grid, "Expense 3");
		Steps.context(list, grid, "Taxi", "Delete");
		Steps.answer(list, "Taxi?", "OK");
		assertEquals(-1, Steps.at(grid, "Taxi"));
		assertEquals(4, grid.getAdapter().getCount());
	}

	@Test
	public void transactionTypesListAndIconChange() {
		Activity list = Steps.guide(1);
		ListView lv = list.findViewById(R.id.list_transaction_types);
		// The transaction types guide lists seven entries.
		assertEquals(7, lv.getAdapter().getCount());
		Steps.tap(lv, "Income");
		Activity view = App.open(list);
		pick(view, R.id.rl_transaction_type_view_icon, R.id.grid_icon_picker_view, null);
		App.press(view, "Done");
		App.close(view);
		// reloadObject reads Income back from the database, so the check sees the stored icon and
		// not the edited object.
		TransactionTypeLogic logic = (TransactionTypeLogic) vdata.dbprovider.getLogicForType(TransactionTypeLogic.class);
		TransactionType income = (TransactionType) lv.getAdapter().getItem(Steps.at(lv, "Income"));
		logic.reloadObject(income);
		assertEquals("i105", income.getImageName());
	}

	@Test
	public void classTypesNewEditDeleteAndPick() {
		Activity list = Steps.guide(2);
		ListView lv = list.findViewById(R.id.list_class_types);
		App.choose(list, "New class type");
		Activity view = App.open(list);
		// Travel is created and then renamed to Trips through the same editor, so the list must
		// show Trips and no Travel.
		App.type(view, R.id.edit_class_type_view_name, "Travel");
		App.press(view, "Done");
		App.close(view);
		Steps.tap(lv, "Travel");
		view = App.open(list);
		App.type(view, R.id.edit_class_type_view_name, "Trips");
		App.press(view, "Done");
		App.close(view);
		assertTrue(App.texts(list).contains("Trips"));
		assertEquals(-1, Steps.at(lv, "Travel"));
		Steps.context(list, lv, "Trips", "Delete");
		Steps.answer(list, "Trips?", "OK");
		// After Trips is deleted, two class types remain.
		assertEquals(2, lv.getAdapter().getCount());

		TrueWindowTab main = (TrueWindowTab) App.close(list);
		// Tab 3 is the reports tab. Checking the class type box before tapping its row opens the
		// class type picker, and the Business pick must then show on the main window.
		main.getTabHost().setCurrentTab(3);
		main.findViewById(R.id.check_report_class_type2).performClick();
		main.findViewById(R.id.rl_report_class_type2).performClick();
		Activity pick = App.open(main);
		Steps.tap((ListView) pick.findViewById(R.id.list_class_types), "Business");
		App.close(pick);
		assertTrue(App.texts(main).contains("Business"));
	}

	@Test
	public void payeesNewEditPickDelete() {
		Activity list = Steps.guide(3);
		ListView lv = list.findViewById(R.id.list_payees);
		App.choose(list, "New payee");
		Activity view = App.open(list);
		App.type(view, R.id.edit_payee_view_name, "Shop");
		// The email and the description are saved in two editor sessions, the second opened by
		// tapping the row, and both must come back.
		App.type(view, R.id.edit_payee_view_email, "shop@example.org");
		App.press(view, "Done");
		App.close(view);
		Steps.tap(lv, "Shop");
		view = App.open(list);
		assertEquals("shop@example.org", App.text(view, R.id.edit_payee_view_email));
		App.type(view, R.id.edit_payee_view_description, "corner shop");
		App.press(view, "Done");
		App.close(view);
		assertTrue(App.texts(list).contains("corner shop"));

		// The new payee must be offered by the payee row of a new transaction on tab 0.
		TrueWindowTab main = (TrueWindowTab) App.close(list);
		main.getTabHost().setCurrentTab(0);
		main.findViewById(R.id.button_transactions_add).performClick();
		Activity tv = App.open(main);
		pick(tv, R.id.row_simple_payee, R.id.list_payees, "Shop");
		assertTrue(App.texts(tv).contains("Shop"));
		App.close(tv);
		// Tab 4 brings back the More tab, whose sublist still shows the guides, so row 3 reopens
		// the payees directly.
		main.getTabHost().setCurrentTab(4);
		App.tap((ListView) main.findViewById(R.id.list_More), 3);
		list = App.open(main);
		lv = list.findViewById(R.id.list_payees);
		Steps.context(list, lv, "Shop", "Delete");
		Steps.answer(list, "Shop?", "OK");
		// Deleting Shop after the confirmation leaves the payee list empty.
		assertEquals(0, lv.getAdapter().getCount());
	}
}
