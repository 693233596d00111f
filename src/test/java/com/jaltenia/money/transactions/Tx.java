package com.jaltenia.money.transactions;

import android.app.Activity;
import android.view.Menu;
import android.widget.TabHost;

import com.jaltenia.money.App;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;
import com.jaltenia.money.dialogs.Alert;

import java.lang.reflect.Field;

import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/** Test helpers for the transactions screens: the main window's lists load on a thread. */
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
		TrueWindowTab main = (TrueWindowTab) App.launch();
		TabHost tabs = main.getTabHost();
		tabs.setCurrentTab(0);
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
}
