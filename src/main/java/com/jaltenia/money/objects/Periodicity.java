/*
 * Describes a repeat rule as a type code, a custom flag and a count. It uses that rule to find the
 * start of a week, month or year and to build a localized label. getDescription reads string
 * resources through the context held by vdata.dbprovider, so that provider must be set up before
 * the method is called.
 */
package com.jaltenia.money.objects;

import android.content.Context;

import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.Logics.PeriodicityLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.variables.vdata;

import java.util.Date;

public class Periodicity extends BaseObject {

	public static final int PeriodicityTypeNever = -1;
	public static final int PeriodicityTypeOnce = 0;
	public static final int PeriodicityTypePerDay = 1;
	public static final int PeriodicityTypePerWeek = 2;
	public static final int PeriodicityTypePer2Week = 3;
	public static final int PeriodicityTypePerMonth = 4;
	public static final int PeriodicityTypePerYear = 5;
	public static final int PeriodicityTypeDaily = PeriodicityTypePerDay;
	public static final int PeriodicityTypeWeek = PeriodicityTypePerWeek;
	public static final int PeriodicityTypeMounth = PeriodicityTypePerMonth;
	public static final int PeriodicityTypeYear = PeriodicityTypePerYear;
	public static final int PeriodicityTypeCustom = 6;
	
	private int periodicityType = PeriodicityTypePerMonth;
	private boolean isCustom = false;
	/**
	 * Takes effect only when isCustom is true: getDescription puts it in front of the label, and
	 * PlanItem repeats the base step this many times.
	 */
	private int count = 1;

	@Override
	public Class<?> getClassLogic() {
		return PeriodicityLogic.class;
	}

	
	
	public int getPeriodicityType() {
		return periodicityType;
	}

	public boolean getIsCustom() {
		return isCustom;
	}
	
	
	public int getIsCustomInt() {
		return isCustom?1:0;
	}


	public int getCount() {
		return count;
	}


	public void setPeriodicityType(int value) {
		periodicityType = value;
	}

	public void setIsCustom(Boolean value) {
		isCustom = value;
	}
	
	public void setIsCustom(int value) {
		// Only a positive value gives true; 0 and negatives give false.
		isCustom = value>0;
	}

	public void setCount(int value) {
		count = value;
	}

	
	public Date getBeginPeriodDate(Date date, int periodicityType) {
		
		// Works on a copy, so the caller's date is not changed and its time of day is kept; any
		// type without a case, such as Per2Week, returns the copy unchanged.
		Date d = (Date) date.clone();
		switch (periodicityType) {
		case PeriodicityTypePerWeek:
			
			// getDay is 0 on Sunday, so this moves back to Sunday: a Wednesday the 10th (getDay 3)
			// becomes the 7th, and a result of 0 or less rolls into the previous month.
			d.setDate(d.getDate() - d.getDay());
			
			break;

		case PeriodicityTypePerMonth:
			
			d.setDate(1);
			
			break;

		case PeriodicityTypePerYear:
			
			d.setMonth(0);
			d.setDate(1);
			break;
		}
		
		return d;
	}
	
	public String getDescription() {
	
		String str = "";
		Context con = vdata.dbprovider.getContext();
	
		switch (periodicityType) {
		
		case PeriodicityTypeOnce:
			str = con.getString(R.string.PeriodicityItem_1);
			break;
	
		case PeriodicityTypePerDay:
			str = con.getString(R.string.PeriodicityItem_2);
			break;
		case PeriodicityTypePerWeek:
			str = con.getString(R.string.PeriodicityItem_3);
			break;
		case PeriodicityTypePerMonth:
			str = con.getString(R.string.PeriodicityItem_4);
			break;
		case PeriodicityTypePerYear:
			str = con.getString(R.string.PeriodicityItem_5);
			break;

		}
		
		// Types without a case, such as Never, Per2Week or Custom, leave str empty; a custom rule
		// with count 3 puts "3 x " before the label.
		if (isCustom) str = count+" x "+str;
		return str;
		
	}

}
