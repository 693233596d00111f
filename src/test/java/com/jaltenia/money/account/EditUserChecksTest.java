/*
 * Each save fills in all four fields, clicks Save and answers the resulting dialog, so every
 * check's message can be read in turn. The failing inputs are arranged so that two checks could
 * fire at once, which shows which check runs first. A second pass edits the new profile and checks
 * the old-password test before the changed name, password and email are stored.
 */
package com.jaltenia.money.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jaltenia.money.App;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.account.EditUser;
import com.jaltenia.money.activities.account.ViewUsers;
import com.jaltenia.money.objects.UserAccount;
import com.jaltenia.money.variables.vaccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** EditUser's checks on save, in the order the screen makes them. */
@RunWith(RobolectricTestRunner.class)
public class EditUserChecksTest {

	/**
	 * Returns the dialog's texts after pressing its first button; the screen finishes only when
	 * that answer completes the save.
	 */
	private static String save(Activity edit, String name, String password, String confirm, String email) {
		App.type(edit, R.id.edit_EditUserName, name);
		App.type(edit, R.id.edit_EditUserPassword, password);
		App.type(edit, R.id.edit_UserPasswordConfirm, confirm);
		App.type(edit, R.id.edit_UserEmail, email);
		App.click(edit, R.id.button_EditUserSave);
		return App.answer(edit, 0);
	}

	@Test
	public void checksInOrder() {
		Activity main = App.launch();
		ViewUsers users = Ui.more(main, 3);
		App.choose(users, 1);
		EditUser add = App.open(users);

		// Both the name and the passwords are wrong here, yet only the mismatch is reported, so
		// that check comes first.
		assertTrue(save(add, "", "a", "b", "").contains("The passwords do not match"));
		assertTrue(save(add, "", "a", "a", "").contains("The profile name is empty"));
		// "Money" is the profile that the app starts with.
		assertTrue(save(add, "Money", "a", "a", "").contains("A profile with this name already exists"));
		App.type(add, R.id.edit_EditUserName, "Second");
		App.click(add, R.id.button_EditUserSave);
		// Button 1 on the missing-email warning keeps the screen open; button 0 in the next save
		// accepts the warning and saves.
		assertTrue(App.answer(add, 1).contains("No email is set"));
		assertFalse(add.isFinishing());
		assertTrue(save(add, "Second", "a", "a", "").contains("No email is set"));
		assertTrue(add.isFinishing());
		App.close(add);
		// The launch profile plus Second.
		assertEquals(2, vaccount.adp.getAccounts().length);

		App.choose(users, 2);
		Ui.tap(users, "Second");
		EditUser edit = App.open(users);
		App.type(edit, R.id.edit_UserPasswordOld, "b");
		// Every other field is valid, so the wrong old password alone blocks the save.
		assertTrue(save(edit, "Third", "c", "c", "s@mail.example").contains("The old password is wrong"));
		App.type(edit, R.id.edit_UserPasswordOld, "a");
		// The new values are still in the fields, so correcting only the old password saves Third
		// with password c and the email.
		App.click(edit, R.id.button_EditUserSave);
		assertTrue(edit.isFinishing());
		App.close(edit);
		UserAccount third = vaccount.adp.getAccounts()[Ui.profile(users, "Third")];
		assertEquals("c s@mail.example", third.getPassword() + " " + third.getEmail());
	}
}
