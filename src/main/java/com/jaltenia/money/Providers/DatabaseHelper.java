/*
 * Opens one SQLite database per account and holds its finance schema: payees, categories,
 * currencies, cash flows, assets, liabilities, transactions, plan items, OFX import records, and
 * tables with syncCount and systemDate columns. Creation and upgrade share one path: onUpgrade
 * sets a flag and replays onCreate, whose IF NOT EXISTS statements and createIndexes leave
 * existing tables untouched. onCreate then records whether TransactionType is empty, and getCreate
 * and getUpdate pass both flags to callers. SQLiteOpenHelper calls onCreate and onUpgrade only
 * when the database is first opened, so the flags mean something only after getReadableDatabase or
 * getWritableDatabase has been called.
 */
package com.jaltenia.money.Providers;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltenia.money.variables.Util;

public class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * This is only a prefix: the constructor appends the account primary key, so key abc opens
		 * the file db_abc.
		 */
		public static String DATABASE_NAME = "db_";
		/**
		 * Each increase makes every existing database run onUpgrade once on its next open; a
		 * database created fresh at this version runs only onCreate, so getUpdate stays false for
		 * it.
		 */
		private static final int DATABASE_VERSION = 35;
		/**
		 * Set in onUpgrade and never cleared here, so it stays true for the rest of this helper
		 * instance's life.
		 */
		private boolean dbupdate = false;
		/**
		 * Overwritten each time onCreate runs, both on first creation and when onUpgrade replays
		 * it.
		 */
		private boolean dbcreate = false;

		/**
		 * Different account keys give separate database files, so each account's data lives in its
		 * own file.
		 */
		public DatabaseHelper(Context context, String accountPrimaryKey) {
			super(context, DATABASE_NAME + accountPrimaryKey, null, DATABASE_VERSION);
		}
		
		public void resetDbConnection() {
		}

		@Override
		public void close() {
			super.close();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Util.log("------------------------onCREATE");
			// Every key is a TEXT string, and links between tables are plain TEXT columns with no
			// foreign key constraints, so SQLite does not check them.
			db.execSQL("CREATE TABLE IF NOT EXISTS payee (primaryKey TEXT PRIMARY KEY NOT NULL, name TEXT NOT NULL, imageName TEXT, email TEXT, description TEXT);");
			db.execSQL("CREATE TABLE IF NOT EXISTS TransactionType (primaryKey TEXT PRIMARY KEY NOT NULL, name TEXT NOT NULL, imageName TEXT, identifier INTEGER DEFAULT 0);");
			db.execSQL("CREATE TABLE IF NOT EXISTS classType (primaryKey TEXT PRIMARY KEY NOT NULL, name TEXT NOT NULL, imageName TEXT, isDefault INTEGER NOT NULL DEFAULT 0);");
			db.execSQL("CREATE TABLE IF NOT EXISTS category (primaryKey TEXT PRIMARY KEY NOT NULL, name TEXT NOT NULL, imageName TEXT, flowType INTEGER DEFAULT 0, defaultCashFlowPrimaryKey TEXT, parentPrimaryKey TEXT, description TEXT, hidden INTEGER DEFAULT 0, currencyKey TEXT DEFAULT '');");
			// currency is keyed by the column key rather than primaryKey, and its index in
			// createIndexes uses that column.
			db.execSQL("CREATE TABLE IF NOT EXISTS currency (key TEXT PRIMARY KEY NOT NULL, name TEXT NOT NULL DEFAULT '', symbol TEXT NOT NULL DEFAULT '', rate REAL NOT NULL DEFAULT 1.0000, isDefault INTEGER NOT NULL DEFAULT 0, isFavorite INTEGER NOT NULL DEFAULT 0,isGeneral INTEGER NOT NULL DEFAULT 0);");	
			db.execSQL("CREATE TABLE IF NOT EXISTS cashFlow (primaryKey TEXT PRIMARY KEY NOT NULL, sum REAL NOT NULL DEFAULT 0, description TEXT, date TEXT, isDeleted INTEGER DEFAULT 0, currencyKey TEXT DEFAULT '', indexNumber INTEGER DEFAULT 0, balanceType INTEGER DEFAULT 0, name TEXT DEFAULT '', imageName TEXT DEFAULT '', ofxAccountId TEXT DEFAULT '', ofxBankId TEXT DEFAULT '' );");
			db.execSQL("CREATE TABLE IF NOT EXISTS assets (primaryKey TEXT PRIMARY KEY NOT NULL, sum REAL NOT NULL DEFAULT 0, count INTEGER NOT NULL DEFAULT 0, description TEXT, date TEXT, isDeleted INTEGER DEFAULT 0, currencyKey TEXT DEFAULT '', isQuantitative INTEGER DEFAULT 1, indexNumber INTEGER DEFAULT 0, balanceType INTEGER DEFAULT 1, cashFlowPrimaryKey TEXT, name TEXT DEFAULT '', imageName TEXT DEFAULT '');");
			db.execSQL("CREATE TABLE IF NOT EXISTS liabilities (primaryKey TEXT PRIMARY KEY NOT NULL, sum REAL NOT NULL DEFAULT 0, count INTEGER NOT NULL DEFAULT 0, description TEXT, date TEXT, isDeleted INTEGER DEFAULT 0, currencyKey TEXT DEFAULT '', isQuantitative INTEGER DEFAULT 1, indexNumber INTEGER DEFAULT 0, balanceType INTEGER DEFAULT 1, cashFlowPrimaryKey TEXT, limitSum REAL NOT NULL DEFAULT 0.0, name TEXT DEFAULT '', imageName TEXT DEFAULT '');");
			// The link tables have no primary key or uniqueness constraint, so the same pair can
			// be stored more than once.
			db.execSQL("CREATE TABLE IF NOT EXISTS assetsLiabilities (liabilitiesPrimaryKey TEXT NOT NULL, assetsPrimaryKey TEXT NOT NULL);");	
			db.execSQL("CREATE TABLE IF NOT EXISTS balanceOutcomeCategory (balanceItemPrimaryKey TEXT NOT NULL, categoryPrimaryKey TEXT NOT NULL);");	
			db.execSQL("CREATE TABLE IF NOT EXISTS balanceIncomeCategory (balanceItemPrimaryKey TEXT NOT NULL, categoryPrimaryKey TEXT NOT NULL);");	
			db.execSQL("CREATE TABLE IF NOT EXISTS periodicity (primaryKey TEXT NOT NULL PRIMARY KEY, periodicityType INTEGER NOT NULL, isCustom INTEGER NOT NULL, count INTEGER NOT NULL DEFAULT 1);");	
			// Because upgrades only replay these statements, a column added here later reaches new
			// databases but not an existing transactions table.
			db.execSQL("CREATE TABLE IF NOT EXISTS transactions (primaryKey TEXT PRIMARY KEY NOT NULL, sum REAL NOT NULL DEFAULT 0, count INTEGER NOT NULL DEFAULT 0, description TEXT, date TEXT, transactionTypePrimaryKey TEXT, cashFlowPrimaryKey TEXT, secondCashFlowPrimaryKey TEXT, assetsPrimaryKey TEXT, liabilitiesPrimaryKey TEXT, secondSum REAL DEFAULT 0, categoryPrimaryKey TEXT DEFAULT '', classTypePrimaryKey TEXT DEFAULT '', indexNumber INTEGER DEFAULT 0, interest REAL NOT NULL DEFAULT 0.0, principal REAL NOT NULL DEFAULT 0.0, extraPayment REAL NOT NULL DEFAULT 0.0, isQuantitative INTEGER DEFAULT 1, OFXId TEXT DEFAULT '', payeePrimaryKey TEXT DEFAULT '', transactionClassType INTEGER DEFAULT 0, isBalanceChange INTEGER DEFAULT 0, periodicityPrimaryKey TEXT DEFAULT '', planPrimaryKey TEXT DEFAULT '', planDate TEXT DEFAULT '');");
			db.execSQL("CREATE TABLE IF NOT EXISTS planItem (primaryKey TEXT PRIMARY KEY NOT NULL, parentPrimaryKey TEXT NOT NULL DEFAULT '', sum REAL NOT NULL DEFAULT 0.0, beginDate TEXT NOT NULL DEFAULT '', endDate TEXT NOT NULL DEFAULT '', periodicityPrimaryKey TEXT DEFAULT '', isIncome INTEGER DEFAULT 1, currencyKey TEXT DEFAULT '', classTypePrimaryKey TEXT DEFAULT '', payeePrimaryKey TEXT DEFAULT '');");
			// service has no key, and nothing in this class inserts into it, so it starts out
			// empty.
			db.execSQL("CREATE TABLE IF NOT EXISTS service (versionNumber INTEGER, currencyUpdate TEXT DEFAULT '');");
			db.execSQL("CREATE TABLE IF NOT EXISTS keyWords (categoryId TEXT NOT NULL, keyWord TEXT NOT NULL PRIMARY KEY);");
			db.execSQL("CREATE TABLE IF NOT EXISTS OFX (FITID TEXT PRIMARY KEY NOT NULL, SIC TEXT NOT NULL DEFAULT '', TRTYPE TEXT NOT NULL DEFAULT '', PAYEEID TEXT NOT NULL DEFAULT '', PAYEE TEXT NOT NULL DEFAULT '', MEMO TEXT NOT NULL DEFAULT '', onlineAccountId TEXT NOT NULL DEFAULT '', date TEXT NOT NULL DEFAULT '');");
			db.execSQL("CREATE TABLE IF NOT EXISTS ofxFile (primaryKey TEXT PRIMARY KEY NOT NULL, fileName TEXT NOT NULL DEFAULT '', loadDate TEXT NOT NULL DEFAULT '', lastUseDate TEXT NOT NULL DEFAULT '', recordsCount INTEGER DEFAULT 0, importedRecordsCount INTEGER DEFAULT 0);");
			db.execSQL("CREATE TABLE IF NOT EXISTS deletedElements (itemId TEXT PRIMARY KEY NOT NULL, tableName TEXT DEFAULT '', syncCount INTEGER DEFAULT 0, systemDate DOUBLE DEFAULT 0);");
			db.execSQL("CREATE TABLE IF NOT EXISTS deviceSync (deviceId TEXT PRIMARY KEY NOT NULL, syncCount INTEGER DEFAULT 0, systemDate DOUBLE DEFAULT 0);");
			db.execSQL("CREATE TABLE IF NOT EXISTS cync (itemId TEXT PRIMARY KEY NOT NULL, tableName TEXT DEFAULT '', syncCount INTEGER DEFAULT 0, systemDate DOUBLE DEFAULT 0);");
			// Indexes are built after every table so that each ON clause names a table that
			// already exists.
			createIndexes(db);
			// an empty TransactionType table means the database is brand new
			Cursor c = db.query("TransactionType", new String[]{"primaryKey"}, null, null, null, null,null);
			// On an upgrade of a populated database TransactionType has rows, so this is false
			// while dbupdate is true; an upgraded file with no transaction types sets both flags.
			dbcreate = c.getCount()==0?true:false;
			// close releases the cursor and its native resources.
			c.close();
		}
		
		/**
		 * Each statement uses IF NOT EXISTS, so the replay during an upgrade skips indexes already
		 * present; index names must stay unique within the database.
		 */
		private void createIndexes(SQLiteDatabase db){
			db.execSQL("CREATE INDEX IF NOT EXISTS index_assets_1 ON assets (primaryKey ASC)");
			db.execSQL("CREATE INDEX IF NOT EXISTS index_cashFlow_1 ON cashFlow (primaryKey ASC)");
			db.execSQL("CREATE INDEX IF NOT EXISTS index_category_1 ON category (primaryKey ASC)");
			db.execSQL("CREATE INDEX IF NOT EXISTS index_classType_1 ON classType (primaryKey ASC)");
			db.execSQL("CREATE INDEX IF NOT EXISTS index_currency_1 ON currency (key ASC)");
			db.execSQL("CREATE INDEX IF NOT EXISTS index_keyWords_1 ON keyWords (keyWord ASC)");
			db.execSQL("CREATE INDEX IF NOT EXISTS index_liabilities_1 ON liabilities (primaryKey ASC)");
			db.execSQL("CREATE INDEX IF NOT EXISTS index_ofxFile_1 ON ofxFile (primaryKey ASC)");
			db.execSQL("CREATE INDEX IF NOT EXISTS index_ofx_1 ON OFX (FITID ASC)");
			db.execSQL("CREATE INDEX IF NOT EXISTS index_payee_1 ON payee (primaryKey ASC)");
			db.execSQL("CREATE INDEX IF NOT EXISTS index_periodicity_1 ON periodicity (primaryKey ASC)");
			db.execSQL("CREATE INDEX IF NOT EXISTS index_planItem_1 ON planItem (primaryKey ASC)");
			db.execSQL("CREATE INDEX IF NOT EXISTS index_transactionType_1 ON TransactionType (primaryKey ASC)");
			db.execSQL("CREATE INDEX IF NOT EXISTS index_transactions_1 ON transactions (primaryKey ASC)");
			// A descending index on the transaction date, which SQLite can use for date filters
			// and date-ordered scans.
			db.execSQL("CREATE INDEX IF NOT EXISTS index_transactios_date ON transactions (date DESC)");
			db.execSQL("CREATE INDEX IF NOT EXISTS index_planItem_beginDate ON planItem (beginDate ASC)");
			db.execSQL("CREATE INDEX IF NOT EXISTS index_planItem_endDate ON planItem (endDate ASC)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
			Util.log("------------------------onUPGRADE");
			dbupdate = true;
			// all statements in onCreate are IF NOT EXISTS, so only missing tables and indexes are added
			onCreate(db);
		}
		
		/**
		 * Reports whether onUpgrade ran on this instance; it is false until the database has been
		 * opened.
		 */
		public boolean getUpdate() {
			return dbupdate;
		}
		
		/**
		 * True when onCreate found TransactionType empty, which covers new files and upgraded
		 * files with no transaction types; false before the first open.
		 */
		public boolean getCreate() {
			return dbcreate;
		}
		
		/**
		 * Returns the schema version constant, not the version stored in the opened file.
		 */
		public int getVersionDatabase() {
			return DATABASE_VERSION;
		}
	}
