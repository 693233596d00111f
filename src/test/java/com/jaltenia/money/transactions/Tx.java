package com.jaltenia.money.transactions;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltenia.money.App;
import com.jaltenia.money.BaseObjects.BaseLogic;
import com.jaltenia.money.BaseObjects.BaseModelObject;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Logics.AssetsLogic;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.Logics.LiabilitiesLogic;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.Logics.TransactionTypeLogic;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.objects.Transaction;
import com.jaltenia.money.variables.vdata;

import java.lang.reflect.Field;
import java.util.Date;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** Test helpers for the transactions screens, and balance items made as the Balance screens make them. */
final class Tx {

	private Tx() {
	}

	/** Lets the list loads that the screens started on threads finish and post their results. */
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
		throw new AssertionError("a list load did not finish");
	}

	/** Starts the app on the Transactions tab with its lists loaded. */
	static TrueWindowTab main() {
		try { // a new process has no wait dialog left open by an earlier test's unfinished loads
			Field f = Alert.class.getDeclaredField("progressDialog");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		TrueWindowTab main = (TrueWindowTab) App.launch();
		main.getTabHost().setCurrentTab(0);
		settle();
		return main;
	}

	/** Clicks the options-menu item of the given screen that has the given title. */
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

	/** Clicks the shown view with the given text (dialog buttons). */
	static void press(Activity screen, String text) {
		View v = find(screen.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no " + text + " on " + App.texts(screen));
		}
		v.performClick();
		App.idle();
	}

	private static View find(View v, String text) {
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

	/** The object as stored in the database. */
	static <T extends BaseModelObject> T stored(T obj, Class<? extends BaseLogic> logic) {
		logic(logic).reloadObject(obj);
		return obj;
	}

	static Category category(int flowType) {
		for (Object o : logic(CategoryLogic.class).getArray()) {
			if (((Category) o).getFlowType() == flowType) {
				return (Category) o;
			}
		}
		throw new AssertionError("no category");
	}

	static CashFlow cashFlow(String name, double sum) {
		CashFlow cf = new CashFlow();
		cf.setName(name);
		cf.setDescription("");
		cf.setCurrency(vdata.dbprovider.getDefaultCurrency());
		cf.setSum(sum);
		logic(CashFlowLogic.class).addObject(cf);
		return cf;
	}

	static Assets asset(String name, boolean quantitative, int count, double sum) {
		Assets a = new Assets();
		a.setName(name);
		a.setDescription("");
		a.setCurrency(vdata.dbprovider.getDefaultCurrency());
		a.setBalanceType(1);
		a.setIsQuantitative(quantitative);
		a.setCount(count);
		a.setSum(sum);
		logic(AssetsLogic.class).addObject(a);
		return a;
	}

	static Liabilities liability(String name, int balanceType, double sum) {
		Liabilities l = new Liabilities();
		l.setName(name);
		l.setDescription("");
		l.setCurrency(vdata.dbprovider.getDefaultCurrency());
		l.setBalanceType(balanceType);
		l.setIsQuantitative(false);
		l.setSum(sum);
		logic(LiabilitiesLogic.class).addObject(l);
		return l;
	}

	/** A transaction of the given type as TransactionView saves it: registered, then added. */
	static Transaction add(int type, CashFlow cf, double sum, String description, Date date) {
		Transaction t = new Transaction();
		t.setTransactionType(logic(TransactionTypeLogic.class).getTransactionTypeByIdentifier(type));
		t.setCashFlow(cf);
		t.setSum(sum);
		t.setDescription(description);
		t.setDate(date);
		t.setClassType(logic(com.jaltenia.money.Logics.ClassTypeLogic.class).getDefaultClassType());
		return t;
	}

	static Transaction save(Transaction t) {
		TransactionLogic tl = logic(TransactionLogic.class);
		tl.registerTransaction(t);
		tl.addObject(t);
		return t;
	}
}
