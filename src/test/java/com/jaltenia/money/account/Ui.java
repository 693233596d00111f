package com.jaltenia.money.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltenia.money.App;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;

import java.util.function.BooleanSupplier;

import org.robolectric.fakes.RoboMenu;

/** Test driving for the account area: the More tab's rows, fields, buttons, options menus and dialogs. */
final class Ui {
	private Ui() {
	}

	/** Opens the screen of row i on the main window's More tab. */
	static <T extends Activity> T more(Activity main, int row) {
		((TrueWindowTab) main).getTabHost().setCurrentTab(4);
		App.idle();
		shadowOf((ListView) main.findViewById(R.id.list_More)).performItemClick(row);
		return App.open(main);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		App.idle();
	}

	/** Builds the screen's options menu and chooses the item with the given id. */
	static void menu(Activity a, int itemId) {
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onOptionsItemSelected(m.findItem(itemId));
		App.idle();
	}

	/** Presses button i of the CustomDialog the screen opened, hands its result back and returns its texts. */
	static String answer(Activity from, int button) {
		Activity dialog = App.open(from);
		String texts = App.texts(dialog);
		click(dialog, 2139 + button);
		App.close(dialog);
		return texts;
	}

	/** Runs the main thread until the condition holds (work done on the screens' own threads). */
	static void await(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			App.idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		App.idle();
	}

	static boolean started(Activity from) {
		return shadowOf(from).peekNextStartedActivityForResult() != null;
	}
}
