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

	/** The profiles a list shows (list_Users), sorted by name, the current one marked with '*'. */
	static String profiles(Activity a) {
		ListView lv = a.findViewById(R.id.list_Users);
		java.util.TreeMap<String, String> rows = new java.util.TreeMap<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			android.view.View row = lv.getAdapter().getView(i, null, lv);
			String name = ((TextView) row.findViewById(R.id.label_row_user_name)).getText().toString();
			boolean dot = row.findViewById(R.id.imageview_row_user_checked).getVisibility() == android.view.View.VISIBLE;
			rows.put(name, (dot ? "*" : "") + name);
		}
		return String.join(" ", rows.values());
	}

	/** The position of the named profile in a list of profiles. */
	static int profile(Activity a, String name) {
		ListView lv = a.findViewById(R.id.list_Users);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			android.view.View row = lv.getAdapter().getView(i, null, lv);
			if (((TextView) row.findViewById(R.id.label_row_user_name)).getText().toString().equals(name)) {
				return i;
			}
		}
		throw new AssertionError("no profile " + name);
	}

	/** Taps the named profile's row. */
	static void tap(Activity a, String name) {
		shadowOf((ListView) a.findViewById(R.id.list_Users)).performItemClick(profile(a, name));
		App.idle();
	}

	/** Presses and releases Back, as the system delivers it, and closes the screen if it finished. */
	static Activity back(Activity screen) {
		screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		App.idle();
		return screen.isFinishing() ? App.close(screen) : screen;
	}

	/** Gives the main window's current profile ("Money") a password and an email through More, Profiles, Edit. */
	static void password(Activity main, String password, String email) {
		Activity users = more(main, 3);
		menu(users, 2);
		tap(users, "Money");
		Activity edit = App.open(users);
		type(edit, R.id.edit_EditUserPassword, password);
		type(edit, R.id.edit_UserPasswordConfirm, password);
		type(edit, R.id.edit_UserEmail, email);
		click(edit, R.id.button_EditUserSave);
		App.close(edit);
		back(users);
	}

	/** Chooses Delete in the named profile's context menu (long press) and returns the ConfirmPassword it opens. */
	static Activity deleting(Activity users, String name) {
		ListView lv = users.findViewById(R.id.list_Users);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, profile(users, name), 0);
		users.openContextMenu(lv);
		shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOnItem(2);
		return App.open(users);
	}

	/** Deletes the named profile from a profile list, confirming with its password. */
	static void delete(Activity users, String name, String password) {
		Activity confirm = deleting(users, name);
		type(confirm, R.id.edit_confirm_password, password);
		click(confirm, R.id.button_confirm_password_ok);
		App.close(confirm);
	}

	/** Whether the screen's last start is of the given class. */
	static boolean started(Activity from, Class<?> cls) {
		org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
		return next != null && next.intent.getComponent().getClassName().equals(cls.getName());
	}
}
