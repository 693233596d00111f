package com.jaltenia.money.guides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.jaltenia.money.App;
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

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String field(Activity screen, int id) {
		return ((EditText) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void categoriesTipNewEditWithParentDelete() {
		Activity list = Steps.guide(0);
		AbsListView grid = list.findViewById(R.id.grid_category_list_items);
		Steps.menu(list, "Information");
		Steps.answer(list, "Tap a category", "OK");

		Steps.tap(grid, "Expense 2");
		assertEquals(3, grid.getAdapter().getCount());
		Steps.menu(list, "New category");
		Activity view = App.open(list);
		assertTrue(App.texts(view).contains("Expense 2"));
		type(view, R.id.edit_category_view_name, "Taxi");
		type(view, R.id.edit_category_view_description, "rides");
		Steps.press(view, "Done");
		App.close(view);
		assertTrue(App.texts(list).contains("Taxi"));

		Steps.tap(grid, "Taxi");
		view = App.open(list);
		assertEquals("rides", field(view, R.id.edit_category_view_description));
		view.findViewById(R.id.rl_category_view_parent_category).performClick();
		Activity pick = App.open(view);
		Steps.tap((AbsListView) pick.findViewById(R.id.grid_category_list_items), "Expense 3");
		App.close(pick);
		Steps.press(view, "Done");
		App.close(view);
		assertEquals(-1, Steps.at(grid, "Taxi"));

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
		assertEquals(7, lv.getAdapter().getCount());
		Steps.tap(lv, "Income");
		Activity view = App.open(list);
		Steps.menu(view, "Remove icon");
		Steps.press(view, "Done");
		App.close(view);
		TransactionTypeLogic logic = (TransactionTypeLogic) vdata.dbprovider.getLogicForType(TransactionTypeLogic.class);
		TransactionType income = (TransactionType) lv.getAdapter().getItem(Steps.at(lv, "Income"));
		logic.reloadObject(income);
		assertEquals("", income.getImageName());
	}

	@Test
	public void classTypesNewEditDeleteAndPick() {
		Activity list = Steps.guide(2);
		ListView lv = list.findViewById(R.id.list_class_types);
		Steps.menu(list, "New class type");
		Activity view = App.open(list);
		type(view, R.id.edit_class_type_view_name, "Travel");
		Steps.press(view, "Done");
		App.close(view);
		Steps.tap(lv, "Travel");
		view = App.open(list);
		type(view, R.id.edit_class_type_view_name, "Trips");
		Steps.press(view, "Done");
		App.close(view);
		assertTrue(App.texts(list).contains("Trips"));
		assertEquals(-1, Steps.at(lv, "Travel"));
		Steps.context(list, lv, "Trips", "Delete");
		Steps.answer(list, "Trips?", "OK");
		assertEquals(2, lv.getAdapter().getCount());

		TrueWindowTab main = (TrueWindowTab) App.close(list);
		main.getTabHost().setCurrentTab(3);
		main.findViewById(R.id.check_report_class_type2).performClick();
		main.findViewById(R.id.rl_report_class_type2).performClick();
		Activity pick = App.open(main);
		Steps.tap((ListView) pick.findViewById(R.id.list_class_types), "Business");
		App.close(pick);
		assertTrue(App.texts(main).contains("Business"));
	}

	@Test
	public void payeesNewEditDelete() {
		Activity list = Steps.guide(3);
		ListView lv = list.findViewById(R.id.list_payees);
		Steps.menu(list, "New payee");
		Activity view = App.open(list);
		type(view, R.id.edit_payee_view_name, "Shop");
		type(view, R.id.edit_payee_view_email, "shop@example.org");
		Steps.press(view, "Done");
		App.close(view);
		Steps.tap(lv, "Shop");
		view = App.open(list);
		assertEquals("shop@example.org", field(view, R.id.edit_payee_view_email));
		type(view, R.id.edit_payee_view_description, "corner shop");
		Steps.press(view, "Done");
		App.close(view);
		assertTrue(App.texts(list).contains("corner shop"));
		Steps.context(list, lv, "Shop", "Delete");
		Steps.answer(list, "Shop?", "OK");
		assertEquals(0, lv.getAdapter().getCount());
	}
}
