/*
 * Adds money fields to a guide item. A unit sum times a count gives the value, and dividing by the
 * currency's rate converts it to the default currency. The formatters prefix the currency symbol,
 * round to cents and wrap negative amounts in parentheses. The currency methods need a currency
 * set, because nothing here falls back when it is null.
 */
package com.jaltenia.money.BaseObjects;

import android.graphics.drawable.Drawable;

import com.jaltenia.money.objects.Currency;
import com.jaltenia.money.variables.Util;

import java.util.ArrayList;
import java.util.Date;

public class BaseModelObject extends BaseGuideObject {

	protected double sum = 0;
	protected int count = 0;
	protected String description = "";
	protected Date date = new Date();
	protected boolean isDeleted = false;
	
	protected Currency currency;
	
	protected int indexNumber;
	
	protected ArrayList<Drawable> imageArray;
	
	public double getSum() {
		return sum;
	}
	public int getCount() {
		return count;
	}
	public String getDescription() {
		return description;
	}
	public Date getDate() {
		return date;
	}
	public boolean getIsDeleted() {
		return isDeleted;
	}
	
	public int getIsDeletedInt() {
		// 0/1 form matching setIsDeleted(int), where any nonzero value means deleted.
		return (isDeleted) ? 1 : 0;
	}
	
	public Currency getCurrency() {
		return currency;
	}
	
	public int getIndexNumber() {
		return indexNumber;
	}
	
	public ArrayList<Drawable> getImageArray() {
		return imageArray;
	}
	
	public void setSum(double value) {
		sum = value;
	}
	public void setCount(int value) {
		count = value;
	}
	public void setDescription(String value) {
		description = value;
	}
	public void setDate(Date value) {
		date = value;
	}
	public void setIsDeleted(boolean value) {
		isDeleted = value;
	}
	
	public void setIsDeleted(int value) {
		if (value == 0)
			isDeleted = false;
		else
			isDeleted = true;
	}
	
	public void setCurrency(Currency value) {
		currency = value;
	}
	
	public void setIndexNumber(int value) {
		indexNumber = value;
	}
	
	/**
	 * Example: sum 2.5 and count 4 give 10.
	 */
	public double getValue() {
		return sum*count;
	}
	
	public double getDefaultCurrencyValue() {
		// Example: a value of 10 at rate 2 gives 5 in the default currency. A rate of 0 yields
		// Infinity or NaN, not an exception.
		return getValue() / currency.getRate();
	}
	
	public double getDefaultCurrencySum() {
		return sum / currency.getRate(); 
	}
	
	public String getCurrencySymbol() {
		return currency.getSymbol();
	}
	
	public boolean hasDescription() {
		return description != null && description.length() > 0;
	}
	
	public boolean hasImages() {
		return imageArray != null && imageArray.size() > 0;
	}
	
	public boolean hasSounds() {
		return false;
	}
	
	public String getStringNAME_DESCRIPTION() {
		return (description != null && description.length() > 0) ? name + " (" + description + ")" : name;
	}
	
	public String getStringSUMxCOUNT() {
		// With symbol S, sum 2.5 and count 4 give "S10.00(4 x 2.50)". Sum -2.5 gives "(S10.00) (4
		// x (2.50))", because getStrNumber drops the sign.
		if (sum >= 0)
			return getCurrencySymbol() + getStrNumber(sum*count) + "(" + count + " x " + getStrNumber(sum) + ")";
		else
			return "(" + getCurrencySymbol() + getStrNumber(sum*count) + ") (" + count + " x " + "(" + getStrNumber(sum) + "))"; 
	}
	
	public String getStringSUM() {
		String str = getCurrencySymbol() + getStrNumber(sum);
		
		return  (sum<0) ? "(" + str + ")" : str;
	}
	
	private String getStrNumber(double value) {
		// Rounds to whole cents and then takes the absolute value, leaving the sign to the
		// callers. Example: -3.456 becomes 346 and then "3.46"; 0.05 becomes 5, padded to "0.05".
		long r = Math.abs(Math.round(value*100));
		
		String str = r%100 + "";
		while (str.length() < 2)
			str = "0" + str;
		
		return (r/100)+ "." + str;
	}

	public String getDateLongString() {
		return Util.getStringFromDate(date);
	}
	
	// Dynamic Changers
	// =================
	
	public void MinusSum(double value) {
		// These change the unit sum, so getValue moves by value times count.
		sum -= value;
	}
	
	public void AddSum(double value) {
		sum += value;
	}
	
}
