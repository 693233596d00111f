package com.jaltenia.money.budget;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltenia.money.App;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.Logics.PlanItemLogic;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.Logics.TransactionTypeLogic;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Periodicity;
import com.jaltenia.money.objects.PlanItem;
import com.jaltenia.money.objects.Transaction;
import com.jaltenia.money.variables.vdata;

import java.lang.reflect.Field;
import java.util.Date;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** Test helpers for the budget screens: waits for their list loads, menus, plans and spendings. */
final class Bud {

	private Bud() {
	}

	/** Lets the loads that the screens started on threads finish and post their results. */
	static void settle() {
		try {
			Field f = Alert.class.getDeclaredField("progressDialog");
			f.setAccessible(true);
			for (int i = 0; i < 500; i++) {
				App.idle();
				if (f.get(null) == null) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("a load did not finish");
	}

	/** Starts the app; the Budget tab is shown by {@link #tab} once the test's data is stored. */
	static TrueWindowTab launch() {
		try {
			Field f = Alert.class.getDeclaredField("progressDialog");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		return (TrueWindowTab) App.launch();
	}

	static TrueWindowTab tab(TrueWindowTab main) {
		main.getTabHost().setCurrentTab(2);
		settle();
		return main;
	}

	/** Clicks the options-menu item with the given title. */
	static void menu(Activity screen, String title) {
		Menu m = new RoboMenu(screen);
		screen.onCreateOptionsMenu(m);
		for (int i = 0; i < m.size(); i++) {
			if (title.equals(m.getItem(i).getTitle().toString())) {
				if (!screen.onOptionsItemSelected(m.getItem(i))) {
					((RoboMenuItem) m.getItem(i)).click();
				}
				App.idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Presses Back as the system does, key down then key up (App.back sends only the down). */
	static void back(Activity screen) {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		if (screen.onKeyDown(KeyEvent.KEYCODE_BACK, down)) {
			screen.onKeyUp(KeyEvent.KEYCODE_BACK, KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
		}
		App.close(screen);
	}

	/** Opens the dialog the screen started, presses the button with the given text and closes it. */
	static void answer(Activity screen, String button) {
		Activity dialog = App.open(screen);
		View v = find(dialog.getWindow().getDecorView(), button);
		if (v == null) {
			throw new AssertionError("no " + button + " on " + App.texts(dialog));
		}
		v.performClick();
		App.close(dialog);
	}

	static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static <T> T logic(Class<T> cls) {
		return cls.cast(vdata.dbprovider.getLogicForType(cls));
	}

	static Category category(int flowType) {
		for (Object o : logic(CategoryLogic.class).getArray()) {
			if (((Category) o).getFlowType() == flowType && ((Category) o).getCategoryArray().isEmpty()) {
				return (Category) o;
			}
		}
		throw new AssertionError("no category");
	}

	static Date day(int year, int month, int date) {
		return new Date(year - 1900, month, date);
	}

	/** A plan item as BudgetItemEditView stores it. */
	static PlanItem plan(Category c, double sum, int type, int count, Date begin, Date end) {
		PlanItem pi = item(c, sum, type, count, begin, end);
		logic(PlanItemLogic.class).addObject(pi);
		return pi;
	}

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
		CashFlow cf = new CashFlow();
		cf.setName("Wallet");
		cf.setDescription("");
		cf.setCurrency(vdata.dbprovider.getDefaultCurrency());
		cf.setSum(1000);
		logic(CashFlowLogic.class).addObject(cf);
		Transaction t = new Transaction();
		t.setTransactionType(logic(TransactionTypeLogic.class).getTransactionTypeByIdentifier(c.getFlowType() == 1 ? 1 : 0));
		t.setCashFlow(cf);
		t.setSum(sum);
		t.setDescription("");
		t.setDate(date);
		t.setCategory(c);
		t.setClassType(vdata.dbprovider.getDefaultClassType());
		logic(TransactionLogic.class).registerTransaction(t);
		logic(TransactionLogic.class).addObject(t);
		return t;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
