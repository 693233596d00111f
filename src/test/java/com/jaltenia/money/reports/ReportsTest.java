/*
 * Robolectric tests of the reports tab, covering the balance report and the plan/fact report. Both
 * are generated from objects added through the logic classes and read either as drill-down lists
 * or as the report tree vdata holds. Amounts are converted into the default currency with the
 * rates setRate stores, so with EUR at 0.5 every euro counts as two dollars. add fills the fields
 * shared by the model objects and stores the item, and plan builds a one-time PlanItem for the
 * 15th of a month. The plan/fact report is generated on a thread, so generate2 waits until its
 * ReportTreeList has started.
 */
package com.jaltenia.money.reports;

import static com.jaltenia.money.App.rows;
import static com.jaltenia.money.App.tap;
import static com.jaltenia.money.App.text;
import static com.jaltenia.money.reports.Steps.currency;
import static com.jaltenia.money.reports.Steps.setRate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.jaltenia.money.App;
import com.jaltenia.money.BaseObjects.BaseModelObject;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Logics.AssetsLogic;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.Logics.ClassTypeLogic;
import com.jaltenia.money.Logics.LiabilitiesLogic;
import com.jaltenia.money.Logics.PlanItemLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.ReportObjects.TreeReport;
import com.jaltenia.money.activities.Reports.ReportTreeList;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.objects.Periodicity;
import com.jaltenia.money.objects.PlanItem;
import com.jaltenia.money.variables.vdata;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

	/**
	 * Every item gets count 1 and today's date. A caller that needs another count changes it and
	 * stores the item again.
	 */
	private static <T extends BaseModelObject> T add(Class<?> logic, T item, String name, double sum, String currency) {
		item.setName(name);
		item.setSum(sum);
		item.setCount(1);
		item.setDate(new Date());
		item.setCurrency(currency(currency));
		((com.jaltenia.money.BaseObjects.BaseLogic) vdata.dbprovider.getLogicForType(logic)).addObject(item);
		return item;
	}

	/** A plan of the sum for the 15th of this month (month 0) or a later one. */
	private static void plan(String category, double sum, String currency, int month, String classType) {
		// The category is found with a query on its name, and the cursor's first row is read, so
		// the name must match a stored category.
		CategoryLogic categories = (CategoryLogic) vdata.dbprovider.getLogicForType(CategoryLogic.class);
		PlanItem p = new PlanItem();
		try (android.database.Cursor c = vdata.dbprovider.getDatabaseHelper().getReadableDatabase()
				.rawQuery("SELECT primaryKey FROM category WHERE name = ?", new String[] { category })) {
			c.moveToFirst();
			Category cat = (Category) categories.getObject(c.getString(0));
			p.setParent(cat.getPrimaryKey());
			// The plan is an income plan only when the category's flow type is FlowTypeIn.
			p.setIsIncome(cat.getFlowType() == Category.FlowTypeIn);
		}
		Date begin = new Date();
		// The Date constructor rolls a month past December into the next year, so month 1 taken in
		// December gives 15 January.
		begin = new Date(begin.getYear(), begin.getMonth() + month, 15);
		p.setSum(sum);
		p.setBeginDate(begin);
		// Begin and end fall on the same day and the periodicity is once, so the plan lands in a
		// single month.
		p.setEndDate(begin);
		Periodicity once = new Periodicity();
		once.setPeriodicityType(Periodicity.PeriodicityTypeOnce);
		p.setPeriodicity(once);
		p.setCurrency(currency(currency));
		ClassTypeLogic classes = (ClassTypeLogic) vdata.dbprovider.getLogicForType(ClassTypeLogic.class);
		// The class type is matched by name. If no name matches, no class type is set here.
		for (Object c : classes.getArray()) {
			if (((com.jaltenia.money.Guides.ClassType) c).getName().equals(classType)) {
				p.setClassType((com.jaltenia.money.Guides.ClassType) c);
			}
		}
		((PlanItemLogic) vdata.dbprovider.getLogicForType(PlanItemLogic.class)).addObject(p);
	}

	private static Activity reportsTab() {
		Activity main = App.launch();
		((TrueWindowTab) main).getTabHost().setCurrentTab(3);
		// App.idle lets the switch to tab 3 finish before the caller looks up its buttons.
		App.idle();
		return main;
	}

	/** Generate of the plan/fact report works on a thread; the report opens when it is done. */
	private static Activity generate2(Activity main) {
		main.findViewById(R.id.button_report_generate2).performClick();
		// App.await runs the main thread until the report activity has been started, and only then
		// is it opened.
		App.await(() -> App.started(main, ReportTreeList.class));
		return App.open(main);
	}

	@Test
	public void balanceReportDrillsThroughGroupsInDefaultCurrency() {
		Activity main = reportsTab();
		setRate("EUR", 0.5);
		// Wallet holds 50 $ and Euro account 40 € = 80 $ at 0.5, so Assets totals 130 $.
		add(CashFlowLogic.class, new CashFlow(), "Wallet", 50, "USD");
		add(CashFlowLogic.class, new CashFlow(), "Euro account", 40, "EUR");
		main.findViewById(R.id.button_report_generate1).performClick();
		Activity report = App.open(main);
		assertEquals("Reports 'Balance report'", report.getTitle().toString());
		// The balance report hides the label, which the plan/fact report uses for the class type
		// and the period.
		assertEquals(View.INVISIBLE, report.findViewById(R.id.label_report_tree_list).getVisibility());
		ListView list1 = report.findViewById(R.id.list_report_tree_list1);
		assertEquals("Assets|$130.00|\nLiabilities|$0.00|\n", rows(list1));

		// Each tap hides the current list and shows the next level, with the path in the title:
		// Assets, then Assets/Cash flows.
		tap(list1, 0);
		ListView list2 = report.findViewById(R.id.list_report_tree_list2);
		assertEquals(View.INVISIBLE, list1.getVisibility());
		assertEquals("Assets", report.getTitle().toString());
		assertTrue(rows(list2), rows(list2).startsWith("Cash flows|$130.00|\n"));
		tap(list2, 0);
		ListView list3 = report.findViewById(R.id.list_report_tree_list3);
		assertEquals("Assets/Cash flows", report.getTitle().toString());
		// Euro account, at 80 $, is listed before Wallet at 50 $.
		assertEquals("Euro account|$80.00|\nWallet|$50.00|\n", rows(list3));

		// Back steps up one level at a time, and the third back leaves the report and returns the
		// main window.
		App.back(report);
		assertEquals(View.VISIBLE, list2.getVisibility());
		App.back(report);
		assertEquals("Reports 'Balance report'", report.getTitle().toString());
		assertTrue(App.back(report) == main);
	}

	@Test
	public void planFactReportForPeriodAndClassType() throws InterruptedException {
		Activity main = reportsTab();
		setRate("EUR", 0.5);
		// Expense 1.1 plans 100 € = 200 $ and Expense 2 plans 30 $, both this month. Income 1
		// plans 50 $ next month, so this month's Income (Plan) is 0.
		plan("Expense 1.1", 100, "EUR", 0, "Personal");
		plan("Expense 2", 30, "USD", 0, "Business");
		plan("Income 1", 50, "USD", 1, "Business");

		Activity report = generate2(main);
		ListView list1 = report.findViewById(R.id.list_report_tree_list1);
		// Expense (Plan) is 200 + 30 = 230 $. Tapping position 2 opens it, and Expense 1 holds the
		// 200 $ of its subcategory Expense 1.1.
		assertEquals("Income (Plan)|$0.00|\nIncome (Fact)|$0.00|\nExpense (Plan)|$230.00|\nExpense (Fact)|$0.00|\n",
				rows(list1));
		tap(list1, 2);
		ListView list2 = report.findViewById(R.id.list_report_tree_list2);
		assertEquals("Expense 1|$200.00|\nExpense 2|$30.00|\n", rows(list2));
		tap(list2, 0);
		assertEquals("Expense 1.1|$200.00|\n", rows(report.findViewById(R.id.list_report_tree_list3)));
		App.close(report);

		// Checking the class type box shows Personal on the main window before Business is picked.
		// The report then counts only Expense 2's 30 $, and its label starts with the class type.
		main.findViewById(R.id.check_report_class_type2).performClick();
		assertTrue(App.texts(main).contains("Personal"));
		main.findViewById(R.id.rl_report_class_type2).performClick();
		Activity classes = App.open(main);
		ListView types = classes.findViewById(R.id.list_class_types);
		tap(types, "Business|");
		App.close(classes);
		report = generate2(main);
		assertTrue(text(report, R.id.label_report_tree_list).startsWith("Business:   "));
		assertTrue(rows(report.findViewById(R.id.list_report_tree_list1)).contains("Expense (Plan)|$30.00|"));
		App.close(report);

		String month = text(main, R.id.label_report_date_period2);
		// Plus moves the period to next month, where Income 1's 50 $ plan falls. Minus must bring
		// back the same period text.
		main.findViewById(R.id.button_report_date_plus2).performClick();
		assertNotEquals(month, text(main, R.id.label_report_date_period2));
		report = generate2(main);
		assertTrue(rows(report.findViewById(R.id.list_report_tree_list1)).startsWith("Income (Plan)|$50.00|"));
		App.close(report);
		main.findViewById(R.id.button_report_date_minus2).performClick();
		assertEquals(month, text(main, R.id.label_report_date_period2));

		main.findViewById(R.id.label_report_date_period2).performClick();
		Activity picker = App.open(main);
		// The third radio choice of the period picker gives a period from 1 Jan to 31 Dec, shown
		// after the class type in the label.
		picker.findViewById(R.id.radio_date_period_picker_3).performClick();
		picker.findViewById(R.id.button_date_period_picker_done).performClick();
		App.close(picker);
		report = generate2(main);
		assertTrue(text(report, R.id.label_report_tree_list).matches("Business:   1 Jan \\d+ - 31 Dec \\d+"));
		assertTrue(rows(report.findViewById(R.id.list_report_tree_list1)).contains("Expense (Plan)|$30.00|"));
	}

	@Test
	public void balanceSumsEveryGroupInDefaultCurrency() {
		Activity main = reportsTab();
		setRate("EUR", 0.5);
		// Gold is a quantitative asset of 10 € with count 3, so it counts as 30 € = 60 $.
		Assets gold = new Assets();
		gold.setBalanceType(Assets.AssetsBalanceOther);
		gold.setIsQuantitative(true);
		gold.setCount(3);
		// add sets the count to 1, so the count is set to 3 again and stored with editObject.
		add(AssetsLogic.class, gold, "Gold", 10, "EUR").setCount(3);
		((AssetsLogic) vdata.dbprovider.getLogicForType(AssetsLogic.class)).editObject(gold);
		Assets deposit = new Assets();
		add(AssetsLogic.class, deposit, "Deposit", 70, "USD");
		// Card (20 € = 40 $) and Loan (15 $) take balance types 1 and 2, and the liabilities total
		// 55 $.
		Liabilities card = new Liabilities();
		card.setBalanceType(1);
		add(LiabilitiesLogic.class, card, "Card", 20, "EUR");
		Liabilities loan = new Liabilities();
		loan.setBalanceType(2);
		add(LiabilitiesLogic.class, loan, "Loan", 15, "USD");
		main.findViewById(R.id.button_report_generate1).performClick();
		App.open(main);

		// The report tree is read from vdata after the report opens. Assets expects children of
		// 70, 60 and 0, and Liabilities expects 40, 15 and 0.
		TreeReport root = vdata.getReportRoot();
		assertEquals(130.0, root.getArray().get(0).getValue(), 1e-9);
		assertEquals("70.0 60.0 0.0", values(root.getArray().get(0)));
		assertEquals(55.0, root.getArray().get(1).getValue(), 1e-9);
		assertEquals("40.0 15.0 0.0", values(root.getArray().get(1)));
	}

	/**
	 * Joins the values of the node's direct children in list order, separated by single spaces.
	 */
	private static String values(TreeReport node) {
		StringBuilder sb = new StringBuilder();
		for (TreeReport t : node.getArray()) {
			sb.append(sb.length() > 0 ? " " : "").append(t.getValue());
		}
		return sb.toString();
	}
}
