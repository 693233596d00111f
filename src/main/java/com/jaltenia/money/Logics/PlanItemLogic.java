/*
 * Maps PlanItem objects to the planItem table, storing each linked periodicity, currency, class
 * type and payee as a primary key column. When loading, those keys are resolved through the
 * provider's matching logic objects. An empty string in a key or endDate column stands for no
 * value: writes put "" for a null reference, and reads skip the lookup when the length is zero.
 * Adding or editing a plan item also adds or edits its Periodicity through PeriodicityLogic.
 * updateInfo pushes shared settings from one item onto every row with the same parent.
 */
package com.jaltenia.money.Logics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaltenia.money.BaseObjects.BaseLogic;
import com.jaltenia.money.Guides.ClassType;
import com.jaltenia.money.Guides.Payee;
import com.jaltenia.money.Providers.DatabaseProvider;
import com.jaltenia.money.objects.Currency;
import com.jaltenia.money.objects.Periodicity;
import com.jaltenia.money.objects.PlanItem;
import com.jaltenia.money.variables.Util;

public class PlanItemLogic extends BaseLogic {

	public PlanItemLogic(DatabaseProvider databaseProvider) {
		super(databaseProvider);
	}

	@Override
	public Object getObject(String primaryKey) {

		// A non-null result from the base class is returned as is; only otherwise is the row read,
		// built into a new PlanItem and registered with provider.setObject.
		PlanItem planItem = (PlanItem) super.getObject(primaryKey);
		if (planItem == null) {
			SQLiteDatabase db = dhelper.getReadableDatabase();

			String[] columns = new String[] { "parentPrimaryKey", "sum",
					"beginDate", "endDate", "periodicityPrimaryKey", "isIncome",
					"currencyKey", "classTypePrimaryKey", "payeePrimaryKey" };
			String selection = "primaryKey = '" + primaryKey + "'";

			Cursor c = db.query("planItem", columns, selection, null, null,
					null, null);
			if (c.getCount() == 0) {
				planItem = null;
			} else {

				c.moveToFirst();

				planItem = new PlanItem();
				planItem.setPrimaryKey(primaryKey);
				planItem.setParent(c.getString(0));
				planItem.setSum(c.getDouble(1));
				// Dates are read with Util.getDateFromString, the counterpart of the
				// Util.getStringFromDate used when writing.
				planItem.setBeginDate(Util.getDateFromString(c.getString(2)));

				String value = c.getString(3);
				// An empty endDate means the plan has no end, and the new PlanItem's end date is
				// then left as constructed.
				if (value.length() > 0)
					planItem.setEndDate(Util.getDateFromString(value));

				value = c.getString(4);
				// Each reference column holds another object's primary key. A plan item with
				// periodicity key K gets whatever PeriodicityLogic.getObject(K) returns, which is
				// null if no periodicity row has that key.
				if (value.length() > 0) {
					PeriodicityLogic plogic = (PeriodicityLogic) provider
							.getLogicForType(PeriodicityLogic.class);
					planItem
							.setPeriodicity((Periodicity) plogic.getObject(value));
				}

				planItem.setIsIncome(c.getInt(5));

				value = c.getString(6);
				if (value.length() > 0) {
					CurrencyLogic clogic = (CurrencyLogic) provider
							.getLogicForType(CurrencyLogic.class);
					planItem.setCurrency((Currency) clogic.getObject(value));
				}

				value = c.getString(7);
				if (value.length() > 0) {
					ClassTypeLogic ctlogic = (ClassTypeLogic) provider
							.getLogicForType(ClassTypeLogic.class);
					planItem
							.setClassType((ClassType) ctlogic.getObject(value));
				}

				value = c.getString(8);
				if (value.length() > 0) {
					PayeeLogic plogic = (PayeeLogic) provider
							.getLogicForType(PayeeLogic.class);
					planItem.setPayee((Payee) plogic.getObject(value));
				}

				provider.setObject(planItem, primaryKey);
			}
			c.close();
		}

		return planItem;
	}

	@Override
	public void addObject(Object target) {

		super.addObject(target);

		PlanItem planItem = (PlanItem) target;

		SQLiteDatabase db = dhelper.getWritableDatabase();

		ContentValues cv = new ContentValues();

		cv.put("primaryKey", planItem.getPrimaryKey());
		cv.put("parentPrimaryKey", planItem.getParentPrimaryKey());

		cv.put("sum", planItem.getSum());
		cv.put("beginDate", Util.getStringFromDate(planItem.getBeginDate()));

		// A missing end date or reference is written as an empty string, which getObject and
		// reloadObject read back as absent.
		if (planItem.getEndDate() != null)
			cv.put("endDate", Util.getStringFromDate(planItem.getEndDate()));
		else
			cv.put("endDate", "");

		if (planItem.getPeriodicity() != null)
			cv.put("periodicityPrimaryKey", planItem.getPeriodicity()
					.getPrimaryKey());
		else
			cv.put("periodicityPrimaryKey", "");

		cv.put("isIncome", planItem.getIsIncomeInt());

		if (planItem.getCurrency() != null)
			cv.put("currencyKey", planItem.getCurrency().getPrimaryKey());
		else
			cv.put("currencyKey", "");

		if (planItem.getClassType() != null)
			cv.put("classTypePrimaryKey", planItem.getClassType()
					.getPrimaryKey());
		else
			cv.put("classTypePrimaryKey", "");

		if (planItem.getPayee() != null)
			cv.put("payeePrimaryKey", planItem.getPayee().getPrimaryKey());
		else
			cv.put("payeePrimaryKey", "");

		// SQLiteDatabase.insert returns -1 on failure; the method then returns before the
		// periodicity insert and perform().
		if (db.insert("planItem", null, cv) == -1L) {
			Log.e("DATABASE_INSERT", "planItem");
			return;
		}

		// The periodicity row is inserted after the plan item, from the same Periodicity object
		// whose key was written to periodicityPrimaryKey above, so both rows carry that key.
		PeriodicityLogic periodicityLogic = (PeriodicityLogic) provider
				.getLogicForType(PeriodicityLogic.class);
		periodicityLogic.addObject(planItem.getPeriodicity());

		perform();
	}

	@Override
	public void editObject(Object target) {

		// Every column except primaryKey is rewritten; primaryKey only selects the row.
		PlanItem planItem = (PlanItem) target;

		SQLiteDatabase db = dhelper.getWritableDatabase();

		ContentValues cv = new ContentValues();

		cv.put("parentPrimaryKey", planItem.getParentPrimaryKey());

		cv.put("sum", planItem.getSum());
		cv.put("beginDate", Util.getStringFromDate(planItem.getBeginDate()));

		if (planItem.getEndDate() != null)
			cv.put("endDate", Util.getStringFromDate(planItem.getEndDate()));
		else
			cv.put("endDate", "");

		if (planItem.getPeriodicity() != null)
			cv.put("periodicityPrimaryKey", planItem.getPeriodicity()
					.getPrimaryKey());
		else
			cv.put("periodicityPrimaryKey", "");

		cv.put("isIncome", planItem.getIsIncomeInt());

		if (planItem.getCurrency() != null)
			cv.put("currencyKey", planItem.getCurrency().getPrimaryKey());
		else
			cv.put("currencyKey", "");

		if (planItem.getClassType() != null)
			cv.put("classTypePrimaryKey", planItem.getClassType()
					.getPrimaryKey());
		else
			cv.put("classTypePrimaryKey", "");

		if (planItem.getPayee() != null)
			cv.put("payeePrimaryKey", planItem.getPayee().getPrimaryKey());
		else
			cv.put("payeePrimaryKey", "");

		String whereClause = "primaryKey = '" + planItem.getPrimaryKey() + "'";
		// A zero row count is only logged, and the periodicity edit and perform() still run.
		// addObject, by contrast, stops when its insert fails.
		if (db.update("planItem", cv, whereClause, null) == 0) {
			Log.e("DATABASE_UPDATE", "planItem");
		}

		PeriodicityLogic periodicityLogic = (PeriodicityLogic) provider
				.getLogicForType(PeriodicityLogic.class);
		// The linked Periodicity is updated in its own table by its own primary key rather than
		// inserted again.
		periodicityLogic.editObject(planItem.getPeriodicity());

		perform();

	}

	@Override
	public void deleteObject(Object target) {

		super.deleteObject(target);

		PlanItem planItem = (PlanItem) target;

		SQLiteDatabase db = dhelper.getWritableDatabase();

		String whereClause = "primaryKey = '" + planItem.getPrimaryKey() + "'";
		// If no row matched, the method logs and returns without calling perform().
		if (db.delete("planItem", whereClause, null) == 0) {
			Log.e("DATABASE_DELETE", "planItem");
			return;
		}

		perform();
	}

	/**
	 * Copies class type, currency, payee and periodicity settings from planItem onto every row
	 * sharing its parentPrimaryKey and saves each one with editObject; sum, dates and the income
	 * flag stay as each row has them.
	 */
	public void updateInfo(PlanItem planItem) {

		SQLiteDatabase db = dhelper.getWritableDatabase();

		String[] columns = new String[] { "primaryKey" };
		String selection = "parentPrimaryKey = '"
				+ planItem.getParentPrimaryKey() + "'";

		Cursor c = db.query("planItem", columns, selection, null, null, null,
				null);

		for (int i = 0; i < c.getCount(); i++) {

			c.moveToPosition(i);
			// Each row is loaded through getObject, so an object the base class already returns is
			// the instance changed in place here.
			PlanItem item = (PlanItem) getObject(c.getString(0));

			item.setClassType(planItem.getClassType());
			item.setCurrency(planItem.getCurrency());
			item.setPayee(planItem.getPayee());

			// Periodicity values are copied field by field into each item's own Periodicity
			// instead of sharing planItem's instance. Every item therefore keeps its own
			// periodicity key, and editObject updates that row. Both planItem and each item need a
			// non-null periodicity here.
			item
					.getPeriodicity()
					.setPeriodicityType(
							planItem.getPeriodicity().getPeriodicityType());
			item.getPeriodicity().setIsCustom(
					planItem.getPeriodicity().getIsCustomInt());
			item.getPeriodicity().setCount(planItem.getPeriodicity().getCount());

			editObject(item);
		}
		
		c.close();

		// After all rows are saved, a set class type is also passed to
		// ClassTypeLogic.UpdateDefaultClassType; a null class type skips that step.
		if (planItem.getClassType()!=null)
		{
			ClassTypeLogic ctl = (ClassTypeLogic)provider.getLogicForType(ClassTypeLogic.class);
			ctl.UpdateDefaultClassType(planItem.getClassType());
		}
	}

	@Override
	public void reloadObject(Object target) {

		PlanItem planItem = (PlanItem) target;

		// A null target is ignored, and when no row matches the object is left unchanged.
		if (planItem != null) {
			SQLiteDatabase db = dhelper.getReadableDatabase();

			String[] columns = new String[] { "parentPrimaryKey", "sum",
					"beginDate", "endDate", "periodicityPrimaryKey", "isIncome",
					"currencyKey", "classTypePrimaryKey", "payeePrimaryKey" };
			String selection = "primaryKey = '" + planItem.getPrimaryKey()
					+ "'";

			Cursor c = db.query("planItem", columns, selection, null, null,
					null, null);
			if (c.getCount() != 0) {

				c.moveToFirst();

				planItem.setParent(c.getString(0));
				planItem.setSum(c.getDouble(1));
				planItem.setBeginDate(Util.getDateFromString(c.getString(2)));

				String value = c.getString(3);
				// Unlike getObject, an empty endDate here sets the end date to null, because the
				// existing object may still hold an earlier one.
				if (value.length() > 0)
					planItem.setEndDate(Util.getDateFromString(value));
				else
					planItem.setEndDate(null);

				value = c.getString(4);
				// Reference fields are replaced only when their column is non-empty; an empty
				// column leaves the object's current periodicity, currency, class type or payee as
				// it was.
				if (value.length() > 0) {
					PeriodicityLogic plogic = (PeriodicityLogic) provider
							.getLogicForType(PeriodicityLogic.class);
					planItem
							.setPeriodicity((Periodicity) plogic.getObject(value));
				}

				planItem.setIsIncome(c.getInt(5));

				value = c.getString(6);
				if (value.length() > 0) {
					CurrencyLogic clogic = (CurrencyLogic) provider
							.getLogicForType(CurrencyLogic.class);
					planItem.setCurrency((Currency) clogic.getObject(value));
				}

				value = c.getString(7);
				if (value.length() > 0) {
					ClassTypeLogic ctlogic = (ClassTypeLogic) provider
							.getLogicForType(ClassTypeLogic.class);
					planItem
							.setClassType((ClassType) ctlogic.getObject(value));
				}

				value = c.getString(8);
				if (value.length() > 0) {
					PayeeLogic plogic = (PayeeLogic) provider
							.getLogicForType(PayeeLogic.class);
					planItem.setPayee((Payee) plogic.getObject(value));
				}

			}
			c.close();
		}
	}
}
