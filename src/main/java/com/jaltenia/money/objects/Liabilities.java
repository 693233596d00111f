/*
 * Holds a liability account's settings for its logic class: a quantitative flag, a balance type
 * code, an optional linked CashFlow, a numeric limit, and lists of linked assets and of income and
 * outcome categories. Getters and setters read and replace fields directly. AddLimit and
 * MinusLimit change the limit in place.
 */
package com.jaltenia.money.objects;

import com.jaltenia.money.BaseObjects.BaseModelObject;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Logics.LiabilitiesLogic;

import java.util.ArrayList;

public class Liabilities extends BaseModelObject {

	public static final int LiabilitiesBalance = 0;
	public static final int LiabilitiesBalanceCreditCard = 1;
	public static final int LiabilitiesBalanceOther = 2;
	
	
	/**
	 * The list setters store the passed list itself rather than a copy, so edits the caller makes
	 * to it are visible here.
	 */
	ArrayList<Assets> assetsArray = new ArrayList<Assets>();
	ArrayList<Category> incomeCategoryArray = new ArrayList<Category>();
	ArrayList<Category> outcomeCategoryArray = new ArrayList<Category>();
	
	boolean isQuantitative = true;
	/**
	 * Unlike Assets, which defaults to its code 0, a new liability starts as
	 * LiabilitiesBalanceOther (2).
	 */
	int balanceType = LiabilitiesBalanceOther;
	
	CashFlow cashFlow = null;
	double limit = 0;
	
	@Override
	public Class<?> getClassLogic() {
		return LiabilitiesLogic.class;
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
	
	public double getLimit() {
		return limit;
	}

	public ArrayList<Assets> getAssetsArray() {
		return assetsArray;
	}


	/**
	 * Any nonzero value gives true; only 0 gives false.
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

	public void setLimit(double value) {
		limit = value;
	}


	public void setAssetsArray(ArrayList<Assets> array) {
		assetsArray = array;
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

	
	/**
	 * No bounds are checked, so subtracting more than the current limit leaves it negative: 100
	 * minus 150 gives -50.
	 */
	public void MinusLimit(double sum) {
		limit =limit - sum;
	}
	
	public void AddLimit(double sum) {
		limit =limit + sum;
	}
	
}
