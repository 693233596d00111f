/*
 * Drives backup creation, listing, detail and restore through the screens, and reads one backup
 * file byte by byte. Files live in the folder vdata.moneybackUpDirSD names. That folder is shared
 * with the app, so the folder is snapshotted before each test and only new names are deleted after
 * it. Backup packing runs on a thread, so packed waits for its result dialog before answering it.
 * Restores are checked by a Marker payee that is inserted before the backup and deleted before the
 * restore.
 */
package com.jaltenia.money.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.jaltenia.money.App;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.account.TrueLogin;
import com.jaltenia.money.activities.backup.BackupLogic;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;
import com.jaltenia.money.dialogs.CustomDialog;
import com.jaltenia.money.variables.vaccount;
import com.jaltenia.money.variables.vdata;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Backups in the SD-card folder the code names; each test removes the files it wrote there. */
@RunWith(RobolectricTestRunner.class)
public class BackupsTest {
	/**
	 * Resolved once, when the class loads, from the app's static folder name.
	 */
	private static final File DIR = new File(vdata.moneybackUpDirSD);
	private Set<String> before;

	@Before
	public void remember() {
		// A missing folder counts as empty, so every file the test creates is later treated as
		// new.
		before = new HashSet<>(Arrays.asList(DIR.exists() ? DIR.list() : new String[0]));
	}

	@After
	public void cleanUp() {
		// Names present in the snapshot are left in place; only files this test added are removed.
		for (String name : DIR.exists() ? DIR.list() : new String[0]) {
			if (!before.contains(name)) {
				new File(DIR, name).delete();
			}
		}
	}

	private static SQLiteDatabase profileDb() {
		// Looked up on each call, so after a restore or login it reaches the current profile's
		// database.
		return vdata.dbprovider.getDatabaseHelper().getWritableDatabase();
	}

	private static int payees(String name) {
		// The name is bound as a parameter; count(*) always yields exactly one row, so moveToFirst
		// never finds an empty cursor.
		try (Cursor c = profileDb().rawQuery("SELECT count(*) FROM payee WHERE name = ?", new String[] { name })) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	private static String row(ListActivity list, int i) {
		// A fresh row view is built from the adapter for position i and read as "name date".
		View row = list.getListAdapter().getView(i, null, list.getListView());
		return ((TextView) row.findViewById(R.id.textViewBackupName)).getText() + " "
				+ ((TextView) row.findViewById(R.id.textViewBackupDate)).getText();
	}

	/** Waits for the backup thread, answers its dialog and closes the screen; returns the dialog's texts. */
	private static String packed(Activity screen) {
		// await idles and polls up to 1000 times, 10 ms apart, until the backup thread has started
		// the dialog.
		App.await(() -> App.started(screen, CustomDialog.class));
		String texts = App.answer(screen, 0);
		App.close(screen);
		return texts;
	}

	@Test
	public void backUpAndRestoreCurrentProfile() throws Exception {
		Activity main = App.launch();
		Ui.password(main, "Tom & Jerry", "pw", "me@mail.example");
		// The payee exists when the backup is packed and is deleted before the restore, so finding
		// it again proves the restore.
		profileDb().execSQL("INSERT INTO payee (primaryKey, name) VALUES ('m1', 'Marker')");
		DIR.mkdirs();
		assertTrue(new File(DIR, "x.bak").createNewFile()); // too short a name for a backup: not listed

		ListActivity list = Ui.more(main, 2);
		// Only x.bak is in the folder, so the screen reports that no backups exist.
		assertEquals("No backups", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		App.choose(list, 0);
		Activity create = App.open(list);
		assertTrue(App.texts(create).contains("Profile: Tom & Jerry"));
		App.click(create, R.id.button_create_current_backup);
		// The profile has a password and none is typed yet, so the click must not start the backup
		// dialog.
		assertFalse(App.started(create, CustomDialog.class));
		App.type(create, R.id.edit_create_current_backup_password, "pw");
		App.click(create, R.id.button_create_current_backup);
		assertTrue(packed(create).contains("The backup is created"));
		assertEquals(1, list.getListAdapter().getCount());
		assertTrue(row(list, 0), row(list, 0).startsWith("Tom & Jerry "));
		// Backup names follow the pattern profile name, underscore, 14 digits, ".bak".
		assertTrue(Arrays.toString(DIR.list()), Arrays.stream(DIR.list()).anyMatch(n -> n.matches("Tom & Jerry_\\d{14}\\.bak")));

		profileDb().execSQL("DELETE FROM payee");
		shadowOf(list.getListView()).performItemClick(0);
		Activity info = App.open(list);
		String details = App.texts(info);
		assertTrue(details, details.contains(" - Tom & Jerry\n") && details.contains(" - Password: on\n")
				&& details.contains(" - me@mail.example\n"));
		App.choose(info, Menu.FIRST);
		// Restoring finishes both the main window and the backup list before login reopens the
		// profile.
		assertTrue(main.isFinishing() && list.isFinishing());
		Activity login = App.open(info);
		assertTrue(login instanceof TrueLogin);
		App.type(login, R.id.edit_WritePassword, "pw");
		App.click(login, R.id.button_Login);
		assertTrue(App.open(login) instanceof TrueWindowTab);
		// Exactly one Marker means the backed-up database replaced the one emptied above.
		assertEquals(1, payees("Marker"));
	}

	private static int backup(ListActivity list, String profile) {
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			// The trailing space keeps "Money" from matching a row such as "MoneyBox 2024…".
			if (row(list, i).startsWith(profile + " ")) {
				return i;
			}
		}
		throw new AssertionError("no backup of " + profile);
	}

	@Test
	public void backUpAnyProfileFromLoginAndRestoreAsNew() {
		Activity users = Ui.more(App.launch(), 3);
		App.close(Ui.newProfile(users, "Second", "s", "s@mail.example"));
		Ui.tap(users, "Second");
		Activity login = App.open(users);
		App.type(login, R.id.edit_WritePassword, "s");
		App.click(login, R.id.button_Login);
		App.open(login);

		// The second launch stops at a login screen, from which the backup list is reached.
		login = App.launch();
		App.click(login, 555);
		ListActivity list = App.open(login);
		App.choose(list, 0);
		Activity create = App.open(list);
		Ui.tap(create, "Second");
		// Second has a password, so a confirm screen opens first; Money has none and packs
		// directly below.
		Activity confirm = App.open(create);
		App.type(confirm, R.id.edit_confirm_password, "s");
		App.click(confirm, R.id.button_confirm_password_ok);
		App.close(confirm);
		assertTrue(packed(create).contains("The backup is created"));
		App.choose(list, 0);
		create = App.open(list);
		Ui.tap(create, "Money");
		assertTrue(packed(create).contains("The backup is created"));
		// One backup for each of the two profiles.
		assertEquals(2, list.getListAdapter().getCount());

		App.choose(login, 0);
		users = App.open(login);
		Ui.delete(users, "Money", "");
		assertEquals("*Second", Ui.profiles(users));
		App.back(users);

		shadowOf(list.getListView()).performItemClick(backup(list, "Money"));
		// Restoring Money's backup after its deletion recreates the profile next to Second.
		App.choose(App.open(list), Menu.FIRST);
		App.choose(login, 0);
		assertEquals("Money *Second", Ui.profiles(App.open(login)));

		shadowOf(list.getListView()).performItemClick(backup(list, "Money"));
		Activity info = App.open(list);
		App.choose(info, Menu.FIRST + 1);
		App.close(info);
		// The second menu item deletes the backup, so the list drops from 2 rows to 1.
		assertEquals(1, list.getListAdapter().getCount());
	}

	@Test
	public void backupFileSectionsAndRestoredDatabase() throws Exception {
		Activity main = App.launch();
		String pk = vaccount.currentAccount.getPrimaryKey();
		DIR.mkdirs(); // as BackupList does before any backup is made
		// packBackup runs synchronously here, so the file exists as soon as it returns.
		assertTrue(BackupLogic.packBackup(main, vaccount.currentAccount));
		String name = DIR.list()[0];
		byte[] db = Files.readAllBytes(main.getDatabasePath("db_" + pk).toPath());
		// The file is read as two sections, each being a name line, a byte-count line and that
		// many bytes: info.plist first, then the raw database.
		try (DataInputStream in = new DataInputStream(new FileInputStream(new File(DIR, name)))) {
			assertEquals("info.plist", in.readLine());
			// readFully throws EOFException if the file holds fewer bytes than the count line
			// states.
			byte[] plist = new byte[Integer.parseInt(in.readLine())];
			in.readFully(plist);
			String text = new String(plist, "UTF-8");
			assertTrue(text, text.contains("<key>accountName</key>\n<string>Money</string>")
					&& text.contains("<key>accountPrimaryKey</key>\n<string>" + pk + "</string>")
					&& text.contains("<key>accountPassword</key>\n<string></string>")
					&& text.matches("(?s).*<key>creationDate</key>\n<date>\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ</date>.*"));
			assertEquals("/" + pk + "/database.sql", in.readLine());
			byte[] packedDb = new byte[Integer.parseInt(in.readLine())];
			in.readFully(packedDb);
			assertArrayEquals(db, packedDb);
			// -1 proves that nothing follows the database section.
			assertEquals(-1, in.read());
		}

		BackupLogic.BackupDetails.LoadDetails(name);
		assertEquals(pk, BackupLogic.BackupDetails.accountPrimaryKey);
		profileDb().execSQL("INSERT INTO payee (primaryKey, name) VALUES ('m1', 'Marker')");
		// The database is closed so ExtractBackup can replace its file; the Marker inserted after
		// packing must then be gone.
		profileDb().close();
		BackupLogic.ExtractBackup(main, name);
		assertEquals(0, payees("Marker"));
	}
}
