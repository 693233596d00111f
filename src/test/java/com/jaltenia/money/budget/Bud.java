/*
 * Builds the test data for the Budget tab and stores it through the app's logic objects, the same
 * objects the screens use. It launches the app, finds a leaf category of a given flow type, and
 * builds plan items and transactions. Dates come from the deprecated Date constructor, so months
 * start at 0 and a date of 0 rolls back to the previous month's last day. A test stores its data
 * between launch and tab, so the tab loads that data when it is first shown.
 */
package com.jaltenia.money.budget;

import com.jaltenia.money.App;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.Logics.PlanItemLogic;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.Logics.TransactionTypeLogic;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Periodicity;
import com.jaltenia.money.objects.PlanItem;
import com.jaltenia.money.objects.Transaction;
import com.jaltenia.money.variables.vdata;

import java.util.Date;

/** The Budget tab, and plans and spendings made as the app's screens make them. */
final class Bud {

	private Bud() {
	}

	/** Starts the app; the Budget tab is shown by {@link #tab} once the test's data is stored. */
	static TrueWindowTab launch() {
		return (TrueWindowTab) App.launch();
	}

	/**
	 * Tab index 2 is the Budget tab. Settling lets the tab load its lists before the test reads
	 * any text.
	 */
	static TrueWindowTab tab(TrueWindowTab main) {
		main.getTabHost().setCurrentTab(2);
		App.settle();
		return main;
	}

	/**
	 * Returns the first category in CategoryLogic's array that has this flow type and no child
	 * categories. Throws an AssertionError when no category matches.
	 */
	static Category category(int flowType) {
		for (Object o : App.logic(CategoryLogic.class).getArray()) {
			if (((Category) o).getFlowType() == flowType && ((Category) o).getCategoryArray().isEmpty()) {
				return (Category) o;
			}
		}
		throw new AssertionError("no category");
	}

	/**
	 * Year is the full year and month starts at 0, at local midnight. A date of 0 gives the
	 * previous month's last day, so day(2025, 1, 0) is 31 Jan 2025.
	 */
	static Date day(int year, int month, int date) {
		return new Date(year - 1900, month, date);
	}

	/** A plan item as BudgetItemEditView stores it. */
	static PlanItem plan(Category c, double sum, int type, int count, Date begin, Date end) {
		PlanItem pi = item(c, sum, type, count, begin, end);
		App.logic(PlanItemLogic.class).addObject(pi);
		return pi;
	}

	/**
	 * Builds the plan without storing it. A count above 1 marks the periodicity as custom, and
	 * flow type 1 marks the plan as income. With a null category the plan gets no parent, currency
	 * or class type, which is enough for tests that only compute sums.
	 */
	static PlanItem item(Category c, double sum, int type, int count, Date begin, Date end) {
		Periodicity p = new Periodicity();
		p.setPeriodicityType(type);
		p.setIsCustom(count > 1);
		p.setCount(count);
		PlanItem pi = new PlanItem();
		pi.setPeriodicity(p);
		pi.setSum(sum);
		pi.setBeginDate(begin);
		pi.setEndDate(end);
		if (c != null) {
			pi.setIsIncome(c.getFlowType() == 1);
			pi.setParent(c.getPrimaryKey());
			pi.setCurrency(vdata.dbprovider.getDefaultCurrency());
			pi.setClassType(vdata.dbprovider.getDefaultClassType());
		}
		return pi;
	}

	/** A transaction of the category (expense type 0 or income type 1), saved as TransactionView saves it. */
	static Transaction spend(Category c, double sum, Date date) {
		// Each call adds a new cash flow holding 1000 in the default currency, and the transaction
		// is charged to it.
		CashFlow cf = new CashFlow();
		cf.setName("Wallet");
		cf.setDescription("");
		cf.setCurrency(vdata.dbprovider.getDefaultCurrency());
		cf.setSum(1000);
		App.logic(CashFlowLogic.class).addObject(cf);
		Transaction t = new Transaction();
		// Flow type 1 maps to transaction type identifier 1. Every other flow type maps to
		// identifier 0.
		t.setTransactionType(App.logic(TransactionTypeLogic.class).getTransactionTypeByIdentifier(c.getFlowType() == 1 ? 1 : 0));
		t.setCashFlow(cf);
		t.setSum(sum);
		t.setDescription("");
		t.setDate(date);
		t.setCategory(c);
		t.setClassType(vdata.dbprovider.getDefaultClassType());
		App.logic(TransactionLogic.class).registerTransaction(t);
		App.logic(TransactionLogic.class).addObject(t);
		return t;
	}
}
