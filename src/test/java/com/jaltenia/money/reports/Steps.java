package com.jaltenia.money.reports;

import android.database.Cursor;

import com.jaltenia.money.App;
import com.jaltenia.money.Logics.CurrencyLogic;
import com.jaltenia.money.objects.Currency;
import com.jaltenia.money.variables.vdata;

/** The currencies and rates the reports area's tests set and read back. */
final class Steps {

	private Steps() {
	}

	static CurrencyLogic currencies() {
		return App.logic(CurrencyLogic.class);
	}

	static Currency currency(String key) {
		return (Currency) currencies().getObject(key);
	}

	static void setRate(String key, double rate) {
		Currency c = currency(key);
		c.setRate(rate);
		currencies().editCurrencyRate(c);
	}

	/** Name and rate of a currency as stored (not as held in memory). */
	static String stored(String key) {
		try (Cursor c = vdata.dbprovider.getDatabaseHelper().getReadableDatabase()
				.rawQuery("SELECT name, rate FROM currency WHERE key = ?", new String[] { key })) {
			return c.moveToFirst() ? c.getString(0) + " " + c.getDouble(1) : null;
		}
	}

	/** Runs the main thread until the screen's worker thread of that name has ended. */
	static void awaitThread(String name) {
		App.await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals(name)));
	}
}
