package com.jaltenia.money.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltenia.money.App;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;

/** Test driving for the account area: the More tab's rows, the profile lists and their edits. */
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

	/** Chooses New in a profile list, fills in the profile and presses Save; returns the EditUser screen. */
	static Activity newProfile(Activity users, String name, String password, String email) {
		App.choose(users, 1);
		Activity add = App.open(users);
		App.type(add, R.id.edit_EditUserName, name);
		App.type(add, R.id.edit_EditUserPassword, password);
		App.type(add, R.id.edit_UserPasswordConfirm, password);
		App.type(add, R.id.edit_UserEmail, email);
		App.click(add, R.id.button_EditUserSave);
		return add;
	}

	/** Gives the main window's current profile ("Money") a password and an email through More, Profiles, Edit. */
	static void password(Activity main, String password, String email) {
		password(main, "Money", password, email);
	}

	/** As {@link #password(Activity, String, String)}, renaming the profile too. */
	static void password(Activity main, String name, String password, String email) {
		Activity users = more(main, 3);
		App.choose(users, 2);
		tap(users, "Money");
		Activity edit = App.open(users);
		App.type(edit, R.id.edit_EditUserName, name);
		App.type(edit, R.id.edit_EditUserPassword, password);
		App.type(edit, R.id.edit_UserPasswordConfirm, password);
		App.type(edit, R.id.edit_UserEmail, email);
		App.click(edit, R.id.button_EditUserSave);
		App.close(edit);
		App.back(users);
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
		App.type(confirm, R.id.edit_confirm_password, password);
		App.click(confirm, R.id.button_confirm_password_ok);
		App.close(confirm);
	}
}
