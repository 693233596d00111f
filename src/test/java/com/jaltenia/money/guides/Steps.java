package com.jaltenia.money.guides;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jaltenia.money.App;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;

import java.lang.reflect.Proxy;

import org.robolectric.fakes.RoboMenu;

/** Steps a user takes on the guide screens: rows, options and context menus, dialog buttons. */
final class Steps {

	private Steps() {
	}

	/** Starts the app, opens the More tab, taps its guides row and then the sublist's row. */
	static Activity guide(int row) {
		TrueWindowTab main = (TrueWindowTab) App.launch();
		TabHost tabs = main.getTabHost();
		tabs.setCurrentTab(4);
		App.idle();
		ListView more = main.findViewById(R.id.list_More);
		tap(more, 5);
		assertTrue(App.texts(main).contains("Transaction types"));
		tap(more, row);
		return App.open(main);
	}

	/** Taps the row that shows this name. */
	static void tap(AbsListView list, String name) {
		tap(list, at(list, name));
	}

	/** The position of the row that shows this text, or -1. */
	static int at(AbsListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (shows(list.getAdapter().getView(i, null, list), name)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	static void tap(AbsListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		App.idle();
	}

	/** Long-presses a row and picks the context menu item with this title. */
	static void context(Activity screen, AbsListView list, String name, String title) {
		int position = at(list, name);
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		context(screen, list, title);
	}

	/** Long-presses a view and picks the context menu item with this title. */
	static void context(Activity screen, View view, String title) {
		RoboMenu items = new RoboMenu(screen);
		ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
				new Class<?>[] { ContextMenu.class }, (proxy, m, args) -> m.getName().startsWith("setHeader")
						? proxy : m.invoke(items, args));
		screen.onCreateContextMenu(menu, view, null);
		screen.onContextItemSelected(find(items, title));
		App.idle();
	}

	/** Builds the screen's options menu and picks the shown item with this title. */
	static void menu(Activity screen, String title) {
		RoboMenu items = new RoboMenu(screen);
		screen.onCreateOptionsMenu(items);
		MenuItem item = find(items, title);
		assertTrue(title, item.isVisible());
		screen.onOptionsItemSelected(item);
		App.idle();
	}

	private static MenuItem find(Menu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			if (title.contentEquals(menu.getItem(i).getTitle())) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no menu item " + title);
	}

	/** Clicks the shown button with this caption. */
	static void press(Activity screen, String caption) {
		Button b = button(screen.getWindow().getDecorView(), caption);
		assertNotNull(caption, b);
		b.performClick();
		App.idle();
	}

	private static Button button(View v, String caption) {
		if (v instanceof Button && caption.contentEquals(((Button) v).getText())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i), caption);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** Opens the dialog a screen showed, checks its text and answers it with the given button. */
	static Activity answer(Activity screen, String text, String caption) {
		Activity dialog = App.open(screen);
		assertTrue(App.texts(dialog), App.texts(dialog).contains(text));
		press(dialog, caption);
		return App.close(dialog);
	}
}
