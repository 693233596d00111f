/*
 * Stores Transaction objects as rows of the "transactions" SQLite table and applies their money
 * effects to cash flows, assets and liabilities. getObject asks BaseLogic first, then reads the
 * row, resolves each stored key through the logic object the provider returns for that type, and
 * hands the result to the provider. addObject, editObject and deleteObject write rows and call
 * perform() afterwards. Balance work comes in two steps, changeBalance then saveChangeBalance,
 * which registerTransaction runs in that order; unregisterTransaction reloads the stored row and
 * reverses and saves in one pass. Every list query selects primary keys and builds each
 * Transaction through getObject.
 */
package com.jaltenia.money.Logics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaltenia.money.BaseObjects.BaseLogic;
import com.jaltenia.money.BaseObjects.BaseModelObject;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Guides.ClassType;
import com.jaltenia.money.Guides.Payee;
import com.jaltenia.money.Guides.TransactionType;
import com.jaltenia.money.Providers.DatabaseProvider;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.objects.Periodicity;
import com.jaltenia.money.objects.Transaction;
import com.jaltenia.money.variables.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

/**
 * Relies on BaseLogic for dhelper (database handles), provider (sibling logic objects, context and
 * object registration) and perform(), which runs after writes that change data.
 */
public class TransactionLogic extends BaseLogic {
	
	/**
	 * The provider is passed straight to BaseLogic, which keeps it for the lookups every method
	 * below makes.
	 */
	public TransactionLogic(DatabaseProvider DatabaseProvider) {
		super(DatabaseProvider);
	}

	@Override
	public Object getObject(String primaryKey) {
		// Whatever BaseLogic returns for this key is used as is; the database is read only when
		// that lookup gives null.
		Transaction obj = (Transaction)super.getObject(primaryKey);
		if (obj != null) return obj;
		
		SQLiteDatabase db = dhelper.getReadableDatabase();
		
		obj = new Transaction();
		
		// The order of this array fixes the cursor indexes read below (sum is 0, planDate is 23);
		// a new column must be appended here and read at the next index, or every later getter
		// shifts.
		String q_cols[] = {"sum","count","description","date",
				"transactionTypePrimaryKey","cashFlowPrimaryKey","secondCashFlowPrimaryKey",
				"assetsPrimaryKey","liabilitiesPrimaryKey","secondSum","categoryPrimaryKey",
				"classTypePrimaryKey","indexNumber","interest",
				"principal","extraPayment","isQuantitative","OFXId","payeePrimaryKey",
				"transactionClassType","isBalanceChange","periodicityPrimaryKey",
				"planPrimaryKey", "planDate"};
		
		// The key is placed inside quotes in the WHERE text, so the match is on the exact string.
		String q_where = "primaryKey = '"+primaryKey+"'";
		Cursor c = db.query("transactions", q_cols, q_where, null, null, null, null);
		// With no matching row the cursor is closed and null is returned, so callers must handle
		// null for unknown keys.
		if (c.getCount() == 0) {
			c.close();
			return null;
		}
		else c.moveToFirst();
		
		// The key comes from the argument rather than the cursor, since primaryKey is not among
		// the selected columns.
		obj.setPrimaryKey(primaryKey);
		obj.setSum(c.getDouble(0));
		obj.setCount(c.getInt(1));
		obj.setDescription(c.getString(2));
		// Dates are stored as text and turned back into Date objects by Util.getDateFromString;
		// planDate at index 23 goes through the same conversion.
		obj.setDate(Util.getDateFromString(c.getString(3)));
		String fk;
		// Unlike the later references, the transaction type key is passed to its logic object with
		// no null check, so every row is expected to carry one.
		TransactionTypeLogic ttlogic = (TransactionTypeLogic) provider.getLogicForType(TransactionTypeLogic.class);
		obj.setTransactionType((TransactionType) ttlogic.getObject(c.getString(4)));
		
		CashFlowLogic cflogic = (CashFlowLogic) provider.getLogicForType(CashFlowLogic.class);
		// Each optional reference below follows one pattern: a NULL column gives a null field, and
		// any other value is resolved by the matching logic object.
		fk = c.getString(5); 
		if (fk != null) {
			obj.setCashFlow((CashFlow) cflogic.getObject(fk));
		}
		else obj.setCashFlow(null);
		
		// The second cash flow reuses the CashFlowLogic fetched for the first, since both columns
		// hold cash flow keys.
		fk = c.getString(6);
		if (fk != null){
			obj.setSecondCashFlow((CashFlow) cflogic.getObject(fk));
		}
		else obj.setSecondCashFlow(null);
		
		fk = c.getString(7); 
		if (fk != null) {
			AssetsLogic alogic = (AssetsLogic) provider.getLogicForType(AssetsLogic.class);
			obj.setAssets((Assets) alogic.getObject(fk));
		}
		else obj.setAssets(null);
		
		fk = c.getString(8);
		if (fk != null) {
			LiabilitiesLogic llogic = (LiabilitiesLogic) provider.getLogicForType(LiabilitiesLogic.class);
			obj.setLiabilities((Liabilities) llogic.getObject(fk));
		}
		else obj.setLiabilities(null);
		
		obj.setSecondSum(c.getDouble(9));
		
		fk = c.getString(10); 
		if (fk != null) {
			CategoryLogic calogic = (CategoryLogic) provider.getLogicForType(CategoryLogic.class);
			obj.setCategory((Category) calogic.getObject(fk));
		}
		else obj.setCategory(null);
		
		fk = c.getString(11);
		if (fk != null) {
			ClassTypeLogic ctlogic = (ClassTypeLogic) provider.getLogicForType(ClassTypeLogic.class);
			obj.setClassType((ClassType) ctlogic.getObject(fk));
		}
		else obj.setClassType(null);
		// indexNumber is the position kept for template rows; addObject renumbers it for existing
		// templates.
		obj.setIndexNumber(c.getInt(12));
		
		obj.setInterest(c.getDouble(13));
		obj.setPrincipal(c.getDouble(14));
		obj.setExtraPayment(c.getDouble(15));
		// isQuantitative and the two later flags are stored as integers and passed to setters that
		// take the int form.
		obj.setIsQuantitative(c.getInt(16));
		obj.setOFXId(c.getString(17));
		fk = c.getString(18);
		// The payee also treats an empty key as missing, so the "" that addObject writes when
		// there is no payee yields a null payee without a lookup.
		if (fk != null && fk.length() > 0) {
			PayeeLogic plogic = (PayeeLogic) provider.getLogicForType(PayeeLogic.class);
			obj.setPayee((Payee) plogic.getObject(fk));
		}
		else obj.setPayee(null);
		
		obj.setTransactionClassType(c.getInt(19));
		obj.setIsBalanceChanged(c.getInt(20));
		
		fk = c.getString(21);
		if (fk != null) {
			PeriodicityLogic pclogic = (PeriodicityLogic) provider.getLogicForType(PeriodicityLogic.class);
			obj.setPeriodicity((Periodicity) pclogic.getObject(fk));
		}
		else obj.setPeriodicity(null);
		
		// The plan key is copied as a plain string and not resolved into an object.
		obj.setPlanPrimaryKey(c.getString(22));
		obj.setPlanDate(Util.getDateFromString(c.getString(23)));
		// The cursor is closed before the object is handed to the provider, so no database handle
		// stays open past this method.
		c.close();
		// The new object is given to the provider under its key before it is returned to the
		// caller.
		provider.setObject(obj, primaryKey);
		return obj;
	}

	@Override
	public void addObject(Object object) {
		// BaseLogic.addObject runs first, before any rows are written here.
		super.addObject(object);
		
		Transaction obj = (Transaction) object;
		
		SQLiteDatabase db = dhelper.getWritableDatabase();
		
		// transaction class type 4: template
		if (obj.getTransactionClassType() == Transaction.TransactionClassTypeTemplate){
			// Before a template is inserted, the stored templates are read in indexNumber order
			// and renumbered from 1 without gaps; for example, stored indexes 2, 5 and 9 become 1,
			// 2 and 3. The new row keeps whatever indexNumber the caller set on obj.
			ArrayList<Transaction> array = getTemplatesArray();
			for (int i = 0; i < array.size(); i++){
				Transaction trans = array.get(i);
				trans.setIndexNumber(i + 1);
				// editTemplateIndex updates only the indexNumber column and calls no perform().
				this.editTemplateIndex(trans);
			}
		}
		
		ContentValues cv = new ContentValues();
		
		// Unlike editObject, the insert writes primaryKey itself, taking it from the object.
		cv.put("primaryKey", obj.getPrimaryKey());
		cv.put("sum", obj.getSum());
		cv.put("count", obj.getCount());
		cv.put("description", obj.getDescription());
		cv.put("date", obj.getDateLongString());
		// The transaction type is dereferenced without a check, so an object without one fails
		// here before anything is inserted.
		cv.put("transactionTypePrimaryKey", obj.getTransactionType().getPrimaryKey());
		// A missing reference is stored as an empty string rather than NULL; the same holds for
		// every optional key column below.
		if (obj.getCashFlow() != null) 
			cv.put("cashFlowPrimaryKey", obj.getCashFlow().getPrimaryKey());
		else 
			cv.put("cashFlowPrimaryKey", "");
		
		if (obj.getSecondCashFlow() != null)
			cv.put("secondCashFlowPrimaryKey", obj.getSecondCashFlow().getPrimaryKey());
		else
			cv.put("secondCashFlowPrimaryKey", "");
		
		if (obj.getAssets() != null)
			cv.put("assetsPrimaryKey", obj.getAssets().getPrimaryKey());
		else
			cv.put("assetsPrimaryKey", "");

		if (obj.getLiabilities() != null)
			cv.put("liabilitiesPrimaryKey", obj.getLiabilities().getPrimaryKey());
		else
			cv.put("liabilitiesPrimaryKey", "");

		cv.put("secondSum", obj.getSecondSum());

		if (obj.getCategory() != null) 
			cv.put("categoryPrimaryKey", obj.getCategory().getPrimaryKey());
		else
			cv.put("categoryPrimaryKey", "");
		
		// When a class type is set, it is also passed to ClassTypeLogic.UpdateDefaultClassType as
		// part of the save.
		if (obj.getClassType() != null) {
			cv.put("classTypePrimaryKey", obj.getClassType().getPrimaryKey());
			ClassTypeLogic ctlogic = (ClassTypeLogic) provider.getLogicForType(ClassTypeLogic.class);
			ctlogic.UpdateDefaultClassType(obj.getClassType());
		}
		else
			cv.put("classTypePrimaryKey", "");
		
		cv.put("indexNumber", obj.getIndexNumber());
		
		cv.put("interest", obj.getInterest());
		cv.put("principal", obj.getPrincipal());
		cv.put("extraPayment", obj.getExtraPayment());
		cv.put("isQuantitative",obj.getIsQuantitativeInt());
		cv.put("OFXId", obj.getOFXId());
		
		if (obj.getPayee() != null)
			cv.put("payeePrimaryKey", obj.getPayee().getPrimaryKey());
		else
			cv.put("payeePrimaryKey", "");	

		cv.put("transactionClassType",obj.getTransactionClassType());
		cv.put("isBalanceChange",obj.getIsBalanceChangeInt());
		
		// A periodicity is inserted through PeriodicityLogic together with the transaction;
		// editObject edits it and deleteObject deletes it, so its stored copy follows the
		// transaction.
		if (obj.getPeriodicity() != null){
			cv.put("periodicityPrimaryKey", obj.getPeriodicity().getPrimaryKey());
			PeriodicityLogic pclogic = (PeriodicityLogic) provider.getLogicForType(PeriodicityLogic.class);
			pclogic.addObject(obj.getPeriodicity());
		}
		else
			cv.put("periodicityPrimaryKey", "");
		
		// The plan key and plan date are written as given, without a null check, so the columns
		// take whatever the getters return.
		cv.put("planPrimaryKey", obj.getPlanPrimaryKey());
		cv.put("planDate", obj.getPlanDateLongString());
		
		long rowid = db.insert("transactions", null, cv); 
		// insert returns -1 on failure; perform() runs only when a row was written.
		if (rowid == -1) 
			Log.e("DATABASE INSERT","transaction");
		else
			perform();
		
		// For type identifier 0, the one changeBalance handles by taking money out of the cash
		// flow, CashFlowLogic is told the cash flow used. This runs whether or not the insert
		// above succeeded.
		if (obj.getTransactionType().getIdentifier() == 0){
			CashFlowLogic cfLogic = (CashFlowLogic)this.provider.getLogicForType(CashFlowLogic.class);
			cfLogic.setLastCashFlow(obj.getCashFlow(), this.provider.getContext());
		}
	}

	@Override
	public void editObject(Object object) {
		// Unlike addObject and deleteObject, this method does not call the BaseLogic version
		// first.
		Transaction obj = (Transaction) object;
		
		SQLiteDatabase db = dhelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		
		// The column set matches addObject except primaryKey, which is used only in the WHERE
		// clause below.
		cv.put("sum", obj.getSum());
		cv.put("count", obj.getCount());
		cv.put("description", obj.getDescription());
		cv.put("date", obj.getDateLongString());
		cv.put("transactionTypePrimaryKey", obj.getTransactionType().getPrimaryKey());
		if (obj.getCashFlow() != null) 
			cv.put("cashFlowPrimaryKey", obj.getCashFlow().getPrimaryKey());
		else 
			cv.put("cashFlowPrimaryKey", "");
		
		if (obj.getSecondCashFlow() != null)
			cv.put("secondCashFlowPrimaryKey", obj.getSecondCashFlow().getPrimaryKey());
		else
			cv.put("secondCashFlowPrimaryKey", "");
		
		if (obj.getAssets() != null)
			cv.put("assetsPrimaryKey", obj.getAssets().getPrimaryKey());
		else
			cv.put("assetsPrimaryKey", "");

		if (obj.getLiabilities() != null)
			cv.put("liabilitiesPrimaryKey", obj.getLiabilities().getPrimaryKey());
		else
			cv.put("liabilitiesPrimaryKey", "");

		cv.put("secondSum", obj.getSecondSum());

		if (obj.getCategory() != null) 
			cv.put("categoryPrimaryKey", obj.getCategory().getPrimaryKey());
		else
			cv.put("categoryPrimaryKey", "");
		
		// As in addObject, a class type that is set is also passed to UpdateDefaultClassType on
		// every edit.
		if (obj.getClassType() != null){
			cv.put("classTypePrimaryKey", obj.getClassType().getPrimaryKey());
			ClassTypeLogic ctlogic = (ClassTypeLogic) provider.getLogicForType(ClassTypeLogic.class);
			ctlogic.UpdateDefaultClassType(obj.getClassType());
		}
		else
			cv.put("classTypePrimaryKey", "");
		
		cv.put("indexNumber", obj.getIndexNumber());
		
		cv.put("interest", obj.getInterest());
		cv.put("principal", obj.getPrincipal());
		cv.put("extraPayment", obj.getExtraPayment());
		cv.put("isQuantitative",obj.getIsQuantitativeInt());
		cv.put("OFXId", obj.getOFXId());
		
		if (obj.getPayee() != null)
			cv.put("payeePrimaryKey", obj.getPayee().getPrimaryKey());
		else
			cv.put("payeePrimaryKey", "");	
		
		cv.put("transactionClassType",obj.getTransactionClassType());
		cv.put("isBalanceChange",obj.getIsBalanceChangeInt());
		
		// The attached periodicity is saved with PeriodicityLogic.editObject in the same call.
		if (obj.getPeriodicity() != null){
			cv.put("periodicityPrimaryKey", obj.getPeriodicity().getPrimaryKey());
			PeriodicityLogic pclogic = (PeriodicityLogic) provider.getLogicForType(PeriodicityLogic.class);
			pclogic.editObject(obj.getPeriodicity());
		}
		else
			cv.put("periodicityPrimaryKey", "");

		cv.put("planPrimaryKey", obj.getPlanPrimaryKey());
		cv.put("planDate", obj.getPlanDateLongString());

		String q_where = "primaryKey = '"+obj.getPrimaryKey()+"'";
		
		// update returns the number of rows changed; 0 means no row has this key, so the error is
		// logged and perform() is skipped.
		long rowid = db.update("transactions", cv, q_where, null); 
		if (rowid == 0) 
			Log.e("DATABASE INSERT","transaction");
		else
			perform();
		
	}

	@Override
	public void deleteObject(Object object) {
		// BaseLogic.deleteObject runs before the row is removed.
		super.deleteObject(object);

		Transaction obj = (Transaction) object;
		
		SQLiteDatabase db = dhelper.getWritableDatabase();
		
		String q_where = "primaryKey = '"+obj.getPrimaryKey()+"'";
		// The row is matched by primary key; the delete count is not checked.
		db.delete("transactions", q_where, null); 
		
		// The attached periodicity is deleted along with the transaction, mirroring the insert in
		// addObject.
		if (obj.getPeriodicity() != null){
			PeriodicityLogic pclogic = (PeriodicityLogic) provider.getLogicForType(PeriodicityLogic.class);
			pclogic.deleteObject(obj.getPeriodicity());
		}
		
		// perform() runs after every delete, even one that matched no row.
		perform();
	}

	@Override
	public void reloadObject(Object object) {
		// Refreshes the given instance in place from its stored row. Unlike getObject, it skips
		// the BaseLogic lookup and does not register the object with the provider.
		Transaction obj = (Transaction) object;
		
		SQLiteDatabase db = dhelper.getReadableDatabase();
		
		// This column list must stay in the same order as the one in getObject, because both read
		// the cursor by position.
		String q_cols[] = {"sum","count","description","date",
				"transactionTypePrimaryKey","cashFlowPrimaryKey","secondCashFlowPrimaryKey",
				"assetsPrimaryKey","liabilitiesPrimaryKey","secondSum","categoryPrimaryKey",
				"classTypePrimaryKey","indexNumber","interest",
				"principal","extraPayment","isQuantitative","OFXId","payeePrimaryKey",
				"transactionClassType","isBalanceChange","periodicityPrimaryKey",
				"planPrimaryKey", "planDate"};
		String q_where = "primaryKey = '"+obj.getPrimaryKey()+"'";
		Cursor c = db.query("transactions", q_cols, q_where, null, null, null, null);
		// With no stored row the method returns early and leaves the object exactly as it was
		// passed in.
		if (c.getCount() == 0) {
			c.close();
			return;
		}
		else c.moveToFirst();
		
		obj.setSum(c.getDouble(0));
		obj.setCount(c.getInt(1));
		obj.setDescription(c.getString(2));
		obj.setDate(Util.getDateFromString(c.getString(3)));
		String fk;
		// References are resolved through the same logic objects as in getObject, so the fields
		// point at whatever objects those lookups return.
		TransactionTypeLogic ttlogic = (TransactionTypeLogic) provider.getLogicForType(TransactionTypeLogic.class);
		obj.setTransactionType((TransactionType) ttlogic.getObject(c.getString(4)));
		
		CashFlowLogic cflogic = (CashFlowLogic) provider.getLogicForType(CashFlowLogic.class);
		fk = c.getString(5); 
		if (fk != null) {
			obj.setCashFlow((CashFlow) cflogic.getObject(fk));
		}
		else obj.setCashFlow(null);
		
		fk = c.getString(6);
		if (fk != null){
			obj.setSecondCashFlow((CashFlow) cflogic.getObject(fk));
		}
		else obj.setSecondCashFlow(null);
		
		fk = c.getString(7); 
		if (fk != null) {
			AssetsLogic alogic = (AssetsLogic) provider.getLogicForType(AssetsLogic.class);
			obj.setAssets((Assets) alogic.getObject(fk));
		}
		else obj.setAssets(null);
		
		fk = c.getString(8);
		if (fk != null) {
			LiabilitiesLogic llogic = (LiabilitiesLogic) provider.getLogicForType(LiabilitiesLogic.class);
			obj.setLiabilities((Liabilities) llogic.getObject(fk));
		}
		else obj.setLiabilities(null);
		
		obj.setSecondSum(c.getDouble(9));
		
		fk = c.getString(10); 
		if (fk != null) {
			CategoryLogic calogic = (CategoryLogic) provider.getLogicForType(CategoryLogic.class);
			obj.setCategory((Category) calogic.getObject(fk));
		}
		else obj.setCategory(null);
		
		fk = c.getString(11);
		if (fk != null){
			ClassTypeLogic ctlogic = (ClassTypeLogic) provider.getLogicForType(ClassTypeLogic.class);
			obj.setClassType((ClassType) ctlogic.getObject(fk));
		}
		else obj.setClassType(null);
		obj.setIndexNumber(c.getInt(12));
		
		obj.setInterest(c.getDouble(13));
		obj.setPrincipal(c.getDouble(14));
		obj.setExtraPayment(c.getDouble(15));
		obj.setIsQuantitative(c.getInt(16));
		obj.setOFXId(c.getString(17));
		
		// Here a payee key is looked up whenever it is not NULL.
		fk = c.getString(18);
		if (fk != null){
			PayeeLogic plogic = (PayeeLogic) provider.getLogicForType(PayeeLogic.class);
			obj.setPayee((Payee) plogic.getObject(fk));
		}
		else obj.setPayee(null);
		
		obj.setTransactionClassType(c.getInt(19));
		obj.setIsBalanceChanged(c.getInt(20));
		
		fk = c.getString(21);
		if (fk != null){
			PeriodicityLogic pclogic = (PeriodicityLogic) provider.getLogicForType(PeriodicityLogic.class);
			obj.setPeriodicity((Periodicity) pclogic.getObject(fk));
		}
		else obj.setPeriodicity(null);
		
		obj.setPlanPrimaryKey(c.getString(22));
		obj.setPlanDate(Util.getDateFromString(c.getString(23)));
		// No provider.setObject call follows; the caller already holds the refreshed instance.
		c.close();
	}

	/**
	 * Returns every row of the given class type regardless of date. Each row is built through
	 * getObject, and the list is then sorted in memory.
	 */
	public ArrayList<Transaction> getArrayOfType(int trclType){
		ArrayList<Transaction> array = new ArrayList<Transaction>();
		
		SQLiteDatabase db = dhelper.getReadableDatabase();
		
		String q_cols[] = {"primaryKey","transactionClassType"};
		String q_where = "transactionClassType = "+trclType;
		
		// Only the primary key is needed from the cursor; the class type column is selected but
		// never read.
		Cursor c = db.query("transactions", q_cols, q_where, null, null, null, null);
		
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			Transaction trans = (Transaction) getObject(c.getString(0));
			array.add(trans);
		}
		c.close();
		
		Collections.sort(array, new Comparator<Transaction>() {
			@Override
			public int compare(Transaction lh, Transaction rh) {
				// Negating compareTo sorts newest first; for example, a transaction dated the 5th
				// comes before one dated the 1st.
				return -lh.getDate().compareTo(rh.getDate());
			}
		});
		
		return array;
		
	}

	/**
	 * Writes only the indexNumber column for the row with the object's key and leaves every other
	 * column untouched.
	 */
	private void editTemplateIndex(Transaction obj) {
		SQLiteDatabase db = dhelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		
		cv.put("indexNumber", obj.getIndexNumber());
		
		String q_where = "primaryKey = '"+obj.getPrimaryKey()+"'";
		
		db.update("transactions", cv, q_where, null);
	}
	
	/**
	 * Class type 4 here is the value named Transaction.TransactionClassTypeTemplate in addObject.
	 */
	private ArrayList<Transaction> getTemplatesArray(){
		ArrayList<Transaction> array = new ArrayList<Transaction>();
		
		SQLiteDatabase db = dhelper.getReadableDatabase();
		
		String q_cols[] = {"primaryKey","indexNumber"};
		String q_where = "transactionClassType = 4";
		// Ascending indexNumber order lets addObject renumber templates without changing their
		// relative order.
		String q_orderBy = "indexNumber";
		
		Cursor c = db.query("transactions", q_cols, q_where, null, null, null, q_orderBy);
		
		for (int i = 0; i < c.getCount(); i++){
			c.moveToPosition(i);
			Transaction trans = (Transaction) getObject(c.getString(0));
			array.add(trans);
		}
		c.close();
		
		return array;
	}
	
	public ArrayList<Transaction> getTransactionArrayOfType(int trclType, Date beginDate, Date endDate){
		// Delegates with showSystemTransaction set to true.
		return this.getTransactionArrayOfType(trclType, beginDate, endDate, true);
	}
	
	public ArrayList<Transaction> getTransactionArrayOfType(int trclType, Date beginDate, Date endDate, boolean showSystemTransaction){
		// The dates are cloned because the setHours calls below change Date objects in place;
		// without the clone, the caller's dates would be altered.
		Date d1 = (Date) beginDate.clone();
		Date d2 = (Date) endDate.clone();
		
		//move begin date to the start of its day
		d1.setHours(0);
		d1.setMinutes(0);
		d1.setSeconds(0);
		//move end date to the end of its day
		d2.setHours(23);
		d2.setMinutes(59);
		d2.setSeconds(59);
		
		ArrayList<Transaction> array = new ArrayList<Transaction>();
		
		SQLiteDatabase db = dhelper.getReadableDatabase();
		
		String q_cols[] = {"primaryKey","date","transactionClassType"};
		String q_where = "";
		// only class type 0 is limited by the date range
		if (trclType == 0) 
			q_where = "transactionClassType = "+trclType+" AND date >= '"+Util.getStringFromDate(d1)+"' AND date <= '"+Util.getStringFromDate(d2)+"'";
		else 
			q_where = "transactionClassType = "+trclType;
		// SQLite returns the rows newest first, so no in-memory sort is needed as in
		// getArrayOfType.
		String q_orderBy = "date DESC";
		
		Cursor c = db.query("transactions", q_cols, q_where, null, null, null, q_orderBy);
		
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			Transaction trans = (Transaction) getObject(c.getString(0));
			array.add(trans);
		}
		c.close();
		
		return array;
	}
	
	/**
	 * Applies the same day-boundary and class-type rules as getTransactionArrayOfType and adds a
	 * category filter; category must not be null, because its key is read below.
	 */
	public ArrayList<Transaction> getTransactionArrayOfCategory(int trclType, Date beginDate, Date endDate, Category category){
		
		Date d1 = (Date) beginDate.clone();
		Date d2 = (Date) endDate.clone();
		
		//move begin date to the start of its day
		d1.setHours(0);
		d1.setMinutes(0);
		d1.setSeconds(0);
		//move end date to the end of its day
		d2.setHours(23);
		d2.setMinutes(59);
		d2.setSeconds(59);
		
		ArrayList<Transaction> array = new ArrayList<Transaction>();
		
		SQLiteDatabase db = dhelper.getReadableDatabase();
		
		String q_cols[] = {"primaryKey","date","transactionClassType"};
		String q_where = "";
		// As in getTransactionArrayOfType, the date range is added for class type 0 alone; other
		// class types match on any date.
		if (trclType == 0) 
			q_where = "transactionClassType = "+trclType+" AND date >= '"+Util.getStringFromDate(d1)+"' AND date <= '"+Util.getStringFromDate(d2)+"'";
		else 
			q_where = "transactionClassType = "+trclType;
		
		// The category condition is appended with AND after the if/else, so it applies to both
		// branches.
		q_where += " AND categoryPrimaryKey = '" + category.getPrimaryKey()+"'";
		
		String q_orderBy = "date DESC";
		
		Cursor c = db.query("transactions", q_cols, q_where, null, null, null, q_orderBy);
		
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			Transaction trans = (Transaction) getObject(c.getString(0));
			array.add(trans);
		}
		c.close();
		
		return array;
		
		
		
	}
	
	public ArrayList<Transaction> getTransactionArrayOfTypes(){
		return null;
	}
	
	/**
	 * A cash flow matches on either side of a transaction, first or second. Only class type 0 rows
	 * inside the date range are included.
	 */
	public ArrayList<Transaction> getTransactionArrayByCashFlow(Date beginDate, Date endDate, String cashflowPrimaryKey){
		
		// As in the other range queries, clones keep the caller's dates unchanged while the times
		// are moved to the day boundaries.
		Date d1 = (Date) beginDate.clone();
		Date d2 = (Date) endDate.clone();
		
		//move begin date to the start of its day
		d1.setHours(0);
		d1.setMinutes(0);
		d1.setSeconds(0);
		//move end date to the end of its day
		d2.setHours(23);
		d2.setMinutes(59);
		d2.setSeconds(59);
		
		ArrayList<Transaction> array = new ArrayList<Transaction>();
		
		SQLiteDatabase db = dhelper.getReadableDatabase();
		
		String q_cols[] = {"primaryKey","date","transactionClassType"};
		String q_where = "";
		// Class type 0 is fixed here, so the date window always applies.
		q_where = "transactionClassType = 0 AND date >= '"+Util.getStringFromDate(d1)+"' AND date <= '"+Util.getStringFromDate(d2)+"'";
		
		// The parentheses keep the OR inside; without them, a row matching only the second cash
		// flow would bypass the class type and date conditions.
		q_where += " AND (cashFlowPrimaryKey = '" + cashflowPrimaryKey+"' OR secondCashFlowPrimaryKey = '" + cashflowPrimaryKey+"')";
		
		String q_orderBy = "date DESC";
		
		Cursor c = db.query("transactions", q_cols, q_where, null, null, null, q_orderBy);
		
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			Transaction trans = (Transaction) getObject(c.getString(0));
			array.add(trans);
		}
		c.close();
		
		return array;
		
		
		
	}
	
	/**
	 * Lists class type 0 transactions in the day-widened range whose assetsPrimaryKey equals the
	 * key passed in as cashflowPrimaryKey, newest first.
	 */
	public ArrayList<Transaction> getTransactionArrayByAssets(Date beginDate, Date endDate, String cashflowPrimaryKey){
		
		Date d1 = (Date) beginDate.clone();
		Date d2 = (Date) endDate.clone();
		
		//move begin date to the start of its day
		d1.setHours(0);
		d1.setMinutes(0);
		d1.setSeconds(0);
		//move end date to the end of its day
		d2.setHours(23);
		d2.setMinutes(59);
		d2.setSeconds(59);
		
		ArrayList<Transaction> array = new ArrayList<Transaction>();
		
		SQLiteDatabase db = dhelper.getReadableDatabase();
		
		String q_cols[] = {"primaryKey","date","transactionClassType"};
		String q_where = "";
		q_where = "transactionClassType = 0 AND date >= '"+Util.getStringFromDate(d1)+"' AND date <= '"+Util.getStringFromDate(d2)+"'";
		// The key parameter is compared against the assets column, not a cash flow column.
		q_where += " AND assetsPrimaryKey = '" + cashflowPrimaryKey+"'";
		
		String q_orderBy = "date DESC";
		
		Cursor c = db.query("transactions", q_cols, q_where, null, null, null, q_orderBy);
		
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			Transaction trans = (Transaction) getObject(c.getString(0));
			array.add(trans);
		}
		c.close();
		
		return array;
	}
	
	/**
	 * The same query as getTransactionArrayByAssets, but the passed key is matched against
	 * liabilitiesPrimaryKey.
	 */
	public ArrayList<Transaction> getTransactionArrayByLiabilities(Date beginDate, Date endDate, String cashflowPrimaryKey){
		
		Date d1 = (Date) beginDate.clone();
		Date d2 = (Date) endDate.clone();
		
		//move begin date to the start of its day
		d1.setHours(0);
		d1.setMinutes(0);
		d1.setSeconds(0);
		//move end date to the end of its day
		d2.setHours(23);
		d2.setMinutes(59);
		d2.setSeconds(59);
		
		ArrayList<Transaction> array = new ArrayList<Transaction>();
		
		SQLiteDatabase db = dhelper.getReadableDatabase();
		
		String q_cols[] = {"primaryKey","date","transactionClassType"};
		String q_where = "";
		q_where = "transactionClassType = 0 AND date >= '"+Util.getStringFromDate(d1)+"' AND date <= '"+Util.getStringFromDate(d2)+"'";
		
		// The key passed in is compared with the liabilities reference column.
		q_where += " AND liabilitiesPrimaryKey = '" + cashflowPrimaryKey+"'";
		
		String q_orderBy = "date DESC";
		
		Cursor c = db.query("transactions", q_cols, q_where, null, null, null, q_orderBy);
		
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			Transaction trans = (Transaction) getObject(c.getString(0));
			array.add(trans);
		}
		c.close();
		
		return array;
		
		
	}
	
	/**
	 * Applies the transaction to the balances of the objects it refers to.
	 * Cash flow balance types: 0 - the cash flow itself, 1 - assets, 2 - liabilities.
	 * @param obj
	 */
	public void changeBalance(Transaction obj){
		// sum starts as the transaction's sum; the buy and sell branches replace it with
		// getValue() when the transaction is quantitative.
		double sum = obj.getSum();
		// The outer switch picks the operation by transaction type identifier, the inner ones by
		// the cash flow's balance type; identifiers outside 0 to 8 change nothing.
		switch (obj.getTransactionType().getIdentifier()) {
			case 0:{
				// Money leaves the cash flow. A liability-backed flow grows instead of shrinking;
				// for example, with sum 50, a plain balance of 200 drops to 150, while a liability
				// of 1000 rises to 1050.
				switch (obj.getCashFlow().getBalanceType()) {
					case 0:{
						obj.getCashFlow().MinusSum(sum);
						break;
					}
					case 1:{
						((Assets)obj.getCashFlow().getBalanceObject()).MinusSum(sum);
						break;
					}
					case 2:{
						((Liabilities)obj.getCashFlow().getBalanceObject()).AddSum(sum);
					break;
				}

				default:
					break;
				}
				break;
			}
			case 1:{
				// The reverse of case 0: a plain or asset balance rises by sum, and a
				// liability-backed balance falls by it.
				switch (obj.getCashFlow().getBalanceType()) {
					case 0:{
						obj.getCashFlow().AddSum(sum);
						break;
					}
					case 1:{
						((Assets)obj.getCashFlow().getBalanceObject()).AddSum(sum);
						break;
					}
					case 2:{
						((Liabilities)obj.getCashFlow().getBalanceObject()).MinusSum(sum);
						break;
					}
					default:
						break;
				}
				break;
			}
			// The first side moves by sum and the second by secondSum, so the two amounts can
			// differ; for example, 100 leaves the first flow while 95 arrives in the second.
			case 2:{//Transfer
				//switch of first cashflow
				switch (obj.getCashFlow().getBalanceType()) {
					case 0:{
						obj.getCashFlow().MinusSum(sum);
						break;
					}
					case 1:{
						((Assets)obj.getCashFlow().getBalanceObject()).MinusSum(sum);
						break;
					}
					case 2:{
						((Liabilities)obj.getCashFlow().getBalanceObject()).AddSum(sum);
					break;
				}

				default:
					break;
				}
				//switch of second cashflow
				switch (obj.getSecondCashFlow().getBalanceType()) {
					case 0:{
						obj.getSecondCashFlow().AddSum(obj.getSecondSum());
						break;
					}
					case 1:{
						((Assets)obj.getSecondCashFlow().getBalanceObject()).AddSum(obj.getSecondSum());
						break;
					}
					case 2:{
						((Liabilities)obj.getSecondCashFlow().getBalanceObject()).MinusSum(obj.getSecondSum());
						break;
					}
					default:
						break;
				}
				break;
			}
			case 3:{//Buy
				// The bought asset is changed only when isBalanceChange is set; the cash flow side
				// below is applied either way.
				if (obj.getIsBalanceChange()) {
					
					if (obj.getAssets().getIsQuantitative()){
						// When a quantitative asset's count is zero, its sum is first set to
						// secondSum, and then the bought count is added; for example, count 0,
						// buying 10 with secondSum 500, gives sum 500 and count 10.
						double c = obj.getAssets().getCount();
						if ((c == 0) && (c == 0))
							obj.getAssets().setSum(obj.getSecondSum());//begin balance=buy
						obj.getAssets().setCount(obj.getAssets().getCount() + obj.getCount());
					}
					else {
						// A non-quantitative asset grows by the default-currency sum times its
						// currency's rate; for example, 100 × 0.9 adds 90.
						obj.getAssets().AddSum(obj.getDefaultCurrencySum() * obj.getAssets().getCurrency().getRate());
					}
				}
				//switch of first cashflow
				switch (obj.getCashFlow().getBalanceType()) {
					case 0:
						// A quantitative purchase charges getValue() to the cash flow rather than
						// sum. This inner switch has no default, so any other balance type leaves
						// the cash flow unchanged.
						if (obj.getIsQuantitative()) sum = obj.getValue();
						obj.getCashFlow().MinusSum(sum);
						break;
					case 1:
						if (obj.getIsQuantitative()) sum = obj.getValue();
						((Assets)obj.getCashFlow().getBalanceObject()).MinusSum(sum);
						break;
					case 2:
						if (obj.getIsQuantitative()) sum = obj.getValue();
						((Liabilities)obj.getCashFlow().getBalanceObject()).AddSum(sum);
					break;
				}

				
				break;
			}
			case 4:{//Sell
				Assets a = obj.getAssets(); 
				// A quantitative asset loses the sold count and is marked deleted once its count
				// reaches zero or below; for example, 10 held and 10 sold gives 0 and a deleted
				// asset.
				if (a.getIsQuantitative()) {
					a.setCount(a.getCount() - obj.getCount());
					if (a.getCount() <= 0) a.setIsDeleted(true);
				}
				else{
					// A non-quantitative asset is always sold whole: its sum is set to zero and it
					// is marked deleted.
					a.setSum(0.0);
					a.setIsDeleted(true);
				}
				//switch of first cashflow
				switch (obj.getCashFlow().getBalanceType()) {
					// The sale proceeds go into the cash flow, or reduce it when the flow is
					// backed by a liability.
					case 0:
						if (obj.getIsQuantitative()) sum = obj.getValue();
						obj.getCashFlow().AddSum(sum);
						break;
					case 1:
						if (obj.getIsQuantitative()) sum = obj.getValue();
						((Assets)obj.getCashFlow().getBalanceObject()).AddSum(sum);
						break;
					case 2:
						if (obj.getIsQuantitative()) sum = obj.getValue();
						((Liabilities)obj.getCashFlow().getBalanceObject()).MinusSum(sum);
					break;
				}
				
				
				break;
			}
			case 5:{//LIABILITIES BUY
				Liabilities l = obj.getLiabilities(); 
				// With isBalanceChange set, the liability is updated with the same rules as an
				// asset purchase: the secondSum starting balance when both count and sum are zero,
				// otherwise the count added or the currency-converted sum added.
				if (obj.getIsBalanceChange()){
					if (l.getIsQuantitative()){
						double c = l.getCount();
						double s = l.getSum();
						if ((c == 0) && (s == 0))
							l.setSum(obj.getSecondSum());//begin balance=buy
						l.setCount(l.getCount() + obj.getCount());
					}
					else {
						l.AddSum(obj.getDefaultCurrencySum() * l.getCurrency().getRate());
					}
				}
				//switch of first cashflow
				switch (obj.getCashFlow().getBalanceType()) {
					case 0:
						if (obj.getIsQuantitative()) sum = obj.getValue();
						obj.getCashFlow().AddSum(sum);
						break;
					case 1:
						if (obj.getIsQuantitative()) sum = obj.getValue();
						((Assets)obj.getCashFlow().getBalanceObject()).AddSum(sum);
						break;
					case 2:
						if (obj.getIsQuantitative()) sum = obj.getValue();
						((Liabilities)obj.getCashFlow().getBalanceObject()).MinusSum(sum);
					break;
				}
				
				
				break;
			}
			case 6:{//LIABILITIES SELL
				Liabilities l = obj.getLiabilities(); 
				// A quantitative liability loses the transaction count and is marked deleted at
				// zero or below.
				if (obj.getLiabilities().getIsQuantitative()) {
					l.setCount(l.getCount() - obj.getCount());
					if (l.getCount() <= 0) l.setIsDeleted(true);
				}
				else {
					// A non-quantitative liability is reduced by principal plus extraPayment; for
					// example, 1000 − (200 + 50) leaves 750. It is marked deleted once it reaches
					// zero or below, unless its own balance type is 1.
					l.MinusSum(obj.getPrincipal() + obj.getExtraPayment());
					if ((l.getSum() <= 0) && (l.getBalanceType() != 1)) l.setIsDeleted(true);
				}
				//switch of first cashflow
				switch (obj.getCashFlow().getBalanceType()) {
					case 0:
						// For a plain cash flow, sum is explicitly reset to the transaction sum
						// when the transaction is not quantitative.
						if (obj.getIsQuantitative()) sum = obj.getValue();
						else sum = obj.getSum();
						obj.getCashFlow().MinusSum(sum);
						break;
					case 1:
						if (obj.getIsQuantitative()) sum = obj.getValue();
						((Assets)obj.getCashFlow().getBalanceObject()).MinusSum(sum);
						break;
					case 2:
						if (obj.getIsQuantitative()) sum = obj.getValue();
						((Liabilities)obj.getCashFlow().getBalanceObject()).AddSum(sum);
					break;
				}
				
				
				break;
			}
			case 7:{//Create Liabilities
				//set first cashflow
				if (obj.getCashFlow() != null){
					if (obj.getCashFlow().getBalanceType() == 2){
						((Liabilities)obj.getCashFlow().getBalanceObject()).AddSum(sum);
						((Liabilities)obj.getCashFlow().getBalanceObject()).AddLimit(obj.getSecondSum());
					}
					else if (obj.getCashFlow().getBalanceType() == 0){
						obj.getCashFlow().AddSum(obj.getSum());
					}
					else if (obj.getCashFlow().getBalanceType() == 1){
						((Assets)obj.getCashFlow().getBalanceObject()).AddSum(sum);
					}
				}
				//set assets
				if (obj.getAssets() != null){
					// The linked asset grows by sum and, when quantitative, also by the
					// transaction count.
					obj.getAssets().AddSum(sum);
					if (obj.getAssets().getIsQuantitative()) obj.getAssets().setCount(obj.getAssets().getCount() + obj.getCount());
				}
				//set liabilities
				if (obj.getLiabilities() != null){
					obj.getLiabilities().AddSum(sum);
					if (obj.getLiabilities().getIsQuantitative()) obj.getLiabilities().setCount(obj.getLiabilities().getCount() + obj.getCount());
				}
				break;
			}
			case 8:{//ReceiveLIABILITIES
				//set first cashflow
				if (obj.getCashFlow() != null){
					if (obj.getCashFlow().getBalanceType() == 2){
						((Liabilities)obj.getCashFlow().getBalanceObject()).AddSum(sum);
						((Liabilities)obj.getCashFlow().getBalanceObject()).AddLimit(obj.getSecondSum());
					}
					else if (obj.getCashFlow().getBalanceType() == 0){
						obj.getCashFlow().AddSum(obj.getSum());
					}
					else if (obj.getCashFlow().getBalanceType() == 1){
						((Assets)obj.getCashFlow().getBalanceObject()).AddSum(sum);
					}
				}
				//set assets
				if (obj.getAssets() != null){
					obj.getAssets().AddSum(sum);
					if (obj.getAssets().getIsQuantitative()) obj.getAssets().setCount(obj.getAssets().getCount() + obj.getCount());
				}
				//set liabilities
				if (obj.getLiabilities() != null){
					obj.getLiabilities().AddSum(sum);
					if (obj.getLiabilities().getIsQuantitative()) obj.getLiabilities().setCount(obj.getLiabilities().getCount() + obj.getCount());
				}
				break;
			}

			default:
				break;
		}
	}
	
	/**
	 * Saves the balance changes made by changeBalance to the database.
	 * @param obj
	 */
	public void saveChangeBalance(Transaction obj){
		// The three logic objects are fetched up front because the branches below may save to any
		// of them.
		CashFlowLogic clogic = (CashFlowLogic) provider.getLogicForType(CashFlowLogic.class);
		AssetsLogic alogic = (AssetsLogic) provider.getLogicForType(AssetsLogic.class);
		LiabilitiesLogic llogic = (LiabilitiesLogic) provider.getLogicForType(LiabilitiesLogic.class);
		// The branches mirror changeBalance, so this must run after it on the same object
		// instances; it saves each object that changeBalance may have changed, chosen by the same
		// balance type.
		switch (obj.getTransactionType().getIdentifier()) {
			case 0:{
				switch (obj.getCashFlow().getBalanceType()) {
					case 0:{
						clogic.editObject(obj.getCashFlow());
						break;
					}
					case 1:{
						alogic.editObject(obj.getCashFlow().getBalanceObject());
						break;
					}
					case 2:{
						llogic.editObject(obj.getCashFlow().getBalanceObject());
					break;
				}

				default:
					break;
				}
				break;
			}
			case 1:{
				switch (obj.getCashFlow().getBalanceType()) {
					case 0:{
						clogic.editObject(obj.getCashFlow());
						break;
					}
					case 1:{
						alogic.editObject(obj.getCashFlow().getBalanceObject());
						break;
					}
					case 2:{
						llogic.editObject(obj.getCashFlow().getBalanceObject());
						break;
					}
					default:
						break;
				}
				break;
			}
			case 2:{//Transfer
				//switch of first cashflow
				switch (obj.getCashFlow().getBalanceType()) {
					case 0:{
						clogic.editObject(obj.getCashFlow());
						break;
					}
					case 1:{
						alogic.editObject(obj.getCashFlow().getBalanceObject());
						break;
					}
					case 2:{
						llogic.editObject(obj.getCashFlow().getBalanceObject());
					break;
				}

				default:
					break;
				}
				//switch of second cashflow
				switch (obj.getSecondCashFlow().getBalanceType()) {
					case 0:{
						clogic.editObject(obj.getSecondCashFlow());
						break;
					}
					case 1:{
						alogic.editObject(obj.getSecondCashFlow().getBalanceObject());
						break;
					}
					case 2:{
						llogic.editObject(obj.getSecondCashFlow().getBalanceObject());
						break;
					}
					default:
						break;
				}
				break;
			}
			case 3:{//Buy
				// The bought asset is saved only under isBalanceChange, the same condition under
				// which changeBalance altered it.
				if (obj.getIsBalanceChange()) {
					alogic.editObject(obj.getAssets());
				}
				//switch of first cashflow
				switch (obj.getCashFlow().getBalanceType()) {
					case 0:{
						clogic.editObject(obj.getCashFlow());
						break;
					}
					case 1:{
						alogic.editObject(obj.getCashFlow().getBalanceObject());
						break;
					}
					case 2:{
						llogic.editObject(obj.getCashFlow().getBalanceObject());
						break;
					}
					default:
						break;
				}

				
				break;
			}
			case 4:{//Sell
				// A sold asset is always saved, which stores both its new count or sum and the
				// deleted flag set in changeBalance.
				Assets a = obj.getAssets(); 
				alogic.editObject(a);
				//switch of first cashflow
				switch (obj.getCashFlow().getBalanceType()) {
					case 0:{
						clogic.editObject(obj.getCashFlow());
						break;
					}
					case 1:{
						alogic.editObject(obj.getCashFlow().getBalanceObject());
						break;
					}
					case 2:{
						llogic.editObject(obj.getCashFlow().getBalanceObject());
						break;
					}
					default:
						break;
				}
				
				
				break;
			}
			case 5:{//LIABILITIES BUY
				Liabilities l = obj.getLiabilities(); 
				if (obj.getIsBalanceChange()){
					llogic.editObject(l);
				}
				//switch of first cashflow
				switch (obj.getCashFlow().getBalanceType()) {
					case 0:{
						clogic.editObject(obj.getCashFlow());
						break;
					}
					case 1:{
						alogic.editObject(obj.getCashFlow().getBalanceObject());
						break;
					}
					case 2:{
						llogic.editObject(obj.getCashFlow().getBalanceObject());
					break;
				}

				default:
					break;
				}
				
				
				break;
			}
			case 6:{//LIABILITIES SELL
				Liabilities l = obj.getLiabilities();
				
				// The liability is saved unconditionally because changeBalance case 6 always
				// changes it.
				llogic.editObject(l);
				//switch of first cashflow
				switch (obj.getCashFlow().getBalanceType()) {
					case 0:{
						clogic.editObject(obj.getCashFlow());
						break;
					}
					case 1:{
						alogic.editObject(obj.getCashFlow().getBalanceObject());
						break;
					}
					case 2:{
						llogic.editObject(obj.getCashFlow().getBalanceObject());
					break;
				}
				
				
				}
				
				break;
			}
			case 7:{//Create Liabilities
				//set first cashflow
				if (obj.getCashFlow() != null){
					if (obj.getCashFlow().getBalanceType() == 2){
						llogic.editObject(obj.getCashFlow().getBalanceObject());
					}
					else if (obj.getCashFlow().getBalanceType() == 0){
						clogic.editObject(obj.getCashFlow());
					}
					else if (obj.getCashFlow().getBalanceType() == 1){
						alogic.editObject(obj.getCashFlow().getBalanceObject());
					}
				}
				//set assets
				if (obj.getAssets() != null){
					alogic.editObject(obj.getAssets());
				}
				//set liabilities
				if (obj.getLiabilities() != null){
					llogic.editObject(obj.getLiabilities());
				}
				break;
			}
			case 8:{//Receive Liabilities
				//set first cashflow
				if (obj.getCashFlow() != null){
					if (obj.getCashFlow().getBalanceType() == 2){
						llogic.editObject(obj.getCashFlow().getBalanceObject());
					}
					else if (obj.getCashFlow().getBalanceType() == 0){
						clogic.editObject(obj.getCashFlow());
					}
					else if (obj.getCashFlow().getBalanceType() == 1){
						alogic.editObject(obj.getCashFlow().getBalanceObject());
					}
				}
				//set assets
				if (obj.getAssets() != null){
					alogic.editObject(obj.getAssets());
				}
				//set liabilities
				if (obj.getLiabilities() != null){
					llogic.editObject(obj.getLiabilities());
				}
				break;
			}
		default:
			break;
		}
	}
	
	public void registerTransaction(Transaction trans){
		// The order matters: balances are changed in memory first and then saved. Calling this
		// twice on the same transaction applies its effect twice.
		changeBalance(trans);
		saveChangeBalance(trans);
	}
	
	public void unregisterTransaction(Transaction trans){
		// Each branch below both changes and saves an object, so no separate save step is needed,
		// unlike registerTransaction.
		CashFlowLogic clogic = (CashFlowLogic) provider.getLogicForType(CashFlowLogic.class);
		AssetsLogic alogic = (AssetsLogic) provider.getLogicForType(AssetsLogic.class);
		LiabilitiesLogic llogic = (LiabilitiesLogic) provider.getLogicForType(LiabilitiesLogic.class);
		// reverts the stored state of the transaction, not the passed instance
		Transaction obj = new Transaction();
		obj.setPrimaryKey(trans.getPrimaryKey());
		// reloadObject leaves obj unchanged when no row exists, and the transaction type read on
		// the next lines is then dereferenced, so a stored row is required.
		reloadObject(obj);
		double sum = obj.getSum();
		switch (obj.getTransactionType().getIdentifier()) {
			case 0:{
				// Every branch applies the opposite sign of the matching changeBalance branch; for
				// example, an expense of 50 that took a balance from 200 to 150 brings it back to
				// 200.
				switch (obj.getCashFlow().getBalanceType()) {
					case 0:{
						obj.getCashFlow().AddSum(sum);
						clogic.editObject(obj.getCashFlow());
						break;
					}
					case 1:{
						((Assets)obj.getCashFlow().getBalanceObject()).AddSum(sum);
						alogic.editObject(obj.getCashFlow().getBalanceObject());
						break;
					}
					case 2:{
						((Liabilities)obj.getCashFlow().getBalanceObject()).MinusSum(sum);
						llogic.editObject(obj.getCashFlow().getBalanceObject());
					break;
				}

				default:
					break;
				}
				break;
			}
			case 1:{
				switch (obj.getCashFlow().getBalanceType()) {
					case 0:{
						obj.getCashFlow().MinusSum(sum);
						clogic.editObject(obj.getCashFlow());
						break;
					}
					case 1:{
						((Assets)obj.getCashFlow().getBalanceObject()).MinusSum(sum);
						alogic.editObject(obj.getCashFlow().getBalanceObject());
						break;
					}
					case 2:{
						((Liabilities)obj.getCashFlow().getBalanceObject()).AddSum(sum);
						llogic.editObject(obj.getCashFlow().getBalanceObject());
						break;
					}
					default:
						break;
				}
				break;
			}
			case 2:{//Transfer
				//switch of first cashflow
				switch (obj.getCashFlow().getBalanceType()) {
					case 0:{
						obj.getCashFlow().AddSum(sum);
						clogic.editObject(obj.getCashFlow());
						break;
					}
					case 1:{
						((Assets)obj.getCashFlow().getBalanceObject()).AddSum(sum);
						alogic.editObject(obj.getCashFlow().getBalanceObject());
						break;
					}
					case 2:{
						((Liabilities)obj.getCashFlow().getBalanceObject()).MinusSum(sum);
						llogic.editObject(obj.getCashFlow().getBalanceObject());
					break;
				}

				default:
					break;
				}
				//switch of second cashflow
				switch (obj.getSecondCashFlow().getBalanceType()) {
					case 0:{
						obj.getSecondCashFlow().MinusSum(obj.getSecondSum());
						clogic.editObject(obj.getSecondCashFlow());
						break;
					}
					case 1:{
						((Assets)obj.getSecondCashFlow().getBalanceObject()).MinusSum(obj.getSecondSum());
						alogic.editObject(obj.getSecondCashFlow().getBalanceObject());
						break;
					}
					case 2:{
						((Liabilities)obj.getSecondCashFlow().getBalanceObject()).AddSum(obj.getSecondSum());
						llogic.editObject(obj.getSecondCashFlow().getBalanceObject());
						break;
					}
					default:
						break;
				}
				break;
			}
			case 3:{//Buy
				// Under isBalanceChange, a quantitative asset loses the bought count and a
				// non-quantitative one loses the currency-converted sum before being saved.
				if (obj.getIsBalanceChange()) {
					if (obj.getAssets().getIsQuantitative()){
						obj.getAssets().setCount(obj.getAssets().getCount() - obj.getCount());
					}
					else {
						obj.getAssets().MinusSum(obj.getDefaultCurrencySum() * obj.getAssets().getCurrency().getRate());
					}
					alogic.editObject(obj.getAssets());
				}
				//switch of first cashflow
				switch (obj.getCashFlow().getBalanceType()) {
					case 0:{
						obj.getCashFlow().AddSum(sum);
						clogic.editObject(obj.getCashFlow());
						break;
					}
					case 1:{
						((Assets)obj.getCashFlow().getBalanceObject()).AddSum(sum);
						alogic.editObject(obj.getCashFlow().getBalanceObject());
						break;
					}
					case 2:{
						((Liabilities)obj.getCashFlow().getBalanceObject()).MinusSum(sum);
						llogic.editObject(obj.getCashFlow().getBalanceObject());
					break;
				}
				

				default:
					break;
				}
				
				
				break;
			}
			case 4:{//Sell
				// A sold quantitative asset gets its count back; a non-quantitative one gets its
				// sum restored from secondSum, because changeBalance set it to zero.
				Assets a = obj.getAssets(); 
				if (a.getIsQuantitative()) {
					a.setCount(a.getCount() + obj.getCount());
				}
				else{
					a.setSum(obj.getSecondSum());
				}
				// The deleted flag set by the sale is cleared so the asset is active again.
				if (obj.getAssets().getIsDeleted()) obj.getAssets().setIsDeleted(false);
				alogic.editObject(obj.getAssets());
				//switch of first cashflow
				switch (obj.getCashFlow().getBalanceType()) {
					case 0:{
						obj.getCashFlow().MinusSum(sum);
						clogic.editObject(obj.getCashFlow());
						break;
					}
					case 1:{
						((Assets)obj.getCashFlow().getBalanceObject()).MinusSum(sum);
						alogic.editObject(obj.getCashFlow().getBalanceObject());
						break;
					}
					case 2:{
						((Liabilities)obj.getCashFlow().getBalanceObject()).AddSum(sum);
						llogic.editObject(obj.getCashFlow().getBalanceObject());
					break;
				}
				
				default:
					break;
				}
				
				
				break;
			}
			case 5:{//LIABILITIES BUY
				Liabilities l = obj.getLiabilities(); 
				// Under isBalanceChange, the liability loses the count or the converted sum that
				// changeBalance case 5 added.
				if (obj.getIsBalanceChange()){
					if (l.getIsQuantitative()){
						l.setCount(l.getCount() - obj.getCount());
					}
					else {
						l.MinusSum(obj.getDefaultCurrencySum() * l.getCurrency().getRate());
					}
					llogic.editObject(l);
				}
				//switch of first cashflow
				switch (obj.getCashFlow().getBalanceType()) {
					case 0:{
						obj.getCashFlow().MinusSum(sum);
						clogic.editObject(obj.getCashFlow());
						break;
					}
					case 1:{
						((Assets)obj.getCashFlow().getBalanceObject()).MinusSum(sum);
						alogic.editObject(obj.getCashFlow().getBalanceObject());
						break;
					}
					case 2:{
						((Liabilities)obj.getCashFlow().getBalanceObject()).AddSum(sum);
						llogic.editObject(obj.getCashFlow().getBalanceObject());
					break;
				}
				default:
					break;
				}
				
				
				break;
			}
			case 6:{//LIABILITIES SELL
				Liabilities l = obj.getLiabilities(); 
				if (obj.getLiabilities().getIsQuantitative()) {
					l.setCount(l.getCount() + obj.getCount());
				}
				else {
					// principal plus extraPayment is added back to a non-quantitative liability;
					// for example, 750 + (200 + 50) restores 1000, and a deleted flag is cleared.
					l.AddSum(obj.getPrincipal() + obj.getExtraPayment());
				}
				if (l.getIsDeleted()) l.setIsDeleted(false);
				llogic.editObject(l);
				//switch of first cashflow
				switch (obj.getCashFlow().getBalanceType()) {
					case 0:{
						obj.getCashFlow().AddSum(sum);
						clogic.editObject(obj.getCashFlow());
						break;
					}
					case 1:{
						((Assets)obj.getCashFlow().getBalanceObject()).AddSum(sum);
						alogic.editObject(obj.getCashFlow().getBalanceObject());
						break;
					}
					case 2:{
						((Liabilities)obj.getCashFlow().getBalanceObject()).MinusSum(sum);
						llogic.editObject(obj.getCashFlow().getBalanceObject());
					break;
				}
				
				
				}
				
				break;
			}
			case 7:{//Create Liabilities
				//set first cashflow
				if (obj.getCashFlow() != null){
					// A liability-backed cash flow loses both the sum and the secondSum limit that
					// case 7 added.
					if (obj.getCashFlow().getBalanceType() == 2){
						((Liabilities)obj.getCashFlow().getBalanceObject()).MinusSum(sum);
						((Liabilities)obj.getCashFlow().getBalanceObject()).MinusLimit(obj.getSecondSum());
						llogic.editObject(obj.getCashFlow().getBalanceObject());
					}
					else if (obj.getCashFlow().getBalanceType() == 0){
						obj.getCashFlow().MinusSum(obj.getSum());
						clogic.editObject(obj.getCashFlow());
					}
					else if (obj.getCashFlow().getBalanceType() == 1){
						// A missing asset behind an asset-type cash flow is logged and skipped
						// rather than dereferenced.
						if (obj.getCashFlow().getBalanceObject() != null) {
							((Assets)obj.getCashFlow().getBalanceObject()).MinusSum(sum);
							alogic.editObject(obj.getCashFlow().getBalanceObject());
						}
						else Log.e("AssetsNull", "transaction.getCashFlow().getBalanceObject() is null (BalanceType is CashFlowBalanceAssets)");
					}
				}
				//set assets
				if (obj.getAssets() != null){
					// The asset and liability reversals subtract sum and, when quantitative, the
					// count, each followed by a save.
					obj.getAssets().MinusSum(sum);
					if (obj.getAssets().getIsQuantitative()) obj.getAssets().setCount(obj.getAssets().getCount() - obj.getCount());
					alogic.editObject(obj.getAssets());
				}
				//set liabilities
				if (obj.getLiabilities() != null){
					obj.getLiabilities().MinusSum(sum);
					if (obj.getLiabilities().getIsQuantitative()) obj.getLiabilities().setCount(obj.getLiabilities().getCount() - obj.getCount());
					llogic.editObject(obj.getLiabilities());
				}
				break;
			}
			case 8:{//ReceiveLIABILITIES
				//set first cashflow
				if (obj.getCashFlow() != null){
					// Case 8 reverses like case 7, but without the null check on an asset-backed
					// balance object.
					if (obj.getCashFlow().getBalanceType() == 2){
						((Liabilities)obj.getCashFlow().getBalanceObject()).MinusSum(sum);
						((Liabilities)obj.getCashFlow().getBalanceObject()).MinusLimit(obj.getSecondSum());
						llogic.editObject(obj.getCashFlow().getBalanceObject());
					}
					else if (obj.getCashFlow().getBalanceType() == 0){
						obj.getCashFlow().MinusSum(sum);
						clogic.editObject(obj.getCashFlow());
					}
					else if (obj.getCashFlow().getBalanceType() == 1){
						((Assets)obj.getCashFlow().getBalanceObject()).MinusSum(sum);
						alogic.editObject(obj.getCashFlow().getBalanceObject());
					}
				}
				//set assets
				if (obj.getAssets() != null){
					obj.getAssets().MinusSum(sum);
					if (obj.getAssets().getIsQuantitative()) obj.getAssets().setCount(obj.getAssets().getCount() - obj.getCount());
					alogic.editObject(obj.getAssets());
				}
				//set liabilities
				if (obj.getLiabilities() != null){
					obj.getLiabilities().MinusSum(sum);
					if (obj.getLiabilities().getIsQuantitative()) obj.getLiabilities().setCount(obj.getLiabilities().getCount() - obj.getCount());
					llogic.editObject(obj.getLiabilities());
				}
				break;
			}
		default:
			break;
		}
	}
	/**
	 * Finds the earliest date among transactions with the fixed type key shown in the query that
	 * reference the given object. The column is chosen by exact runtime class: CashFlow, then
	 * Assets, and anything else is treated as a liability.
	 */
	private Date getOpeningTransactionDate(BaseModelObject obj){
		SQLiteDatabase db = dhelper.getReadableDatabase();
		 
		String q_cols[] = {"date"};
		Cursor c;
		String q_where = "transactionTypePrimaryKey = 'F3A0E5DC-2BED-11DE-A1C2-7DA455D89593'";
		String q_orderBy = "date";

		
		// getClass() equality is exact, so a subclass of CashFlow or Assets falls through to the
		// liabilities branch.
		if (obj.getClass() == CashFlow.class){
			q_where += " AND cashFlowPrimaryKey = '"+obj.getPrimaryKey()+"'";
			c = db.query("transactions", q_cols, q_where, null, null, null, q_orderBy);
		}
		else if (obj.getClass() == Assets.class){
			q_where += " AND assetsPrimaryKey = '"+obj.getPrimaryKey()+"'";
			c = db.query("transactions", q_cols, q_where, null, null, null, q_orderBy);
		}
		else {
			q_where += " AND liabilitiesPrimaryKey = '"+obj.getPrimaryKey()+"'";
			c = db.query("transactions", q_cols, q_where, null, null, null, q_orderBy);
		}
		
		// The first row is the oldest because of the date order; the result of moveToFirst is not
		// checked, so at least one matching row is expected.
		c.moveToFirst();
		Date date = Util.getDateFromString(c.getString(0));
		c.close();
		return date;
	}
	/**
	 * Same selection and ordering as getOpeningTransactionDate, but it returns the oldest matching
	 * row built through getObject.
	 */
	private Transaction getOpeningTransaction(BaseModelObject obj){
		SQLiteDatabase db = dhelper.getReadableDatabase();
		 
		String q_cols[] = {"primaryKey"};
		Cursor c;
		String q_where = "transactionTypePrimaryKey = 'F3A0E5DC-2BED-11DE-A1C2-7DA455D89593'";
		String q_orderBy = "date";

		
		if (obj.getClass() == CashFlow.class){
			q_where += " AND cashFlowPrimaryKey = '"+obj.getPrimaryKey()+"'";
			c = db.query("transactions", q_cols, q_where, null, null, null, q_orderBy);
		}
		else if (obj.getClass() == Assets.class){
			q_where += " AND assetsPrimaryKey = '"+obj.getPrimaryKey()+"'";
			c = db.query("transactions", q_cols, q_where, null, null, null, q_orderBy);
		}
		else {
			q_where += " AND liabilitiesPrimaryKey = '"+obj.getPrimaryKey()+"'";
			c = db.query("transactions", q_cols, q_where, null, null, null, q_orderBy);
		}
		
		c.moveToFirst();
		Transaction transaction = (Transaction) getObject(c.getString(0));
		c.close();
		return transaction;
	}
	
	public void checkOpeningTransaction(Transaction obj){
	}

	/**
	 * Six SELECTs over the transaction's own fields and the names of its category, first and
	 * second cash flows, assets and liabilities are joined with UNION. This drops duplicate key
	 * and date pairs, so a transaction that matches in several places appears once.
	 */
	public ArrayList<Transaction> searchTransactions(String find){
		
		SQLiteDatabase db = dhelper.getReadableDatabase();
		// The ORDER BY is appended after the last SELECT, so it sorts the whole union, newest
		// first.
		String q_orderBy = " ORDER BY transactions.date DESC";
		String q1 = "SELECT transactions.primaryKey, transactions.date FROM ";
		q1 += "transactions";
		// The description is matched with LIKE and the six numeric columns by equality with the
		// search text.
		q1 += " WHERE transactions.description";
		q1 += " LIKE ?";
		q1 += " OR transactions.sum";
		q1 += " = ?";
		q1 += " OR transactions.count";
		q1 += " = ?";
		q1 += " OR transactions.interest";
		q1 += " = ?";
		q1 += " OR transactions.extraPayment";
		q1 += " = ?";
		q1 += " OR transactions.principal";
		q1 += " = ?";
		q1 += " OR transactions.secondSum";
		q1 += " = ?";
		
		String q2 = "SELECT transactions.primaryKey, transactions.date FROM ";
		q2 += "transactions, category";
		// Each joined query links the transaction's stored key to the related table's primaryKey
		// and matches that table's name with LIKE.
		q2 += " WHERE (transactions.categoryPrimaryKey = category.primaryKey";
		q2 += " AND category.name";
		q2 += " LIKE ?)";
	
		String q3 = "SELECT transactions.primaryKey, transactions.date FROM ";
		q3 += "transactions, cashFlow";
		q3 += " WHERE (transactions.cashFlowPrimaryKey = cashFlow.primaryKey";
		q3 += " AND cashFlow.name";
		q3 += " LIKE ?)";
		
		String q4 = "SELECT transactions.primaryKey, transactions.date FROM ";
		q4 += "transactions, cashFlow";
		q4 += " WHERE (transactions.secondCashFlowPrimaryKey = cashFlow.primaryKey";
		q4 += " AND cashFlow.name";
		q4 += " LIKE ?)";
		
		String q5 = "SELECT transactions.primaryKey, transactions.date FROM ";
		q5 += "transactions, assets";
		q5 += " WHERE (transactions.assetsPrimaryKey = assets.primaryKey";
		q5 += " AND assets.name";
		q5 += " LIKE ?)";
		
		String q6 = "SELECT transactions.primaryKey, transactions.date FROM ";
		q6 += "transactions, liabilities";
		q6 += " WHERE (transactions.liabilitiesPrimaryKey = liabilities.primaryKey";
		q6 += " AND liabilities.name";
		q6 += " LIKE ?)";
		
		String q_union = " UNION ";
		String query = q1 + q_union + q2 + q_union + q3 + q_union + q4 + q_union + q5 + q_union + q6 + q_orderBy;
		
		// search text is bound as arguments instead of being concatenated into the SQL
		String prefix = find + "%";
		// Placeholders are filled in order: the description prefix, six exact values for the
		// numeric columns, then five name prefixes, twelve in all.
		String value = String.valueOf(find);
		// The trailing % makes every LIKE a prefix match; for example, "rent" matches "rental" but
		// not "parent".
		String[] args = {prefix, value, value, value, value, value, value,
				prefix, prefix, prefix, prefix, prefix};
		
		Cursor c = db.rawQuery(query, args);
		ArrayList<Transaction> array = new ArrayList<Transaction>();
		// Each key from the union is built through getObject, so the results are full Transaction
		// objects with their references resolved.
		for (int i=0; i<c.getCount(); i++){
			c.moveToPosition(i);
			Transaction res = (Transaction) getObject(c.getString(0));
			array.add(res);
		}
		c.close();
		return array;
	}
}
