/*
 * Stores ClassType records in the "classType" SQLite table. It uses the same pattern as the other
 * logic classes: getObject tries the base-class cache, and on a miss reads the row and registers
 * it with provider.setObject. At most one row is meant to carry isDefault = 1.
 * UpdateDefaultClassType moves that flag, checkForUse treats the flagged row as always in use, and
 * fillNewDatabase resets the table to two rows with the first one as default.
 */
package com.jaltenia.money.Logics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaltenia.money.BaseObjects.BaseLogic;
import com.jaltenia.money.Guides.ClassType;
import com.jaltenia.money.Providers.DatabaseProvider;
import com.jaltenia.money.R;

import java.util.ArrayList;
import java.util.List;

public class ClassTypeLogic extends BaseLogic 
{
	public ClassTypeLogic(DatabaseProvider provider) 
	{
		super(provider);
	}

	@Override
	public Object getObject(String key) 
	{
		// A cache hit skips the database entirely.
		ClassType classType = (ClassType)super.getObject(key);		
		if (classType == null)
		{
			SQLiteDatabase db = this.dhelper.getReadableDatabase();
			String[] columns = new String[]{"name", "imageName", "isDefault"};
			String where = "primaryKey = '" + key + "'";
			Cursor c = db.query("classType", columns, where, null, null, null, null);
			if (c.getCount() == 0)
				classType = null;
			else
			{
				c.moveToFirst();
				classType = new ClassType();
				classType.setPrimaryKey(key);			
				// Cursor indexes follow the columns array: 0 name, 1 imageName, 2 isDefault.
				classType.setName(c.getString(0));
				classType.setImageName(c.getString(1));
				classType.setIsDefault(c.getInt(2));
				provider.setObject(classType, key);
			}
			c.close();
		}
		return classType;
	}

	@Override
	public List<Object> getArray() 
	{
		ArrayList<Object> array = new ArrayList<>();
		SQLiteDatabase db = this.dhelper.getReadableDatabase();
		String[] columns = new String[]{"primaryKey", "name"};
		String order = "name";
		// Rows are sorted by name, and each key is resolved through getObject, so cached instances
		// are reused.
		Cursor c = db.query("classType", columns, null, null, null, null, order);
		for (int i = 0; i < c.getCount(); i++)
		{
			c.moveToPosition(i);
			array.add((ClassType)getObject(c.getString(0)));
		}
		c.close();
		return array;
	}
	
	@Override
	public void addObject(Object object) 
	{
		super.addObject(object);
		ClassType classType = (ClassType)object;
		SQLiteDatabase db = this.dhelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("primaryKey", classType.getPrimaryKey());
		cv.put("name", classType.getName());
		cv.put("imageName", classType.getImageName());
		cv.put("isDefault", classType.getIsDefault());
		if (db.insert("classType", null, cv) == -1)
			Log.e("DATABASE_INSERT", "classType");
		else
			perform();
	}
	
	@Override
	public void editObject(Object object) 
	{
		ClassType classType = (ClassType)object;
		SQLiteDatabase db = this.dhelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("name", classType.getName());
		cv.put("imageName", classType.getImageName());
		cv.put("isDefault", classType.getIsDefault());
		String where = "primaryKey = '" + classType.getPrimaryKey() + "'";
		if (db.update("classType", cv, where, null) == 0)
			Log.e("DATABASE_UPDATE", "payee");
		else
			perform();			
	}
	
	@Override
	public void deleteObject(Object object) 
	{
		super.deleteObject(object);
		ClassType classType = (ClassType)object;
		SQLiteDatabase db = this.dhelper.getWritableDatabase();
		String where = "primaryKey = '" + classType.getPrimaryKey() + "'";
		if (db.delete("classType", where, null) == 0) 
			Log.e("DATABASE_DELETE", "classType");
		else
			perform();		
	}
	
	@Override
	public void reloadObject(Object object) 
	{
		ClassType classType = (ClassType)object;
		SQLiteDatabase db = this.dhelper.getReadableDatabase();
		String[] columns = new String[]{"name", "imageName", "isDefault"};
		String where = "primaryKey = '" + classType.getPrimaryKey() + "'";
		Cursor c = db.query("classType", columns, where, null, null, null, null);
		// The cursor values overwrite the fields of the instance passed in.
		c.moveToFirst();
		classType.setName(c.getString(0));
		classType.setImageName(c.getString(1));
		classType.setIsDefault(c.getInt(2));
		c.close();
	}
	
	@Override
	public int checkForUse(Object object) 
	{
		ClassType classType = (ClassType)object;
		SQLiteDatabase db = this.dhelper.getReadableDatabase();
		String[] columns = new String[]{"primaryKey", "isDefault"};
		String where = "primaryKey = '" + classType.getPrimaryKey() + "' AND isDefault = 1";
		Cursor c = db.query("classType", columns, where, null, null, null, null);
		int count = c.getCount();
		c.close();
		// The default class type always counts as in use
		if (count > 0)
			return count;
		// For a class type that is not the default, the result is the number of transactions that
		// reference it.
		columns = new String[]{"classTypePrimaryKey"};
		where = "classTypePrimaryKey = '" + classType.getPrimaryKey() + "'";
		c = db.query("transactions", columns, where, null, null, null, null);
		count = c.getCount();
		c.close();
		return count;
	}
	
	public String checkClassTypeForExisting(String name)
	{
		String value = null;
		SQLiteDatabase db = this.dhelper.getReadableDatabase();
		String[] columns = new String[]{"primaryKey"};
		// The name is quoted by sqlEscapeString. String.valueOf turns a null name into the text
		// "null", which is then matched like any other name.
		String where = "name = " + DatabaseUtils.sqlEscapeString(String.valueOf(name));
		Cursor c = db.query("classType", columns, where, null ,null, null, null);
		// Returns the key of the first row with exactly this name, or null when there is none.
		if (c.getCount() > 0)
		{
			c.moveToFirst();
			value = c.getString(0);
		}
		c.close();
		return value;
	}
	
	/**
	 * Its only effect is to load the flagged default class type through getObject, which caches
	 * it. The argument is left untouched.
	 */
	public void getDefaultClassType(ClassType classType)
    {
		SQLiteDatabase db = this.dhelper.getReadableDatabase();
		String[] columns = new String[]{"primaryKey"};
		String where = "isDefault = 1";
		Cursor c = db.query("classType", columns, where, null, null, null, null);
		if (c.getCount() > 0)
		{
			c.moveToFirst();
			ClassType defclassType = (ClassType)getObject(c.getString(0));
		}
		c.close();
    }
    
    public ClassType getDefaultClassType()
    {
    	ClassType defclassType = null;
		SQLiteDatabase db = this.dhelper.getReadableDatabase();
		String[] columns = new String[]{"primaryKey"};
		String where = "isDefault = 1";
		Cursor c = db.query("classType", columns, where, null, null, null, null);
		// Returns null when no row has isDefault = 1.
		if (c.getCount() > 0)
		{
			c.moveToFirst();
			defclassType = (ClassType)getObject(c.getString(0));
		}
		c.close();
		return defclassType;
    }
	
	public void UpdateDefaultClassType(ClassType classType)
	{
		SQLiteDatabase db = this.dhelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("isDefault", 0);
		// All flags are cleared first and then one is set, so afterwards only this key is flagged;
		// if the key matches no row, no row is flagged. Only the table changes: cached instances
		// keep their old isDefault until reloaded, and perform() is not called.
		db.update("classType", cv, null, null);
		cv = new ContentValues();
		cv.put("isDefault", 1);
		String where = "primaryKey = '" + classType.getPrimaryKey() + "'";
		db.update("classType", cv, where, null);
	}
    
	public void fillNewDatabase() 
	{
		SQLiteDatabase db = this.dhelper.getWritableDatabase();
		// Existing class types are removed before seeding, so calling this again does not
		// duplicate rows.
		db.delete("classType", null, null);
		ContentValues cv = new ContentValues();		
		cv.put("primaryKey", "83910FBC-FFF0-4EE0-95CB-839DAABA7035");
		cv.put("name", provider.getContext().getString(R.string.ClassTypeItemPersonal));
		cv.put("imageName", "111");
		cv.put("isDefault", 1);
		db.insert("classType", null, cv);
		// The same ContentValues is reused, and each of the four columns is overwritten before the
		// second insert.
		cv.put("primaryKey", "02A760C2-B192-4C5B-8AB4-4A2DB0BFBA21");
		cv.put("name", provider.getContext().getString(R.string.ClassTypeItemBusiness));
		cv.put("imageName", "112");
		cv.put("isDefault", 0);
		db.insert("classType", null, cv);
	}
}
