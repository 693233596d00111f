/*
 * Loads, saves and deletes categories kept in the SQLite "category" table, where each row points
 * to its parent through parentPrimaryKey and an empty string marks a top-level row. getObject and
 * reloadObject map a row onto a Category, then recursively load its children by name and its
 * parent, so any loaded category carries its whole tree. addObject and editObject write the row,
 * then call checkForGeneralCategory so that a parent which is itself in use gets split into a new
 * parent plus a general child; both end with perform(). The budget methods gather plan items and
 * transactions for a period, sum them per category and roll child sums into parents with a
 * currency conversion. fillNewDatabase wipes the table and seeds a default tree plus two hidden
 * rows.
 */
package com.jaltenia.money.Logics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jaltenia.money.BaseObjects.BaseLogic;
import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Guides.ClassType;
import com.jaltenia.money.Providers.DatabaseProvider;
import com.jaltenia.money.R;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Currency;
import com.jaltenia.money.objects.PlanItem;
import com.jaltenia.money.objects.Transaction;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Every query below builds its selection by string concatenation, except checkCategoryForExisting,
 * which passes selectionArgs.
 */
public class CategoryLogic extends BaseLogic {

	public CategoryLogic(DatabaseProvider p) {
		super(p);
	}
	
	/**
	 * Builds the category from its row on a cache miss, or returns null when no row has the key.
	 * It also pulls in the default cash flow and currency through their own logic objects, every
	 * child category (recursively, through this same method) and the parent category.
	 */
	public Object getObject(String key)
	{
		Category ret = (Category) super.getObject(key);
		// A non-null result from super.getObject is returned unchanged and skips every database
		// read below.
		if (ret == null)
		{
			CashFlowLogic cashFlowLogic = (CashFlowLogic) vdata.dbprovider.getLogicForType(CashFlowLogic.class);
			CurrencyLogic currencyLogic = (CurrencyLogic) vdata.dbprovider.getLogicForType(CurrencyLogic.class);
			
			String parentPrimaryKey = "";
			
			SQLiteDatabase db = dhelper.getReadableDatabase();
			
			String[] columns = {"currencyKey", "defaultCashFlowPrimaryKey",
					"description", "flowType", "hidden",
					"imageName", "name", "parentPrimaryKey"};
			// The key is quoted as a literal, so a key containing a single quote would break the
			// SQL.
			String selection = "primaryKey = '" + key + "'";
			Cursor c = db.query("category", columns, selection, null, null, null, null);
			// A missing row is not stored anywhere, so each later lookup of the same key queries
			// the table again.
			if (c.getCount() == 0)
			{
				c.close();
				return null;
			}
			else
			{
				c.moveToFirst();
				ret = new Category();
				ret.setPrimaryKey(key);
				// The cursor indexes follow the order of the columns array: 0 currencyKey, 1
				// defaultCashFlowPrimaryKey, 2 description, 3 flowType, 4 hidden, 5 imageName, 6
				// name, 7 parentPrimaryKey.
				ret.setName(c.getString(6));
				String tempStr = c.getString(5);
				// A null imageName leaves whatever the new Category object starts with instead of
				// setting null.
				if (tempStr != null)
				{
					ret.setImageName(tempStr);
				}
				ret.setFlowType(c.getInt(3));
				tempStr = c.getString(1);
				// Both null and "" mean no default cash flow; editObject writes "" to clear it.
				if (tempStr != null && tempStr.length() > 0)
				{
					ret.setDefaultCashFlow((CashFlow) cashFlowLogic.getObject(tempStr));
				}
				// The parent key is only remembered here and resolved at the end, after this
				// object has been stored and its children loaded.
				tempStr = c.getString(7);
				if (tempStr != null && tempStr.length() > 0)
				{
					parentPrimaryKey = tempStr;
				}
				ret.setDescription(c.getString(2));
				ret.setHiddenInt(c.getInt(4));
				
				tempStr = c.getString(0);
				ret.setCurrency((Currency) currencyLogic.getObject(tempStr));
				// When currencyKey is null or CurrencyLogic finds no currency for it, the
				// provider's default currency is used, so a loaded category always ends up with a
				// currency if a default exists.
				if (ret.getCurrency() == null)
				{
					ret.setCurrency(vdata.dbprovider.getDefaultCurrency());
				}
				
				c.close();
				// The category is stored before the child query runs. Each child's getObject call
				// below asks for this key as its parent, so storing first gives that lookup
				// something to find instead of re-reading this row.
				provider.setObject(ret, key);
				
				columns = new String[] {"primaryKey"};
				selection = "parentPrimaryKey = '" + ret.getPrimaryKey() + "'";
				String orderBy = "name";
				// Children come back ordered by name, and that order becomes the order of the
				// category array.
				c = db.query("category", columns, selection, null, null, null, orderBy);
				ArrayList<Category> array = new ArrayList<Category>();
				
				for (int i = 0; i < c.getCount(); ++i)
				{
					c.moveToPosition(i);
					array.add((Category) getObject(c.getString(0)));
				}
				
				c.close();
				ret.setCategoryArray(array);
				
				// The parent is filled only if nothing has set it yet and the row names one;
				// top-level rows store "" and keep a null parent.
				if (ret.getParentCategory() == null && parentPrimaryKey.length() > 0)
				{
					ret.setParentCategory((Category) getObject(parentPrimaryKey));
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns only visible top-level categories (parentPrimaryKey "" and hidden 0), sorted by
	 * name. Their subtrees still load through getObject, so hidden children can appear inside the
	 * returned objects.
	 */
	public List<Object> getArray()
	{
		ArrayList<Object> array = new ArrayList<Object>();
		
		SQLiteDatabase db = dhelper.getReadableDatabase();
		
		String[] columns = {"primaryKey"};
		String selection = "parentPrimaryKey = '' AND hidden = 0";
		String orderBy = "name";
		Cursor c = db.query("category", columns, selection, null, null, null, orderBy);
		for (int i = 0; i < c.getCount(); i++)
		{
			c.moveToPosition(i);
			array.add(getObject(c.getString(0)));   
		}
		c.close();
		return array;
	}
	
	/**
	 * Unlike getArray, this includes subcategories at every level, mixed into one list sorted by
	 * name, and leaves out hidden rows. Only the key column is read; each object comes from
	 * getObject.
	 */
	public List<Object> getArrayAllNotHidden()
	{
		ArrayList<Object> array = new ArrayList<Object>();
		
		SQLiteDatabase db = dhelper.getReadableDatabase();
		
		String[] columns = {"primaryKey", "name"};
		String selection = "hidden = 0";
		String orderBy = "name";
		Cursor c = db.query("category", columns, selection, null, null, null, orderBy);
		
		for (int i = 0; i < c.getCount(); i++)
		{
			c.moveToPosition(i);
			array.add(getObject(c.getString(0)));   
		}
		c.close();
		return array;
	}

	/**
	 * super.addObject runs first, then the row is inserted. A failed insert (-1) is only logged,
	 * and the general-category check and perform() still run after it.
	 */
	public void addObject(Object obj)
	{
		super.addObject(obj);
		Category ctg = (Category) obj;
		
		SQLiteDatabase db = dhelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		
		// With no currency or no default cash flow, the column is left out of the insert.
		// getObject then reads null and falls back to the default currency or no cash flow.
		if (ctg.getCurrency() != null)
		{
			cv.put("currencyKey", ctg.getCurrency().getPrimaryKey());
		}
		if (ctg.getDefaultCashFlow() != null)
		{
			cv.put("defaultCashFlowPrimaryKey", ctg.getDefaultCashFlow().getPrimaryKey());
		}
		cv.put("description", ctg.getDescription());
		cv.put("flowType", ctg.getFlowType());
		cv.put("hidden", ctg.getHidden());
		cv.put("imageName", ctg.getImageName());
		cv.put("name", ctg.getName());
		// A null parent is stored as "", the value that getArray and checkCategoryForExisting use
		// to find top-level rows.
		if (ctg.getParentCategory() != null)
		{
			cv.put("parentPrimaryKey", ctg.getParentCategory().getPrimaryKey());
		}
		else
		{
			cv.put("parentPrimaryKey", "");
		}
		cv.put("primaryKey", ctg.getPrimaryKey());
		
		
		long answer = db.insert("category", null, cv);
		if (answer == -1)
		{
			Log.e("DATABASE_INSERT", "category");
		}
		// The new row may already be the parent of existing rows, and its parent has just gained a
		// child. Each check can split a category that has children and is itself in use into a new
		// parent plus a general child.
		checkForGeneralCategory(ctg);
		if (ctg.getParentCategory() != null)
		{
			checkForGeneralCategory(ctg.getParentCategory());
		}
		perform();
	}
	
	/**
	 * Rewrites every column of the existing row; no row is added and the in-memory tree is not
	 * reloaded. update returns the number of rows changed, so 0 means no row had this key and is
	 * only logged.
	 */
	public void editObject(Object obj)
	{
		Category ctg = (Category) obj;
		
		SQLiteDatabase db = dhelper.getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		
		// Unlike the cash flow below, a null currency leaves the stored currencyKey as it was
		// instead of clearing it.
		if (ctg.getCurrency() != null)
		{
			cv.put("currencyKey", ctg.getCurrency().getPrimaryKey());
		}
		// Writing "" here clears a previously stored default cash flow, matching how getObject
		// treats an empty key.
		if (ctg.getDefaultCashFlow() != null)
		{
			cv.put("defaultCashFlowPrimaryKey", ctg.getDefaultCashFlow().getPrimaryKey());
		}
		else
		{
			cv.put("defaultCashFlowPrimaryKey", "");
		}
		cv.put("description", ctg.getDescription());
		cv.put("flowType", ctg.getFlowType());
		cv.put("hidden", ctg.getHidden());
		cv.put("imageName", ctg.getImageName());
		cv.put("name", ctg.getName());
		// With no parent set, the row becomes a root ("", as in addObject).
		if (ctg.getParentCategory() != null)
		{
			cv.put("parentPrimaryKey", ctg.getParentCategory().getPrimaryKey());
		}
		else
		{
			cv.put("parentPrimaryKey", "");
		}
		
		String whereClause = "primaryKey = '" + ctg.getPrimaryKey() + "'";
		
		long answer = db.update("category", cv, whereClause, null);
		if (answer == 0)
		{
			Log.e("DATABASE_UPDATE", "category");
		}
		
		// Both the edited category and its current parent are rechecked, because a new parent link
		// can turn a used category into a parent.
		checkForGeneralCategory(ctg);
		if (ctg.getParentCategory() != null)
		{
			checkForGeneralCategory(ctg.getParentCategory());
		}
		perform();
	}
	
	/**
	 * Detaches the category from its parent's in-memory list, deletes its row, then deletes its
	 * plan items through PlanItemLogic for both isIncome values.
	 */
	public void deleteObject(Object obj)
	{
		super.deleteObject(obj);
		Category ctg = (Category) obj;
		
		Category ctgParent = ctg.getParentCategory();
		
		if (ctgParent != null && ctgParent.getCategoryArray() != null)
		{
			ctgParent.removeCategory(ctg);
		}
		
		SQLiteDatabase db = dhelper.getWritableDatabase();
		
		String whereClause = "primaryKey = '" + ctg.getPrimaryKey() + "'";
		
		// Only the row with this primary key is deleted. Child rows keep their parentPrimaryKey
		// value.
		long answer = db.delete("category", whereClause, null);
		if (answer == 0)
		{
			Log.e("DATABASE_DELETE", "category");
		}
		
		// deleteAllPlanItems removes each item from ctg.getPlanItems(), so that list must be
		// non-null whenever the category has plan items.
		deleteAllPlanItems(ctg, true);
		deleteAllPlanItems(ctg, false);
		
		perform();
		
	}
	
	/**
	 * Refreshes an existing Category object in place from its row with the same column mapping as
	 * getObject, but does not store it again. A missing row leaves the object untouched.
	 */
	public void reloadObject(Object obj)
	{
		Category ctg = (Category) obj;
		
		SQLiteDatabase db = dhelper.getReadableDatabase();
		String[] columns = {"currencyKey", "defaultCashFlowPrimaryKey",
				"description", "flowType", "hidden",
				"imageName", "name", "parentPrimaryKey"};
		String selection = "primaryKey = '" + ctg.getPrimaryKey() + "'";
		Cursor c = db.query("category", columns, selection, null, null, null, null);
		if (c.getCount() == 0)
		{
			c.close();
			return;
		}
		else
		{
			c.moveToFirst();

			CashFlowLogic cashFlowLogic = (CashFlowLogic) vdata.dbprovider.getLogicForType(CashFlowLogic.class);
			CurrencyLogic currencyLogic = (CurrencyLogic) vdata.dbprovider.getLogicForType(CurrencyLogic.class);
			
			String parentPrimaryKey = "";

			ctg.setName(c.getString(6));
			String tempStr = c.getString(5);
			// Null imageName and an empty defaultCashFlowPrimaryKey keep the values the object
			// already holds; only non-empty values replace them.
			if (tempStr != null)
			{
				ctg.setImageName(tempStr);
			}
			ctg.setFlowType(c.getInt(3));
			tempStr = c.getString(1);
			if (tempStr != null && tempStr.length() > 0)
			{
				ctg.setDefaultCashFlow((CashFlow) cashFlowLogic.getObject(tempStr));
			}
			tempStr = c.getString(7);
			if (tempStr != null && tempStr.length() > 0)
			{
				parentPrimaryKey = tempStr;
			}
			ctg.setDescription(c.getString(2));
			ctg.setHiddenInt(c.getInt(4));

			tempStr = c.getString(0);
			ctg.setCurrency((Currency) currencyLogic.getObject(tempStr));
			if (ctg.getCurrency() == null)
			{
				ctg.setCurrency(vdata.dbprovider.getDefaultCurrency());
			}
			c.close();
			
			// The child list is always rebuilt from the table. The children still come through
			// getObject, so known children come back as the same cached objects.
			columns = new String[] {"primaryKey"};
			selection = "parentPrimaryKey = '" + ctg.getPrimaryKey() + "'";
			String orderBy = "name";
			c = db.query("category", columns, selection, null, null, null, orderBy);
			ArrayList<Category> array = new ArrayList<Category>();
			
			for (int i = 0; i < c.getCount(); ++i)
			{
				c.moveToPosition(i);
				array.add((Category) getObject(c.getString(0)));
			}
			c.close();
			
			ctg.setCategoryArray(array);
			
			// An existing parent is kept even if the row now names a different one, because the
			// parent is only looked up when none is set.
			if (ctg.getParentCategory() == null && parentPrimaryKey.length() > 0)
			{
				ctg.setParentCategory((Category) getObject(parentPrimaryKey));
			}
		}
	}
	
	/**
	 * Returns a use count, where 0 means unused. The count comes from the first source below that
	 * is non-zero, and later sources are not queried. For example, no children in memory and 3
	 * transactions returns 3 without looking at plan items or balance links.
	 */
	public int checkForUse(Object obj)
	{
		int ret = 0;
		Category ctg = (Category) obj;
		// The in-memory child list is checked first; a non-empty list returns its size with no
		// query.
		if (ctg.getCategoryArray() != null && ctg.getCategoryArray().size() > 0)
		{
			ret = ctg.getCategoryArray().size();
		}
		else
		{
			SQLiteDatabase db = dhelper.getReadableDatabase();
			String[] columns = {"categoryPrimaryKey"};
			String selection = "categoryPrimaryKey = '" + ctg.getPrimaryKey() + "'";
			Cursor c = db.query("transactions", columns, selection, null, null, null, null);
			if (c.getCount() > 0)
			{
				ret = c.getCount();
			}
			else
			{
				c.close();
				columns = new String[] {"primaryKey"};
				// Child rows in the table are counted too, in case the in-memory list was empty or
				// not loaded.
				selection = "parentPrimaryKey = '" + ctg.getPrimaryKey() + "'";
				c = db.query("category", columns, selection, null, null, null, null);
				if (c.getCount() > 0)
				{
					ret = c.getCount();
				}
				else
				{
					c.close();
					columns = new String[] {"primaryKey"};
					selection = "parentPrimaryKey = '" + ctg.getPrimaryKey() + "'";
					// Plan items link to their category through their own parentPrimaryKey column,
					// not categoryPrimaryKey.
					c = db.query("planItem", columns, selection, null, null, null, null);
					if (c.getCount() > 0)
					{
						ret = c.getCount();
					}
					else
					{
						c.close();
						columns = new String[] {"categoryPrimaryKey"};
						selection = "categoryPrimaryKey = '" + ctg.getPrimaryKey() + "'";
						c = db.query("balanceIncomeCategory", columns, selection, null, null, null, null);
						if (c.getCount() > 0)
						{
							ret = c.getCount();
						}
						else
						{
							c.close();
							columns = new String[] {"categoryPrimaryKey"};
							selection = "categoryPrimaryKey = '" + ctg.getPrimaryKey() + "'";
							c = db.query("balanceOutcomeCategory", columns, selection, null, null, null, null);
							// This is the last source, so its count is returned even when it is 0.
							// The single close after the nested branches closes whichever cursor
							// is still open.
							ret = c.getCount();
						}
					}
				}
			}
			c.close();
		}
		
		return ret;
	}
	
	/**
	 * Looks for another category with the same name under the same parent, such as a duplicate
	 * name among siblings, and ignores the category's own row through primaryKey <> ?. It returns
	 * the first match loaded through getObject, or null when none exists.
	 */
	public  Category checkCategoryForExisting(Category category)
	{
		Category ret = null;
		SQLiteDatabase db = dhelper.getReadableDatabase();
		String[] columns = {"primaryKey"};
		String parentkey = "";
		// A top-level category is compared against rows with parentPrimaryKey "", the value
		// addObject writes for a null parent.
		if (category.getParentCategory() != null)
		{
			parentkey = category.getParentCategory().getPrimaryKey();
		}
		String selection = "parentPrimaryKey = ? AND name = ? AND primaryKey <> ?";
		// String.valueOf on a null String argument yields the text "null", so a null name or key
		// is compared as that literal word.
		String[] selectionArgs = {String.valueOf(parentkey), String.valueOf(category.getName()), String.valueOf(category.getPrimaryKey())};
		Cursor c = db.query("category", columns, selection, selectionArgs, null, null, null);
		if (c.getCount() > 0)
		{
			c.moveToFirst();
			ret = (Category) getObject(c.getString(0));
		}
		c.close();
		return ret;
	}
	
	/**
	 * Reads the balanceIncomeCategory link rows for one balance item and loads each linked
	 * category through getObject.
	 */
	public ArrayList<Category> getIncomeCategoryArrayForBalance(String balanceItemKey)
	{
		SQLiteDatabase db = dhelper.getReadableDatabase();
		
		ArrayList<Category> ret = new ArrayList<Category>();
		
		String[] columns = {"balanceItemPrimaryKey", "categoryPrimaryKey"};
		String selection = "balanceItemPrimaryKey = '" + balanceItemKey + "'";
		
		Cursor c = db.query("balanceIncomeCategory", columns, selection, null, null, null, null);
		
		for (int i = 0; i < c.getCount(); ++i)
		{
			c.moveToPosition(i);
			Category cat = (Category) getObject(c.getString(1));
			ret.add(cat);
		}
		c.close();
		
		// String.compareTo orders by character codes, so uppercase names sort before lowercase
		// ones and the order is case-sensitive.
		Collections.sort(ret, new Comparator<Category>()
				{
					public int compare(Category c1, Category c2)
					{
						return c1.getName().compareTo(c2.getName());
					}
				});
		
		return ret;
	}
	
	/**
	 * Replaces all income links for a balance item: every existing link is deleted first, then one
	 * row is inserted per category. An empty list therefore just clears the links.
	 */
	public void editIncomeCategoryArrayForBalance(String balanceKey, ArrayList<Category> array)
	{
		SQLiteDatabase db = dhelper.getWritableDatabase();
		
		String whereClause = "balanceItemPrimaryKey = '" + balanceKey + "'";
		
		db.delete("balanceIncomeCategory", whereClause, null);
		
		ContentValues cv = new ContentValues();
		
		cv.put("balanceItemPrimaryKey", balanceKey);
		
		// The ContentValues object is reused. balanceItemPrimaryKey stays set and
		// categoryPrimaryKey is overwritten on each pass; insert results are not checked.
		for (int i = 0; i < array.size(); ++i)
		{
			cv.put("categoryPrimaryKey", array.get(i).getPrimaryKey());
			db.insert("balanceIncomeCategory", null, cv);
		}
	}
	
	/**
	 * Same as the income variant, but reads the balanceOutcomeCategory table.
	 */
	public ArrayList<Category> getOutcomeCategoryArrayForBalance(String balanceItemKey)
	{
		SQLiteDatabase db = dhelper.getReadableDatabase();
		
		ArrayList<Category> ret = new ArrayList<Category>();
		
		String[] columns = {"balanceItemPrimaryKey", "categoryPrimaryKey"};
		String selection = "balanceItemPrimaryKey = '" + balanceItemKey + "'";
		
		Cursor c = db.query("balanceOutcomeCategory", columns, selection, null, null, null, null);
		
		for (int i = 0; i < c.getCount(); ++i)
		{
			c.moveToPosition(i);
			Category cat = (Category) getObject(c.getString(1));
			ret.add(cat);
		}
		c.close();
		
		Collections.sort(ret, new Comparator<Category>()
				{
					public int compare(Category c1, Category c2)
					{
						return c1.getName().compareTo(c2.getName());
					}
				});
		
		return ret;
	}
	
	/**
	 * Same delete-then-insert replacement as the income variant, applied to
	 * balanceOutcomeCategory.
	 */
	public void editOutcomeCategoryArrayForBalance(String balanceKey, ArrayList<Category> array)
	{
		SQLiteDatabase db = dhelper.getWritableDatabase();
		
		String whereClause = "balanceItemPrimaryKey = '" + balanceKey + "'";
		
		db.delete("balanceOutcomeCategory", whereClause, null);
		
		ContentValues cv = new ContentValues();
		
		cv.put("balanceItemPrimaryKey", balanceKey);
		
		for (int i = 0; i < array.size(); ++i)
		{
			cv.put("categoryPrimaryKey", array.get(i).getPrimaryKey());
			db.insert("balanceOutcomeCategory", null, cv);
		}
	}
	
	/**
	 * Has no ORDER BY, so which matching plan item counts as "first" is left to SQLite. The
	 * boolean overload below orders by beginDate instead.
	 */
	public PlanItem getFirstPlanItemForCategory(Category category, int isIncome)
	{
		PlanItem ret = null;
		String[] columns = {"primaryKey"};
		String selection = "parentPrimaryKey = '" + category.getPrimaryKey() + "' AND isIncome = " + isIncome;
		Cursor c = dhelper.getReadableDatabase().query("planItem", columns, selection, null, null, null, null);
		
		if (c.getCount() > 0)
		{
			c.moveToFirst();
			PlanItemLogic pilogic = (PlanItemLogic) provider.getLogicForType(PlanItemLogic.class);
			ret = (PlanItem) pilogic.getObject(c.getString(0));
		}
		c.close();
		
		return ret;
	}
	
	/**
	 * Fills ctg with its plan items and transactions for the period, resetting planSum and factSum
	 * first so that repeated calls do not add up. isIncome picks both the plan rows and the set of
	 * transaction types.
	 */
	public void loadFullBudgetInfo(Category ctg, Date beginDate, Date endDate, int isIncome)
	{
		PlanItemLogic planItemLogic = (PlanItemLogic) provider.getLogicForType(PlanItemLogic.class);
		TransactionLogic transactionLogic = (TransactionLogic) provider.getLogicForType(TransactionLogic.class);
		TransactionTypeLogic transactionTypeLogic = (TransactionTypeLogic)provider.getLogicForType(TransactionTypeLogic.class); 
		
		SQLiteDatabase db = dhelper.getReadableDatabase();

		String columns[] = new String[] {"primaryKey", "beginDate"};
		String bd = Util.getStringFromDate(beginDate);
		
		String ed = Util.getStringFromDate(endDate);
		
		// A plan item overlaps the period when it starts before the end date and either has no end
		// date ("") or ends after the begin date. The comparisons are on the strings made by
		// Util.getStringFromDate, and both are strict, so a plan starting exactly at ed is left
		// out.
		String selection = "(beginDate < '" + ed + "' AND endDate = ''" +
							" OR beginDate < '" + ed + "' AND endDate > '" + bd + "')" +
							" AND isIncome = " + isIncome + " AND parentPrimaryKey = '" + ctg.getPrimaryKey() + "'";
		String orderBy = "beginDate ASC";
		Cursor c = db.query("planItem", columns, selection, null, null, null, orderBy);
		ctg.setPlanSum(0);
		ctg.setFactSum(0);
		ArrayList<PlanItem> parray = new ArrayList<PlanItem>();
		for (int i = 0; i < c.getCount(); ++i)
		{
			c.moveToPosition(i);
			
			PlanItem pItem = (PlanItem) planItemLogic.getObject(c.getString(0));
			
			// The plan sum adds each item's share for the period as computed by getSumForPeriod,
			// not its full amount.
			ctg.setPlanSum(ctg.getPlanSum() + pItem.getSumForPeriod(beginDate, endDate));
			parray.add(pItem);
		}
		c.close();
		
		columns = new String[] {"primaryKey", "date"};
		// Clones keep the caller's dates unchanged. The bounds are widened to 00:00:00 on the
		// first day and 23:59:59 on the last day (local time, through the Date setters), so
		// transactions at any time of those days match.
		Date eDate = (Date) endDate.clone();
		eDate.setHours(23);
		eDate.setMinutes(59);
		eDate.setSeconds(59);
		Date bDate = (Date) beginDate.clone();
		bDate.setHours(0);
		bDate.setMinutes(0);
		bDate.setSeconds(0);
		ed = Util.getStringFromDate(eDate);
		bd = Util.getStringFromDate(bDate);
		
		String tt1;
		String tt2;
		String tt3;
		
		// isIncome 1 takes the transaction types with identifiers 1, 4 and 5; any other value
		// takes 0, 3 and 6. getBudgetArrayForPeriod uses the same split.
		if (isIncome == 1)
		{
			tt1 = transactionTypeLogic.getTransactionTypeByIdentifier(1).getPrimaryKey();
			tt2 = transactionTypeLogic.getTransactionTypeByIdentifier(4).getPrimaryKey();
			tt3 = transactionTypeLogic.getTransactionTypeByIdentifier(5).getPrimaryKey();
		}
		else
		{
			tt1 = transactionTypeLogic.getTransactionTypeByIdentifier(0).getPrimaryKey();
			tt2 = transactionTypeLogic.getTransactionTypeByIdentifier(3).getPrimaryKey();
			tt3 = transactionTypeLogic.getTransactionTypeByIdentifier(6).getPrimaryKey();
		}
		
		selection = "date <= '" + ed + "' AND date >= '" + bd + "' AND (" +
					"transactionTypePrimaryKey = '" + tt1 + "' OR " +
					"transactionTypePrimaryKey = '" + tt2 + "' OR " +
					"transactionTypePrimaryKey = '" + tt3 + "') AND " +
					"transactionClassType = 0 AND " +
					"categoryPrimaryKey = '" + ctg.getPrimaryKey() + "'";
		orderBy = "date";
		c = db.query("transactions", columns, selection, null, null, null, orderBy);
		ArrayList<Transaction> farray = new ArrayList<Transaction>();
		for (int i = 0; i < c.getCount(); ++i)
		{
			c.moveToPosition(i);
			Transaction tr = (Transaction) transactionLogic.getObject(c.getString(0));
			// Each transaction adds its default-currency sum times the rate of its category's
			// actual currency. For example, a sum of 100 with rate 0.5 adds 50.
			ctg.setFactSum(ctg.getFactSum() + (tr.getDefaultCurrencySum() * tr.getCategory().getActualCurrency().getRate()));
			farray.add(tr);
		}
		c.close();
		
		// The lists are attached only after both sums are complete, in beginDate order for plans
		// and date order for transactions.
		ctg.setPlanItems(parray);
		ctg.setFactItems(farray);
	}
	
	/**
	 * Builds the budget tree for a period. Step one groups overlapping plan items by category,
	 * step two adds matching transactions, and step three returns top-level categories with
	 * children folded into subItems and their sums rolled into the parent.
	 */
	public ArrayList<Category> getBudgetArrayForPeriod(Date beginDate, Date endDate, int isIncome)
	{
		PlanItemLogic planItemLogic = (PlanItemLogic) provider.getLogicForType(PlanItemLogic.class);
		
		SQLiteDatabase db = dhelper.getReadableDatabase();

		String columns[] = new String[] {"primaryKey", "parentPrimaryKey", "beginDate"};
		String bd = Util.getStringFromDate(beginDate);
		String ed = Util.getStringFromDate(endDate);
		// Same overlap rule as loadFullBudgetInfo, but across every category; the plan item's
		// parentPrimaryKey column gives its category key.
		String selection = "(beginDate < '" + ed + "' AND " +
							"endDate = ''" +
							" OR beginDate < '" + ed + "' AND " +
							"endDate > '" + bd + "')" +
							" AND isIncome = " + isIncome;
		String orderBy = "beginDate ASC";
		Cursor c = db.query("planItem", columns, selection, null, null, null, orderBy);
		ArrayList<Category> array = new ArrayList<Category>();
		
		for (int i = 0; i < c.getCount(); ++i)
		{
			c.moveToPosition(i);
			Category ctg = (Category) getObject(c.getString(1));
			// contains uses Category.equals. A category's sums and lists are reset only when it
			// first enters the array, so later plan items for it accumulate.
			if (!array.contains(ctg))
			{
				array.add(ctg);
				ctg.setPlanSum(0);
				ctg.setFactSum(0);
				ctg.setPlanItems(new ArrayList<PlanItem>());
				ctg.setFactItems(new ArrayList<Transaction>());
			}
			PlanItem planItem = (PlanItem) planItemLogic.getObject(c.getString(0));
			if (!ctg.getPlanItems().contains(planItem))
			{
				ctg.getPlanItems().add(planItem);
			}
			ctg.setPlanSum(ctg.getPlanSum() + planItem.getSumForPeriod(beginDate, endDate));
		}
		c.close();
		
		 TransactionLogic transactionLogic = (TransactionLogic) provider.getLogicForType(TransactionLogic.class);
	
		 // Transactions of type 0 for the period are fetched, then filtered here by category and
		 // by the identifier set chosen from isIncome.
		 ArrayList<Transaction> arrayTr = transactionLogic.getTransactionArrayOfType(0, beginDate, endDate);
		 
		 for (int i = 0; i < arrayTr.size(); ++i)
		 {
			 Transaction transaction = arrayTr.get(i);
			 if (transaction.getCategory() != null)
			 {
				 int ident = transaction.getTransactionType().getIdentifier();
				 if (isIncome == 1 ? (ident == 1 || ident == 4 || ident == 5) : (ident == 0 || ident == 3 || ident == 6))
				 {
					// A category first reached through a transaction gets its sums and fact list
					// reset, but its plan item list is not replaced.
					if (!array.contains(transaction.getCategory()))
					{
						array.add(transaction.getCategory());
						transaction.getCategory().setPlanSum(0);
						transaction.getCategory().setFactSum(0);
						transaction.getCategory().setFactItems(new ArrayList<Transaction>());
					}
					transaction.getCategory().getFactItems().add(transaction);
					transaction.getCategory().setFactSum(transaction.getCategory().getFactSum() + (transaction.getDefaultCurrencySum() * transaction.getCategory().getActualCurrency().getRate()));
				 }
			 }
		 }

		// Fact items are sorted by date for each category before the tree is built.
		ArrayList<Category> result = new ArrayList<Category>();
		 for (int i = 0; i < array.size(); ++i)
		 {
			 Category category = array.get(i);
			 Collections.sort(category.getFactItems(), new Comparator<Transaction>()
					 {
						@Override
						public int compare(Transaction t1, Transaction t2) {
							return t1.getDate().compareTo(t2.getDate());
						}
					 });
			 // A top-level category gets a fresh subItems list only if it is not already in
			 // result. If a child was processed first and already added this parent, its children
			 // are kept.
			 if (category.getParentCategory() == null)
			 {
				 if (!result.contains(category))
				 {
					 result.add(category);
					 category.setSubItems(new ArrayList<Category>());
				 }
			 }
			 else
			 {
				 if (!result.contains(category.getParentCategory()))
				 {
					 result.add(category.getParentCategory());
					 category.getParentCategory().setSubItems(new ArrayList<Category>());
					 
					 // A parent with no plan items or transactions of its own was never reset in
					 // the steps above, so it starts from zero here. A parent already in array
					 // keeps its own sums and adds the children's sums on top.
					 if (!array.contains(category.getParentCategory()))
					 {
						 category.getParentCategory().setPlanSum(0);
						 category.getParentCategory().setFactSum(0);
						 category.getParentCategory().setPlanItems(new ArrayList<PlanItem>());
						 category.getParentCategory().setFactItems(new ArrayList<Transaction>());
					 }
				 }
				 
				 category.getParentCategory().addSubItem(category);
				 double sum = category.getParentCategory().getPlanSum();
				 // Converts a child sum into the parent's currency: divide by the child rate, then
				 // multiply by the parent rate. For example, a fact sum of 200 at child rate 2 and
				 // parent rate 0.5 adds 200/2*0.5 = 50. Only the direct parent is updated, so a
				 // grandchild's sums reach its parent but go no higher.
				 sum += (category.getPlanSum() / category.getActualCurrency().getRate() * category.getParentCategory().getActualCurrency().getRate());
				 category.getParentCategory().setPlanSum(sum);
				 
				 sum = category.getParentCategory().getFactSum();
				 sum += (category.getFactSum() / category.getActualCurrency().getRate() * category.getParentCategory().getActualCurrency().getRate());
				 category.getParentCategory().setFactSum(sum);
			 }
		 }
		 return result;
	}
	
	/**
	 * Same three steps as getBudgetArrayForPeriod, restricted to one class type: plan items by
	 * classTypePrimaryKey and transactions by their ClassType.
	 */
	public ArrayList<Category> getBudgetArrayForPeriodWithClassType(Date beginDate, Date endDate, int isIncome, ClassType cl)
	{
		PlanItemLogic planItemLogic = (PlanItemLogic) provider.getLogicForType(PlanItemLogic.class);
		
		SQLiteDatabase db = dhelper.getReadableDatabase();

		String columns[] = new String[] {"primaryKey", "parentPrimaryKey", "beginDate"};
		String bd = Util.getStringFromDate(beginDate);
		
		String ed = Util.getStringFromDate(endDate);
		
		// The added parentheses group the same overlap rule as the other budget queries, before
		// the isIncome and class type filters are ANDed on.
		String selection = "((beginDate < '" + ed + "' AND " +
							"endDate = '')" +
							" OR (beginDate < '" + ed + "' AND " +
							"endDate > '" + bd + "'))" +
							" AND isIncome = " + isIncome +
							" AND classTypePrimaryKey = '" + cl.getPrimaryKey() + "'";
		String orderBy = "beginDate ASC";
		Cursor c = db.query("planItem", columns, selection, null, null, null, orderBy);
		ArrayList<Category> array = new ArrayList<Category>();
		
		for (int i = 0; i < c.getCount(); ++i)
		{
			c.moveToPosition(i);
			Category ctg = (Category) getObject(c.getString(1));
			if (!array.contains(ctg))
			{
				array.add(ctg);
				ctg.setPlanSum(0);
				ctg.setFactSum(0);
				ctg.setPlanItems(new ArrayList<PlanItem>());
				ctg.setFactItems(new ArrayList<Transaction>());
			}
			PlanItem planItem = (PlanItem) planItemLogic.getObject(c.getString(0));
			if (!ctg.getPlanItems().contains(planItem))
			{
				ctg.getPlanItems().add(planItem);
			}
			ctg.setPlanSum(ctg.getPlanSum() + planItem.getSumForPeriod(beginDate, endDate));
		}
		c.close();
		
		 TransactionLogic transactionLogic = (TransactionLogic) provider.getLogicForType(TransactionLogic.class);
	
		 ArrayList<Transaction> arrayTr = transactionLogic.getTransactionArrayOfType(0, beginDate, endDate);
		 
		 for (int i = 0; i < arrayTr.size(); ++i)
		 {
			 Transaction transaction = arrayTr.get(i);
			 // == compares references, so a transaction counts only if it holds the very same
			 // ClassType instance as cl.
			 if (transaction.getClassType() == cl)
			 {
				 if (transaction.getCategory() != null)
				 {
					 int ident = transaction.getTransactionType().getIdentifier();
					 if (isIncome == 1 ? (ident == 1 || ident == 4 || ident == 5) : (ident == 0 || ident == 3 || ident == 6))
					 {
						if (!array.contains(transaction.getCategory()))
						{
							array.add(transaction.getCategory());
							transaction.getCategory().setPlanSum(0);
							transaction.getCategory().setFactSum(0);
							transaction.getCategory().setFactItems(new ArrayList<Transaction>());
						}
						transaction.getCategory().getFactItems().add(transaction);
						transaction.getCategory().setFactSum(transaction.getCategory().getFactSum() + (transaction.getDefaultCurrencySum() * transaction.getCategory().getActualCurrency().getRate()));
					 }
				 }
			 }
		 }
		
		// The roll-up below works the same way as in getBudgetArrayForPeriod, including the reset
		// rule for parents that had no data of their own.
		ArrayList<Category> result = new ArrayList<Category>();
		 for (int i = 0; i < array.size(); ++i)
		 {
			 Category category = array.get(i);
			 Collections.sort(category.getFactItems(), new Comparator<Transaction>()
					 {
						@Override
						public int compare(Transaction t1, Transaction t2) {
							return t1.getDate().compareTo(t2.getDate());
						}
					 });
			 if (category.getParentCategory() == null)
			 {
				 if (!result.contains(category))
				 {
					 result.add(category);
					 category.setSubItems(new ArrayList<Category>());
				 }
			 }
			 else
			 {
				 if (!result.contains(category.getParentCategory()))
				 {
					 result.add(category.getParentCategory());
					 category.getParentCategory().setSubItems(new ArrayList<Category>());
					 
					 if (!array.contains(category.getParentCategory()))
					 {
						 category.getParentCategory().setPlanSum(0);
						 category.getParentCategory().setFactSum(0);
						 category.getParentCategory().setPlanItems(new ArrayList<PlanItem>());
						 category.getParentCategory().setFactItems(new ArrayList<Transaction>());
					 }
				 }
				 
				 category.getParentCategory().addSubItem(category);
				 double sum = category.getParentCategory().getPlanSum();
				 sum += (category.getPlanSum() / category.getActualCurrency().getRate() * category.getParentCategory().getActualCurrency().getRate());
				 category.getParentCategory().setPlanSum(sum);
				 
				 sum = category.getParentCategory().getFactSum();
				 sum += (category.getFactSum() / category.getActualCurrency().getRate() * category.getParentCategory().getActualCurrency().getRate());
				 category.getParentCategory().setFactSum(sum);
			 }
		 }
		 return result;
		}
	
	/**
	 * Returns the plan item with the earliest beginDate for the category and direction, or null if
	 * there is none. Ties on beginDate are settled by SQLite.
	 */
	public PlanItem getFirstPlanItemForCategory(Category category, boolean isIncome)
	{
		SQLiteDatabase db = dhelper.getReadableDatabase();
		String[] columns = {"primaryKey", "beginDate"};
		String selection = "parentPrimaryKey = '" + category.getPrimaryKey() + "' AND isIncome = " + (isIncome ? 1 : 0);
		String orderBy = "beginDate ASC";
		Cursor c = db.query("planItem", columns, selection, null, null, null, orderBy);
		
		if (c.getCount() == 0)
		{
			c.close();
			return null;
		}
		
		c.moveToFirst();
		PlanItemLogic plogic = (PlanItemLogic) vdata.dbprovider.getLogicForType(PlanItemLogic.class);
		PlanItem planItem = (PlanItem) plogic.getObject(c.getString(0));
		c.close();
		
		return planItem;
	}
	
	/**
	 * Mirror of the previous method with DESC ordering, so it returns the plan item with the
	 * latest beginDate, or null.
	 */
	public PlanItem lastPlanItemForCategory(Category category, boolean isIncome)
	{
		SQLiteDatabase db = dhelper.getReadableDatabase();
		String[] columns = {"primaryKey", "beginDate"};
		String selection = "parentPrimaryKey = '" + category.getPrimaryKey() + "' AND isIncome = " + (isIncome ? 1 : 0);
		String orderBy = "beginDate DESC";
		Cursor c = db.query("planItem", columns, selection, null, null, null, orderBy);
		
		if (c.getCount() == 0)
		{
			c.close();
			return null;
		}
		
		c.moveToFirst();
		PlanItemLogic plogic = (PlanItemLogic) vdata.dbprovider.getLogicForType(PlanItemLogic.class);
		PlanItem planItem = (PlanItem) plogic.getObject(c.getString(0));
		c.close();
		
		return planItem;
	}
	
	/**
	 * Deletes the category's plan items of one direction whose beginDate string is at or after the
	 * given date. Each item is first removed from ctg.getPlanItems() and then deleted through
	 * PlanItemLogic.
	 */
	public void deleteAllPlanItemsFrom(Date date, Category ctg, boolean isincome)
	{
		SQLiteDatabase db = dhelper.getReadableDatabase();
		int isIncome = 0;
		if (isincome)
		{
			isIncome = 1;
		}
		PlanItemLogic planItemLogic = (PlanItemLogic) vdata.dbprovider.getLogicForType(PlanItemLogic.class);
		String[] columns = {"primaryKey"};
		String selection = "parentPrimaryKey = '" + ctg.getPrimaryKey() + "' AND isIncome = " + isIncome + " AND beginDate >= '" + Util.getStringFromDate(date) + "'";
		Cursor c = db.query("planItem", columns, selection, null, null, null, null);
		for (int i = 0; i < c.getCount(); ++i)
		{
			c.moveToPosition(i);
			// getObject is called twice per row, once for the list removal and once for the
			// delete. ctg.getPlanItems() must be non-null for any matching row.
			ctg.getPlanItems().remove(planItemLogic.getObject(c.getString(0)));
			planItemLogic.deleteObject(planItemLogic.getObject(c.getString(0)));
		}
		c.close();
	}
	
	/**
	 * Same as deleteAllPlanItemsFrom without the date filter. deleteObject calls it once for each
	 * isIncome value.
	 */
	public void deleteAllPlanItems(Category ctg, boolean isincome)
	{
		SQLiteDatabase db = dhelper.getReadableDatabase();
		int isIncome = 0;
		if (isincome)
		{
			isIncome = 1;
		}
		PlanItemLogic planItemLogic = (PlanItemLogic) vdata.dbprovider.getLogicForType(PlanItemLogic.class);
		String[] columns = {"primaryKey"};
		String selection = "parentPrimaryKey = '" + ctg.getPrimaryKey() + "' AND isIncome = " + isIncome;
		Cursor c = db.query("planItem", columns, selection, null, null, null, null);
		for (int i = 0; i < c.getCount(); ++i)
		{
			c.moveToPosition(i);
			ctg.getPlanItems().remove(planItemLogic.getObject(c.getString(0)));
			planItemLogic.deleteObject(planItemLogic.getObject(c.getString(0)));
		}
		c.close();
	}
	
	/**
	 * Inserts a row directly, with no call to super.addObject, no general-category check and no
	 * perform(). The hidden and currencyKey columns are not written.
	 */
	public void addCategory(String primaryKey, String name, String imageName, int flowType, String parentPrimaryKey)
	{
		SQLiteDatabase db = dhelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		
		cv.put("primaryKey", primaryKey);
		cv.put("name", name);
		cv.put("imageName", imageName);
		cv.put("flowType", flowType);
		cv.put("parentPrimaryKey", parentPrimaryKey);
		cv.put("defaultCashFlowPrimaryKey", "");
		cv.put("description", "");
		long answer = db.insert("category", null, cv);
		if (answer == -1)
		{
			Log.e("DATABASE_INSERT", "category (addCategory)");
		}
	}
	
	/**
	 * Replaces every category row with the seed set below. Seeding goes through addCategory, so
	 * nothing is stored in the provider and no general-category split happens.
	 */
	public void fillNewDatabase()
	{
		SQLiteDatabase db = dhelper.getWritableDatabase();
		
		// Deleting with a null where clause removes all rows from the table.
		db.delete("category", null, null);
		
		String parentPrimaryKey;
		Context c = provider.getContext();
		
		// Income
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryIncome_1), "112", 1, "");
		// The rows in this group have flowType 1 and an empty parent key, so each is a top-level
		// category.
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryIncome_2), "104", 1, "");
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryIncome_3), "101", 1, "");
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryIncome_4), "111", 1, "");
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryIncome_5), "113", 1, "");
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryIncome_6), "124", 1, "");
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryIncome_7), "102", 1, "");
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryIncome_8), "135", 1, "");
		
		// Outcome 1
		parentPrimaryKey = BaseObject.generateNewPrimaryKey();
		// The parent row is inserted with the key generated just before it. The children that
		// follow copy that key, so each group forms one two-level tree with flowType 2.
		addCategory(parentPrimaryKey, c.getString(R.string.CategoryOutcome_1), "107", 2, "");
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_1_1), "107", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_1_2), "107", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_1_3), "107", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_1_4), "107", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_1_5), "107", 2, parentPrimaryKey);
		
		// Outcome 2
		parentPrimaryKey = BaseObject.generateNewPrimaryKey();
		addCategory(parentPrimaryKey, c.getString(R.string.CategoryOutcome_2), "128", 2, "");
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_2_1), "119", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_2_2), "115", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_2_3), "128", 2, parentPrimaryKey);
		
		// Outcome 3
		parentPrimaryKey = BaseObject.generateNewPrimaryKey();
		addCategory(parentPrimaryKey, c.getString(R.string.CategoryOutcome_3), "129", 2, "");
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_3_1), "129", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_3_2), "107", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_3_3), "102", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_3_4), "127", 2, parentPrimaryKey);
		
		// Outcome 4
		parentPrimaryKey = BaseObject.generateNewPrimaryKey();
		addCategory(parentPrimaryKey, c.getString(R.string.CategoryOutcome_4), "130", 2, "");
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_4_1), "140", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_4_2), "131", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_4_3), "130", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_4_4), "130", 2, parentPrimaryKey);
		
		// Outcome 5
		parentPrimaryKey = BaseObject.generateNewPrimaryKey();
		// Groups 5 and 13 consist of a parent row only; the key generated for them is not used
		// again.
		addCategory(parentPrimaryKey, c.getString(R.string.CategoryOutcome_5), "127", 2, "");
		
		// Outcome 6
		parentPrimaryKey = BaseObject.generateNewPrimaryKey();
		addCategory(parentPrimaryKey, c.getString(R.string.CategoryOutcome_6), "125", 2, "");
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_6_1), "126", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_6_2), "125", 2, parentPrimaryKey);
		
		// Outcome 7
		parentPrimaryKey = BaseObject.generateNewPrimaryKey();
		addCategory(parentPrimaryKey, c.getString(R.string.CategoryOutcome_7), "106", 2, "");
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_7_1), "107", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_7_2), "102", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_7_3), "106", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_7_4), "106", 2, parentPrimaryKey);
		
		// Outcome 8
		parentPrimaryKey = BaseObject.generateNewPrimaryKey();
		addCategory(parentPrimaryKey, c.getString(R.string.CategoryOutcome_8), "109", 2, "");
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_8_1), "132", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_8_2), "119", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_8_3), "109", 2, parentPrimaryKey);
		
		// Outcome 9
		parentPrimaryKey = BaseObject.generateNewPrimaryKey();
		addCategory(parentPrimaryKey, c.getString(R.string.CategoryOutcome_9), "116", 2, "");
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_9_1), "121", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_9_2), "119", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_9_3), "120", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_9_4), "115", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_9_5), "118", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_9_6), "123", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_9_7), "114", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_9_8), "117", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_9_9), "122", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_9_10), "116", 2, parentPrimaryKey);
		
		// Outcome 10
		parentPrimaryKey = BaseObject.generateNewPrimaryKey();
		addCategory(parentPrimaryKey, c.getString(R.string.CategoryOutcome_10), "102", 2, "");
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_10_1), "102", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_10_2), "102", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_10_3), "102", 2, parentPrimaryKey);
		
		// Outcome 11
		parentPrimaryKey = BaseObject.generateNewPrimaryKey();
		addCategory(parentPrimaryKey, c.getString(R.string.CategoryOutcome_11), "124", 2, "");
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_11_1), "124", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_11_2), "124", 2, parentPrimaryKey);
		
		// Outcome 12
		parentPrimaryKey = BaseObject.generateNewPrimaryKey();
		addCategory(parentPrimaryKey, c.getString(R.string.CategoryOutcome_12), "139", 2, "");
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_12_1), "139", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_12_2), "110", 2, parentPrimaryKey);
		addCategory(BaseObject.generateNewPrimaryKey(), c.getString(R.string.CategoryOutcome_12_3), "139", 2, parentPrimaryKey);
		
		// Outcome 13
		parentPrimaryKey = BaseObject.generateNewPrimaryKey();
		addCategory(parentPrimaryKey, c.getString(R.string.CategoryOutcome_13), "134", 2, "");
		
		// Hidden income cell
		ContentValues cv = new ContentValues();
		cv.put("primaryKey", "IIA0E5DC-2BED-11DE-A1C2-7DA455D89593");
		cv.put("name", c.getString(R.string.IncomeCellName));
		cv.put("imageName", "");
		cv.put("flowType", 1);
		cv.put("defaultCashFlowPrimaryKey", "");
		cv.put("parentPrimaryKey", "");
		cv.put("description", "");
		// hidden 1 keeps these two rows out of getArray and getArrayAllNotHidden. getObject can
		// still load them by their fixed keys.
		cv.put("hidden", 1);
		db.insert("category", null, cv);
		// Hidden outcome cell
		cv.put("primaryKey", "IEA0E5DC-2BED-11DE-A1C2-7DA455D89593");
		// cv still holds every column from the first hidden row, and each key is overwritten here
		// before the second insert.
		cv.put("name", c.getString(R.string.OutcomeCellName));
		cv.put("imageName", "");
		cv.put("flowType", 2);
		cv.put("defaultCashFlowPrimaryKey", "");
		cv.put("parentPrimaryKey", "");
		cv.put("description", "");
		cv.put("hidden", 1);
		db.insert("category", null, cv);
	}
	
	// A category that has subcategories and is itself used by plan items or transactions
	// gets a new parent copy; the category is renamed to the general title and its
	// subcategories are moved under the new parent.
	private void checkForGeneralCategory(Category category)
	{
		// flag becomes true when the category is used directly, either by plan items through
		// parentPrimaryKey or by transactions through categoryPrimaryKey.
		boolean flag = false;
		SQLiteDatabase db = dhelper.getReadableDatabase();
		String[] columns = {"primaryKey"};
		String selection = "parentPrimaryKey = '" + category.getPrimaryKey() + "'";
		Cursor c = db.query("category", columns, selection, null, null, null, null);
		// A category without child rows is never split, so the use checks are skipped.
		if (c.getCount() == 0)
		{
			c.close();
			return;
		}
		c.close();
		columns = new String[] {"primaryKey"};
		selection = "parentPrimaryKey = '" + category.getPrimaryKey() + "'";
		c = db.query("planItem", columns, selection, null, null, null, null);
		if (c.getCount() > 0)
		{
			flag = true;
		}
		c.close();
		if (!flag)
		{
			columns = new String[] {"primaryKey"};
			selection = "categoryPrimaryKey = '" + category.getPrimaryKey() + "'";
			c = db.query("transactions", columns, selection, null, null, null, null);
			if (c.getCount() > 0)
			{
				flag = true;
			}
			c.close();
		}
		if (flag)
		{
			db = dhelper.getWritableDatabase();
			Category newCategory = new Category();
			newCategory.setPrimaryKey(BaseObject.generateNewPrimaryKey());
			newCategory.setName(category.getName());
			newCategory.setImageName(category.getImageName());
			newCategory.setFlowType(category.getFlowType());
			newCategory.setDefaultCashFlow(category.getDefaultCashFlow());
			// The new parent is always top-level: its parent is null, so addObject stores "" even
			// when the original category had a parent of its own.
			newCategory.setParentCategory(null);
			newCategory.setDescription(category.getDescription());
			newCategory.setHidden(category.getHidden());
			newCategory.setCurrency(category.getCurrency());
			ContentValues cv = new ContentValues();
			Context con = provider.getContext();
			cv.put("name", con.getString(R.string.GeneralCategoryTitle));
			cv.put("parentPrimaryKey", newCategory.getPrimaryKey());
			String whereClause = "primaryKey = '" + category.getPrimaryKey() + "'";
			// This update touches only the category's own row. It renames the row and points it at
			// the new parent key, so the next update, which matches the old key, does not catch
			// this row again.
			db.update("category", cv, whereClause, null);
			category.setParentCategory(newCategory);
			category.setName(con.getString(R.string.GeneralCategoryTitle));
			
			ContentValues cv1 = new ContentValues();
			cv1.put("parentPrimaryKey", newCategory.getPrimaryKey());
			whereClause = "parentPrimaryKey = '" + category.getPrimaryKey() + "'";
			// Every former child row is moved under the new parent, so the old category becomes a
			// childless sibling of them.
			db.update("category", cv1, whereClause, null);
			
			// addObject inserts the new row and runs checkForGeneralCategory on it. Plan items and
			// transactions still point at the old key, so the new category is not used and that
			// check does not split again.
			addObject(newCategory);
			// The in-memory tree is updated to match the rows: the children get the new parent and
			// its list, the old category joins that list, the list is sorted by name, and the old
			// category keeps an empty list. category.getCategoryArray() must be non-null.
			for (int i = 0; i < category.getCategoryArray().size(); ++i)
			{
				category.getCategoryArray().get(i).setParentCategory(newCategory);
			}
			newCategory.setCategoryArray(category.getCategoryArray());
			newCategory.getCategoryArray().add(category);
			Collections.sort(newCategory.getCategoryArray(), new Comparator<Category>()
					{

						@Override
						public int compare(Category c1, Category c2) {
							return c1.getName().compareTo(c2.getName());
						}});
			category.setCategoryArray(new ArrayList<Category>());
		}
	}
	
	/**
	 * Counts visible top-level categories plus their direct children. For example, 3 roots with 2,
	 * 0 and 4 children give 3 + 6 = 9. Deeper levels are not counted, and each root's category
	 * array must be non-null.
	 */
	public int reportsCount()
	{
		ArrayList<Object> array = (ArrayList<Object>) getArray();
		int count = array.size();
		for (int i = 0; i < array.size(); ++i)
		{
			Category category = (Category) array.get(i);
			count += category.getCategoryArray().size();
		}
		return count;
	}
}
