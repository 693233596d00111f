/*
 * Keeps currencies in a SQLite "currency" table and hands each row it builds to the provider,
 * which holds the current default currency. getObject first asks the superclass and queries the
 * table only when that yields null; the list methods fetch only keys and resolve each one through
 * getObject. Rates are relative to the default currency, so whenever the default changes,
 * updateDefaultCurrency divides the other rates by the new default's rate. updateCurrencyRates
 * downloads rates for the default currency and stores them, and fillNewDatabase seeds the table
 * with USD as default.
 */
package com.jaltenia.money.Logics;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaltenia.money.BaseObjects.BaseLogic;
import com.jaltenia.money.Providers.DatabaseProvider;
import com.jaltenia.money.R;
import com.jaltenia.money.objects.Currency;
import com.jaltenia.money.variables.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class CurrencyLogic extends BaseLogic {
	
	public CurrencyLogic(DatabaseProvider prov) {
		super(prov);
	}
	
	@Override
	public Object getObject(String key) {
		// The database is only queried when the superclass returns null for this key.
		Currency cur = (Currency) super.getObject(key);
		if(cur == null) {
			SQLiteDatabase db = dhelper.getReadableDatabase();
	
			String[] columns = {"name", "symbol", "rate", "isDefault", "isFavorite", "isGeneral"};
			String selection = "key = ?";
			
			Cursor c = db.query("currency", columns, selection, new String[] {key}, null, null, null);
			
			// An unknown key returns null, so callers that cast and use the result need the key to
			// exist.
			if(c.getCount() == 0)
				cur = null;
			else {
				c.moveToFirst();
				cur = new Currency(provider.getContext());
				cur.setKey(key);
				cur.setName(c.getString(0));
				cur.setSymbol(c.getString(1));
				cur.setRate(c.getDouble(2));
				cur.setIsDefault(c.getInt(3));
				cur.setIsFavority(c.getInt(4));
				cur.setIsGeneral(c.getInt(5));
				// The built row is registered with the provider under its primary key.
				provider.setObject(cur, cur.getPrimaryKey());
			}
			c.close();
		}

		return cur;
	}
	
	/**
	 * Returns the first row flagged isDefault = 1; if none is flagged, the USD row is marked
	 * default and favorite and saved through editObject.
	 */
	public Currency getDefaultCurrency() {
		SQLiteDatabase db = dhelper.getReadableDatabase();

		String[] columns = {"key", "name", "symbol", "rate", "isDefault", "isFavorite", "isGeneral"};
		String selection = "isDefault = 1";
		
		Cursor c = db.query("currency", columns, selection, null, null, null, null);

		Currency cur;
		
		if(c.getCount() > 0) {
			c.moveToFirst();
			cur = new Currency(provider.getContext());
			cur.setKey(c.getString(0));
			cur.setName(c.getString(1));
			cur.setSymbol(c.getString(2));
			cur.setRate(c.getDouble(3));
			cur.setIsDefault(c.getInt(4));
			cur.setIsFavority(c.getInt(5));
			cur.setIsGeneral(c.getInt(6));
			provider.setObject(cur, cur.getPrimaryKey());
		}
		else {
			cur = (Currency) getObject("USD");
			cur.setIsDefault(1);
			cur.setIsFavority(1);
			editObject(cur);
		}
		c.close();
			
		
		return cur;
	}
	
	@Override
	public List<Object> getArray() {
		// Rows come back sorted by key, and each key costs a getObject call.
		ArrayList<Object> array = new ArrayList<Object>();
		
		SQLiteDatabase db = dhelper.getReadableDatabase();
		String columns[] = {"key"};
		String orderBy = "key";
		Cursor c = db.query("currency", columns, null, null, null, null, orderBy);
		
		for(int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			array.add(getObject(c.getString(0)));
		}
		c.close();
		
		return array;
	}

	
	@Override
	public void addObject(Object object) {
		// After the full row is inserted, a currency flagged as default that differs from the
		// provider's default takes over the default role.
		super.addObject(object);
		Currency currency = (Currency) object;

		SQLiteDatabase db = dhelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		
		cv.put("key", currency.getPrimaryKey());
		cv.put("name", currency.getName());
		cv.put("symbol", currency.getSymbol());
		cv.put("rate", currency.getRate());
		cv.put("isDefault", currency.getIsDefault());
		cv.put("isFavorite", currency.getIsFavorite());
		cv.put("isGeneral", currency.getIsGeneral());
		
		db.insert("currency", null, cv);
		
		Currency oldDef = provider.getDefaultCurrency();
		
		// A nonzero compareTo means the keys differ. For example, adding EUR as default while USD
		// is default saves USD with isDefault 0, points the provider at EUR and rebases all rates
		// on EUR.
		if(currency.getIsDefault() == 1 && currency.getPrimaryKey().compareTo(oldDef.getPrimaryKey()) != 0) {
			oldDef.setIsDefault(0);
			editObject(oldDef);
			provider.setDefaultCurrency(currency);
			
			updateDefaultCurrency();
		}
		
		perform();
	}
	
	@Override
	public void editObject(Object object) {
		// Every column except key is rewritten; key only selects the row.
		Currency currency = (Currency) object;

		SQLiteDatabase db = dhelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		
		cv.put("name", currency.getName());
		cv.put("symbol", currency.getSymbol());
		cv.put("rate", currency.getRate());
		cv.put("isDefault", currency.getIsDefault());
		cv.put("isFavorite", currency.getIsFavorite());
		cv.put("isGeneral", currency.getIsGeneral());
		
		String whereClause = "key = ?";
		
		db.update("currency", cv, whereClause, new String[] {currency.getPrimaryKey()});

		Currency oldDef = provider.getDefaultCurrency();
		
		if(currency.getIsDefault() == 1 && currency.getPrimaryKey().compareTo(oldDef.getPrimaryKey()) != 0) {
			oldDef.setIsDefault(0);
			// The nested call sees isDefault 0 on oldDef, so its condition fails and the recursion
			// stops after one level.
			editObject(oldDef);
			// The provider is switched before updateDefaultCurrency, because that method reads the
			// new default back from the provider.
			provider.setDefaultCurrency(currency);
			
			updateDefaultCurrency();
		}
		
		perform();
	}
	
	public void editDefaultCurrency(Currency currency) {
		SQLiteDatabase db = dhelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		// The update has no where clause, so the default flag is cleared on every row.
		cv.put("isDefault", 0);
		
		db.update("currency", cv, null, null);
		
		Currency oldDef = provider.getDefaultCurrency();
		// The in-memory old default is cleared to match the table.
		oldDef.setIsDefault(0);
		
		provider.setDefaultCurrency(currency);
		
		updateDefaultCurrency();
		
		
		perform();
	}
	
	/**
	 * The three list queries split rows by flag: favorites here, then general non-favorites, then
	 * the rest. With 0/1 flags, each row falls into exactly one list.
	 */
	public List<Object> getFavoriteCurrencyArray() {
		ArrayList<Object> array = new ArrayList<Object>();
		
		SQLiteDatabase db = dhelper.getReadableDatabase();
		String columns[] = {"key"};
		String orderBy = "key";
		String selection = "isFavorite = 1";
		Cursor c = db.query("currency", columns, selection, null, null, null, orderBy);
		
		for(int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			array.add(getObject(c.getString(0)));
		}
		c.close();
		
		return array;
	}
	
	public List<Object> getGeneralCurrencyArray() {
		ArrayList<Object> array = new ArrayList<Object>();
		
		SQLiteDatabase db = dhelper.getReadableDatabase();
		String columns[] = {"key"};
		String orderBy = "key";
		String selection = "isFavorite = 0 AND isGeneral = 1";
		Cursor c = db.query("currency", columns, selection, null, null, null, orderBy);
		
		for(int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			array.add(getObject(c.getString(0)));
		}
		c.close();
		
		return array;
	}
	
	public List<Object> getOtherCurrencyArray() {
		ArrayList<Object> array = new ArrayList<Object>();
		
		SQLiteDatabase db = dhelper.getReadableDatabase();
		String columns[] = {"key"};
		String orderBy = "key";
		String selection = "isFavorite = 0 AND isGeneral = 0";
		Cursor c = db.query("currency", columns, selection, null, null, null, orderBy);
		
		for(int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			array.add(getObject(c.getString(0)));
		}
		c.close();
		
		return array;
	}

	
	/**
	 * Writes only the rate column and calls neither perform nor the default check, so bulk updates
	 * can write many rates and notify once.
	 */
	public void editCurrencyRate(Currency currency) {
		SQLiteDatabase db = dhelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		
		cv.put("rate", currency.getRate());
		
		String whereClause = "key = ?";
		
		db.update("currency", cv, whereClause, new String[] {currency.getPrimaryKey()});
	}
	

	@Override
	public void deleteObject(Object object) {
		super.deleteObject(object);
		Currency currency = (Currency) object;
		
		SQLiteDatabase db = dhelper.getWritableDatabase();
		
		String whereClause = "key = ?";
		
		int ret = db.delete("currency", whereClause, new String[] {currency.getPrimaryKey()});
		
		if(ret == 0)
			Log.e("DATABASE_DELETE", "currency");
		else
			perform();

	}
	
	/**
	 * Rebases every stored rate on the provider's current default currency, so the provider must
	 * already point at the new default.
	 */
	public void updateDefaultCurrency() {
		
		ArrayList<Object> array = (ArrayList<Object>) getArray();
		
		int count = array.size();
		
		Currency def = provider.getDefaultCurrency();
		
		double defRate = def.getRate();
		
		for(int i = 0; i < count; i++) {
			Currency nowCur = (Currency) array.get(i);
			
			if(nowCur.getPrimaryKey().compareTo(def.getPrimaryKey()) != 0) {
				// Example: with USD as the old base (1), EUR at 0.9 as the new default, and JPY at
				// 150, JPY becomes 150 / 0.9 ≈ 166.67 and USD becomes 1 / 0.9 ≈ 1.111.
				nowCur.setRate(nowCur.getRate() / defRate);
				
				editCurrencyRate(nowCur);
			}
		}
		
		// The default is skipped in the loop and set to 1 last, so defRate stays unchanged while
		// the others are divided.
		def.setRate(1);
		
		editCurrencyRate(def);
		
	}
	
	/**
	 * Returns 1 if the request or reading its body throws, and 0 otherwise. The HTTP call blocks,
	 * so on Android this must run off the main thread; that is why perform is posted back through
	 * the Activity.
	 */
	public int updateCurrencyRates(Activity context) {
			
		HttpClient httpClient = new DefaultHttpClient();
        HttpContext localContext = new BasicHttpContext();

        String defKey = provider.getDefaultCurrency().getPrimaryKey();
        
        // The base URL can be overridden by the money.rates.url system property, and the default
        // key is passed so the server's rates are relative to it.
        String url = System.getProperty("money.rates.url", "http://rates.example/scripts/get_rates.php") + "?currency=" + defKey;
		
		HttpGet httpGet = new HttpGet(url);
		
        HttpResponse response;
        
        String data;
        
        try{
            	response = httpClient.execute(httpGet, localContext);
            	data = EntityUtils.toString(response.getEntity());
        }
        catch(Exception e) {
        	return 1;
        }
        
        // response format: KEY=rate;KEY=rate;...
		String[] mas = data.split(";");
		
		for(int i = 0; i < mas.length; i++) {
			
			String[] s = mas[i].split("=");
			
			// Pieces that are not exactly KEY=value are skipped, such as the empty piece after a
			// trailing ";".
			if(s.length != 2)
				continue;
			
			double rate;
			try {
				rate = Double.parseDouble(s[1].trim());
			}
			catch(NumberFormatException e) {
				continue;
			}
			
			// Only finite, positive rates are kept.
			if(Double.isNaN(rate) || Double.isInfinite(rate) || rate <= 0)
				continue;
			
			// truncate to four decimal places
			double truncated = (double) ((int)(rate*10000)) / 10000;
			
			// Truncation can reach zero for tiny rates: 0.00005 * 10000 = 0.5, which the cast
			// turns into 0, so the entry is skipped.
			if(truncated <= 0)
				continue;
			
			// Keys with no row in the table are ignored.
			Currency cur = (Currency) getObject(s[0].trim());
			
			if(cur != null) {
				cur.setRate(truncated);
				editCurrencyRate(cur);
			}
			
		}
		

		// perform runs once, on the UI thread, after all rates are written.
		context.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				perform();
			}
		});
		
		return 0;
	}
	
	/**
	 * Reads the first row of the service table; an empty string means rates were never updated and
	 * gives null.
	 */
	public Date getDateLastUpdate() {
		SQLiteDatabase db = dhelper.getReadableDatabase();
		
		String[] columns = {"currencyUpdate"};
		
		Cursor c = db.query("service", columns, null, null, null, null, null);
		c.moveToFirst();
		
		String s = c.getString(0);
		c.close();
		
		if(s.length() == 0)
			return null;
		else
			return Util.getDateFromString(s);
	}
	
	/**
	 * A null date is ignored; otherwise every row of the service table gets the formatted date.
	 */
	public void setDateLastUpdate(Date date) {
		if(date != null) {
			SQLiteDatabase db = dhelper.getWritableDatabase();
			
	        ContentValues cv = new ContentValues();
	        cv.put("currencyUpdate", Util.getStringFromDate(date));
	        db.update("service", cv, null, null);
		}
	}
	
	/**
	 * Returns the matching key when the row exists, or null when it does not.
	 */
	public String checkCurrencyForExisting(String code) {
		SQLiteDatabase db = dhelper.getReadableDatabase();
		
		String columns[] = {"key"};
		String selection = "key = ?";
		
		Cursor c = db.query("currency", columns, selection, new String[] {code}, null, null, null);
		
		String curKey = null;
		
		if(c.getCount() > 0) {
			c.moveToFirst();
			curKey = c.getString(0);
		}
		c.close();
		
		return curKey;
	}
	
	
	/**
	 * Wipes the table, then inserts each key/symbol pair with rate 1, general but not favorite,
	 * and its name taken from the string resource named after the key.
	 */
	public void fillNewDatabase() {
		SQLiteDatabase db = dhelper.getWritableDatabase();
		
		db.delete("currency", null, null);
		
		// pairs of currency key and symbol
		String[] mas = 
			{
			"AUD", "$",
			"BGN", "\u043b\u0432.",
			"BRL", "R$",
			"CAD", "$",
			"CHF", "sFr.",
			"CNY", "CNY",
			"CZK", "K\u010d",
			"DKK", "kr",
			"EEK", "kr",
			"EUR", "\u20ac",
			"GBP", "UK\u00a3",
			"HKD", "HK$",
			"HRK", "Kn",
			"HUF", "Ft",
			"IDR", "Rp",
			"INR", "\u0930\u0941",
			"JPY", "\uffe5",
			"KRW", "KRW",
			"LTL", "Lt",
			"LVL", "Ls",
			"MXN", "$",
			"MYR", "RM",
			"NOK", "kr",
			"NZD", "$",
			"PHP", "\u20b1",
			"PLN", "z\u0142",
			"RON", "lei",
			"RUB", "\u0440\u0443\u0431",
			"SEK", "kr",
			"SGD", "$",
			"THB", "\u0e3f",
			"TRY", "TRY",
			"ZAR", "R"
			};
		
		Context con = provider.getContext();
		
		// One ContentValues is reused, and key, symbol and name are overwritten on each pass.
		ContentValues cv = new ContentValues();
		cv.put("rate", 1.0);
		cv.put("isDefault", 0);
		cv.put("isFavorite", 0);
		cv.put("isGeneral", 1);
		
		Resources res = con.getResources();
		// The array holds key, symbol pairs, so pair i sits at indexes 2i and 2i+1.
		for(int i = 0; i < mas.length/2; i++) {
			cv.put("key", mas[i*2]);
			cv.put("symbol", mas[i*2+1]);
			
			int id = res.getIdentifier(mas[i*2], "string", "com.jaltenia.money");
			
			cv.put("name", con.getString(id));
			db.insert("currency", null, cv);
		}
		

		// USD is inserted last as the only default and favorite row, so getDefaultCurrency finds
		// it through the isDefault query.
		cv = new ContentValues();
		cv.put("rate", 1.0);
		cv.put("isDefault", 1);
		cv.put("isFavorite", 1);
		cv.put("isGeneral", 1);
		cv.put("key", "USD");
		cv.put("symbol", "$");
		
		cv.put("name", con.getString(R.string.USD));
		db.insert("currency", null, cv);
	}
}
