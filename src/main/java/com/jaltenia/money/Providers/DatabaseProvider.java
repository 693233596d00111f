/*
 * Opens an account's SQLite database through DatabaseHelper and serves as the shared entry point
 * for the app's logic objects and for an in-memory object cache keyed by primary key. The
 * constructor opens the database for writing first. If the helper reports a new database, it seeds
 * transaction types, class types, categories, currencies and the service row; if it reports an
 * upgrade, it publishes itself to vdata.dbprovider and updates transaction types. getLogicForType
 * creates logic objects lazily, passes this provider to each one and caches them per class, so
 * each logic class gets one instance per provider.
 */
package com.jaltenia.money.Providers;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.jaltenia.money.BaseObjects.BaseLogic;
import com.jaltenia.money.Guides.ClassType;
import com.jaltenia.money.Guides.TransactionType;
import com.jaltenia.money.Logics.AssetsLogic;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.Logics.ClassTypeLogic;
import com.jaltenia.money.Logics.CurrencyLogic;
import com.jaltenia.money.Logics.LiabilitiesLogic;
import com.jaltenia.money.Logics.PayeeLogic;
import com.jaltenia.money.Logics.PeriodicityLogic;
import com.jaltenia.money.Logics.PlanItemLogic;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.Logics.TransactionTypeLogic;
import com.jaltenia.money.objects.Currency;
import com.jaltenia.money.variables.vdata;

import java.util.Hashtable;

public class DatabaseProvider
{
	/**
	 * Objects cached by primary key through getObject, setObject and removeObjectForKey; a later
	 * setObject with the same key replaces the earlier entry.
	 */
	private Hashtable<String, Object> objectsHash = null;
	/**
	 * One logic instance per logic class, filled lazily by getLogicForType.
	 */
	private Hashtable<Class<?>, Object> logicsHash = null;
	
	private DatabaseHelper dhelper;
	private Context context;
	
	/**
	 * Cached default currency, loaded at the end of the constructor and reloaded on demand
	 * whenever it is null.
	 */
	private Currency defaultCurrency;
	
	public DatabaseProvider(Context ctx, String accountHashKey)
	{
		dhelper = new DatabaseHelper(ctx, accountHashKey);
		context = ctx;
		
		this.objectsHash = new Hashtable<>();
		this.logicsHash = new Hashtable<>();
        // The account key is stored globally before any seeding or upgrade step below runs.
        vdata.accountPrimaryKey = accountHashKey;
        
		// Opening a writable database triggers SQLiteOpenHelper's create or upgrade callbacks, and
		// this happens before the getCreate and getUpdate checks below.
		createDatabaseIfNotExists();
		CurrencyLogic currencyLogic = (CurrencyLogic) getLogicForType(CurrencyLogic.class);
		
		if(dhelper.getCreate())
		{
			TransactionTypeLogic transactionTypeLogic = (TransactionTypeLogic) getLogicForType(TransactionTypeLogic.class);
			transactionTypeLogic.fillNewDatabase();
			
			ClassTypeLogic classTypeLogic = (ClassTypeLogic) getLogicForType(ClassTypeLogic.class);
			classTypeLogic.fillNewDatabase();
			
			CategoryLogic categoryLogic = (CategoryLogic) getLogicForType(CategoryLogic.class);
			categoryLogic.fillNewDatabase();
			
			currencyLogic.fillNewDatabase();
			
			fillTableService();
		}
		
		if(dhelper.getUpdate())
		{
            // The provider is published globally here before updateTransactionType runs; on the
            // create path this assignment does not happen.
            vdata.dbprovider = this;
			TransactionTypeLogic transactionTypeLogic = (TransactionTypeLogic) getLogicForType(TransactionTypeLogic.class);
			transactionTypeLogic.updateTransactionType();
		}
		
		defaultCurrency = currencyLogic.getDefaultCurrency();
	}
	/**
	 * Resets the service table to a single row holding an empty currencyUpdate and the helper's
	 * database version; deleting first keeps repeated calls from leaving more than one row.
	 */
	private void fillTableService()
	{
		SQLiteDatabase db = dhelper.getWritableDatabase();
		db.delete("service", null, null);
		ContentValues cv = new ContentValues();
		cv.put("currencyUpdate", "");
		cv.put("versionNumber", dhelper.getVersionDatabase());
		db.insert("service", null, cv);
	}
	/**
	 * Returns the cached currency and falls back to CurrencyLogic when it is null, for example
	 * after setDefaultCurrency(null).
	 */
	public Currency getDefaultCurrency()
	{
		if(defaultCurrency != null){
			return defaultCurrency;
		}
		
		CurrencyLogic curLogic = (CurrencyLogic) getLogicForType(CurrencyLogic.class);
		defaultCurrency = curLogic.getDefaultCurrency();
		
		return defaultCurrency;
	}
	/**
	 * Replaces only the cached value; nothing is written to the database here.
	 */
	public void setDefaultCurrency(Currency currency) {
        defaultCurrency = currency;
    }
	public ClassType getDefaultClassType()
	{
		ClassTypeLogic logic = (ClassTypeLogic) getLogicForType(ClassTypeLogic.class);
		
		return logic.getDefaultClassType();
	}
	public DatabaseHelper getDatabaseHelper()
	{
		return dhelper;
	}
	private void createDatabaseIfNotExists() 
	{
		dhelper.getWritableDatabase();
	}
	/**
	 * Returns the cached logic for cl and creates it on first request; a class outside the chain
	 * below yields null and nothing is cached, so callers that cast and use the result must pass
	 * one of the listed classes.
	 */
	public Object getLogicForType(Class<?> cl)
	{
		BaseLogic logic = (BaseLogic) logicsHash.get(cl);
		
		if(logic == null)
		{
			if(cl == PayeeLogic.class)
				logic = new PayeeLogic(this);
			else if(cl == TransactionTypeLogic.class)
				logic = new TransactionTypeLogic(this);
			else if(cl == ClassTypeLogic.class)
				logic = new ClassTypeLogic(this);
			else if(cl == CurrencyLogic.class)
				logic = new CurrencyLogic(this);
			else if(cl == CashFlowLogic.class)
				logic = new CashFlowLogic(this);
			else if(cl == AssetsLogic.class)
				logic = new AssetsLogic(this);
			else if(cl == LiabilitiesLogic.class)
				logic = new LiabilitiesLogic(this);	
			else if(cl == CategoryLogic.class)
				logic = new CategoryLogic(this);	
			else if(cl == TransactionLogic.class)
				logic = new TransactionLogic(this);	
			else if(cl == PeriodicityLogic.class)
				logic = new PeriodicityLogic(this);	
			else if(cl == PlanItemLogic.class)
				logic = new PlanItemLogic(this);
			if(logic != null){
				logicsHash.put(cl , logic);
			}
		}
		return logic;
	}
	public Object getObject(String primaryKey)
	{
		return objectsHash.get(primaryKey);
	}
	public void setObject(Object obj, String primaryKey)
	{
		objectsHash.put(primaryKey, obj);
	}
	public void removeObjectForKey(String primaryKey)
	{
		objectsHash.remove(primaryKey);
	}
	public Context getContext()
	{
		return context;
	}
    public TransactionType getTransactionTypeExpence() {
        // Looks up the transaction type stored under a fixed primary key in TransactionTypeLogic
        // and casts whatever getObject returns to TransactionType.
        return (TransactionType) ((TransactionTypeLogic) getLogicForType(TransactionTypeLogic.class)).getObject("CEAFD00D-D319-4311-B405-A58CC28848D6");
    }
}
