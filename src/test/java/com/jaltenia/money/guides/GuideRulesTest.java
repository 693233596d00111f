/*
 * Robolectric tests that drive the guide screens through the shared App and Steps helpers and
 * check what they refuse. A delete answered with an "in use" dialog must leave the row listed, and
 * a repeated or empty name must keep the editor open with a message. Each test opens one guide
 * with Steps.guide, then reaches the others by closing the list and tapping the More tab's sublist
 * again. Data the screens must see, such as a payee or a transaction row, is stored through the
 * logic objects or written straight into the database before the screen acts on it.
 */
package com.jaltenia.money.guides;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Spinner;

import com.jaltenia.money.App;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Guides.Payee;
import com.jaltenia.money.Logics.ClassTypeLogic;
import com.jaltenia.money.Logics.PayeeLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;
import com.jaltenia.money.variables.vdata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the guide screens refuse: deleting an item in use, and a name that repeats. */
@RunWith(RobolectricTestRunner.class)
public class GuideRulesTest {

	/**
	 * The caller reads the returned payee's primary key, so addObject must run before the payee is
	 * returned.
	 */
	private static Payee payee(String name) {
		Payee p = new Payee();
		p.setName(name);
		p.setDescription("");
		((PayeeLogic) vdata.dbprovider.getLogicForType(PayeeLogic.class)).addObject(p);
		return p;
	}

	/** Opens another row of the guides sublist that the More tab still shows. */
	private static Activity next(Activity list, int row) {
		// App.close returns the main window under the list. The row index picks the guide as these
		// tests use it: 0 categories, 2 class types, 3 payees.
		Activity main = App.close(list);
		App.tap((ListView) main.findViewById(R.id.list_More), row);
		return App.open(main);
	}

	/**
	 * The test picks Delete from the named row's context menu and expects a dialog containing "in
	 * use". After OK the row must still be found.
	 */
	private static void refused(Activity list, AbsListView lv, String name) {
		Steps.context(list, lv, name, "Delete");
		Steps.answer(list, "in use", "OK");
		assertTrue(name, Steps.at(lv, name) >= 0);
	}

	@Test
	public void itemsInUseAreNotDeleted() {
		Activity list = Steps.guide(0);
		AbsListView grid = list.findViewById(R.id.grid_category_list_items);
		// A transactions row is written directly into the database. It ties category Expense 5,
		// class type Business and payee Shop to one transaction, without going through the
		// transaction screen.
		ContentValues t = new ContentValues();
		t.put("primaryKey", "T1");
		// The category key comes from the adapter item at the position showing Expense 5, so the
		// grid must be at its top level here.
		t.put("categoryPrimaryKey", ((Category) grid.getAdapter().getItem(Steps.at(grid, "Expense 5"))).getPrimaryKey());
		// The key for Business is whatever checkClassTypeForExisting returns for that name.
		t.put("classTypePrimaryKey", ((ClassTypeLogic) vdata.dbprovider.getLogicForType(ClassTypeLogic.class))
				.checkClassTypeForExisting("Business"));
		t.put("payeePrimaryKey", payee("Shop").getPrimaryKey());
		vdata.dbprovider.getDatabaseHelper().getWritableDatabase().insert("transactions", null, t);

		// Expense 2 must be refused as well as Expense 5, the category the inserted row names.
		refused(list, grid, "Expense 2");
		refused(list, grid, "Expense 5");
		// Tapping Expense 5 shows its subcategories, so New category creates Fuel under it.
		Steps.tap(grid, "Expense 5");
		App.choose(list, "New category");
		Activity view = App.open(list);
		App.type(view, R.id.edit_category_view_name, "Fuel");
		App.press(view, "Done");
		App.close(view);
		// Going back and tapping Expense 5 again rebuilds its grid. The texts must then show Fuel
		// next to the General category row.
		App.back(list);
		Steps.tap(grid, "Expense 5");
		assertTrue(App.texts(list), App.texts(list).contains("Fuel\nGeneral category"));
		// Fuel has no transaction, so its delete reaches a confirmation dialog naming it instead
		// of the "in use" refusal.
		Steps.context(list, grid, "Fuel", "Delete");
		Steps.answer(list, "Fuel?", "OK");
		App.back(list);
		// Row 2 of the More sublist opens the class types, where both Personal and Business must
		// be refused.
		list = next(list, 2);
		ListView lv = list.findViewById(R.id.list_class_types);
		refused(list, lv, "Personal");
		refused(list, lv, "Business");
		// Row 3 opens the payees, where Shop is held by the inserted transaction.
		list = next(list, 3);
		refused(list, (ListView) list.findViewById(R.id.list_payees), "Shop");

		// Fuel gone, the general category is Expense 5's only subcategory: the transaction's picker opens Expense 5 on it
		TrueWindowTab main = (TrueWindowTab) App.close(list);
		// Tab 0 holds the add transaction button, and the new transaction's category row opens the
		// category picker.
		main.getTabHost().setCurrentTab(0);
		main.findViewById(R.id.button_transactions_add).performClick();
		Activity tv = App.open(main);
		tv.findViewById(R.id.row_simple_category).performClick();
		Activity picker = App.open(tv);
		Steps.tap((AbsListView) picker.findViewById(R.id.grid_category_list_items), "Expense 5");
		// Tapping Expense 5 in the picker must open its subcategories rather than return it as the
		// choice, which would finish the picker.
		assertFalse("Expense 5 was picked itself", picker.isFinishing());
		assertTrue(App.texts(picker), App.texts(picker).contains("General category"));
	}

	@Test
	public void repeatedOrEmptyNamesAreRefused() {
		// Guide 2 is the class types, where Business already exists, so saving it again as a new
		// class type must give "already used".
		Activity list = Steps.guide(2);
		App.choose(list, "New class type");
		Activity view = App.open(list);
		App.type(view, R.id.edit_class_type_view_name, "Business");
		App.press(view, "Done");
		// After each refusal the same editor is still open, so its name field can be typed again.
		Steps.answer(view, "already used", "OK");
		App.type(view, R.id.edit_class_type_view_name, "");
		App.press(view, "Done");
		Steps.answer(view, "name is empty", "OK");
		// Cancel ends the editor before the list is closed and the payees guide is opened.
		App.press(view, "Cancel");
		App.close(view);

		list = next(list, 3);
		// The payee is stored before the editor opens, so the name check must see a payee that was
		// added outside the screen.
		payee("Shop");
		App.choose(list, "New payee");
		view = App.open(list);
		App.type(view, R.id.edit_payee_view_name, "Shop");
		App.press(view, "Done");
		Steps.answer(view, "already used", "OK");
		App.press(view, "Cancel");
		App.close(view);

		list = next(list, 0);
		// New category from inside Expense 2 creates a subcategory there, and Expense 2.1 already
		// exists under it.
		Steps.tap((AbsListView) list.findViewById(R.id.grid_category_list_items), "Expense 2");
		App.choose(list, "New category");
		view = App.open(list);
		App.type(view, R.id.edit_category_view_name, "Expense 2.1");
		App.press(view, "Done");
		Steps.answer(view, "already used", "OK");
		// With a new name and the spinner moved to its first entry, the save must be refused with
		// "Cannot add a subcategory", and the editor must not finish.
		App.type(view, R.id.edit_category_view_name, "Salary");
		((Spinner) view.findViewById(R.id.spinner_category_view_inIncomes)).setSelection(0);
		App.press(view, "Done");
		Steps.answer(view, "Cannot add a subcategory", "OK");
		assertTrue(!view.isFinishing());
	}

	@Test
	public void clearedParentAndCashFlowStayClearedAfterRestart() {
		// Expense 2.1 first gets Wallet as its cash flow. Its parent and cash flow are then
		// cleared through context menus.
		Activity list = Steps.guide(0);
		// Wallet must be stored before the cash flow picker is opened, so that it is listed there.
		Steps.wallet();
		AbsListView grid = list.findViewById(R.id.grid_category_list_items);
		Steps.tap(grid, "Expense 2");
		Steps.tap(grid, "Expense 2.1");
		Activity view = App.open(list);
		GuidesTest.pick(view, R.id.rl_category_view_cashflow, R.id.list_cashrlow_list_view_for_category, "Wallet");
		App.press(view, "Done");
		App.close(view);
		Steps.tap(grid, "Expense 2.1");
		view = App.open(list);
		assertTrue(App.texts(view).contains("Wallet"));
		// Clear is taken from each row's context menu, and Done must store both cleared values.
		App.context(view, view.findViewById(R.id.rl_category_view_parent_category), "Clear");
		App.context(view, view.findViewById(R.id.rl_category_view_cashflow), "Clear");
		App.press(view, "Done");
		App.close(view);
		// Steps.guide launches the app again, so the grid is rebuilt from stored data. Expense 2.1
		// is found at the top level because its parent is gone, and its default cash flow must be
		// null.
		list = Steps.guide(0);
		grid = list.findViewById(R.id.grid_category_list_items);
		Category cleared = (Category) grid.getAdapter().getItem(Steps.at(grid, "Expense 2.1"));
		assertNull(cleared.getDefaultCashFlow());
	}
}
