/*
 * Reads, lists and renames the set of transaction types kept in the TransactionType table, each
 * with a name, an image name and an integer identifier. fillNewDatabase seeds nine rows with
 * identifiers 0 to 8 and names from string resources. updateTransactionType later rewrites those
 * names from the same resources through editObject. Lookups by identifier find the primary key and
 * then go through getObject, which prefers the base class result and otherwise reads the row and
 * registers it with the provider.
 */
package com.jaltenia.money.Logics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaltenia.money.BaseObjects.BaseLogic;
import com.jaltenia.money.Guides.TransactionType;
import com.jaltenia.money.Providers.DatabaseProvider;
import com.jaltenia.money.R;

import java.util.ArrayList;
import java.util.List;

public class TransactionTypeLogic extends BaseLogic {

	/**
	 * Taken from the provider at construction; updateTransactionType reads the name strings
	 * through it.
	 */
	Context context;
	
	public TransactionTypeLogic(DatabaseProvider databaseProvider) {
		super(databaseProvider);
		
		context = databaseProvider.getContext();
	}
	
	public Object getObject(String primaryKey)
	{
		TransactionType transactionType = (TransactionType)super.getObject(primaryKey);
		// The row is read only when the base class has no object. There is no empty-result branch,
		// so primaryKey must name an existing row.
		if (transactionType == null)
		{
			SQLiteDatabase db = dhelper.getReadableDatabase();
			
		    String[] columns = new String[] {"name", "imageName", "identifier"};
		    String selection = "primaryKey = '"+primaryKey+"'";
			
		    Cursor c = db.query("TransactionType", columns, selection, null, null, null, null);
			c.moveToFirst();
			
			transactionType = new TransactionType();
			
			transactionType.setPrimaryKey(primaryKey);
			transactionType.setName(c.getString(0));
			transactionType.setImageName(c.getString(1));
			transactionType.setIdentifier(c.getInt(2));
			c.close();
			
			// The new object is registered under its key with provider.setObject after the cursor
			// is closed.
			provider.setObject(transactionType, primaryKey);
		}
		
		return transactionType;
	}
	
	public TransactionType getTransactionTypeByIdentifier(int identifier)
	{
		SQLiteDatabase db = dhelper.getReadableDatabase();
		
	    String[] columns = new String[] {"primaryKey"};
	    // identifier is an int, so it goes into the selection without quotes. If several rows
	    // shared an identifier, the first row the cursor returns would be used.
	    String selection = "identifier = "+identifier;
		
	    Cursor c = db.query("TransactionType", columns, selection, null, null, null, null);
		c.moveToFirst();
		
		TransactionType transactionType = (TransactionType)this.getObject(c.getString(0));
		c.close();
		
		return transactionType;
	}
	
	@Override
	public List<Object> getArray() {

		ArrayList<Object> array = new ArrayList<Object>();
		
		SQLiteDatabase db = dhelper.getReadableDatabase();
		
	    String[] columns = new String[] {"primaryKey", "identifier"};
	    String orderBy = "identifier";
	    // Only identifiers below 7 are listed, ordered by identifier. With the seeded rows this
	    // yields the seven types 0 to 6, and types 7 and 8 are never returned here.
	    String selection = "identifier < 7";
		
	    Cursor c = db.query("TransactionType", columns, selection, null, null, null, orderBy);

	    for (int i=0; i<c.getCount(); i++)
		{
			c.moveToPosition(i);
			array.add(getObject(c.getString(0)));
		}
		
		c.close();
		return array;
	}
	
	@Override
	public void editObject(Object target)
	{
		TransactionType transactionType = (TransactionType)target;
		
		SQLiteDatabase db = dhelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		
		cv.put("name", transactionType.getName());
		cv.put("imageName", transactionType.getImageName());
		
		cv.put("identifier", transactionType.getIdentifier());
		
		String whereClause = "primaryKey = '"+transactionType.getPrimaryKey()+"'";
		// perform() runs only when the update touched at least one row; no matching row is just
		// logged.
		if (db.update("TransactionType", cv, whereClause, null) == 0) {
			Log.e("DATABASE_UPDATE", "transaction type");
		}
		else { perform();}
	}
	
	/**
	 * Every identifier from 0 to 8 must have a row, since each lookup reads its cursor's first
	 * row. The nine names are replaced with the current resource strings and saved one at a time,
	 * and each save that changes a row calls perform().
	 */
	public void updateTransactionType()
	{
		TransactionType item = this.getTransactionTypeByIdentifier(0);
		item.setName(context.getString(R.string.TransactionType_0));
		this.editObject(item);
		
		item = this.getTransactionTypeByIdentifier(1);
		item.setName(context.getString(R.string.TransactionType_1));
		this.editObject(item);
		
		item = this.getTransactionTypeByIdentifier(2);
		item.setName(context.getString(R.string.TransactionType_2));
		this.editObject(item);
		
		item = this.getTransactionTypeByIdentifier(3);
		item.setName(context.getString(R.string.TransactionType_3));
		this.editObject(item);
		
		item = this.getTransactionTypeByIdentifier(4);
		item.setName(context.getString(R.string.TransactionType_4));
		this.editObject(item);
		
		item = this.getTransactionTypeByIdentifier(5);
		item.setName(context.getString(R.string.TransactionType_5));
		this.editObject(item);
		
		item = this.getTransactionTypeByIdentifier(6);
		item.setName(context.getString(R.string.TransactionType_6));
		this.editObject(item);
		
		item = this.getTransactionTypeByIdentifier(7);
		item.setName(context.getString(R.string.TransactionType_7));
		this.editObject(item);
		
		item = this.getTransactionTypeByIdentifier(8);
		item.setName(context.getString(R.string.TransactionType_8));
		this.editObject(item);
	}
	
	@Override
	public void reloadObject(Object target)
	{
		// The target must be non-null and have a matching row; its name, image name and identifier
		// are overwritten in place from that row.
		TransactionType transactionType = (TransactionType)target;
		
		SQLiteDatabase db = dhelper.getReadableDatabase();
		
	    String[] columns = new String[] {"name", "imageName", "identifier"};
	    String selection = "primaryKey = '"+transactionType.getPrimaryKey()+"'";
		
	    Cursor c = db.query("TransactionType", columns, selection, null, null, null, null);
	    c.moveToFirst();
	    
    	transactionType.setName(c.getString(0));
    	transactionType.setImageName(c.getString(1));
    	transactionType.setIdentifier(c.getInt(2));
    	c.close();
	}
	
	/**
	 * Inserts nine rows with fixed primary keys and identifiers 0 to 8. Names come from the string
	 * resources in effect at the time of the call. Because the keys are fixed, each type has the
	 * same key in every database filled this way.
	 */
	public void fillNewDatabase()
	{
		SQLiteDatabase db = dhelper.getWritableDatabase();
		
		Context localContext = provider.getContext();
		
		// One ContentValues is reused for all nine rows. Each block overwrites the same four keys,
		// so every insert gets a complete row and keeps nothing from the one before.
		ContentValues cv = new ContentValues();
		
		cv.put("primaryKey", "CEAFD00D-D319-4311-B405-A58CC28848D6");
		cv.put("name", localContext.getString(R.string.TransactionType_0));
		cv.put("imageName", "134");
		cv.put("identifier", 0);
		db.insert("TransactionType", null, cv);
		
		cv.put("primaryKey", "24715B86-D04C-48E5-9D64-97C7281ECDF4");
		cv.put("name", localContext.getString(R.string.TransactionType_1));
		cv.put("imageName", "135");
		cv.put("identifier", 1);
		db.insert("TransactionType", null, cv);
		
		cv.put("primaryKey", "544456D8-7DD7-4ED7-AB13-31FAB5A18E6E");
		cv.put("name", localContext.getString(R.string.TransactionType_2));
		cv.put("imageName", "136");
		cv.put("identifier", 2);
		db.insert("TransactionType", null, cv);
		
		cv.put("primaryKey", "18FA1777-6B4C-497D-83FE-8AA32E54D470");
		cv.put("name", localContext.getString(R.string.TransactionType_3));
		cv.put("imageName", "102");
		cv.put("identifier", 3);
		db.insert("TransactionType", null, cv);
		
		cv.put("primaryKey", "8DB21B3E-43BF-4A4F-9ECC-5345E3C50BAC");
		cv.put("name", localContext.getString(R.string.TransactionType_4));
		cv.put("imageName", "137");
		cv.put("identifier", 4);
		db.insert("TransactionType", null, cv);
		
		cv.put("primaryKey", "09867C96-F234-4B34-8A3B-E907F087D318");
		cv.put("name", localContext.getString(R.string.TransactionType_5));
		cv.put("imageName", "135");
		cv.put("identifier", 5);
		db.insert("TransactionType", null, cv);
		
		cv.put("primaryKey", "34B65126-F1C7-4093-B3A3-704AB4130CFC");
		cv.put("name", localContext.getString(R.string.TransactionType_6));
		cv.put("imageName", "134");
		cv.put("identifier", 6);
		db.insert("TransactionType", null, cv);
		
		// Identifiers 7 and 8 are stored like the others but fall outside getArray's identifier <
		// 7 filter.
		cv.put("primaryKey", "F3A0E5DC-2BED-11DE-A1C2-7DA455D89593");
		cv.put("name", localContext.getString(R.string.TransactionType_7));
		cv.put("imageName", "111");
		cv.put("identifier", 7);
		db.insert("TransactionType", null, cv);
		
		cv.put("primaryKey", "F9EA3B78-2BED-11DE-829A-8CA455D89593");
		cv.put("name", localContext.getString(R.string.TransactionType_8));
		cv.put("imageName", "111");
		cv.put("identifier", 8);
		db.insert("TransactionType", null, cv);
	}
	

}
