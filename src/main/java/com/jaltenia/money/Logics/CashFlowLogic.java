/*
 * Reads and writes CashFlow records in the "cashFlow" SQLite table through the provider's helper.
 * getObject first asks the base class and only on a miss reads the row, builds the object and
 * registers it with provider.setObject, so later lookups of that key return the same instance.
 * Add, edit and delete write to the database and call perform() when the write succeeds. getArray
 * and getArrayForBalanceType read keys ordered by indexNumber and resolve each one through
 * getObject. The key of the last used cash flow is kept in the default SharedPreferences.
 */
package com.jaltenia.money.Logics;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.util.Log;

import com.jaltenia.money.BaseObjects.BaseLogic;
import com.jaltenia.money.Providers.DatabaseProvider;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Currency;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;
import java.util.List;

public class CashFlowLogic extends BaseLogic
{
	public CashFlowLogic(DatabaseProvider provider)
	{
		super(provider);
	}
	
	@Override
	public void addObject(Object object) 
	{
		// Existing rows are renumbered before the new row is inserted, so getArray below reads
		// only the old rows. With A at 0 and B at 1, A becomes 1, B becomes 2, and the new cash
		// flow is stored at 0, putting it first in indexNumber order.
		super.addObject(object);
		CashFlow cashFlow = (CashFlow)object;
		cashFlow.setIndexNumber(0);
		ArrayList<Object> array = (ArrayList<Object>)getArray();
		for (int i = 0; i < array.size(); i++) 
		{
			CashFlow cf = (CashFlow)array.get(i);
			cf.setIndexNumber(i + 1);
			// Writes only the shifted index. Because getArray resolves through getObject, the
			// setter above also changes any cached instance.
			editCashFlowIndex(cf);
		}
		SQLiteDatabase db = this.dhelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("balanceType", cashFlow.getBalanceType());
		cv.put("currencyKey", cashFlow.getCurrency().getPrimaryKey());
		cv.put("date", cashFlow.getDateLongString());
		cv.put("description", cashFlow.getDescription());
		cv.put("imageName", cashFlow.getImageName());
		cv.put("indexNumber", cashFlow.getIndexNumber());
		cv.put("isDeleted", cashFlow.getIsDeletedInt());
		cv.put("name", cashFlow.getName());
		cv.put("ofxAccountId", cashFlow.getOfxAccountId());
		cv.put("ofxBankId", cashFlow.getOfxBankId());
		cv.put("primaryKey", cashFlow.getPrimaryKey());
		cv.put("sum", cashFlow.getSum());

		// insert returns the row id, or -1 on failure; a failed insert is logged and perform()
		// is not called.
		if (db.insert("cashFlow", null, cv) == -1)
			Log.e("DATABASE_INSERT", "cashFlow");
		else
			perform();
	}
	
	@Override
	public void editObject(Object object) 
	{
		CashFlow cashFlow = (CashFlow)object;
		SQLiteDatabase db = this.dhelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("balanceType", cashFlow.getBalanceType());
		cv.put("currencyKey", cashFlow.getCurrency().getPrimaryKey());
		cv.put("date", cashFlow.getDateLongString());
		cv.put("description", cashFlow.getDescription());
		cv.put("imageName", cashFlow.getImageName());
		cv.put("indexNumber", cashFlow.getIndexNumber());
		cv.put("isDeleted", cashFlow.getIsDeletedInt());
		cv.put("name", cashFlow.getName());
		cv.put("ofxAccountId", cashFlow.getOfxAccountId());
		cv.put("ofxBankId", cashFlow.getOfxBankId());
		cv.put("sum", cashFlow.getSum());
		String where = "primaryKey = '" + cashFlow.getPrimaryKey() + "'";

		// update returns the number of rows changed, so 0 means no row has this primary key.
		if (db.update("cashFlow", cv, where, null) == 0)
			Log.e("DATABASE_UPDATE", "cashFlow");
		else
			perform();	
	}
	
	@Override
	public void deleteObject(Object object) 
	{
		super.deleteObject(object);
		CashFlow cashFlow = (CashFlow)object;
		SQLiteDatabase db = this.dhelper.getWritableDatabase();
		String where = "primaryKey = '" + cashFlow.getPrimaryKey() + "'";
		// The block after this check runs whether or not a row was deleted. perform() is also
		// called in both cases.
		if (db.delete("cashFlow", where, null) == 0) 
		{
			Log.e("DATABASE_DELETE", "cashflow");
		}
		{
			// Also removes the transactions of the two special transaction types bound to this cash flow
			String columns[] = new String[]{"primaryKey"};
			where = "cashFlowPrimaryKey = '" + cashFlow.getPrimaryKey() + "' AND (transactionTypePrimaryKey = 'F3A0E5DC-2BED-11DE-A1C2-7DA455D89593' OR transactionTypePrimaryKey = 'F9EA3B78-2BED-11DE-829A-8CA455D89593')";
			Cursor c = db.query("transactions", columns, where, null, null, null, null);
			// Each bound transaction is removed through TransactionLogic, not by a raw delete, so
			// that logic's own handling of a removed transaction applies.
			TransactionLogic tlogic = (TransactionLogic)provider.getLogicForType(TransactionLogic.class);
			for (int i = 0; i < c.getCount(); i++) 
			{
				c.moveToPosition(i);
				Object transaction = tlogic.getObject(c.getString(0));
				tlogic.deleteObject(transaction);
			}
			c.close();
		}
		perform();		
	}
	
	@Override
	public void reloadObject(Object object) 
	{
		CashFlow cashFlow = (CashFlow)object;
		SQLiteDatabase db = this.dhelper.getReadableDatabase();
		
		String[] columns = new String[]{"balanceType", "currencyKey", "date", "description", "imageName", "indexNumber", "isDeleted", "name", "ofxAccountId", "ofxBankId", "sum"};
		String where = "primaryKey = '" + cashFlow.getPrimaryKey() + "'";
		Cursor c = db.query("cashFlow", columns, where, null, null, null, null);
		// If no row has this key, the object is left as it was.
		if (c.getCount() != 0)
		{
			c.moveToFirst();
			// Cursor indexes follow the columns array: 0 balanceType, 1 currencyKey, 2 date, 3
			// description, 4 imageName, 5 indexNumber, 6 isDeleted, 7 name, 8 ofxAccountId, 9
			// ofxBankId, 10 sum.
			cashFlow.setSum(c.getDouble(10));
			cashFlow.setDescription(c.getString(3));
			cashFlow.setDate(Util.getDateFromString(c.getString(2)));
			cashFlow.setBalanceType(c.getInt(0));
			cashFlow.setIsDeleted(c.getInt(6));
			Currency currency = null;
			if (c.getString(1) != null)
			{
				CurrencyLogic logic = (CurrencyLogic)vdata.dbprovider.getLogicForType(CurrencyLogic.class);
				currency = (Currency)logic.getObject(c.getString(1));
			}
			// Falls back to the provider's default currency when currencyKey is NULL or the key
			// resolves to no currency.
			if (currency != null)
				cashFlow.setCurrency(currency);
			else
				cashFlow.setCurrency(vdata.dbprovider.getDefaultCurrency());
			cashFlow.setIndexNumber(c.getInt(5));
			cashFlow.setName(c.getString(7));
			cashFlow.setImageName(c.getString(4));
			cashFlow.setOfxAccountId(c.getString(8));
			cashFlow.setOfxBankId(c.getString(9));
		}
		c.close();
	}
	
	/**
	 * Updates only indexNumber and skips perform(), so renumbering every row in addObject does not
	 * trigger it once per row.
	 */
	public void editCashFlowIndex(CashFlow cashFlow) 
	{
		SQLiteDatabase db = this.dhelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("indexNumber", cashFlow.getIndexNumber());
		String where = "primaryKey = '" + cashFlow.getPrimaryKey() + "'";

		if (db.update("cashFlow", cv, where, null) == 0)
			Log.e("DATABASE_UPDATE", "cashFlow");
	}
	
	@Override
	public Object getObject(String key) 
	{
		CashFlow cashFlow = (CashFlow)super.getObject(key);
		if (cashFlow == null)
		{
			SQLiteDatabase db = this.dhelper.getReadableDatabase();
			String[] columns = new String[]{"balanceType", "currencyKey", "date", "description", "imageName", "indexNumber", "isDeleted", "name", "ofxAccountId", "ofxBankId", "sum"};
			String where = "primaryKey = '" + key + "'";
			Cursor c = db.query("cashFlow", columns, where, null, null, null, null);
			if (c.getCount() == 0)
				cashFlow = null;
			else
			{			
				c.moveToFirst();
				cashFlow = new CashFlow();
				cashFlow.setPrimaryKey(key);
				cashFlow.setSum(c.getDouble(10));
				cashFlow.setDescription(c.getString(3));
				cashFlow.setDate(Util.getDateFromString(c.getString(2)));
				cashFlow.setBalanceType(c.getInt(0));
				cashFlow.setIsDeleted(c.getInt(6));
				Currency currency = null;
				if (c.getString(1) != null)
				{
					CurrencyLogic logic = (CurrencyLogic)vdata.dbprovider.getLogicForType(CurrencyLogic.class);
					currency = (Currency)logic.getObject(c.getString(1));
				}
				if (currency != null)
					cashFlow.setCurrency(currency);
				else
					cashFlow.setCurrency(vdata.dbprovider.getDefaultCurrency());
				cashFlow.setIndexNumber(c.getInt(5));
				cashFlow.setName(c.getString(7));
				cashFlow.setImageName(c.getString(4));
				cashFlow.setOfxAccountId(c.getString(8));
				cashFlow.setOfxBankId(c.getString(9));
				// The object is registered before the asset and liability lookups below, so the
				// cached instance is the one those lookups then change.
				provider.setObject(cashFlow, key);
				// For asset and liability cash flows, the linked record's name and image replace
				// the stored ones. The row's own values are used only when no linked record is
				// found.
				if (cashFlow.getBalanceType() == CashFlow.CashFlowBalanceAssets)
				{
					AssetsLogic aLogic = (AssetsLogic)vdata.dbprovider.getLogicForType(AssetsLogic.class);
					Assets assets = aLogic.getObjectByCashFlow(key);
					if (assets != null)
					{
						cashFlow.setName(assets.getName());
						cashFlow.setImageName(assets.getImageName());
					}
				}
				if (cashFlow.getBalanceType() == CashFlow.CashFlowBalanceLiabilities)
				{
					LiabilitiesLogic lLogic = (LiabilitiesLogic)vdata.dbprovider.getLogicForType(LiabilitiesLogic.class);
					Liabilities liabilities = lLogic.getObjectByCashFlow(key);
					if (liabilities != null)
					{
						cashFlow.setName(liabilities.getName());
						cashFlow.setImageName(liabilities.getImageName());
					}
				}
			}
			c.close();
		}
		return cashFlow;
	}

	@Override
	public List<Object> getArray() 
	{
		ArrayList<Object> array = new ArrayList<Object>();
		SQLiteDatabase db = this.dhelper.getReadableDatabase();
		String[] columns = new String[]{"primaryKey"};
		String order = "indexNumber";
		Cursor c = db.query("cashFlow", columns, null, null, null, null, order);
		for (int i = 0; i < c.getCount(); i++)
		{
			c.moveToPosition(i);
			CashFlow cashFlow = (CashFlow)getObject(c.getString(0));
			array.add(cashFlow);
		}
		c.close();
		return array;
	}
	
	/**
	 * With removeDeleted false every row of the balance type is returned. With true, cash flows
	 * flagged deleted are skipped.
	 */
	public List<Object> getArrayForBalanceType(int balanceType, boolean removeDeleted)
    {
    	ArrayList<Object> array = new ArrayList<Object>();
		SQLiteDatabase db = this.dhelper.getReadableDatabase();
		String[] columns = new String[]{"primaryKey", "balanceType"};
		String where = "balanceType = " + balanceType;
		String order = "indexNumber";
		Cursor c = db.query("cashFlow", columns, where, null, null, null, order);
		for (int i = 0; i < c.getCount(); i++)
		{
			c.moveToPosition(i);
			CashFlow cashFlow = (CashFlow)getObject(c.getString(0));
			if ((!cashFlow.getIsDeleted()) || (removeDeleted == false))
				array.add(cashFlow);
		}		
		c.close();
		return array;
    }
	
	/**
	 * Counts transactions that reference this cash flow as either the first or the second cash
	 * flow. The two transaction types that deleteObject removes with the cash flow are left out,
	 * so 0 means nothing else refers to it.
	 */
	@Override
	public int checkForUse(Object object) 
	{
		CashFlow cashFlow = (CashFlow)object;
		
		String[] columns = new String[]{"primaryKey"};
		String where = "(cashFlowPrimaryKey = '" + cashFlow.getPrimaryKey() + "' OR secondCashFlowPrimaryKey = '" + cashFlow.getPrimaryKey() + "') " +
				"AND transactionTypePrimaryKey <> 'F3A0E5DC-2BED-11DE-A1C2-7DA455D89593' AND transactionTypePrimaryKey <> 'F9EA3B78-2BED-11DE-829A-8CA455D89593'";
		
		SQLiteDatabase db = this.dhelper.getReadableDatabase();
		Cursor c = db.query("transactions", columns, where, null, null, null, null);
		
		int count = c.getCount();
		c.close();
		return count;
	}
	
	public void setLastCashFlow(CashFlow cashFlow, Context context)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("last_cashflow", cashFlow.getPrimaryKey());
		// commit writes the preference synchronously before returning.
		editor.commit();
	}
	
	public CashFlow getLastCashFlow(Context context)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String key = settings.getString("last_cashflow", "");
		// Resolves the stored key through getObject, so the result is null when getObject finds
		// nothing for it.
		return (CashFlow)getObject(key);
	}
}
