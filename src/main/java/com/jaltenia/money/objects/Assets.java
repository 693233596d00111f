/*
 * Holds an asset account's settings for its logic class: whether it is quantitative, a balance
 * type code, an optional linked CashFlow, and lists of linked liabilities and of income and
 * outcome categories. Getters and setters read and replace each field directly, and the int forms
 * of the quantitative flag let it be stored as 0 or 1.
 */
package com.jaltenia.money.objects;

import com.jaltenia.money.BaseObjects.BaseModelObject;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Logics.AssetsLogic;

import java.util.ArrayList;

public class Assets extends BaseModelObject {

	public static final int AssetsBalance = 0;
	public static final int AssetsBalanceOther = 1;
	
	

	/**
	 * The setters for this list and the two category lists store the passed list itself, so later
	 * changes the caller makes to it show through here.
	 */
	ArrayList<Liabilities> liabilitiesArray = new ArrayList<Liabilities>();
	ArrayList<Category> incomeCategoryArray = new ArrayList<Category>();
	ArrayList<Category> outcomeCategoryArray = new ArrayList<Category>();
	
	boolean isQuantitative = true;
	int balanceType = AssetsBalance;
	
	CashFlow cashFlow = null;
	
	
	@Override
	public Class<?> getClassLogic() {
		return AssetsLogic.class;
	}


	public boolean getIsQuantitative() {
		return this.isQuantitative;
	}
	
	public int getIsQuantitativeInt() {
		
		return isQuantitative?1:0;
	}
	
	public int getBalanceType() {
		return balanceType;
	}
	
	public CashFlow getCashFlow() {
		return cashFlow;
	}


	public ArrayList<Liabilities> getLiabilitiesArray() {
		return liabilitiesArray;
	}


	/**
	 * Any nonzero value, such as 2 or -1, gives true; only 0 gives false.
	 */
	public void setIsQuantitative(int value) {
		isQuantitative = (value==0?false:true);
	}

	public void setIsQuantitative(boolean value) {
		isQuantitative = value;
		
	}
	
	public void setBalanceType(int value) {
		balanceType = value;
	}

	public void setCashFlow(CashFlow value) {
		cashFlow = value;
	}

	
	public void setLiabilitiesArray(ArrayList<Liabilities> array) {
		liabilitiesArray = array;
	}

	public void setInComeCategoryArray(ArrayList<Category> array) {
		incomeCategoryArray = array;
	}
	
	public ArrayList<Category> getInComeCategoryArray() {
		return incomeCategoryArray;
	}
	public void setOutComeCategoryArray(ArrayList<Category> array) {
		outcomeCategoryArray = array;
	}
	
	public ArrayList<Category> getOutComeCategoryArray() {
		return outcomeCategoryArray;
	}

}
