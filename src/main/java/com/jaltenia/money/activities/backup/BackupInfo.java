/*
 * Shows the details of the backup file named in vdata.backupFileName and offers to delete or
 * restore it. Loading calls BackupLogic.BackupDetails.LoadDetails, which fills shared static
 * fields that the labels and the restore branch read later. If the backup belongs to the account
 * already open from the window tab, restore closes the main window, its writable database and the
 * backup list before extracting, then reopens the app through the main window or the login screen.
 * Otherwise it only extracts the files and registers the account. Any menu choice closes this
 * screen afterwards.
 */
package com.jaltenia.money.activities.backup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.jaltenia.money.Providers.DatabaseHelper;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.account.TrueLogin;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;
import com.jaltenia.money.variables.vaccount;
import com.jaltenia.money.variables.vdata;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class BackupInfo extends Activity
{
	TextView tvProfileName;
	TextView tvPasswordProtectedMode;
	TextView tvDataBaseDateTime;
	TextView tvAccountEmail;
	/**
	 * Comes from the extra set by BackupList and stays false when the extra is absent.
	 */
	private boolean forWindowTab = false;

	final int menu_restore_backup = Menu.FIRST;
	final int menu_delete_backup = Menu.FIRST + 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.backupDetails));
		setContentView(R.layout.backupview);

		forWindowTab = false;
		try
		{
			// Starting without extras makes getExtras() return null, and the empty catch then
			// keeps the default of false.
			forWindowTab = getIntent().getExtras().getBoolean(BackupList.ExtraForWindowTab);
		}
		catch (Exception ex)
		{

		}

		tvProfileName = (TextView) findViewById(R.id.textViewProfileName);
		tvPasswordProtectedMode = (TextView) findViewById(R.id.textviewPasswordProtectionMode);
		tvDataBaseDateTime = (TextView) findViewById(R.id.textviewBackupDate);
		tvAccountEmail = (TextView) findViewById(R.id.textviewAccountEmail);

		try
		{
			// Must run before the setText calls below and before any restore, since both read the
			// static fields it fills.
			BackupLogic.BackupDetails.LoadDetails(vdata.backupFileName);
			tvProfileName.setText(" - " + BackupLogic.BackupDetails.accountName);
			tvPasswordProtectedMode.setText(" - "
					+ (BackupLogic.BackupDetails.accountPassword.length() > 0 ? getString(R.string.passwordOn)
							: getString(R.string.passwordOff)));
			tvDataBaseDateTime.setText(" - " + BackupLogic.BackupDetails.creationDate);
			tvAccountEmail.setText(" - " + BackupLogic.BackupDetails.accountEmail);

		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
			finish();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			finish();
		}
		catch (Exception ex)
		{
			// Any other exception also closes the screen, without printing a trace.
			finish();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(Menu.NONE, menu_delete_backup, Menu.NONE, R.string.DeleteItemButtonTitle).setIcon(
				android.R.drawable.ic_menu_delete);

		menu.add(Menu.NONE, menu_restore_backup, Menu.NONE, R.string.RestoreBackupButtonTitle)
				.setIcon(android.R.drawable.ic_menu_manage);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{

		case menu_delete_backup:
			// The result of delete() is ignored, and after the break finish() closes this screen
			// either way.
			File file = new File("/sdcard/iBearMoney/backup/" + vdata.backupFileName);
			file.delete();
			break;

		case menu_restore_backup:
			try
			{

				// Only when restoring the account that is currently open are the live windows and
				// the database torn down first.
				if (forWindowTab && (vaccount.currentAccount != null)
						&& (BackupLogic.BackupDetails.accountPrimaryKey.compareTo(vaccount.currentAccount
								.getPrimaryKey()) == 0))
				{

					vdata.trueWindowTab.finish();
					vdata.trueWindowTab = null;

					// The open database is closed before ExtractBackup overwrites its file.
					vdata.dbprovider.getDatabaseHelper().getWritableDatabase().close();

					vdata.backupList.finish();
					vdata.backupList = null;

					// we restore current user then we should close all open connections
					DatabaseHelper dhelper = new DatabaseHelper(this,
							BackupLogic.BackupDetails.accountPrimaryKey);

					// The database file name is built from BackupDetails.accountPrimaryKey, so
					// this relies on LoadDetails having run in onCreate.
					BackupLogic.ExtractBackup(this, vdata.backupFileName);

					vdata.accountPrimaryKey = BackupLogic.BackupDetails.accountPrimaryKey;

					BackupLogic.UpdateAccountDb();

					dhelper.resetDbConnection();

					// With an empty password the restored account opens straight in the main
					// window, otherwise it goes to login. NEW_TASK is set because the intents are
					// started from the application context.
					if (BackupLogic.BackupDetails.accountPassword.length() == 0)
					{
						vaccount.adp.closeDB();
						Intent intent = new Intent(this.getApplicationContext(),
								TrueWindowTab.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
					else
					{
						Intent intent = new Intent(this.getApplicationContext(), TrueLogin.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}
				else
				{
					// we restore new user so we should create new db connection
					// close all open connections
					DatabaseHelper dhelper = new DatabaseHelper(this,
							BackupLogic.BackupDetails.accountPrimaryKey);

					BackupLogic.ExtractBackup(this, vdata.backupFileName);

					vdata.accountPrimaryKey = BackupLogic.BackupDetails.accountPrimaryKey;

					BackupLogic.UpdateAccountDb();

					dhelper.resetDbConnection();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			break;
		}
		// Runs for every menu item, so deleting and restoring both leave the details screen.
		finish();

		return true;
	}

}
