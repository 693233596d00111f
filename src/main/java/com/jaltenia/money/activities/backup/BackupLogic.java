package com.jaltenia.money.activities.backup;

import android.content.Context;

import com.jaltenia.money.Providers.DatabaseHelper;
import com.jaltenia.money.objects.UserAccount;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vaccount;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class BackupLogic
{
	public static boolean Clean(String path)
	{
		return true;
	}

	public static boolean UpdateAccountDb()
	{
		UserAccount ua = new UserAccount();
		ua.setPrimaryKey(BackupDetails.accountPrimaryKey);
		ua.setName(BackupDetails.accountName);
		ua.setPassword(BackupDetails.accountPassword);
		ua.setEmail(BackupDetails.accountEmail);

		vaccount.adp.insertAccount(ua);
		return true;
	}

	public static void ExtractBackup(Context context, String backup_filename) throws FileNotFoundException,
			IOException
	{

		File backup_file = new File("/sdcard/iBearMoney/backup/" + backup_filename);

		String tmpDir = context.getApplicationInfo().dataDir + "/";

		FileInputStream fis = new FileInputStream(backup_file);
		byte[] curByte = new byte[1];

		int bytes_read = fis.read(curByte);
		while (bytes_read > 0)
		{
			// Get local filename
			String curFilename = "";
			while (curByte[0] != 10)
			{
				curFilename += new String(curByte);
				if (fis.read(curByte) < 0)
					throw new IOException("Unexpected end of backup file");
			}
			// Get size of current file inside of backup
			String sizeText = "";
			fis.read(curByte);
			while (curByte[0] != 10)
			{
				sizeText += new String(curByte);
				if (fis.read(curByte) < 0)
					throw new IOException("Unexpected end of backup file");
			}
			// Set size of current file
			int file_size = Integer.parseInt(sizeText);
			// Create curfile and read the item (from byte 0 to size) to file
			File curFile;
			FileOutputStream fos;
			byte[] curFileBuff = new byte[file_size];
			fis.read(curFileBuff); // Read file

			if (curFilename.endsWith("database.sql"))
			{
				String databaseName = DatabaseHelper.DATABASE_NAME + BackupDetails.accountPrimaryKey;
				curFile = context.getDatabasePath(databaseName);
				if (isInsideDirectory(curFile.getParentFile(), curFile))
				{
					curFile.delete();

					fos = new FileOutputStream(curFile);
					fos.write(curFileBuff);

					fos.flush();
					fos.close();
				}

			}
			else
			{
				// if not for database sql. Check that is not contain a folder
				if (curFilename.contains("/"))
				{
					int slash = -1;
					for (int i = 0; i < curFilename.length(); i++)
					{
						if (curFilename.charAt(i) == '/')
						{
							slash = i;
						}
					}
					String curDir = curFilename.substring(0, slash + 1);
					curFilename = curFilename.substring(slash + 1);

					File dir = new File(tmpDir + curDir);

					// Colons are replaced because they are not allowed in file names.
					curFilename = curFilename.replace(':', '-');
					curFile = new File(tmpDir + curDir + curFilename);
					if (isInsideDirectory(new File(tmpDir), curFile))
					{
						dir.mkdirs();

						fos = new FileOutputStream(curFile);
						fos.write(curFileBuff);

						fos.flush();
						fos.close();
					}
				}

			}
			// Try to read the next item from backup file. Open loop for that.
			bytes_read = fis.read(curByte);
		}
		fis.close();

	}

	public static boolean packBackup(Context context, UserAccount ua) throws IOException
	{
		Date backupDate = new Date();
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		String newDate = dateFormat.format(backupDate);
		DateFormat timeFormat = new SimpleDateFormat("HHmmss");
		newDate += timeFormat.format(backupDate);

		// First we should put info file inside of backup file folder:
		File newBackupFile = new File("/sdcard/iBearMoney/backup/" + ua.getName() + "_" + newDate
				+ ".bak");

		if (newBackupFile.createNewFile())
		{
			// Backup file created. So we can fill info.plist file with parameters
			// First we should create info.plist file

			File accountDirectory;
			accountDirectory = new File(context.getApplicationInfo().dataDir + "/" + ua.getPrimaryKey()
					+ File.separator);
			if (!accountDirectory.exists())
				accountDirectory.mkdirs();

			File backupItem = new File(accountDirectory + "info.plist");
			if (backupItem.exists())
				backupItem.delete();
			if (backupItem.createNewFile())
			{
				DateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				isoDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				newDate = isoDateFormat.format(backupDate) + "T";
				DateFormat isoTimeFormat = new SimpleDateFormat("HH:mm:ss");
				isoTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				newDate += isoTimeFormat.format(backupDate) + "Z";

				// First we put header for Plist XML
				FileOutputStream plistStream = new FileOutputStream(backupItem);
				plistStream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n".getBytes());
				plistStream
						.write("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\r\n"
								.getBytes());
				plistStream.write("<plist version=\"1.0\">\r\n".getBytes());
				plistStream.write("<dict>\n".getBytes());
				// Write email
				plistStream.write("<key>accountEmail</key>\n".getBytes());
				plistStream.write(("<string>" + escapeXml(ua.getEmail()) + "</string>\n").getBytes());
				// Write account name
				plistStream.write("<key>accountName</key>\n".getBytes());
				plistStream.write(("<string>" + escapeXml(ua.getName()) + "</string>\n").getBytes());
				// Write password
				plistStream.write("<key>accountPassword</key>\n".getBytes());
				plistStream.write(("<string>" + escapeXml(ua.getPassword()) + "</string>\n").getBytes());

				// Write primary key
				plistStream.write("<key>accountPrimaryKey</key>\n".getBytes());
				plistStream.write(("<string>" + ua.getPrimaryKey() + "</string>\n").getBytes());

				// Write creation date
				plistStream.write("<key>creationDate</key>\n".getBytes());
				plistStream.write(("<date>" + newDate + "</date>\n").getBytes());

				plistStream.write("</dict>\n".getBytes());
				plistStream.write("</plist>\n".getBytes());
				plistStream.flush();
				plistStream.close();

				// Backup Plist to BACKUP folder

				FileOutputStream fos = new FileOutputStream(newBackupFile);
				addFileToBackup(backupItem, fos, "info.plist");
				backupItem.delete();

				// Backup database to BACKUP folder
				File databaseFile;
				databaseFile = context.getDatabasePath(DatabaseHelper.DATABASE_NAME + ua.getPrimaryKey());

				addFileToBackup(databaseFile, fos, File.separator + ua.getPrimaryKey()
						+ File.separator + "database.sql");
				fos.close();

				return true;
			}

		}

		return false;
	}

	private static boolean isInsideDirectory(File baseDir, File file) throws IOException
	{
		String basePath = baseDir.getCanonicalPath();
		if (!basePath.endsWith(File.separator))
			basePath += File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	private static String escapeXml(String s)
	{
		if (s == null)
			return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void addFileToBackup(File file, FileOutputStream fos, String localFilePath)
			throws IOException
	{
		// Each backup section contains three parts:
		// 1) Name of the file with local path with end delimiter "\n", string format
		// 2) Size of the file with end delimiter "\n", string format
		// 3) Binary state of the file with size, that we write in section 2, Byte format

		// First write name of the file with end delimiter "\n", string format
		fos.write((localFilePath + "\n").getBytes());
		// Second write size of the file with end delimiter "\n", string format
		String str = file.length() + "\n";
		fos.write(str.getBytes());
		// Third write actually the information from file
		byte[] buff = new byte[1024];
		FileInputStream fis;

		fis = new FileInputStream(file);
		int bytes_read = fis.read(buff);
		while (bytes_read > 0)
		{
			fos.write(buff, 0, bytes_read);
			bytes_read = fis.read(buff);
		}
		fis.close();
	}

	public static class BackupDetails
	{
		public static String accountName = "";
		public static String accountPassword = "";
		public static String accountPrimaryKey = "";
		public static String creationDate = "";
		public static String accountEmail = "";

		public static boolean LoadDetails(String backup_filename) throws XmlPullParserException,
				IOException
		{
			// First clear all old infor for variable
			accountName = "";
			accountPassword = "";
			accountPrimaryKey = "";
			creationDate = "";
			accountEmail = "";
			// Get data from file
			String tagName = "";
			String tagValue = "";
			int select = 0;

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			File backup_file = new File("/sdcard/iBearMoney/backup/" + backup_filename);
			FileInputStream fis = new FileInputStream(backup_file);
			byte[] curByte = new byte[1];

			fis.read(curByte);
			String entryName = "";
			while (curByte[0] != 10)
			{
				entryName += new String(curByte);
				if (fis.read(curByte) < 0)
					throw new IOException("Unexpected end of backup file");
			}

			if (entryName.endsWith("info.plist"))
			{

			}

			// Get size of current file inside of backup
			String sizeText = "";
			fis.read(curByte);
			while (curByte[0] != 10)
			{
				sizeText += new String(curByte);
				if (fis.read(curByte) < 0)
					throw new IOException("Unexpected end of backup file");
			}
			int file_size = Integer.parseInt(sizeText);
			byte[] curFileBuff = new byte[file_size];
			fis.read(curFileBuff);

			fis.close();

			xpp.setInput(new StringReader(new String(curFileBuff)));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT)
			{

				if (eventType == XmlPullParser.START_DOCUMENT)
				{
				}
				else if (eventType == XmlPullParser.START_TAG)
				{
					tagName = xpp.getName();

				}
				else if (eventType == XmlPullParser.END_TAG)
				{
					tagName = "";
					tagValue = "";
				}
				else if (eventType == XmlPullParser.TEXT)
				{
					tagValue = xpp.getText();

					if (tagName.compareTo("string") == 0 || tagName.compareTo("date") == 0)
					{

						switch (select)
						{
						case 1:
							accountName = tagValue;
							break;
						case 3:
							accountPassword = tagValue;
							break;
						case 4:
							accountPrimaryKey = tagValue;
							break;
						case 5:
							accountEmail = tagValue;
							break;
						case 6:
							// imported date format "yyyyMMddHHmmss"
							tagValue = tagValue.replaceAll("-", "");
							tagValue = tagValue.replaceAll(":", "");
							tagValue = tagValue.replaceAll("T", "");

							Date d = Util.getDateFromString_yyyyMMdd(tagValue);

							creationDate = d.toLocaleString();
							break;
						default:
							break;
						}

					}
				}

				if (tagName.compareTo("key") == 0)
				{
					if (tagValue.compareTo("accountName") == 0)
					{
						select = 1;
					}
					if (tagValue.compareTo("accountPassword") == 0)
					{
						select = 3;
					}
					if (tagValue.compareTo("accountPrimaryKey") == 0)
					{
						select = 4;
					}
					if (tagValue.compareTo("accountEmail") == 0)
					{
						select = 5;
					}
					if (tagValue.compareTo("creationDate") == 0)
					{
						select = 6;
					}
				}

				eventType = xpp.next();
			}

			return true;
		}

	}
}
