package com.jaltenia.money.balance;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.jaltenia.money.App;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** Test helpers: drive the app's own menus, rows and fields as a user would. */
final class Ui {
	private Ui() {
	}

	/** Starts the app and shows the given tab. */
	static TrueWindowTab tab(int index) {
		try { // a new process has no wait dialog left open by an earlier test
			java.lang.reflect.Field f = com.jaltenia.money.dialogs.Alert.class.getDeclaredField("progressDialog");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		TrueWindowTab main = (TrueWindowTab) App.launch();
		main.getTabHost().setCurrentTab(index);
		App.idle();
		return main;
	}

	/** Lets list loads that run on threads (behind the app's wait dialog) finish. */
	static void settle() {
		try {
			java.lang.reflect.Field f = com.jaltenia.money.dialogs.Alert.class.getDeclaredField("progressDialog");
			f.setAccessible(true);
			for (int i = 0; i < 500 && (i == 0 || f.get(null) != null); i++) {
				App.idle();
				Thread.sleep(i == 0 ? 0 : 10);
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Picks a category in the category picker the screen started (the first one, down to a leaf). */
	static String pickCategory(Activity from) {
		Activity picker = App.open(from);
		android.widget.GridView grid = picker.findViewById(R.id.grid_category_list_items);
		for (int i = 0; i < 3 && !picker.isFinishing(); i++) {
			grid.performItemClick(null, 0, 0);
			App.idle();
		}
		String name = com.jaltenia.money.variables.vdata.getCategoryWithSaving().getName();
		App.close(picker);
		return name;
	}

	/** Builds the screen's options menu. */
	static Menu menu(Activity a) {
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		return m;
	}

	/** Clicks the options menu item with this title (also in submenus) and opens what it starts. */
	static <T extends Activity> T menu(Activity a, String title) {
		choose(a, title);
		return App.open(a);
	}

	/** Clicks the options menu item with this title (also in submenus). */
	static void choose(Activity a, String title) {
		if (!click(a, menu(a), title)) {
			throw new AssertionError("no menu item " + title);
		}
		App.idle();
	}

	private static boolean click(Activity a, Menu m, String title) {
		for (int i = 0; i < m.size(); i++) {
			RoboMenuItem item = (RoboMenuItem) m.getItem(i);
			if (item.hasSubMenu() && click(a, item.getSubMenu(), title)) {
				return true;
			}
			if (item.isVisible() && title.equals(String.valueOf(item.getTitle()))) {
				if (!item.hasSubMenu()) {
					item.click();
					a.onOptionsItemSelected(item);
				}
				return true;
			}
		}
		return false;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		App.idle();
	}

	/** Presses the button with this caption (the app's dialogs build theirs in code). */
	static void press(Activity a, String caption) {
		View v = find(a.getWindow().getDecorView(), caption);
		if (v == null) {
			throw new AssertionError("no button " + caption + " in " + App.texts(a));
		}
		v.performClick();
		App.idle();
	}

	private static View find(View v, String caption) {
		if (v instanceof TextView && caption.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), caption);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The texts of every row of a list, one row a line. */
	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			texts(ad.getView(i, null, lv), sb);
			sb.append('\n');
		}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append(' ');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** The index of the first row whose texts contain this text. */
	static int row(ListView lv, String text) {
		String[] rows = rows(lv).split("\n", -1);
		for (int i = 0; i < rows.length; i++) {
			if (rows[i].contains(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text + " in\n" + rows(lv));
	}

	/** Taps the row holding this text and opens what it starts. */
	static <T extends Activity> T tap(Activity a, ListView lv, String text) {
		int i = row(lv, text);
		lv.performItemClick(null, i, i);
		App.idle();
		return App.open(a);
	}

	/** Long-presses the row holding this text and picks a context menu item; returns the menu header. */
	static String longPress(Activity a, ListView lv, String text, String item) {
		int i = row(lv, text);
		if (lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, i)) {
			throw new AssertionError("long press consumed");
		}
		ContextMenuBuilder cm = new ContextMenuBuilder(a);
		a.onCreateContextMenu(cm, lv, null);
		for (int k = 0; k < cm.size(); k++) {
			if (item.equals(String.valueOf(cm.getItem(k).getTitle()))) {
				a.onContextItemSelected(cm.getItem(k));
				App.idle();
				return String.valueOf(cm.getHeaderTitle());
			}
		}
		throw new AssertionError("no context item " + item);
	}
}
