/*
 * Maps Payee objects to the SQLite "payee" table and answers lookups by key, by name pattern and
 * by exact name. getObject reads through the provider's cache, loading and caching a row only on a
 * miss, and getArray and searchPayee turn keys into objects through it. addObject, editObject and
 * deleteObject call super.perform() only when the database reports a changed row, and checkForUse
 * counts the transactions that refer to a payee.
 */
package com.jaltenia.money.Logics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaltenia.money.BaseObjects.BaseLogic;
import com.jaltenia.money.Guides.Payee;
import com.jaltenia.money.Providers.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

public class PayeeLogic extends BaseLogic{

	public PayeeLogic(DatabaseProvider provider) {
		super(provider);
	}
	
	@Override
	public Object getObject(String primaryKey) {
		// A cached payee is returned directly; on a miss the row is read, and an unknown key
		// returns null without caching anything.
		Payee payee = (Payee)super.getObject(primaryKey);
		if (payee == null) {
			SQLiteDatabase db = dhelper.getReadableDatabase();
			String[] columns = {"name", "imageName", "email", "description"};
			String selection = "primaryKey = ?";
			Cursor c = db.query("payee", columns, selection, new String[] {String.valueOf(primaryKey)}, null, null, null);
			if (c.getCount() == 0) {
				payee = null;
			} else {
				c.moveToFirst();
				payee = new Payee();
				payee.setPrimaryKey(primaryKey);
				payee.setName(c.getString(0));
				payee.setImageName(c.getString(1));
				payee.setEmail(c.getString(2));
				payee.setDescription(c.getString(3));
				
				// Once built, the payee is stored in the provider under its key.
				provider.setObject(payee, primaryKey);
			}
			c.close();
		}
		return payee;
	}
	
	@Override
	public List<Object> getArray() {
		// All payees sorted by name, each fetched or built through getObject.
		ArrayList<Object> array = new ArrayList<Object>();
		SQLiteDatabase db = dhelper.getReadableDatabase();
		String[] columns = {"primaryKey", "name"};
		String orderBy = "name";
		Cursor c = db.query("payee", columns, null, null, null, null, orderBy);
		for(int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			array.add(getObject(c.getString(0)));
		}
		c.close();
		return array;
	}
	
	@Override
	public void addObject(Object object) {
		super.addObject(object);
		Payee payee = (Payee)object;
		SQLiteDatabase db = dhelper.getWritableDatabase();
		ContentValues cv = new ContentValues();

		// Unlike editObject, the insert includes primaryKey, which later updates and deletes match
		// on.
		cv.put("primaryKey", payee.getPrimaryKey());
		cv.put("name", payee.getName());
		cv.put("imageName", payee.getImageName());
		cv.put("email", payee.getEmail());
		cv.put("description", payee.getDescription());
		
		long res = db.insert("payee", null, cv);
		// insert returns -1 on failure; then only an error is logged and perform is not called.
		if (res == -1) {
			Log.e("DATABASE_INSERT", "payee");
		} else {
			super.perform();
		}
	}
	
	@Override
	public void editObject(Object object) {
		Payee payee = (Payee)object;
		SQLiteDatabase db = dhelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("name", payee.getName());
		cv.put("imageName", payee.getImageName());
		cv.put("email", payee.getEmail());
		cv.put("description", payee.getDescription());
		String whereCause = "primaryKey = ?";
		int res = db.update("payee", cv, whereCause, new String[] {String.valueOf(payee.getPrimaryKey())});
		// Zero changed rows means no payee has this key; only an error is logged and perform is
		// skipped.
		if (res == 0) {
			Log.e("DATABASE_UPDATE", "payee");
		} else {
			super.perform();
		}
	}
	
	@Override
	public void deleteObject(Object object) {
		super.deleteObject(object);
		Payee payee = (Payee)object;
		SQLiteDatabase db = dhelper.getWritableDatabase();
		String whereCause = "primaryKey = ?";
		// The base class handles the object first, and the row is then removed; perform runs only
		// if a row was actually deleted.
		int res = db.delete("payee", whereCause, new String[] {String.valueOf(payee.getPrimaryKey())});
		if (res == 0) {
			Log.e("DATABASE_DELETE", "payee");
		} else {
			super.perform();
		}
	}
	
	@Override
	public void reloadObject(Object object) {
		Payee payee = (Payee)object;
		SQLiteDatabase db = dhelper.getReadableDatabase();
		String[] columns = {"name", "imageName", "email", "description"};
		String selection = "primaryKey = ?";
		Cursor c = db.query("payee", columns, selection, new String[] {String.valueOf(payee.getPrimaryKey())}, null, null, null);
		// moveToFirst returns false when the key has no row, which leaves the object unchanged.
		if (c.moveToFirst()) {
			payee.setName(c.getString(0));
			payee.setImageName(c.getString(1));
			payee.setEmail(c.getString(2));
			payee.setDescription(c.getString(3));
		}
		c.close();
	}	
	
	@Override
	public int checkForUse(Object object) {
		Payee payee = (Payee)object;
		SQLiteDatabase db = dhelper.getReadableDatabase();
		String whereCause = "payeePrimaryKey = ?";
		String[] columns = {"primaryKey"};
		// The count of transactions naming this payee; zero means no transaction refers to it.
		Cursor c = db.query("transactions", columns, whereCause, new String[] {String.valueOf(payee.getPrimaryKey())}, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}
	
	public Payee searchPayee(String text, boolean isNeedPersentToken) {
		String searchText = text;
		// With the flag set, the text becomes a prefix pattern: "Jo" turns into "Jo%" and matches
		// "John". Without it, only wildcards already in the text widen the match.
		if (isNeedPersentToken) searchText += "%";
		Payee payee = null;
		SQLiteDatabase db = dhelper.getReadableDatabase();
		String[] columns = {"primaryKey"};
		String selection = "name LIKE ?";
		String orderBy = "name";
		// Of all matches, the first in name order is returned, or null when there is none.
		Cursor c = db.query("payee", columns, selection, new String[] {String.valueOf(searchText)}, null, null, orderBy);
		if (c.getCount() > 0) {
			c.moveToFirst();
			payee = (Payee)getObject(c.getString(0));
		}
		c.close();
		return payee;
	}
	
	/**
	 * Exact name match that returns the key of the first matching row, or null when no payee has
	 * that name; nothing is loaded or cached.
	 */
	public String checkPayeeForExisting (String name) {
		String primaryKey = null;
		SQLiteDatabase db = dhelper.getReadableDatabase();
		String[] columns = {"primaryKey"};
		String where = "name = ?";
		Cursor c = db.query("payee", columns, where, new String[] {String.valueOf(name)}, null, null, null);
		if (c.getCount() > 0) {
			c.moveToFirst();
			primaryKey = c.getString(0);
		}
		c.close();
		return primaryKey;
	}
}
