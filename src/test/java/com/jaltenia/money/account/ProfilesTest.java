package com.jaltenia.money.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {

	private static String rows(ViewUsers users) {
		ListView lv = users.findViewById(R.id.list_Users);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			boolean dot = row.findViewById(R.id.imageview_row_user_checked).getVisibility() == View.VISIBLE;
			sb.append(dot ? "*" : "").append(((android.widget.TextView) row.findViewById(R.id.label_row_user_name)).getText()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void newEditSelectAndDeleteProfiles() {
		Activity main = App.launch();
		ViewUsers users = Ui.more(main, 3);
		assertEquals("*Money", rows(users));

		Ui.menu(users, 1);
		EditUser add = App.open(users);
		Ui.type(add, R.id.edit_EditUserName, "Second");
		Ui.click(add, R.id.button_EditUserSave);
		App.close(add);
		assertEquals("*Money Second", rows(users));

		Ui.menu(users, 2);
		shadowOf((ListView) users.findViewById(R.id.list_Users)).performItemClick(0);
		EditUser edit = App.open(users);
		Ui.type(edit, R.id.edit_EditUserName, "Home");
		Ui.click(edit, R.id.button_EditUserSave);
		App.close(edit);
		assertEquals("*Home Second", rows(users));

		Ui.menu(users, 3);
		shadowOf((ListView) users.findViewById(R.id.list_Users)).performItemClick(1);
		assertTrue(main.isFinishing());
		Activity second = App.open(users);
		assertTrue(second instanceof TrueWindowTab);
		assertEquals("db_" + vaccount.currentAccount.getPrimaryKey(), vdata.dbprovider.getDatabaseHelper().getDatabaseName());
		assertEquals("Second", vaccount.currentAccount.getName());

		users = Ui.more(second, 3);
		assertEquals("Home *Second", rows(users));
		ListView lv = users.findViewById(R.id.list_Users);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		users.openContextMenu(lv);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		Activity confirm = App.open(users);
		Ui.click(confirm, R.id.button_confirm_password_ok);
		App.close(confirm);
		assertEquals("*Second", rows(users));
	}
}
