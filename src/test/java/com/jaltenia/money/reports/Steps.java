package com.jaltenia.money.reports;

import android.app.Activity;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.jaltenia.money.App;
import com.jaltenia.money.Logics.CurrencyLogic;
import com.jaltenia.money.objects.Currency;
import com.jaltenia.money.variables.vdata;

import java.util.function.BooleanSupplier;

import org.robolectric.fakes.RoboMenu;

/** Steps a user takes on the screens of this area, as the system would pass them on. */
final class Steps {

	private Steps() {
	}

	static CurrencyLogic currencies() {
		return (CurrencyLogic) vdata.dbprovider.getLogicForType(CurrencyLogic.class);
	}

	static Currency currency(String key) {
		return (Currency) currencies().getObject(key);
	}

	static void setRate(String key, double rate) {
		Currency c = currency(key);
		c.setRate(rate);
		currencies().editCurrencyRate(c);
	}

	/** Name and rate of a currency as stored (not as held in memory). */
	static String stored(String key) {
		try (Cursor c = vdata.dbprovider.getDatabaseHelper().getReadableDatabase()
				.rawQuery("SELECT name, rate FROM currency WHERE key = ?", new String[] { key })) {
			return c.moveToFirst() ? c.getString(0) + " " + c.getDouble(1) : null;
		}
	}

	/** Types into a field. */
	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Runs the main thread until a worker thread of the screen has done its part. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			App.idle();
		}
		App.idle();
	}

	/** Runs the main thread until the screen's worker thread of that name has ended. */
	static void awaitThread(String name) throws InterruptedException {
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals(name)));
	}

	/** Picks an item of the screen's options menu, by its title. */
	static void menu(Activity screen, String title) {
		Menu m = new RoboMenu(screen);
		screen.onCreateOptionsMenu(m);
		screen.onOptionsItemSelected(item(m, title));
		App.idle();
	}

	/** Long-presses a list row and picks an item of the context menu, by its title. */
	static void contextMenu(Activity screen, ListView list, int position, String title) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		ContextMenuBuilder m = new ContextMenuBuilder(screen);
		screen.onCreateContextMenu(m, list, null);
		screen.onContextItemSelected(item(m, title));
		App.idle();
	}

	private static android.view.MenuItem item(Menu m, String title) {
		for (int i = 0; i < m.size(); i++) {
			if (title.equals(String.valueOf(m.getItem(i).getTitle()))) {
				return m.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Taps a list row. */
	static void tap(ListView list, int position) {
		list.performItemClick(null, position, 0);
		App.idle();
	}

	/** The position of the first list row that shows the text (its views' texts joined by '|'). */
	static int row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	/** All rows of a list, one line each. */
	static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return sb.toString();
	}

	/** Clicks the view that shows the text (a dialog's button). */
	static void click(Activity screen, String text) {
		View v = find(screen.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no " + text + " on " + App.texts(screen));
		}
		v.performClick();
		App.idle();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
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
}
