/*
 * Checks the budget arithmetic directly. It tests how a plan's sum is spread over a date range,
 * how a child's facts add into its parent's row, and how saving a new plan through the edit screen
 * cuts, splits, moves or replaces earlier plans. All dates are in 2025 through d, at local
 * midnight. The sum checks run on unsaved plans and need no launch; the other two tests launch the
 * app to get categories and storage. save returns a category's plans as text, so one string
 * comparison checks the whole plan list.
 */
package com.jaltenia.money.budget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.jaltenia.money.App;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.Budget.BudgetItemEditView;
import com.jaltenia.money.objects.PlanItem;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BudgetRulesTest {

	/**
	 * Month starts at 0, and every date falls in 2025.
	 */
	private static Date d(int month, int date) {
		return Bud.day(2025, month, date);
	}

	@Test
	public void planSumIsSpreadOverItsPeriodsByDays() {
		// January has 31 days, so a monthly 310 gives 10 per day in January.
		PlanItem monthly = Bud.item(null, 310, 4, 1, d(0, 1), null);
		assertEquals(310, monthly.getSumForPeriod(d(0, 1), d(0, 31)), 0.001);
		// 1–10 Jan is 10 days × 10 = 100.
		assertEquals(100, monthly.getSumForPeriod(d(0, 1), d(0, 10)), 0.001);
		// 25–31 Jan is 7 × 10 = 70. February 2025 has 28 days, so 7 of them give 7 × 310 / 28 =
		// 77.5.
		assertEquals(70 + 77.5, monthly.getSumForPeriod(d(0, 25), d(1, 7)), 0.001);
		// Three whole months give 3 × 310 = 930.
		assertEquals(930, monthly.getSumForPeriod(d(0, 1), d(2, 31)), 0.001);
		// Shifting both ends by the same time of day must still count the same whole days.
		Date withTime = new Date(d(0, 1).getTime() + 49512345L);
		assertEquals(310, monthly.getSumForPeriod(withTime, new Date(d(0, 31).getTime() + 49512345L)), 0.001);
		// This plan ends on 28 Feb, so January to June holds only two months: 2 × 310 = 620.
		assertEquals(620, Bud.item(null, 310, 4, 1, d(0, 1), d(1, 28)).getSumForPeriod(d(0, 1), d(5, 30)), 0.001);

		PlanItem weekly = Bud.item(null, 70, 2, 1, d(0, 5), null);
		// A weekly 70 is 10 per day, so 5–18 Jan, two whole weeks, gives 140.
		assertEquals(140, weekly.getSumForPeriod(d(0, 5), d(0, 18)), 0.001);
		// 8–11 Jan is 4 days × 10 = 40.
		assertEquals(40, weekly.getSumForPeriod(d(0, 8), d(0, 11)), 0.001);
		// a period that begins later in the range's last day than the range end's time of day
		assertEquals(290, Bud.item(null, 70, 2, 1, new Date(d(0, 3).getTime() + 13 * 3600000L), null)
				.getSumForPeriod(d(0, 1), d(0, 31)), 0.001);

		// A yearly 365 is 1 per day, so March's 31 days give 31.
		PlanItem yearly = Bud.item(null, 365, 5, 1, d(0, 1), null);
		assertEquals(31, yearly.getSumForPeriod(d(2, 1), d(2, 31)), 0.001);
		Date next = d(11, 31);
		next.setDate(next.getDate() + 1); // as the sum steps to the next period
		// The day after 31 Dec 2025 is 1 Jan 2026, and its yearly period ends on 31 Dec 2026.
		assertEquals(Bud.day(2026, 11, 31), yearly.getEndPeriodDateFor(next));
		assertEquals(31, yearly.getSumForPeriod(Bud.day(2026, 0, 1), Bud.day(2026, 0, 31)), 0.001);
		assertEquals(365, yearly.getSumForPeriod(Bud.day(2026, 0, 1), Bud.day(2026, 11, 31)), 0.001);

		// Every two months from 1 Jan: January and February hold 59 days, so 590 is 10 per day.
		PlanItem twoMonths = Bud.item(null, 590, 4, 2, d(0, 1), null);
		assertEquals(590, twoMonths.getSumForPeriod(d(0, 1), d(1, 28)), 0.001);
		// February alone is 28 days × 10 = 280. January to April is two whole periods, 2 × 590 =
		// 1180.
		assertEquals(280, twoMonths.getSumForPeriod(d(1, 1), d(1, 28)), 0.001);
		assertEquals(1180, twoMonths.getSumForPeriod(d(0, 1), d(3, 30)), 0.001);
		// A period that starts on 31 Jan ends on 28 Feb, and the whole 290 falls in that range.
		PlanItem fromMonthEnd = Bud.item(null, 290, 4, 2, d(0, 31), null);
		assertEquals(d(1, 28), fromMonthEnd.getEndPeriodDateFor(d(0, 31)));
		assertEquals(290, fromMonthEnd.getSumForPeriod(d(0, 31), d(1, 28)), 0.001);

		// Type 0 is a one-off on 10 Jan, so all 50 falls in January and none in February.
		PlanItem once = Bud.item(null, 50, 0, 1, d(0, 10), null);
		assertEquals(50, once.getSumForPeriod(d(0, 1), d(0, 31)), 0.001);
		assertEquals(0, once.getSumForPeriod(d(1, 1), d(1, 28)), 0.001);
		// 5–25 Jan is 21 days, and 210 = 21 × 140 / 14, so type 3 spreads 140 over 14 days here.
		PlanItem twoWeeks = Bud.item(null, 140, 3, 1, d(0, 5), null);
		assertEquals(210, twoWeeks.getSumForPeriod(d(0, 5), d(0, 25)), 0.001);
	}

	@Test
	public void factCountsPerCategoryIntoItsParentAndPerWholeDayOfAPeriod() {
		Bud.launch();
		CategoryLogic logic = App.logic(CategoryLogic.class);
		Category child = null;
		// Keeps the last visible expense category that has a parent.
		for (Object o : logic.getArrayAllNotHidden()) {
			if (((Category) o).getParentCategory() != null && ((Category) o).getFlowType() == 2) {
				child = (Category) o;
			}
		}
		Category parent = child.getParentCategory();
		// The parent's row adds both plans: 100 + 50 = 150.
		Bud.plan(parent, 100, 4, 1, d(0, 1), null);
		Bud.plan(child, 50, 4, 1, d(0, 1), null);
		Bud.spend(child, 30, d(0, 1));
		// A spending at 23:00 on 31 Jan still falls in January. The 7 on 1 Feb and the income of
		// 500 do not count in January's expense rows.
		Bud.spend(parent, 20, new Date(d(0, 31).getTime() + 23 * 3600000L));
		Bud.spend(parent, 7, d(1, 1));
		Bud.spend(Bud.category(1), 500, d(0, 2));

		// For January, the only row is the parent. Its fact is the child's 30 plus its own 20, and
		// the child is listed under it.
		ArrayList<Category> rows = logic.getBudgetArrayForPeriod(d(0, 1), d(0, 31), 0);
		assertEquals(1, rows.size());
		assertEquals(parent, rows.get(0));
		assertEquals(150, parent.getPlanSum(), 0.001);
		assertEquals(50, parent.getFactSum(), 0.001);
		assertEquals(child, parent.getSumItems().get(0));
		assertEquals(30, child.getFactSum(), 0.001);

		// as the year view asks: each period from its first day at 23:59:59 to its last day
		logic.loadFullBudgetInfo(parent, d(0, 1), d(11, 31), 0);
		Date jan = new Date(d(0, 1).getTime() + 86399000L), feb = new Date(d(1, 1).getTime() + 86399000L);
		// Only the parent's 20 counts in this January range, not the child's 30 that the row sum
		// above included.
		assertEquals(20, parent.getFactSumForPeriod(jan, new Date(d(0, 31).getTime() + 86399000L)), 0.001);
		assertEquals(7, parent.getFactSumForPeriod(feb, new Date(d(1, 28).getTime() + 86399000L)), 0.001);
		assertEquals(100, parent.getPlanSumForPeriod(jan, new Date(d(0, 31).getTime() + 86399000L)), 0.001);
	}

	/**
	 * Loads the category's 2025 budget and puts the plan and category in vdata for the edit screen
	 * to read. It then starts that screen, saves, and answers the confirmation when confirm is not
	 * null. Afterwards it reloads over a wide range and lists each plan as "begin-end sum; ", with
	 * an empty end for an open plan.
	 */
	private static String save(Activity main, Category c, PlanItem item, String confirm) {
		CategoryLogic logic = App.logic(CategoryLogic.class);
		logic.loadFullBudgetInfo(c, d(0, 1), d(11, 31), 0);
		vdata.putCurrentObject(item);
		vdata.putCategory(c);
		main.startActivity(new Intent(main, BudgetItemEditView.class).putExtra("title", c.getName()));
		BudgetItemEditView edit = App.open(main);
		edit.findViewById(R.id.button_done).performClick();
		if (confirm != null) {
			App.answer(edit, confirm);
		}
		App.close(edit);
		// The range 2000–2100 makes every stored plan appear, including ones outside 2025.
		logic.loadFullBudgetInfo(c, Bud.day(2000, 0, 1), Bud.day(2100, 0, 1), 0);
		StringBuilder sb = new StringBuilder();
		for (PlanItem p : c.getPlanItems()) {
			sb.append(Util.getStringFromDateSmall(p.getBeginDate())).append('-')
					.append(p.getEndDate() == null ? "" : Util.getStringFromDateSmall(p.getEndDate()))
					.append(' ').append(Math.round(p.getSum())).append("; ");
		}
		return sb.toString();
	}

	@Test
	public void newPlanCutsSplitsMovesOrReplacesTheEarlierPlans() {
		Activity main = Bud.launch();
		Category food = Bud.category(2);
		// The first plan has no earlier plan to change, so no confirmation is asked.
		assertEquals("1 Jan 2025- 100; ", save(main, food, Bud.item(food, 100, 4, 1, d(0, 1), null), null));
		// A plan from 1 Apr cuts the open plan of 100 so it ends on 31 Mar.
		assertEquals("1 Jan 2025-31 Mar 2025 100; 1 Apr 2025- 200; ",
				save(main, food, Bud.item(food, 200, 4, 1, d(3, 1), null), "OK"));
		// A May-only plan splits the plan of 200: April keeps 200, May gets 300, and 200 starts
		// again on 1 Jun.
		assertEquals("1 Jan 2025-31 Mar 2025 100; 1 Apr 2025-30 Apr 2025 200; 1 May 2025-31 May 2025 300; 1 Jun 2025- 200; ",
				save(main, food, Bud.item(food, 300, 4, 1, d(4, 1), d(4, 31)), "OK"));
		// The plan for 15 Mar–15 Jun cuts the 100 plan to end on 14 Mar. It removes April's 200
		// and May's 300, and moves the 200 plan to start on 16 Jun.
		assertEquals("1 Jan 2025-14 Mar 2025 100; 15 Mar 2025-15 Jun 2025 50; 16 Jun 2025- 200; ",
				save(main, food, Bud.item(food, 50, 4, 1, d(2, 15), d(5, 15)), "OK"));
		// Answering "Cancel" leaves every plan as it was.
		assertEquals("1 Jan 2025-14 Mar 2025 100; 15 Mar 2025-15 Jun 2025 50; 16 Jun 2025- 200; ",
				save(main, food, Bud.item(food, 900, 5, 1, d(0, 1), null), "Cancel"));
	}
}
