/*
 * Drives the Budget tab and the screens it opens, end to end under Robolectric. Each test launches
 * the app, stores plans and spendings with Bud, shows the tab, and then clicks, types and answers
 * dialogs through App. It checks the texts and stored objects that result. Expected values that
 * depend on the date are worked out from now.getMonth(), so the tests follow the current month.
 * Each screen a test starts is taken with App.open and ended with App.close or App.back.
 */
package com.jaltenia.money.budget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaltenia.money.App;
import com.jaltenia.money.BaseObjects.BaseGuideObject;
import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.Budget.BudgetDatePickerView;
import com.jaltenia.money.activities.Budget.BudgetItemEditView;
import com.jaltenia.money.activities.Budget.BudgetItemView;
import com.jaltenia.money.activities.Budget.BudgetPeriodicitySelect;
import com.jaltenia.money.activities.Budget.BudgetTransactionList;
import com.jaltenia.money.activities.Transactions.TransactionView;
import com.jaltenia.money.activities.Transactions.QuickTransactions.QuickTransactionView;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;
import com.jaltenia.money.objects.PlanItem;
import com.jaltenia.money.variables.Util;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Robolectric creates the activities, views and menus inside the JVM, so no device is needed.
 */
@RunWith(RobolectricTestRunner.class)
public class BudgetJobsTest {

	/**
	 * now is read once when the class loads. getYear counts from 1900, so year is the four-digit
	 * year.
	 */
	private static final Date now = new Date();
	private static final int year = now.getYear() + 1900;

	/**
	 * getChildAt counts only views that are currently laid out, so the position is relative to the
	 * first visible row, not to the adapter's data.
	 */
	private static View row(Activity main, int list, int position) {
		ExpandableListView lv = main.findViewById(list);
		return lv.getChildAt(position);
	}

	/** Taps the row of a picker list whose item's name or key is the given text, and closes the picker. */
	private static BaseObject pick(Activity picker, int list, String name) {
		ListView lv = picker.findViewById(list);
		// An item matches by its primary key, or by its name if it is a guide object. The first
		// match wins.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof BaseObject && (name.equals(((BaseObject) o).getPrimaryKey())
					|| o instanceof BaseGuideObject && name.equals(((BaseGuideObject) o).getName()))) {
				lv.performItemClick(null, i, 0);
				// Closing the picker right after the click hands its result back to the screen
				// that started it before the test goes on.
				App.close(picker);
				return (BaseObject) o;
			}
		}
		throw new AssertionError("no " + name + " in " + App.texts(picker));
	}

	@Test
	public void tabShowsPlanAgainstFactPerCategoryAndInTheHeaderForThePickedPeriod() {
		// The data is stored after launch but before the tab is shown, so the tab's first load
		// includes it.
		TrueWindowTab main = Bud.launch();
		Category food = Bud.category(2);
		Category salary = Bud.category(1);
		// Type 4 with count 1 is a monthly plan. It starts on the 1st of the current month and has
		// no end.
		Bud.plan(food, 100, 4, 1, Bud.day(year, now.getMonth(), 1), null);
		Bud.plan(salary, 500, 4, 1, Bud.day(year, now.getMonth(), 1), null);
		// A fact of 150 against a plan of 100 puts the category over budget.
		Bud.spend(food, 150, now);
		Bud.tab(main);

		View foodRow = row(main, R.id.list_tab_window_budget_expence, 1);
		TextView fact = foodRow.findViewById(R.id.label_row_budget_in_list_3);
		assertTrue(App.texts(main), App.texts(main).contains(food.getFullName() + "\n$100.00\nFact: $150.00"));
		// An overspent fact is drawn in dark red.
		assertEquals(android.graphics.Color.rgb(153, 0, 0), fact.getCurrentTextColor());
		// In the header, the first row is income plan 500, expense plan 100 and their difference
		// 400. The second row is income fact 0, expense fact 150, and 0 − 150 = −150, which is
		// shown in parentheses.
		assertEquals("$500.00 $100.00 $400.00 $0.00 $150.00 ($150.00)", String.join(" ",
				App.text(main, R.id.label_row_budget_header_21), App.text(main, R.id.label_row_budget_header_22),
				App.text(main, R.id.label_row_budget_header_23), App.text(main, R.id.label_row_budget_header_31),
				App.text(main, R.id.label_row_budget_header_32), App.text(main, R.id.label_row_budget_header_33)));

		((Spinner) main.findViewById(R.id.spinner_budget)).setSelection(1);
		// Spinner position 1 swaps the lists, so the income list is shown and the expense list is
		// hidden.
		App.idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.list_tab_window_budget_income).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.list_tab_window_budget_expence).getVisibility());
		assertTrue(App.texts(main).contains(salary.getFullName() + "\n$500.00"));

		// The third radio button sets the period to the whole current year.
		App.choose(main, "Period");
		Activity picker = App.open(main);
		picker.findViewById(R.id.radio_date_period_picker_3).performClick();
		picker.findViewById(R.id.button_date_period_picker_done).performClick();
		App.close(picker);
		App.settle();
		assertEquals("1 Jan " + year + " - 31 Dec " + year, App.text(main, R.id.label_budget_date_period));
		// Only the months from the current one to December carry the monthly 100. For example, in
		// April (month 3) the expense plan is (12 − 3) × 100 = 900.
		assertEquals(Util.getStrDouble2Finance((12.0 - now.getMonth()) * 100, "$"), App.text(main, R.id.label_row_budget_header_22));

		// The minus button steps to the previous year, where no plan has begun yet. So the expense
		// plan is 0 and the salary row is gone.
		main.findViewById(R.id.button_budget_date_minus).performClick();
		App.settle();
		assertEquals("$0.00", App.text(main, R.id.label_row_budget_header_22));
		assertFalse(App.texts(main).contains(salary.getFullName()));
	}

	@Test
	public void parentWithItsOwnPlanIsListedOnceWithItsChildAfterEachReload() {
		TrueWindowTab main = Bud.launch();
		Category child = null;
		// Keeps the last visible expense category that has a parent.
		for (Object o : App.logic(CategoryLogic.class).getArrayAllNotHidden()) {
			if (((Category) o).getParentCategory() != null && ((Category) o).getFlowType() == 2) {
				child = (Category) o;
			}
		}
		Category parent = child.getParentCategory();
		int m = now.getMonth();
		// The parent's plan covers only last month: from its 1st to day 0 of this month, which is
		// last month's last day. In January, month −1 rolls back to December of the previous year.
		Bud.plan(parent, 100, 4, 1, Bud.day(year, m - 1, 1), Bud.day(year, m, 0));
		Bud.plan(child, 50, 4, 1, Bud.day(year, m - 1, 15), null);
		Bud.plan(parent, 100, 4, 1, Bud.day(year, m, 1), null);
		Bud.tab(main);
		ExpandableListAdapter ad = ((ExpandableListView) main.findViewById(R.id.list_tab_window_budget_expence))
				.getExpandableListAdapter();
		// this month the child's plan comes first, last month the parent's
		for (int button : new int[] { 0, R.id.button_budget_date_minus, R.id.button_budget_date_plus }) {
			if (button != 0) {
				main.findViewById(button).performClick();
				App.settle();
			}
			// Every reload must give the same shape: two groups, with the second group holding
			// exactly one child. A duplicated parent row would change these counts.
			assertEquals(2, ad.getGroupCount());
			assertEquals(1, ad.getChildrenCount(1));
			assertTrue(App.texts(main), App.texts(main).contains(parent.getFullName()));
		}
	}

	@Test
	public void reopenedPeriodicityOfACustomPlanKeepsItsPickedEndDate() {
		TrueWindowTab main = Bud.launch();
		Category food = Bud.category(2);
		// Count 2 makes a custom plan repeating every two months from 1 Jan.
		Bud.plan(food, 100, 4, 2, Bud.day(year, 0, 1), null);
		Bud.tab(main);
		ExpandableListView lv = main.findViewById(R.id.list_tab_window_budget_expence);
		// Clicking the food row opens the item view for that category.
		lv.performItemClick(row(main, R.id.list_tab_window_budget_expence, 1), 1, 0);
		BudgetItemView view = App.open(main);
		App.settle();
		App.choose(view, "Edit");
		BudgetItemEditView edit = App.open(view);
		edit.findViewById(R.id.button_periodicity).performClick();
		BudgetPeriodicitySelect periodicity = App.open(edit);
		// This is the end date the periodicity screen works out before the user picks one.
		String derived = App.text(periodicity, R.id.label_date_finish_sobstvenno);
		periodicity.findViewById(R.id.rl_date_finish).performClick();
		BudgetDatePickerView end = App.open(periodicity);
		ListView dates = end.findViewById(R.id.list_date_invisible);
		// the user drags the picker's list to a later period end
		dates.setSelection(5001);
		// The scroll must be followed by idle so the picker updates its date label before it is
		// read.
		dates.scrollListBy(120);
		App.idle();
		String picked = App.text(end, R.id.tv_date_3);
		// The picked end must differ from the derived one, or the checks below could not tell a
		// kept pick from a recomputed date.
		assertNotEquals(derived, picked);
		end.findViewById(R.id.button_set).performClick();
		App.close(end);
		periodicity.findViewById(R.id.button_set).performClick();
		App.close(periodicity);
		// The periodicity button's text ends with the period's end date in the form " - end)".
		assertTrue(App.text(edit, R.id.button_periodicity).endsWith(" - " + picked + ")"));

		// Reopening the screen must show the picked end date again rather than work out a new one.
		edit.findViewById(R.id.button_periodicity).performClick();
		periodicity = App.open(edit);
		assertEquals(picked, App.text(periodicity, R.id.label_date_finish_sobstvenno));
		periodicity.findViewById(R.id.button_set).performClick();
		App.close(periodicity);
		assertTrue(App.text(edit, R.id.button_periodicity).endsWith(" - " + picked + ")"));
	}

	@Test
	public void newBudgetPicksACategoryThenSavesThePlanWithItsPeriodicity() {
		// The tab must be shown before the menu item can be chosen from it.
		TrueWindowTab main = Bud.tab(Bud.launch());
		App.choose(main, "New budget");
		// Choosing "New budget" opens the item view, which in turn starts the category picker.
		BudgetItemView year = App.open(main);
		Activity categories = App.open(year);
		GridView grid = categories.findViewById(R.id.grid_category_list_items);
		// Walks the grid to the first category with no children, because only such a category can
		// take a plan.
		int leaf = 0;
		while (!((Category) grid.getAdapter().getItem(leaf)).getCategoryArray().isEmpty()) {
			leaf++;
		}
		Category picked = (Category) grid.getAdapter().getItem(leaf);
		grid.performItemClick(null, leaf, 0);
		App.close(categories);
		// Once a category is picked, the item view starts the edit screen.
		BudgetItemEditView edit = App.open(year);
		App.type(edit, R.id.edit_amount, "70");
		edit.findViewById(R.id.rl_currency).performClick();
		Activity currencies = App.open(edit);
		((ListView) currencies.findViewById(R.id.list_currency)).performItemClick(null, 3, 0);
		// Currency row 3 shows the symbol "$", and the plan is later stored with currency key AUD.
		App.close(currencies);
		assertEquals("$", App.text(edit, R.id.label_amount_symbol));
		edit.findViewById(R.id.rl_class_type).performClick();
		BaseObject business = pick(App.open(edit), R.id.list_class_types, "Business");

		edit.findViewById(R.id.button_periodicity).performClick();
		BudgetPeriodicitySelect periodicity = App.open(edit);
		// Context item 0 selects the weekly type, as the later checks of "2 x Weekly" and
		// periodicity type 2 show.
		periodicity.onContextItemSelected(new RoboMenuItem(0));
		// Ticking the quantity box and entering 2 gives a count of 2. This makes the period end a
		// known date instead of "...".
		periodicity.findViewById(R.id.check_quantitative).performClick();
		App.type(periodicity, R.id.edit_quantity, "2");
		periodicity.findViewById(R.id.rl_date_start).performClick();
		BudgetDatePickerView start = App.open(periodicity);
		// Setting the start without moving the picker keeps the picker's default date.
		start.findViewById(R.id.button_set).performClick();
		App.close(start);
		assertTrue(App.texts(periodicity), App.texts(periodicity).contains("2 x Weekly"));
		periodicity.findViewById(R.id.button_set).performClick();
		App.close(periodicity);
		assertTrue(App.text(edit, R.id.button_periodicity).startsWith("2xWeekly ("));
		assertFalse(App.text(edit, R.id.button_periodicity).endsWith("... )"));

		edit.findViewById(R.id.button_done).performClick();
		App.close(edit);
		App.settle();
		// The plan is read back from the category to check what the screens stored.
		PlanItem saved = picked.getFirstPlanItem();
		assertEquals(70, saved.getSum(), 0.001);
		assertEquals(2, saved.getPeriodicity().getPeriodicityType());
		assertEquals(2, saved.getPeriodicity().getCount());
		assertTrue(saved.getEndDate() != null);
		assertEquals("AUD", saved.getCurrency().getPrimaryKey());
		assertEquals(business.getPrimaryKey(), saved.getClassType().getPrimaryKey());

		// Going back from the item view returns to the tab, which must now list the new category.
		App.back(year);
		App.settle();
		assertTrue(App.texts(main), App.texts(main).contains(picked.getFullName()));

		App.choose(main, "New budget");
		BudgetItemView again = App.open(main);
		// Backing out of the category picker without a pick must also finish the item view that
		// started it.
		App.back(App.open(again));
		assertTrue(again.isFinishing());
	}

	@Test
	public void yearViewShowsPlanAndFactPerPeriodEditsAndDeletesThePlans() {
		TrueWindowTab main = Bud.launch();
		Category food = Bud.category(2);
		// A monthly plan of 100 from 1 Jan, with spendings of 40 on 1 Jan and 30 today.
		Bud.plan(food, 100, 4, 1, Bud.day(year, 0, 1), null);
		Bud.spend(food, 40, Bud.day(year, 0, 1));
		Bud.spend(food, 30, now);
		Bud.tab(main);
		ExpandableListView lv = main.findViewById(R.id.list_tab_window_budget_expence);
		lv.performItemClick(row(main, R.id.list_tab_window_budget_expence, 1), 1, 0);
		BudgetItemView view = App.open(main);
		App.settle();
		// The gallery holds one entry for each of the year's 12 months.
		assertEquals(12, ((Gallery) view.findViewById(R.id.gallery_budget_view)).getCount());
		assertEquals("Plan: $100.00", App.text(view, R.id.label_budget_item_view_budgeted));
		// In January both spendings fall in the current month, giving 70. In any other month only
		// today's 30 does.
		assertEquals(now.getMonth() == 0 ? "Fact: $70.00" : "Fact: $30.00", App.text(view, R.id.label_budget_item_view_actual));
		// The year's plan is 12 × 100 = 1200 and the year's fact is 40 + 30 = 70. The value 5.83
		// equals 70 / 12 rounded.
		assertEquals("$100.00 $1200.00 $5.83 $70.00", String.join(" ", App.text(view, R.id.label_budget_view_sum1),
				App.text(view, R.id.label_budget_view_sum2), App.text(view, R.id.label_budget_view_sum3),
				App.text(view, R.id.label_budget_view_sum4)));

		// The previous year holds no plan, so its plan sum is 0.
		view.findViewById(R.id.button_budget_date_minus).performClick();
		App.settle();
		assertEquals("1 Jan " + (year - 1) + " - 31 Dec " + (year - 1), App.text(view, R.id.label_budget_date_period));
		assertEquals("$0.00", App.text(view, R.id.label_budget_view_sum2));
		// Steps back to the current year before editing.
		view.findViewById(R.id.button_budget_date_plus).performClick();
		App.settle();

		App.choose(view, "Edit");
		BudgetItemEditView edit = App.open(view);
		assertEquals("100.0", App.text(edit, R.id.edit_amount));
		App.type(edit, R.id.edit_amount, "160");
		edit.findViewById(R.id.button_done).performClick();
		// Saving over an existing plan asks for confirmation, and "OK" accepts it.
		App.answer(edit, "OK");
		App.close(edit);
		App.settle();
		assertEquals("Plan: $160.00", App.text(view, R.id.label_budget_item_view_budgeted));
		// 1260 = 11 × 100 + 160, so the new sum counts for exactly one month of the year.
		assertEquals("$1260.00", App.text(view, R.id.label_budget_view_sum2));

		// Confirming "Delete all" with "Yes" removes the category's plans and closes the item
		// view.
		App.choose(view, "Delete all");
		App.answer(view, "Yes");
		App.close(view);
		App.settle();
		// With no plan left, the row shows a plan of 0 but keeps today's fact of 30.
		assertTrue(App.texts(main), App.texts(main).contains(food.getFullName() + "\n$0.00\nFact: $30.00"));
		assertEquals(null, App.logic(com.jaltenia.money.Logics.CategoryLogic.class).getFirstPlanItemForCategory(food, 0));
	}

	@Test
	public void categoryTransactionsOfTheChosenPeriodAreListedAddedEditedAndDeleted() {
		TrueWindowTab main = Bud.launch();
		Category food = Bud.category(2);
		// chosen is last month, or February when the current month is January, so chosen is never
		// the current month.
		int chosen = now.getMonth() > 0 ? now.getMonth() - 1 : 1;
		Bud.plan(food, 100, 4, 1, Bud.day(year, 0, 1), null);
		// The spending falls on the 10th of the chosen month.
		Bud.spend(food, 25, Bud.day(year, chosen, 10));
		Bud.tab(main);
		// The listener counts are taken before any screen opens. The final checks require every
		// screen to remove the listeners it added.
		int cashFlowListeners = App.listeners(CashFlowLogic.class);
		int transactionListeners = App.listeners(TransactionLogic.class);
		ExpandableListView lv = main.findViewById(R.id.list_tab_window_budget_expence);
		lv.performItemClick(row(main, R.id.list_tab_window_budget_expence, 1), 1, 0);
		BudgetItemView view = App.open(main);
		App.settle();
		((Gallery) view.findViewById(R.id.gallery_budget_view)).setSelection(chosen);
		// Idle lets the gallery's selection reload the item view for the chosen month.
		App.idle();
		assertEquals("Fact: $25.00", App.text(view, R.id.label_budget_item_view_actual));
		view.findViewById(R.id.button_budget_view_transactions).performClick();
		BudgetTransactionList list = App.open(view);
		ListView rows = list.findViewById(R.id.list_transactions);
		assertEquals(1, rows.getAdapter().getCount());
		// Steps the list to a neighbouring month that holds no spending, so the list becomes
		// empty.
		list.findViewById(now.getMonth() > 0 ? R.id.button_transactions_date_plus : R.id.button_transactions_date_minus).performClick();
		assertEquals(0, rows.getAdapter().getCount());

		// A quick transaction of 5 added in that month gives the list one row.
		list.findViewById(R.id.button_transactions_add_quick).performClick();
		QuickTransactionView quick = App.open(list);
		App.type(quick, R.id.edit_transaction_amount1, "5");
		quick.findViewById(R.id.button_transaction_view_save).performClick();
		App.close(quick);
		assertEquals(1, rows.getAdapter().getCount());

		// Tapping the row opens the full transaction screen, where the amount is changed to 8.
		rows.performItemClick(null, 0, 0);
		TransactionView tv = App.open(list);
		App.type(tv, R.id.edit_transaction_amount1, "8");
		tv.findViewById(R.id.button_transaction_view_save).performClick();
		App.close(tv);
		assertTrue(App.texts(list), App.texts(list).contains("8.00"));

		// A long click picks the row, context item 2 deletes it, and "OK" confirms the delete.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
		list.onContextItemSelected(new RoboMenuItem(2));
		App.answer(list, "OK");
		assertEquals(0, rows.getAdapter().getCount());

		// The full add screen starts with the category already filled in. Going back leaves
		// without saving.
		list.findViewById(R.id.button_transactions_add).performClick();
		tv = App.open(list);
		assertTrue(App.texts(tv).contains(food.getFullName()));
		App.back(tv);

		list.findViewById(R.id.label_transactions_date_period).performClick();
		Activity picker = App.open(list);
		// The second radio button sets the period to a week. The label must match Util's text for
		// the week around today.
		picker.findViewById(R.id.radio_date_period_picker_2).performClick();
		picker.findViewById(R.id.button_date_period_picker_done).performClick();
		App.close(picker);
		Date b = new Date(), e = new Date();
		Util.setPeriodType(Util.PeriodTypeWeek, b, e);
		assertEquals(Util.getStringPeriod(b, e, Util.PeriodTypeWeek), App.text(list, R.id.label_transactions_date_period));

		// Closes the transaction list and then the item view, so their listeners should be gone.
		App.back(App.back(list));
		assertEquals(cashFlowListeners, App.listeners(CashFlowLogic.class));
		assertEquals(transactionListeners, App.listeners(TransactionLogic.class));
	}

	@Test
	public void contextMenuDeletesTheCategoryPlansAfterConfirmation() {
		TrueWindowTab main = Bud.launch();
		Category food = Bud.category(2);
		Bud.plan(food, 100, 4, 1, Bud.day(year, now.getMonth(), 1), null);
		Bud.tab(main);
		ExpandableListView lv = main.findViewById(R.id.list_tab_window_budget_expence);
		// The listener returns false, so the long click is not consumed and the context menu goes
		// on to be shown.
		assertFalse(lv.getOnItemLongClickListener().onItemLongClick(lv, row(main, R.id.list_tab_window_budget_expence, 1), 1, 0));
		// Context item 2 asks for confirmation. Answering "No" keeps the plan of 100.
		main.onContextItemSelected(new RoboMenuItem(2));
		App.answer(main, "No");
		App.settle();
		assertEquals("$100.00", App.text(main, R.id.label_row_budget_header_22));

		// The same item answered with "Yes" removes the plan, so the header's expense plan is 0
		// and the row is gone.
		main.onContextItemSelected(new RoboMenuItem(2));
		App.answer(main, "Yes");
		App.settle();
		assertEquals("$0.00", App.text(main, R.id.label_row_budget_header_22));
		assertFalse(App.texts(main).contains(food.getFullName()));
	}
}
