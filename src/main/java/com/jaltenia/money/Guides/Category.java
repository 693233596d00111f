/*
 * Category guide item. It holds a flow direction, an optional parent and child lists, and its plan
 * items and transactions. Plan and fact totals come from those lists, filtered by period. Display
 * names join the parent's name, and a hidden category with a parent shows its parent's name.
 * Currency resolution and the first-plan-item lookup go through the CategoryLogic obtained from
 * vdata.dbprovider, so the provider must be set up first. Separate lists hold report sub-items and
 * child categories.
 */
package com.jaltenia.money.Guides;

import com.jaltenia.money.BaseObjects.BaseBudgetObject;
import com.jaltenia.money.BaseObjects.BaseGuideObject;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Currency;
import com.jaltenia.money.objects.PlanItem;
import com.jaltenia.money.objects.Transaction;
import com.jaltenia.money.variables.vdata;

import java.util.ArrayList;
import java.util.Date;

public class Category extends BaseGuideObject {

	/**
	 * The default is FlowTypeOut. getActualCurrency and getFirstPlanItem treat only FlowTypeIn as
	 * income; Both and Out both use outcome plan items (type 0).
	 */
	static public final int FlowTypeBoth = 0;
	static public final int FlowTypeIn = 1;
	static public final int FlowTypeOut = 2;
	
	int flowType = FlowTypeOut;
	
	CashFlow defaultCashFlow = null;
	
	/**
	 * Names join only one level up, using the parent's plain name rather than its full name.
	 */
	Category parentCategory = null;
	
	ArrayList<Category> categoryArray = new ArrayList<Category>();
	
	BaseBudgetObject inCome = null;
	BaseBudgetObject outCome = null;
	
	String description = "";
	boolean hidden = false;
	
	Category hiddenItem = null;
	
	Currency currency = null;
	
	ArrayList<PlanItem> planItems = new ArrayList<PlanItem>();
	ArrayList<Transaction> factItems = new ArrayList<Transaction>();
	
	double factSum = 0;
	double planSum = 0;
	
	double factDefaultCurrencySum;
	double planDefaultCurrencySum;
	
	// for reports
	ArrayList<Category> subItems = new ArrayList<Category>();
	
	// Containers
	// ===========
	
	public void addCategory(Category value) {
		categoryArray.add(value);
	}
	
	/**
	 * Matches by primary key rather than by reference, and removes only the first match. A null
	 * key on either side throws.
	 */
	public void removeCategory(Category value) {
		for (int i=0; i<categoryArray.size(); i++)
			if (categoryArray.get(i).getPrimaryKey().compareTo(value.getPrimaryKey()) == 0) {
				categoryArray.remove(i);
				break;
			}
	}
	
	public void removeSubItem(Category value) {
		for (int i=0; i<subItems.size(); i++)
			if (subItems.get(i).getPrimaryKey().compareTo(value.getPrimaryKey()) == 0) {
				subItems.remove(i);
				break;
			}
	}
	
	
	// Properties
	// =================
	
	public String getFullName() {
		// A hidden category with a parent returns the parent's whole full name, so it displays as
		// the parent. Example: parent "Food" and child "Lunch" with description "work" give "Food:
		// Lunch (work)".
		if (hidden && parentCategory != null) 
			return parentCategory.getFullName();
		
		// description must not be null here; the setters accept null, but this line would then
		// throw.
		String str = (description.length() > 0) ? name + " (" + description + ")": name;
		
		return (parentCategory != null) ? parentCategory.getName() + ": " + str : str;
	}
	
	public String getFullNameWithOutDescription() {
		if (hidden && parentCategory != null) 
			return parentCategory.getFullNameWithOutDescription();
		
		return (parentCategory != null) ? parentCategory.getName() + ": " + name : name;
	}
	
	public String getNameWithDescription() {
		String str = (description.length() > 0) ? name + " (" + description + ")": name;
		
		return str;
	}
	
	public void setDefaultCashFlow(CashFlow value) {
		defaultCashFlow = value;
	}
	
	public void setCurrency(Currency value) {
		currency = value;
	}
	
	public void setParentCategory(Category value) {
		parentCategory = value;
	}
	
	public void setCategoryArray(ArrayList<Category> value) {
		categoryArray = value;
	}
	
	public void setInCome(BaseBudgetObject value) {
		inCome = value;
	}
	
	public void setOutCome(BaseBudgetObject value) {
		outCome = value;
	}
	
	public void setFlowType(int value) {
		flowType = value;
	}
	
	public void setDescription(String value) {
		description = value;
	}
	
	public void setHidden(boolean value) {
		hidden = value;
	}
	
	public void setHiddenInt(int value) {
		hidden = value == 1;
	}
	
	public void setHiddenItem(Category value) {
		hiddenItem = value;
	}
	
	public CashFlow getDefaultCashFlow() {
		return defaultCashFlow;
	}
	
	public Currency getCurrency() {
		// Falls back to the provider's default currency when none is set; the field itself stays
		// null.
		return (currency != null) ? currency : vdata.dbprovider.getDefaultCurrency();
	}
	
	public Category getParentCategory() {
		return parentCategory;
	}
	
	public ArrayList<Category> getCategoryArray() {
		return categoryArray;
	}
	
	public BaseBudgetObject getInCome() {
		return inCome;
	}
	
	public BaseBudgetObject getOutCome() {
		return outCome;
	}
	
	public int getFlowType() {
		return flowType;
	}
	
	public String getDescription() {
		return description;
	}
	
	public boolean getHidden() {
		return hidden;
	}
	
	public int getHiddenInt() {
		return hidden ? 1 : 0;
	}
	
	public Category getHiddenItem() {
		return hiddenItem;
	}
	
	public Class<?> getClassLogic() {
		return CategoryLogic.class;
	}
	
	public double getPlanSum() {
		return planSum;
	}
	
	public double getFactSum() {
		return factSum;
	}
	
	public void setPlanSum(double value) {
		planSum = value;
	}
	
	public void setFactSum(double value) {
		factSum = value;
	}
	
	public void setPlanItems(ArrayList<PlanItem> value) {
		planItems = value;
	}
	
	public void setFactItems(ArrayList<Transaction> value) {
		factItems = value;
	}
	
	// for Reports
	// ===========
	
	public void setSubItems(ArrayList<Category> value) {
		subItems = value;
	}
	
	public void addSubItem(Category value) {
		// setSubItems may have stored null, so the list is recreated before adding.
		if (subItems == null)
			subItems = new ArrayList<Category>();
		subItems.add(value);
	}
	
	// ===========
	
	public ArrayList<PlanItem> getPlanItems() {
		return planItems;
	}
	
	public ArrayList<Transaction> getFactItems() {
		return factItems;
	}
	
	/**
	 * Returns the same report list that addSubItem and setSubItems change.
	 */
	public ArrayList<Category> getSumItems() {
		return subItems;
	}
	
	// Methods
	// =================
	
	public Currency getActualCurrency() {
		// Priority order: the currency of the first matching plan item, then this category's own
		// currency, then the provider default.
		CategoryLogic clogic = (CategoryLogic) vdata.dbprovider.getLogicForType(CategoryLogic.class);
		
		// 1 = income plan item, 0 = outcome plan item
		int type = (getFlowType() == Category.FlowTypeIn) ? 1 : 0;
		PlanItem tp = clogic.getFirstPlanItemForCategory(this, type);
		Currency c = (tp != null && tp.getCurrency() != null) ? tp.getCurrency() : 
			((currency != null) ? currency : vdata.dbprovider.getDefaultCurrency());
		
		return c;
	}
	
	public double getPlanDefaultCurrencySum() {
		// Example: planSum 100 at an actual-currency rate of 4 gives 25. Each call repeats the
		// plan-item lookup.
		return planSum / getActualCurrency().getRate();
	}
	
	public double factDefaultCurrencySum() {
		return factSum / getActualCurrency().getRate();
	}
	
	public PlanItem getFirstPlanItem() {
		CategoryLogic cl = (CategoryLogic) vdata.dbprovider.getLogicForType(CategoryLogic.class);
		
		if (getFlowType() == Category.FlowTypeIn)
			return cl.getFirstPlanItemForCategory(this, 1);
		else
			return cl.getFirstPlanItemForCategory(this, 0);
	}
	
	// =============
	
	public double getPlanSumForPeriod(Date beginDate, Date endDate) {
		double sum = 0;
		
		// Adds up each plan item's own share for the period; an empty list gives 0.
		for (int i=0; i<planItems.size(); i++)
			sum += planItems.get(i).getSumForPeriod(beginDate, endDate);
		
		return sum;
	}
	
	public double getFactSumForPeriod(Date beginDate, Date endDate) {
		double sum = 0;
		
		// Counts whole days, whatever the times of the given dates: the range is half-open,
		// [beginDate's day 00:00:00, the day after endDate 00:00:00).
		Date bd = new Date(beginDate.getYear(), beginDate.getMonth(), beginDate.getDate());
		// Date normalises the overflowing day, so 31 January plus one day becomes 1 February. Both
		// bounds are built in local time.
		Date ed = new Date(endDate.getYear(), endDate.getMonth(), endDate.getDate() + 1);
		
		for (int i=0; i<factItems.size(); i++) {
			Transaction transaction = factItems.get(i);
			
			// Multiplies the default-currency sum by the rate of the transaction's own category,
			// not this one. Example: 25 at rate 4 adds 100.
			if (transaction.getDate().compareTo(bd) >= 0 && transaction.getDate().compareTo(ed) < 0)
				sum += transaction.getDefaultCurrencySum() * transaction.getCategory().getActualCurrency().getRate();
		}
		
		return sum;
	}
}
