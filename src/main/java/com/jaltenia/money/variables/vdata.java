/*
 * Holds process-wide static state that screens use to pass selected objects to each other and to
 * keep report settings, and saves and restores that state through an Android Bundle. Most getters
 * for a selected object hand the value over once and then clear the field, so the screen that
 * reads it is its only consumer. saveState writes each object only as its primary key string.
 * restoreState turns those keys back into objects through the logic classes of dbprovider, so
 * dbprovider must be set before it is called.
 */
package com.jaltenia.money.variables;

import android.graphics.Color;
import android.os.Bundle;

import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Guides.ClassType;
import com.jaltenia.money.Logics.AssetsLogic;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.Logics.ClassTypeLogic;
import com.jaltenia.money.Logics.CurrencyLogic;
import com.jaltenia.money.Logics.LiabilitiesLogic;
import com.jaltenia.money.Logics.PayeeLogic;
import com.jaltenia.money.Logics.PeriodicityLogic;
import com.jaltenia.money.Logics.PlanItemLogic;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.Logics.TransactionTypeLogic;
import com.jaltenia.money.Providers.DatabaseProvider;
import com.jaltenia.money.ReportObjects.TreeReport;
import com.jaltenia.money.activities.backup.BackupList;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Currency;

import java.util.Date;

public class vdata {

	public static final String moneyPackageName = "com.jaltenia.money";
	public static final String moneyDataDir = "/data/data/com.jaltenia.money/";
	public static final String moneyDataBaseDir = "/data/data/com.jaltenia.money/databases/";
	public static final String moneyDirSD = "/sdcard/iBearMoney/";
	public static final String moneybackUpDirSD = "/sdcard/iBearMoney/backup/";
	
	/**
	 * Shared by restoreState, which fetches every logic object from this provider; it must be
	 * non-null before any restore.
	 */
	public static DatabaseProvider dbprovider = null;
	public static String accountPrimaryKey = "";
	public static String imageName = "";
	public static Date lastUpdateDate = null;
	
	public static TrueWindowTab trueWindowTab = null;
	
	public static BackupList backupList = null;
	
	public static boolean singleAccount = false;
	public static String backupFileName = "";
	
	/**
	 * Typed as Object so it can hold any kind of record; only BaseObject instances survive
	 * saveState, since other types are saved as an empty key.
	 */
	private static Object currentObject = null;
	private static Currency currentCurrency = null;
	private static Category currentCategory = null;
	private static Category withoutCategory = null;
	private static Category parentCategory = null;
	private static CashFlow currentCashFlow = null;
	private static Category parentCategoryForReload = null;
	
	/**
	 * Unlike the other selections, the period fields and parentCategoryForReload are read without
	 * being cleared, so they persist across many reads.
	 */
	private static Date beginDate = null;
	private static Date endDate = null;
	private static int periodType = 0;
	
	// Report
	private static TreeReport rep_root;
	private static ClassType rep_classType;
	private static Date rep_beginDate;
	private static Date rep_endDate;
	private static String rep_name;
	
	/**
	 * Each entry is an opaque ARGB int built by Color.rgb; colors1 has four entries and colors2
	 * has eight.
	 */
	public static int[] colors1 = {Color.rgb(31,109,188), Color.rgb(173,18,12), Color.rgb(95,190,48), Color.rgb(255,150,0)};
	public static int[] colors2 = {
		Color.rgb(0,51,89),
		Color.rgb(15,85,133),
		Color.rgb(102,153,204),
		Color.rgb(150,200,250),
		Color.rgb(0,130,130),
		Color.rgb(0,173,173),
		Color.rgb(144,240,228),
		Color.rgb(224,255,250)
	};
	
	/**
	 * Every object field is written as its primary key, or as an empty string when it is null, so
	 * every string key is always present for restoreState. Dates are written as text by
	 * Util.getStringFromDate. Report fields and currentObject values that are not a BaseObject are
	 * not preserved.
	 */
	public static void saveState(Bundle outState)
	{
		outState.putString("vdata1", imageName);
		outState.putBoolean("vdata2", singleAccount);
		outState.putString("vdata3", backupFileName);

		// A currentObject of any type other than BaseObject has no primary key here, so it is
		// written as an empty string just like null.
		if( currentObject != null)
		{
			if( currentObject instanceof BaseObject)
				outState.putString("vdata4", ((BaseObject)currentObject).getPrimaryKey());
			else
				outState.putString("vdata4", "");
		}
		else
			outState.putString("vdata4", "");
		if( currentCurrency != null)
			outState.putString("vdata5", currentCurrency.getPrimaryKey());
		else
			outState.putString("vdata5", "");
		if( currentCategory != null)
			outState.putString("vdata6", currentCategory.getPrimaryKey());
		else
			outState.putString("vdata6", "");
		if( withoutCategory != null)
			outState.putString("vdata7", withoutCategory.getPrimaryKey());
		else
			outState.putString("vdata7", "");
		if( parentCategory != null)
			outState.putString("vdata8", parentCategory.getPrimaryKey());
		else
			outState.putString("vdata8", "");
		if( currentCashFlow != null)
			outState.putString("vdata9", currentCashFlow.getPrimaryKey());
		else
			outState.putString("vdata9", "");
		if( beginDate != null)
			outState.putString("vdata10", Util.getStringFromDate(beginDate));
		else
			outState.putString("vdata10", "");
		if( endDate != null)
			outState.putString("vdata11", Util.getStringFromDate(endDate));
		else
			outState.putString("vdata11", "");
		outState.putInt("vdata12", periodType);
		if( parentCategoryForReload != null)
			outState.putString("vdata13", parentCategoryForReload.getPrimaryKey());
		else
			outState.putString("vdata13", "");
	}
	
	/**
	 * Expects a Bundle filled by saveState, because it calls length() on the strings it reads and
	 * a missing key would leave a null there. Each saved key is handed to the matching logic's
	 * getObject. What comes back for an empty key depends on that logic.
	 */
	public static void restoreState(Bundle savedIS)
	{
		AssetsLogic assetsL = (AssetsLogic) dbprovider.getLogicForType(AssetsLogic.class);
		CashFlowLogic cashFlowL = (CashFlowLogic) dbprovider.getLogicForType(CashFlowLogic.class);
		CategoryLogic categoryL = (CategoryLogic) dbprovider.getLogicForType(CategoryLogic.class);
		ClassTypeLogic classTypeL = (ClassTypeLogic) dbprovider.getLogicForType(ClassTypeLogic.class);
		CurrencyLogic currencyL = (CurrencyLogic) dbprovider.getLogicForType(CurrencyLogic.class);
		LiabilitiesLogic liabilitiesL = (LiabilitiesLogic) dbprovider.getLogicForType(LiabilitiesLogic.class);
		PayeeLogic payeeL = (PayeeLogic) dbprovider.getLogicForType(PayeeLogic.class);
		PeriodicityLogic periodicityL = (PeriodicityLogic) dbprovider.getLogicForType(PeriodicityLogic.class);
		PlanItemLogic planItemL = (PlanItemLogic) dbprovider.getLogicForType(PlanItemLogic.class);
		TransactionLogic transactionL = (TransactionLogic) dbprovider.getLogicForType(TransactionLogic.class);
		TransactionTypeLogic transactionTypeL = (TransactionTypeLogic) dbprovider.getLogicForType(TransactionTypeLogic.class);
		
		// These three fields are copied back directly because they were stored as plain values,
		// not keys.
		imageName = savedIS.getString("vdata1");
		singleAccount = savedIS.getBoolean("vdata2");
		backupFileName = savedIS.getString("vdata3");
		
		currentCurrency = (Currency) currencyL.getObject(savedIS.getString("vdata5"));
		currentCategory = (Category) categoryL.getObject(savedIS.getString("vdata6"));
		withoutCategory = (Category) categoryL.getObject(savedIS.getString("vdata7"));
		parentCategory = (Category) categoryL.getObject(savedIS.getString("vdata8"));
		currentCashFlow = (CashFlow) cashFlowL.getObject(savedIS.getString("vdata9"));
		
		String beginDateString = savedIS.getString("vdata10");
		String endDateString = savedIS.getString("vdata11");
		// An empty saved date leaves beginDate and endDate unchanged rather than resetting them to
		// null.
		if( beginDateString.length() > 0)
			beginDate = Util.getDateFromString(beginDateString);
		if( endDateString.length() > 0)
			endDate = Util.getDateFromString(endDateString);
		periodType = savedIS.getInt("vdata12");
		
		parentCategoryForReload = (Category) categoryL.getObject(savedIS.getString("vdata13"));
		
		// Look the saved key up in each logic until one of them knows the object
		String str = savedIS.getString("vdata4");
		// The saved key carries no type, so the provider is asked first and then each logic in a
		// fixed order; the first non-null result wins. Adding a new record type means adding its
		// logic to this chain.
		if( str.length() > 0)
		{
			currentObject = dbprovider.getObject(str);
			if( currentObject == null)
			{
				currentObject = assetsL.getObject(str);
				if( currentObject == null)
				{
					currentObject = cashFlowL.getObject(str);
					if( currentObject == null)
					{
						currentObject = categoryL.getObject(str);
						if( currentObject == null)
						{
							currentObject = classTypeL.getObject(str);
							if( currentObject == null)
							{
								currentObject = currencyL.getObject(str);
								if( currentObject == null)
								{
									currentObject = liabilitiesL.getObject(str);
									if( currentObject == null)
									{
										currentObject = payeeL.getObject(str);
										if( currentObject == null)
										{
											currentObject = periodicityL.getObject(str);
											if( currentObject == null)
											{
												currentObject = planItemL.getObject(str);
												if( currentObject == null)
												{
													currentObject = transactionL.getObject(str);
													if( currentObject == null)
													{
														currentObject = transactionTypeL.getObject(str);
														if( currentObject != null)
														{
														}
													}
												}
											}										
										}
									}
								}								
							}
						}
					}
				}
			}
		}
		
	}
	
	public static void putCurrentObject(Object obj)
	{
		currentObject = obj;
	}
	
	public static Object getCurrentObject()
	{
		return currentObject;
	}	
	
	public static void putImageName(String iName)
	{
		imageName = iName;
	}
	
	/**
	 * Read-once: returns the stored name and resets it to an empty string, so a second call
	 * returns "" until putImageName runs again.
	 */
	public static String getImageName()
	{
		String tmp = imageName;
		imageName = "";
		return tmp;
	}
	
	public static void putCurrency(Currency currency)
	{
		currentCurrency = currency;
	}
	
	/**
	 * Read-once handoff: the field is cleared to null after reading. The same pattern holds for
	 * getCategory, getCashFlow, getWithoutCategory and getParentCategory.
	 */
	public static Currency getCurrency()
	{
		Currency currency = currentCurrency;
		currentCurrency = null;
		
		return currency;
	}
	
	public static void putCategory(Category category)
	{
		currentCategory = category;
	}
	
	public static Category getCategory()
	{
		Category category = currentCategory;
		currentCategory = null;
		
		return category;
	}	
	
	/**
	 * Reads currentCategory without clearing it, so a later getCategory call still returns the
	 * same value.
	 */
	public static Category getCategoryWithSaving()
	{
		return currentCategory;
	}
	
	public static void putCashFlow(CashFlow cashFlow)
	{
		currentCashFlow = cashFlow;
	}
	
	public static CashFlow getCashFlow()
	{
		CashFlow cashFlow = currentCashFlow;
		currentCashFlow = null;
		
		return cashFlow;
	}
	
	public static void putWithoutCategory(Category category)
	{
		withoutCategory = category;
	}
	
	public static Category getWithoutCategory()
	{
		Category category = withoutCategory;
		withoutCategory = null;
		
		return category;
	}	
	
	public static void putParentCategory(Category category)
	{
		parentCategory = category;
	}
	
	public static Category getParentCategory()
	{
		Category category = parentCategory;
		parentCategory = null;
		
		return category;
	}
	
	public static Date getBeginDate()
	{
		return beginDate;
	}
	
	public static Date getEndDate()
	{
		return endDate;
	}
	
	public static int getPeriodType()
	{
		return periodType;
	}
	
	/**
	 * Stores a clone, so later changes to the caller's Date do not alter the saved period. The
	 * argument must be non-null.
	 */
	public static void setBeginDate(Date date)
	{
		beginDate = (Date)date.clone();
	}
	
	/**
	 * Same cloning rule as setBeginDate, and again the date must not be null.
	 */
	public static void setEndDate(Date date)
	{
		endDate = (Date)date.clone();
	}
	
	public static void setPeriodType(int pType)
	{
		periodType = pType;
	}
	
	public static void setParentCategoryForReload(Category p)
	{
		parentCategoryForReload = p;
	}
	
	public static Category getParentCategoryForReload()
	{
		return parentCategoryForReload;
	}
	
	/**
	 * Rebuilds Date.toString(), whose space-separated fields are weekday, month, day, time, zone
	 * and year. It picks indexes 1, 2, 5 and 3 to give "month day, year time". It returns an empty
	 * string when no update date is set.
	 */
	public static String getLastUpdate()
	{
		String result = "";
		
		if( lastUpdateDate == null)
			result = "";
		else {
			String[] infoDate = lastUpdateDate.toString().split(" ");
			result = infoDate[1] + " " + infoDate[2] + ", " + infoDate[5] + " " + infoDate[3];
		}
		
		return result;
	}
	
	public static TreeReport getReportRoot()
	{
		return rep_root;
	}
	
	public static ClassType getReportClassType()
	{
		return rep_classType;
	}
	
	public static Date getReportBeginDate()
	{
		return rep_beginDate;
	}
	
	public static Date getReportEndDate()
	{
		return rep_endDate;
	}
	
	public static String getReportName()
	{
		return rep_name;
	}
	
	/**
	 * The report setters keep the given references as they are, with no copy, unlike setBeginDate
	 * and setEndDate. These values are also left out of saveState.
	 */
	public static void setReportRoot(TreeReport tr)
	{
		vdata.rep_root = tr;
	}
	
	public static void setReportClassType(ClassType classType)
	{
		vdata.rep_classType = classType;
	}
	
	/**
	 * The stored Date is the caller's object, so later changes to it show up in
	 * getReportBeginDate.
	 */
	public static void setReportBeginDate(Date date)
	{
		vdata.rep_beginDate = date;
	}
	
	public static void setReportEndDate(Date date)
	{
		vdata.rep_endDate = date;
	}
	
	public static void setReportName(String name)
	{
		vdata.rep_name = name;
	}
}
