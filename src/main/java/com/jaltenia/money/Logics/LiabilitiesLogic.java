/*
 * Stores liability balances in the SQLite "liabilities" table and keeps related records in step
 * with them: a credit-card liability's linked cash flow, the assetsLiabilities link rows and a set
 * of system transactions. Reads go through getObject, which checks the provider cache first and,
 * on a miss, builds the object from one row, resolving currency, cash flow, categories and linked
 * assets through other logic classes obtained from the provider. getArray and the list queries
 * read keys ordered by indexNumber and turn each into an object through getObject. addObject,
 * editObject and deleteObject call super.perform() only when the database reports a changed row.
 */
package com.jaltenia.money.Logics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaltenia.money.BaseObjects.BaseLogic;
import com.jaltenia.money.Providers.DatabaseProvider;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Currency;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.objects.Transaction;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;
import java.util.List;

public class LiabilitiesLogic extends BaseLogic{

	public LiabilitiesLogic(DatabaseProvider provider) {
		super(provider);
	}
	
	@Override
	public void addObject(Object object) {
		super.addObject(object);
		
		Liabilities liabilities = (Liabilities)object;
		// The new liability takes position 0 and each existing non-deleted one moves down one
		// place, so new items come first; for example, existing indexes 0, 1, 2 become 1, 2, 3.
		liabilities.setIndexNumber(0);
		//change index numbers
		ArrayList<Object> array = (ArrayList<Object>)getArray();
		for(int i = 0; i < array.size(); i++) {
			Liabilities _liabilities = (Liabilities)array.get(i);
			_liabilities.setIndexNumber(i + 1);
			// Each shifted index is written at once through editLiabilitiesIndex, which updates
			// only indexNumber and calls no perform.
			editLiabilitiesIndex(_liabilities);
		}
		SQLiteDatabase db = dhelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("balanceType", liabilities.getBalanceType());
		cv.put("currencyKey", liabilities.getCurrency().getPrimaryKey());
		cv.put("date", liabilities.getDateLongString());
		cv.put("description", liabilities.getDescription());
		cv.put("imageName", liabilities.getImageName());
		cv.put("indexNumber", liabilities.getIndexNumber());
		cv.put("isDeleted", liabilities.getIsDeletedInt());
		cv.put("name", liabilities.getName());
		cv.put("primaryKey", liabilities.getPrimaryKey());
		cv.put("sum", liabilities.getSum());
		cv.put("limitSum", liabilities.getLimit());
		// A liability without a cash flow is stored with an empty key rather than NULL.
		if (liabilities.getCashFlow() != null) {
			cv.put("cashFlowPrimaryKey", liabilities.getCashFlow().getPrimaryKey());
		} else {
			cv.put("cashFlowPrimaryKey", "");
		}
		cv.put("count", liabilities.getCount());
		cv.put("isQuantitative", liabilities.getIsQuantitativeInt());
		// insert returns -1 on failure; then only an error is logged and perform is not called.
		long res = db.insert("liabilities", null, cv);
		if (res == -1) {
			Log.e("DATABASE_INSERT", "liabilities");
		} else {
			super.perform();
		}
	}

	@Override
	public void editObject(Object object) {
		// Every column except primaryKey is rewritten, because primaryKey identifies the row to
		// update.
		Liabilities liabilities = (Liabilities)object;
		SQLiteDatabase db = dhelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("balanceType", liabilities.getBalanceType());
		cv.put("currencyKey", liabilities.getCurrency().getPrimaryKey());
		cv.put("date", liabilities.getDateLongString());
		cv.put("description", liabilities.getDescription());
		cv.put("imageName", liabilities.getImageName());
		cv.put("indexNumber", liabilities.getIndexNumber());
		cv.put("isDeleted", liabilities.getIsDeletedInt());
		cv.put("name", liabilities.getName());
		cv.put("sum", liabilities.getSum());
		cv.put("limitSum", liabilities.getLimit());
		if (liabilities.getCashFlow() != null) {
			cv.put("cashFlowPrimaryKey", liabilities.getCashFlow().getPrimaryKey());
		} else {
			cv.put("cashFlowPrimaryKey", "");
		}
		cv.put("count", liabilities.getCount());
		cv.put("isQuantitative", liabilities.getIsQuantitativeInt());
		String whereCause = "primaryKey = ?";
		int res = db.update("liabilities", cv, whereCause, new String[] {String.valueOf(liabilities.getPrimaryKey())});
		// update returns the number of changed rows; zero means no row had this key, and the
		// linked cash flow and asset links are then left untouched.
		if (res == 0) {
			Log.e("DATABASE_UPDATE", "liabilities");
		} else {			
			
			// balance type 1 is backed by a linked cash flow
			if (liabilities.getBalanceType() == Liabilities.LiabilitiesBalanceCreditCard) {
				// The cash flow mirrors the liability's name, image, sum, currency and
				// description, so it is saved again each time the liability is.
				CashFlow cashFlow = liabilities.getCashFlow();
				cashFlow.setImageName(liabilities.getImageName());
				cashFlow.setName(liabilities.getName());
				cashFlow.setSum(liabilities.getSum());
				cashFlow.setCurrency(liabilities.getCurrency());
				cashFlow.setDescription(liabilities.getDescription());
				CashFlowLogic cflogic = (CashFlowLogic)vdata.dbprovider.getLogicForType(CashFlowLogic.class);
				cflogic.editObject(cashFlow);
			}			
			
			// A soft-deleted liability keeps its row but loses all its asset links, which
			// loadArrayForAssets would skip anyway.
			if (liabilities.getIsDeleted() == true) {
				deleteArrayForLiabilities(liabilities);				
			} 
			super.perform();
		}
	}

	@Override
	public void deleteObject(Object object) {
		super.deleteObject(object);
		Liabilities liabilities = (Liabilities)object;
		SQLiteDatabase db = dhelper.getWritableDatabase();
		String whereCause = "primaryKey = ?";
		// This is a hard delete of the row; the linked cash flow is removed only after it
		// succeeds, whatever the balance type.
		int res = db.delete("liabilities", whereCause, new String[] {String.valueOf(liabilities.getPrimaryKey())});
		if (res == 0) {
			Log.e("DATABASE_DELETE", "liabilities");
		} else {
			if (liabilities.getCashFlow() != null) {
				CashFlowLogic cflogic = (CashFlowLogic)vdata.dbprovider.getLogicForType(CashFlowLogic.class);
				cflogic.deleteObject(liabilities.getCashFlow());
			}
			super.perform();
		}
	}
	
	/**
	 * Deletes the transactions that reference this liability and carry one of two fixed
	 * transaction type keys, the same pair that checkForUse excludes, so the two methods split a
	 * liability's transactions between them. Keys are read first, then each transaction is loaded
	 * and deleted through TransactionLogic; perform runs even when nothing matches.
	 */
	public void deleteSystemTransactions(Liabilities liabilities) {
		SQLiteDatabase db = dhelper.getReadableDatabase();
		String whereCause = "liabilitiesPrimaryKey = ?" + " AND (transactionTypePrimaryKey = 'F3A0E5DC-2BED-11DE-A1C2-7DA455D89593" + 
								"' OR transactionTypePrimaryKey = 'F9EA3B78-2BED-11DE-829A-8CA455D89593" + "')";
		String[] columns = {"primaryKey"};
		Cursor c = db.query("transactions", columns, whereCause, new String[] {String.valueOf(liabilities.getPrimaryKey())}, null, null, null);
		TransactionLogic tlogic = (TransactionLogic)provider.getLogicForType(TransactionLogic.class);
		for(int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			Transaction tr = (Transaction)tlogic.getObject(c.getString(0));
			// A key whose transaction cannot be loaded is skipped.
			if (tr != null) tlogic.deleteObject(tr);
		}
		c.close();
		super.perform();
	}

	/**
	 * Refreshes an existing object in place from its row, with the same field mapping as
	 * getObject, but it neither caches the object nor reloads its asset links; when no row has its
	 * key, the object is left as it is.
	 */
	@Override
	public void reloadObject(Object object) {
		Liabilities liabilities = (Liabilities)object;
		SQLiteDatabase db = dhelper.getReadableDatabase();
		// Cursor indexes follow this array's order: 0 balanceType, 1 cashFlowPrimaryKey, 2 count,
		// 3 currencyKey, 4 date, 5 description, 6 imageName, 7 indexNumber, 8 isDeleted, 9
		// isQuantitative, 10 limitSum, 11 name, 12 sum; for example, getDouble(12) reads sum.
		String[] columns = {"balanceType", "cashFlowPrimaryKey",
							"count", "currencyKey",
							"date", "description",
							"imageName",
							"indexNumber", "isDeleted",
							"isQuantitative", "limitSum",
							"name",
							"sum"};
		String selection = "primaryKey = ?";
		Cursor c = db.query("liabilities", columns, selection, new String[] {String.valueOf(liabilities.getPrimaryKey())}, null, null, null);
		if (c.getCount() != 0) {
			c.moveToFirst();
			liabilities.setSum(c.getDouble(12));
			liabilities.setCount(c.getInt(2));
			liabilities.setDescription(c.getString(5));
			liabilities.setDate(Util.getDateFromString(c.getString(4)));			
			liabilities.setIsDeleted(c.getInt(8));
			Currency currency = null;
			String currencyKey = c.getString(3);
			// Get currency -------
			if (currencyKey != null) {
				CurrencyLogic currencyLogic = (CurrencyLogic)vdata.dbprovider.getLogicForType(CurrencyLogic.class);
				currency = (Currency)currencyLogic.getObject(currencyKey);
			}
			// A missing key and a key that resolves to no currency both fall back to the
			// provider's default currency.
			if (currency != null) {
				liabilities.setCurrency(currency);
			} else {
				liabilities.setCurrency(vdata.dbprovider.getDefaultCurrency());
			}
			liabilities.setIsQuantitative(c.getInt(9));
			liabilities.setIndexNumber(c.getInt(7));
			liabilities.setBalanceType(c.getInt(0));
			liabilities.setLimit(c.getDouble(10));
			liabilities.setName(c.getString(11));
			liabilities.setImageName(c.getString(6));
			//CashFlow --------------------------------
			if (liabilities.getBalanceType() == Liabilities.LiabilitiesBalanceCreditCard) {
				CashFlowLogic cashFlowLogic = (CashFlowLogic)provider.getLogicForType(CashFlowLogic.class);
			
				CashFlow cashFlow = (CashFlow)cashFlowLogic.getObject(c.getString(1));
				cashFlow.setBalanceObject(liabilities);
				cashFlow.setImageName(liabilities.getImageName());
				cashFlow.setName(liabilities.getName());
				cashFlow.setSum(liabilities.getSum());
				cashFlow.setCurrency(liabilities.getCurrency());
				cashFlow.setDescription(liabilities.getDescription());
				liabilities.setCashFlow(cashFlow);
			}

			//Category ---------------------------------------------------------------
			CategoryLogic categoryLogic = (CategoryLogic)vdata.dbprovider.getLogicForType(CategoryLogic.class);			
			// Income and outcome categories are looked up with this liability's key as the balance
			// key.
			liabilities.setInComeCategoryArray(categoryLogic.getIncomeCategoryArrayForBalance(liabilities.getPrimaryKey()));
			liabilities.setOutComeCategoryArray(categoryLogic.getOutcomeCategoryArrayForBalance(liabilities.getPrimaryKey()));
		}
		c.close();
	}	
	
	/**
	 * Writes only indexNumber for one row and logs an error when no row matches; it calls no
	 * perform, so a batch of renumbering such as the one in addObject can end in one perform of
	 * its own.
	 */
	public void editLiabilitiesIndex(Liabilities liabilities) {
		SQLiteDatabase db = dhelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("indexNumber", liabilities.getIndexNumber());
		String whereCause = "primaryKey = ?";
		int res = db.update("liabilities", cv, whereCause, new String[] {String.valueOf(liabilities.getPrimaryKey())});
		if (res == 0) {
			Log.e("DATABASE_UPDATE", "liabilities");
		}
	}
	
	@Override
	public Object getObject(String primaryKey) {
		// A cached object is returned as it is; the table is read only on a cache miss.
		Liabilities liabilities = (Liabilities)super.getObject(primaryKey);
		if (liabilities == null) {
			SQLiteDatabase db = dhelper.getReadableDatabase();
			// The column order matches reloadObject, so the cursor indexes used below mean the
			// same fields.
			String[] columns = {"balanceType", "cashFlowPrimaryKey",
								"count", "currencyKey",
								"date", "description",
								"imageName",
								"indexNumber", "isDeleted",
								"isQuantitative", "limitSum",
								"name",
								"sum"};
			String selection = "primaryKey = ?";
			Cursor c = db.query("liabilities", columns, selection, new String[] {String.valueOf(primaryKey)}, null, null, null);
			// An unknown key returns null and caches nothing.
			if (c.getCount() == 0) {
				liabilities = null;
			} else {
				c.moveToFirst();
				liabilities = new Liabilities();
				liabilities.setPrimaryKey(primaryKey);
				liabilities.setSum(c.getDouble(12));
				liabilities.setCount(c.getInt(2));
				liabilities.setDescription(c.getString(5));
				liabilities.setDate(Util.getDateFromString(c.getString(4)));			
				liabilities.setIsDeleted(c.getInt(8));
				Currency currency = null;
				String currencyKey = c.getString(3);
				// Get currency -------
				if (currencyKey != null) {
					CurrencyLogic currencyLogic = (CurrencyLogic)vdata.dbprovider.getLogicForType(CurrencyLogic.class);
					currency = (Currency)currencyLogic.getObject(currencyKey);
				}
				if (currency != null) {
					liabilities.setCurrency(currency);
				} else {
					liabilities.setCurrency(vdata.dbprovider.getDefaultCurrency());
				}
				liabilities.setIsQuantitative(c.getInt(9));
				liabilities.setIndexNumber(c.getInt(7));
				liabilities.setBalanceType(c.getInt(0));
				liabilities.setLimit(c.getDouble(10));
				liabilities.setName(c.getString(11));
				liabilities.setImageName(c.getString(6));
				//CashFlow --------------------------------
				if (liabilities.getBalanceType() == Liabilities.LiabilitiesBalanceCreditCard) {
					CashFlowLogic cashFlowLogic = (CashFlowLogic)provider.getLogicForType(CashFlowLogic.class);
				
					CashFlow cashFlow = (CashFlow)cashFlowLogic.getObject(c.getString(1));
					cashFlow.setBalanceObject(liabilities);
					cashFlow.setImageName(liabilities.getImageName());
					cashFlow.setName(liabilities.getName());
					cashFlow.setSum(liabilities.getSum());
					cashFlow.setCurrency(liabilities.getCurrency());
					cashFlow.setDescription(liabilities.getDescription());
					liabilities.setCashFlow(cashFlow);
				}
	
				//Category ---------------------------------------------------------------
				CategoryLogic categoryLogic = (CategoryLogic)vdata.dbprovider.getLogicForType(CategoryLogic.class);			
				liabilities.setInComeCategoryArray(categoryLogic.getIncomeCategoryArrayForBalance(primaryKey));
				liabilities.setOutComeCategoryArray(categoryLogic.getOutcomeCategoryArrayForBalance(primaryKey));
				// The object is registered with the provider before AssetsLogic loads its linked
				// assets.
				provider.setObject(liabilities, primaryKey);
				
				// load the linked assets for this liabilities
				AssetsLogic assetsLogic = (AssetsLogic)provider.getLogicForType(AssetsLogic.class);
				assetsLogic.loadArrayForLiabilities(liabilities);
			}
			c.close();
		}
		return liabilities;
	}
	
	@Override
	public List<Object> getArray() {
		// Non-deleted liabilities in indexNumber order; every key is loaded through getObject, and
		// deleted ones are dropped after loading.
		ArrayList<Object> array = new ArrayList<Object>();
		SQLiteDatabase db = dhelper.getReadableDatabase();
		String[] columns = {"primaryKey", "indexNumber"};
		String orderBy = "indexNumber";
		Cursor c = db.query("liabilities", columns, null, null, null, null, orderBy);
		for(int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			Liabilities liabilities = (Liabilities)getObject(c.getString(0));
			if (liabilities.getIsDeleted() == false) {
				array.add(getObject(c.getString(0)));
			}
		}
		c.close();
		return array;
	}
	
	/**
	 * Returns liabilities of one balance type in indexNumber order; btype is an int, so
	 * concatenating it yields a plain numeric clause such as balanceType = 1.
	 */
	public List<Object> getArrayForBalanceType(int btype, boolean isList) {
		ArrayList<Object> array = new ArrayList<Object>();
		SQLiteDatabase db = dhelper.getReadableDatabase();
		String[] columns = {"primaryKey", "balanceType", "indexNumber"};
		String whereCause = "balanceType = " + btype;
		String orderBy = "indexNumber";
		Cursor c = db.query("liabilities", columns, whereCause, null, null, null, orderBy);
		for(int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			// if isList = false - need to read all objects, if isList = true  - read only non deleted objects
			Liabilities liabilities = (Liabilities)getObject(c.getString(0));
			if ((liabilities.getIsDeleted() == false) || (isList == false)) {
				array.add(liabilities);
			}
		}
		c.close();
		return array;
	}
	
	
	/**
	 * Fills the asset's liabilities list from the assetsLiabilities link table, joined to
	 * liabilities so it can be ordered by indexNumber. A link whose liability cannot be loaded or
	 * is soft-deleted is left out, and an asset with no links gets an empty list.
	 */
	public void loadArrayForAssets(Assets assets) {
		ArrayList<Liabilities> array = new ArrayList<Liabilities>();
		SQLiteDatabase db = dhelper.getReadableDatabase();
		String query = "SELECT a.liabilitiesPrimaryKey, a.assetsPrimaryKey, b.indexNumber " + "FROM assetsLiabilities a, liabilities b " +
						"WHERE a.liabilitiesPrimaryKey = b.primaryKey " +
								"AND a.assetsPrimaryKey = ? ORDER BY b.indexNumber ;";
		Cursor c = db.rawQuery(query, new String[] {String.valueOf(assets.getPrimaryKey())});
		for(int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			Liabilities liabilities = (Liabilities)getObject(c.getString(0));
			if (liabilities != null && liabilities.getIsDeleted() == false) {
				array.add(liabilities);
			}
		}
		c.close();
		assets.setLiabilitiesArray(array);		
	}
	
	/**
	 * Replaces all link rows for one asset: its existing links are deleted, then one row is
	 * inserted per liability in its current list, so an empty list leaves the asset unlinked.
	 */
	public void editArrayForLiabilities(Assets assets) {
		SQLiteDatabase db = dhelper.getWritableDatabase();
		String whereCasuse = "assetsPrimaryKey = ?";	
		db.delete("assetsLiabilities", whereCasuse, new String[] {String.valueOf(assets.getPrimaryKey())});
		ContentValues cv = new ContentValues();
		ArrayList<Liabilities> array = assets.getLiabilitiesArray();
		for(int i = 0; i < array.size(); i++) {
			// The same ContentValues is reused, and both keys are overwritten on every pass, so no
			// value carries over from the previous liability.
			cv.put("liabilitiesPrimaryKey", array.get(i).getPrimaryKey());
			cv.put("assetsPrimaryKey", assets.getPrimaryKey());
			db.insert("assetsLiabilities", null, cv);
		}		
	}
	
	/**
	 * Removes every asset link of this liability, whichever assets they point to.
	 */
	public void deleteArrayForLiabilities(Liabilities liabilities) {
		SQLiteDatabase db = dhelper.getWritableDatabase();
		String whereCause = "liabilitiesPrimaryKey = ?";
		db.delete("assetsLiabilities", whereCause, new String[] {String.valueOf(liabilities.getPrimaryKey())});	
	}
	
	
	/**
	 * Counts transactions that reference this liability, excluding the two system transaction
	 * types that deleteSystemTransactions removes; zero means only such system entries, if any,
	 * refer to it.
	 */
	@Override
	public int checkForUse(Object object) {
		Liabilities liabilities = (Liabilities)object;
		String[] columns = {"primaryKey"};
		String selection = "liabilitiesPrimaryKey = ?" + 
									" AND (transactionTypePrimaryKey <> 'F3A0E5DC-2BED-11DE-A1C2-7DA455D89593" + 
									"' AND transactionTypePrimaryKey <> 'F9EA3B78-2BED-11DE-829A-8CA455D89593" + "')"; 
		SQLiteDatabase db = dhelper.getReadableDatabase();
		Cursor c = db.query("transactions", columns, selection, new String[] {String.valueOf(liabilities.getPrimaryKey())}, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}
	
	/**
	 * Returns the liability whose cashFlowPrimaryKey matches, taking the first row when several
	 * do, or null when none does; the match is loaded through getObject.
	 */
	public Liabilities getObjectByCashFlow(String primaryKey) {
		Liabilities liabilities = null;
		SQLiteDatabase db = dhelper.getReadableDatabase();
		String[] columns = {"primaryKey"};
		String whereCause = "cashFlowPrimaryKey = ?";
		Cursor c = db.query("liabilities", columns, whereCause, new String[] {String.valueOf(primaryKey)}, null, null, null);
		Log.i("get", "1 " + whereCause);
		if (c.getCount() > 0 ) {
			Log.i("get", "2");
			c.moveToFirst();
			liabilities = (Liabilities)getObject(c.getString(0));
		}		
		c.close();
		return liabilities;
	}
}
