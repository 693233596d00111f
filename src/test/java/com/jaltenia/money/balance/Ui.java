package com.jaltenia.money.balance;

import android.app.Activity;
import android.widget.ListView;

import com.jaltenia.money.App;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;

/** Test helpers of the Balance area: its tab, the category picker, and screens opened by a menu item or row. */
final class Ui {
	private Ui() {
	}

	/** Starts the app and shows the given tab. */
	static TrueWindowTab tab(int index) {
		TrueWindowTab main = (TrueWindowTab) App.launch();
		main.getTabHost().setCurrentTab(index);
		App.idle();
		return main;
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

	/** Clicks the options menu item with this title (also in submenus) and opens what it starts. */
	static <T extends Activity> T menu(Activity a, String title) {
		App.choose(a, title);
		return App.open(a);
	}

	/** Taps the row holding this text and opens what it starts. */
	static <T extends Activity> T tap(Activity a, ListView lv, String text) {
		App.tap(lv, text);
		return App.open(a);
	}
}
