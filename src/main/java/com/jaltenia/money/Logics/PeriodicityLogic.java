/*
 * Stores Periodicity records in the periodicity table and loads them back. getObject first asks
 * the base class for an object. Only when that returns null does it read the row, build a new
 * Periodicity and register it with provider.setObject under its key. addObject and editObject
 * write the type, custom flag and count columns and then call perform(). reloadObject refreshes an
 * existing instance in place from its row.
 */
package com.jaltenia.money.Logics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaltenia.money.BaseObjects.BaseLogic;
import com.jaltenia.money.Providers.DatabaseProvider;
import com.jaltenia.money.objects.Periodicity;

import java.util.List;

public class PeriodicityLogic extends BaseLogic {

	public PeriodicityLogic(DatabaseProvider databaseProvider) {
		super(databaseProvider);
	}
	
	public Object getObject(String primaryKey)
	{
		Periodicity periodicity = (Periodicity)super.getObject(primaryKey);
		if (periodicity == null)
		{
			SQLiteDatabase db = dhelper.getReadableDatabase();
			
		    String[] columns = new String[] {"periodicityType", "isCustom", "count"};
		    String selection = "primaryKey = '"+primaryKey+"'";
			
		    Cursor c = db.query("periodicity", columns, selection, null, null, null, null);
		    // When no row has this key the result stays null and nothing is registered, so callers
		    // such as plan item loading can receive a null periodicity.
		    if (c.getCount() == 0)
		    {
		    	periodicity = null;
		    }
		    else {
		    
		    	c.moveToFirst();
		
		    	periodicity = new Periodicity();
				periodicity.setPrimaryKey(primaryKey);
				periodicity.setPeriodicityType(c.getInt(0));
				// isCustom is kept as an integer: addObject and editObject write getIsCustomInt(),
				// and the int read here goes back through setIsCustom.
				periodicity.setIsCustom(c.getInt(1));
				periodicity.setCount(c.getInt(2));
				
				provider.setObject(periodicity, primaryKey);
		    }
		    c.close();
		}
		return periodicity;
	}

	@Override
	public void addObject(Object target)
	{
		super.addObject(target);
		
		Periodicity periodicity = (Periodicity)target;
		
		ContentValues cv = new ContentValues();
		SQLiteDatabase db = dhelper.getWritableDatabase();
		
		// The primaryKey column is written only on insert; editObject and deleteObject find the
		// row by it and never change it.
		cv.put("primaryKey", periodicity.getPrimaryKey());
		
		cv.put("periodicityType", periodicity.getPeriodicityType());
		cv.put("isCustom", periodicity.getIsCustomInt());
		cv.put("count", periodicity.getCount());
		
		db.insert("periodicity", null, cv);
		
		perform();
	}

	@Override
	public void editObject(Object target)
	{
		super.editObject(target);
		
		Periodicity periodicity = (Periodicity)target;
		
		ContentValues cv = new ContentValues();
		SQLiteDatabase db = dhelper.getWritableDatabase();
		
		cv.put("periodicityType", periodicity.getPeriodicityType());
		cv.put("isCustom", periodicity.getIsCustomInt());
		cv.put("count", periodicity.getCount());
		
		// The row is matched by the object's own key, which is left out of cv, so an edit cannot
		// move a periodicity to another key.
		String whereClause = "primaryKey = '"+periodicity.getPrimaryKey()+"'"; 
		db.update("periodicity", cv, whereClause, null);
		perform();
	}

	@Override
	public List<Object> getArray() {
		return null;
	}

	@Override
	public void deleteObject(Object target) {
		super.deleteObject(target);
		
		Periodicity periodicity = (Periodicity)target;
		SQLiteDatabase db = dhelper.getWritableDatabase();
		
		// Rows are removed by primary key; a key with no row deletes nothing and raises no error.
		String whereClause = "primaryKey = '"+periodicity.getPrimaryKey()+"'"; 
		db.delete("periodicity", whereClause, null);
	}

	@Override
	public void reloadObject(Object target) {
		
		// A null target is ignored.
		if (target!=null)
		{
		
			Periodicity periodicity = (Periodicity)target;
						
			SQLiteDatabase db = dhelper.getReadableDatabase();
		    String[] columns = new String[] {"periodicityType", "isCustom", "count"};
		    String selection = "primaryKey = '"+periodicity.getPrimaryKey()+"'";
			
		    Cursor c = db.query("periodicity", columns, selection, null, null, null, null);
		    // When the row is gone the error is logged and the instance keeps its current field
		    // values.
		    if (c.getCount() == 0)
		    {
				Log.e("DATABASE SELECT", "reload periodicity");
		    }
		    else {
	    
		    	c.moveToFirst();
		    	
		    	periodicity.setPeriodicityType(c.getInt(0));
		    	periodicity.setIsCustom(c.getInt(1));
		    	periodicity.setCount(c.getInt(2));
		    }
		    c.close();
		}
	}

	@Override
	public int checkForUse(Object target) {
		
		return 0;
	}

}
