/*
 * Checks the dialog screens' other exits. Back on a question leaves the add screen open. A wrong
 * password keeps the confirm screen open, Cancel returns Alert.CodePasswordNotConfirm, and Back
 * returns RESULT_CANCELED. None of these deletes the profile.
 */
package com.jaltenia.money.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.jaltenia.money.App;
import com.jaltenia.money.R;
import com.jaltenia.money.dialogs.Alert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dialog screens' answers other than the buttons the jobs press: wrong password, Cancel and Back. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	@Test
	public void cancelWrongPasswordAndBack() {
		Activity users = Ui.more(App.launch(), 3);
		Activity add = Ui.newProfile(users, "Second", "s", "");
		Activity question = App.open(add);
		App.back(question);
		assertTrue(question.isFinishing());
		// Back closes only the question; the add screen stays, and saving again below completes
		// the add.
		assertEquals(597, shadowOf(question).getResultCode());
		assertFalse(add.isFinishing());
		App.click(add, R.id.button_EditUserSave);
		App.answer(add, 0);
		App.close(add);

		Activity confirm = Ui.deleting(users, "Second");
		assertTrue(App.texts(confirm).contains("Delete Second"));
		App.type(confirm, R.id.edit_confirm_password, "wrong");
		App.click(confirm, R.id.button_confirm_password_ok);
		// A wrong password keeps the confirm screen open, with no result yet.
		assertFalse(confirm.isFinishing());
		App.click(confirm, R.id.button_confirm_password_cancel);
		App.close(confirm);
		assertEquals(Alert.CodePasswordNotConfirm, shadowOf(confirm).getResultCode());
		confirm = Ui.deleting(users, "Second");
		App.back(confirm);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(confirm).getResultCode());
		// Second survives the Cancel and the Back, so both profiles remain.
		assertEquals("*Money Second", Ui.profiles(users));
	}
}
