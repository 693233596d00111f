/*
 * Stores the app's user accounts in accounts.db, a single SQLite file apart from the per-account
 * databases. A private SQLiteOpenHelper creates the account, service and feature tables on first
 * open. Every public method asks that helper for a writable connection, runs one query, insert,
 * update or delete, and maps rows to or from UserAccount objects in a fixed column order. The
 * isLast column marks one account: setLastAccount clears it on every other row and sets it on the
 * given one, and getLastAccount reads that row back. Deleting an account also clears the shared
 * vaccount.currentAccount reference when it holds the same key.
 */
package com.jaltenia.money.Providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.objects.UserAccount;
import com.jaltenia.money.variables.vaccount;

public class AccountDataProvider {
	private static final String DATABASE_NAME = "accounts.db";
	/**
	 * Raising this makes AccountHelper.onUpgrade run on existing installs, which drops all three
	 * tables and recreates them empty, so stored accounts are lost.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * The connection is opened lazily: getWritableDatabase creates it on the first provider call,
	 * not in the constructor.
	 */
	private AccountHelper dbhelper;
	private static final String TABLE_ACCOUNT = "account";
	private static final String CELL_ACCOUNT_PK = "primaryKey";
	private static final String CELL_ACCOUNT_NAME = "name";
	private static final String CELL_ACCOUNT_PASSWORD = "password";
	private static final String CELL_ACCOUNT_ISLAST = "isLast";
	private static final String CELL_ACCOUNT_NEEDIMPORT = "needImport";
	private static final String CELL_ACCOUNT_ENTERAUTOMATICALLY = "enterAutomatically";
	private static final String CELL_ACCOUNT_EMAIL = "email";
	private static final String CELL_ACCOUNT_KEYWORDFORDESKTOP = "keywordForDesktop";
    
    private static final String TABLE_SERVICE = "service";
    private static final String CELL_SERVICE_VERSIONNUMBER = "versionNumber";

    private static final String TABLE_FEATURE = "feature";
    private static final String CELL_FEATURE_PRODUCTIDENTIFIER = "productIdentifier";
    private static final String CELL_FEATURE_QUANTITY = "quantity";
    private static final String CELL_FEATURE_ISQUANTITATIVE = "isQuantitative";

    /**
     * Account keys are TEXT, so the generated string is stored as-is in the primaryKey column.
     */
    public String genPrimaryKey() {
        return BaseObject.generateNewPrimaryKey();
    }

    public AccountDataProvider(Context ctx) {
    	dbhelper = new AccountHelper(ctx);
    }
    
	/**
	 * Column defaults apply only when an insert leaves a column out; insertAccount puts all eight
	 * columns, so a null getter value is stored as NULL rather than the default.
	 */
	private static class AccountHelper extends SQLiteOpenHelper {

		AccountHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE " + TABLE_ACCOUNT + " (" +
                            CELL_ACCOUNT_PK + " TEXT PRIMARY KEY NOT NULL," +
                            CELL_ACCOUNT_NAME + " TEXT NOT NULL," +
                            CELL_ACCOUNT_PASSWORD + " TEXT," +
                            CELL_ACCOUNT_ISLAST + " INTEGER NOT NULL DEFAULT 0," +
                            CELL_ACCOUNT_NEEDIMPORT + " INTEGER DEFAULT 0," +
                            CELL_ACCOUNT_ENTERAUTOMATICALLY + " INTEGER DEFAULT 0," +
                            CELL_ACCOUNT_EMAIL + " TEXT DEFAULT ''," +
                            CELL_ACCOUNT_KEYWORDFORDESKTOP + " TEXT DEFAULT 'iBearMoney'" +
                            ");");
            db.execSQL(
                    "CREATE TABLE " + TABLE_SERVICE + " (" +
                            CELL_SERVICE_VERSIONNUMBER + " INTEGER DEFAULT 0" +
                            ");");
            db.execSQL(
                    "CREATE TABLE " + TABLE_FEATURE + " (" +
                            CELL_FEATURE_PRODUCTIDENTIFIER + " TEXT PRIMARY KEY NOT NULL," +
                            CELL_FEATURE_QUANTITY + " INTEGER NOT NULL DEFAULT 0," +
                            CELL_FEATURE_ISQUANTITATIVE + " INTEGER NOT NULL DEFAULT 0" +
                            ");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
            // The tables are dropped first because onCreate uses plain CREATE TABLE, which fails
            // on a table that already exists; every stored row is discarded.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SERVICE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEATURE);
            onCreate(db);
		}

	}

    /**
     * Returns every account sorted by primary key text; an empty table gives a zero-length array,
     * not null, because the loop runs getCount times.
     */
    public UserAccount[] getAccounts()
    {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        String[] columns = new String[] { CELL_ACCOUNT_PK, CELL_ACCOUNT_NAME, CELL_ACCOUNT_PASSWORD, CELL_ACCOUNT_ISLAST, 
        							CELL_ACCOUNT_NEEDIMPORT, CELL_ACCOUNT_ENTERAUTOMATICALLY,
        							CELL_ACCOUNT_EMAIL, CELL_ACCOUNT_KEYWORDFORDESKTOP };
        Cursor c = db.query(TABLE_ACCOUNT, columns, null, null, null, null, CELL_ACCOUNT_PK);
        UserAccount[] ua = new UserAccount[c.getCount()];
        c.moveToFirst();
        for(int i=0; i<c.getCount(); i++){
            UserAccount account = new UserAccount();
        	// Indexes 0 to 7 follow the order of the columns array above, so the two must change
        	// together.
        	account.setPrimaryKey(c.getString(0));
        	account.setName(c.getString(1));
        	account.setPassword(c.getString(2));
        	account.setIsLast(c.getInt(3));
        	account.setNeedImport(c.getInt(4));
        	account.setEnterAutomatically(c.getInt(5));
        	account.setEmail(c.getString(6));
        	account.setKeywordForDesktop(c.getString(7));
        	ua[i] = account;
        	c.moveToNext();
        }
        c.close();
        return ua;
    }
    
    /**
     * Returns the new rowid cast to int, or -1 when SQLite rejects the row, for example on a
     * duplicate or null primary key or a null name.
     */
    public int insertAccount(UserAccount account) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CELL_ACCOUNT_PK, account.getPrimaryKey());
        cv.put(CELL_ACCOUNT_NAME, account.getName());
        cv.put(CELL_ACCOUNT_PASSWORD, account.getPassword());
        cv.put(CELL_ACCOUNT_ISLAST, account.getIsLast());
        cv.put(CELL_ACCOUNT_NEEDIMPORT, account.getNeedImport());
        cv.put(CELL_ACCOUNT_ENTERAUTOMATICALLY, account.getEnterAutomatically());
        cv.put(CELL_ACCOUNT_EMAIL, account.getEmail());
        cv.put(CELL_ACCOUNT_KEYWORDFORDESKTOP, account.getKeywordForDesktop());
        return (int)db.insert(TABLE_ACCOUNT, null, cv);
    }
    
    /**
     * Rewrites every column except the key and matches rows on the primary key; returns the number
     * of rows changed, which is 0 when no account has that key.
     */
    public int updateAccount(UserAccount account) {
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(CELL_ACCOUNT_NAME, account.getName());
        cv.put(CELL_ACCOUNT_PASSWORD, account.getPassword());
        cv.put(CELL_ACCOUNT_ISLAST, account.getIsLast());
        cv.put(CELL_ACCOUNT_NEEDIMPORT, account.getNeedImport());
        cv.put(CELL_ACCOUNT_ENTERAUTOMATICALLY, account.getEnterAutomatically());
        cv.put(CELL_ACCOUNT_EMAIL, account.getEmail());
        cv.put(CELL_ACCOUNT_KEYWORDFORDESKTOP, account.getKeywordForDesktop());
        return db.update(TABLE_ACCOUNT, cv,CELL_ACCOUNT_PK + " = ?",new String[] { String.valueOf(account.getPrimaryKey()) });
    }
    
    /**
     * Also sets isLast on the passed object. When the key exists, exactly one row ends up flagged;
     * when it does not, the first update clears every row and no row stays flagged.
     */
    public void setLastAccount(UserAccount account){
        account.setIsLast(1);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        String[] args = new String[] { String.valueOf(account.getPrimaryKey()) };
        ContentValues cv = new ContentValues();
        cv.put(CELL_ACCOUNT_ISLAST, 0);
        db.update(TABLE_ACCOUNT, cv,CELL_ACCOUNT_PK + " <> ?",args);
        cv = new ContentValues();
        cv.put(CELL_ACCOUNT_ISLAST, 1);
        db.update(TABLE_ACCOUNT, cv,CELL_ACCOUNT_PK + " = ?",args);
    }
    
    /**
     * Returns null unless exactly one row has isLast = 1, so both zero flagged rows and several
     * flagged rows give null.
     */
    public UserAccount getLastAccount(){
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        String[] columns = new String[] { CELL_ACCOUNT_PK, CELL_ACCOUNT_NAME, CELL_ACCOUNT_PASSWORD, CELL_ACCOUNT_ISLAST, 
        							CELL_ACCOUNT_NEEDIMPORT, CELL_ACCOUNT_ENTERAUTOMATICALLY,
        							CELL_ACCOUNT_EMAIL, CELL_ACCOUNT_KEYWORDFORDESKTOP };
        String where = CELL_ACCOUNT_ISLAST + " = 1";
        Cursor c = db.query(TABLE_ACCOUNT, columns, where, null, null, null, CELL_ACCOUNT_PK);
        UserAccount account = null;
        if(c.getCount() == 1) {
            c.moveToFirst();
            account = new UserAccount();
            account.setPrimaryKey(c.getString(0));
            account.setName(c.getString(1));
            account.setPassword(c.getString(2));
            account.setIsLast(c.getInt(3));
            account.setNeedImport(c.getInt(4));
            account.setEnterAutomatically(c.getInt(5));
            account.setEmail(c.getString(6));
            account.setKeywordForDesktop(c.getString(7));
            c.close();
        } else c.close();
        return account;
    }
    
    /**
     * Returns null when no row matches; the key is the primary key, so at most one row can come
     * back.
     */
    public UserAccount getAccountByPK(String pk){
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        String[] columns = new String[] { CELL_ACCOUNT_PK, CELL_ACCOUNT_NAME, CELL_ACCOUNT_PASSWORD, CELL_ACCOUNT_ISLAST, 
        							CELL_ACCOUNT_NEEDIMPORT, CELL_ACCOUNT_ENTERAUTOMATICALLY,
        							CELL_ACCOUNT_EMAIL, CELL_ACCOUNT_KEYWORDFORDESKTOP };
        String where = CELL_ACCOUNT_PK + " = ?";
        Cursor c = db.query(TABLE_ACCOUNT, columns, where, new String[] { String.valueOf(pk) }, null, null, null);
        UserAccount account = null;
        if(c.getCount() == 1) {
            c.moveToFirst();
            account = new UserAccount();
            account.setPrimaryKey(c.getString(0));
            account.setName(c.getString(1));
            account.setPassword(c.getString(2));
            account.setIsLast(c.getInt(3));
            account.setNeedImport(c.getInt(4));
            account.setEnterAutomatically(c.getInt(5));
            account.setEmail(c.getString(6));
            account.setKeywordForDesktop(c.getString(7));
            c.close();
        } else c.close();
        return account;
    }
    
    /**
     * True when another account, one whose key differs from pk, already uses this name. Passing
     * the edited account's own key lets it keep its unchanged name without a false clash.
     */
    public boolean existAccount(String name, String pk){
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        String[] columns = new String[] { CELL_ACCOUNT_PK };
        String where = CELL_ACCOUNT_NAME + " = ? AND " + CELL_ACCOUNT_PK + " <> ?";
        Cursor c = db.query(TABLE_ACCOUNT, columns, where, new String[] { String.valueOf(name), String.valueOf(pk) }, null, null, null);
        boolean exist = false;
        if(c.getCount() > 0) { exist = true; c.close(); } 
        else c.close();
        return exist;
    }
    
    /**
     * The shared current-account reference is cleared before the delete, even if the delete then
     * removes nothing; returns the number of rows deleted, 0 or 1.
     */
    public int deleteAccount(UserAccount account){
        if(vaccount.currentAccount != null && vaccount.currentAccount.getPrimaryKey().compareTo(account.getPrimaryKey()) == 0) 
            vaccount.currentAccount = null;
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        return db.delete(TABLE_ACCOUNT, CELL_ACCOUNT_PK + " = ?", new String[] { String.valueOf(account.getPrimaryKey()) });
    }
    
    /**
     * getWritableDatabase opens the connection if it is closed before it is closed here; the next
     * provider call reopens it through the helper.
     */
    public void closeDB(){
    	dbhelper.getWritableDatabase().close();
    }

}
