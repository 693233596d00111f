/*
 * One Robolectric test walks the profile list opened from row 3 of the More tab, reading it
 * through Ui.profiles, where '*' marks the current profile. It adds, renames, switches to and
 * deletes profiles.
 */
package com.jaltenia.money.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jaltenia.money.App;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.account.EditUser;
import com.jaltenia.money.activities.account.ViewUsers;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;
import com.jaltenia.money.variables.vaccount;
import com.jaltenia.money.variables.vdata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

	@Test
	public void newEditSelectAndDeleteProfiles() {
		Activity main = App.launch();
		ViewUsers users = Ui.more(main, 3);
		assertEquals("*Money", Ui.profiles(users));

		// A new profile with no password or email does not become the current one.
		App.close(Ui.newProfile(users, "Second", "", ""));
		assertEquals("*Money Second", Ui.profiles(users));
		// the next start opens the first profile again, which the first start marked as last used
		assertEquals("Money", vaccount.adp.getLastAccount().getName());
		main = App.launch();
		assertEquals("Money", vaccount.currentAccount.getName());
		users = Ui.more(main, 3);

		App.choose(users, 2);
		Ui.tap(users, "Money");
		EditUser edit = App.open(users);
		App.type(edit, R.id.edit_EditUserName, "Home");
		App.click(edit, R.id.button_EditUserSave);
		App.close(edit);
		assertEquals("*Home Second", Ui.profiles(users));

		// Option 3 plus a tap switches profile: the old main window finishes, and the new one
		// opens on a database named db_ followed by the profile's primary key.
		App.choose(users, 3);
		Ui.tap(users, "Second");
		assertTrue(main.isFinishing());
		Activity second = App.open(users);
		assertTrue(second instanceof TrueWindowTab);
		assertEquals("db_" + vaccount.currentAccount.getPrimaryKey(), vdata.dbprovider.getDatabaseHelper().getDatabaseName());
		assertEquals("Second", vaccount.currentAccount.getName());

		users = Ui.more(second, 3);
		assertEquals("Home *Second", Ui.profiles(users));
		// Home has no password, so an empty confirmation deletes it.
		Ui.delete(users, "Home", "");
		assertEquals("*Second", Ui.profiles(users));
	}
}
