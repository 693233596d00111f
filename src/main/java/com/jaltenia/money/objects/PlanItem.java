/*
 * Models a planned income or expense: an amount in a given currency that repeats from a begin
 * date, optionally up to an end date, according to a Periodicity. Dates are cloned on the way in
 * and out, so the stored Date objects are not shared with callers. The period methods step a date
 * by the periodicity's base type and, for custom rules, by its count. getSumForPeriod uses
 * getEndPeriodDateFor to walk each period and prorate the amount by days over a range, and the
 * currency variants divide the result by the currency rate.
 */
package com.jaltenia.money.objects;

import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.Guides.ClassType;
import com.jaltenia.money.Guides.Payee;
import com.jaltenia.money.variables.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PlanItem extends BaseObject {

	
	String parentPrimaryKey = "";
	Double sum = 0.0;
	Date beginDate = null;
	Date endDate = null;
	Periodicity periodicity = null;
	boolean isIncome = true;
	Currency currency = null;
	ClassType classType = null;
	Payee payee = null;
	
	
	
	
	public String getParentPrimaryKey() {
		return parentPrimaryKey;
	}


	public Double getSum() {
		return sum;
	}


	public Date getBeginDate() {
		return (Date) beginDate.clone();
	}


	public Date getEndDate() {
		return endDate==null ? null: (Date) endDate.clone();
	}


	public Periodicity getPeriodicity() {
		return periodicity;
	}


	public boolean getIsIncome() {
		return isIncome;
	}
	
	public int getIsIncomeInt() {
		return isIncome?1:0;
	}


	public Currency getCurrency() {
		return currency;
	}


	public ClassType getClassType() {
		return classType;
	}


	public Payee getPayee() {
		return payee;
	}




	public void setParent(String value) {
		parentPrimaryKey = value;
	}


	public void setSum(Double value) {
		sum = value;
	}


	public void setBeginDate(Date value) {
		beginDate = (Date) value.clone();
		
	}


	public void setEndDate(Date value) {
		
		if (value!=null) {
			endDate = (Date) value.clone();
		} else {
			endDate = null;
		}
	}


	public void setPeriodicity(Periodicity value) {
		periodicity = value;
	}


	public void setIsIncome(boolean value) {
		isIncome = value;
	}
	
	public void setIsIncome(int value) {
		isIncome = value>0;
	}


	public void setCurrency(Currency value) {
		currency = value;
	}
	
	public void setClassType(ClassType value) {
		this.classType = value;
	}


	public void setPayee(Payee value) {
		this.payee = value;
	}
	
	@Override
	public Class<?> getClassLogic() {
		return null;
	}


	public double getDefaultCurrencySum() {
		// Example: sum 100 with rate 2.0 gives 50; without a currency the result is 0, not the raw
		// sum.
		return currency!=null ? sum/currency.getRate() : 0;
	}


	/**
	 * Moves one base period; per day and once return the same date. Month roll uses
	 * Date rules, so Jan 31 plus one month gives Mar 2 or 3.
	 */
	public Date getNextBeginPeriodDateFor(Date beginDatePeriod) {
		Date d = (Date) beginDatePeriod.clone();
		switch (periodicity.getPeriodicityType()) {
		case Periodicity.PeriodicityTypePerWeek:
			
			d.setDate(d.getDate()+7);
			
			break;

		case Periodicity.PeriodicityTypePer2Week:
			
			d.setDate(d.getDate()+14);
			
			break;

		case Periodicity.PeriodicityTypePerMonth:
			
			d.setMonth(d.getMonth()+1);
			break;

		case  Periodicity.PeriodicityTypePerYear:
			
			d.setYear(d.getYear()+1);
			break;
		}
		return d;
	}
	
	/**
	 * Works like getNextBeginPeriodDateFor in reverse: it steps back one base period, and per day,
	 * once and other types return an unchanged copy.
	 */
	public Date getPreviousPeriodDateFor(Date beginDatePeriod) {
		Date d = (Date) beginDatePeriod.clone();
		switch (periodicity.getPeriodicityType()) {
		case Periodicity.PeriodicityTypePerWeek:
			
			d.setDate(d.getDate()-7);
			
			break;

		case Periodicity.PeriodicityTypePer2Week:
			
			d.setDate(d.getDate()-14);
			
			break;

		case Periodicity.PeriodicityTypePerMonth:
			
			d.setMonth(d.getMonth()-1);
			break;

		case  Periodicity.PeriodicityTypePerYear:
			
			d.setYear(d.getYear()-1);
			break;
		}
		return d;
	}


	public Date getPreviousBeginPeriodDateFor(Date beginDatePeriod) {
		Date d = (Date) beginDatePeriod.clone();
		
		if (periodicity.getIsCustom()) {
			// With count 3 and a monthly type, the loop steps back twice and the final call once
			// more, so Apr 1 becomes Jan 1; with a count of 1 or less the loop is skipped.
			for (int i = 1; i<periodicity.getCount(); i++) d = getPreviousPeriodDateFor(d);
		}
		
		return getPreviousPeriodDateFor(d);
	}
	
	public Date getNextBeginPeriodDate(Date beginDatePeriod) {
		Date d = (Date) beginDatePeriod.clone();
		
		if (periodicity.getIsCustom()) {
			// Counts the same way but forward: a monthly rule with count 2 turns Jan 1 into Mar 1.
			for (int i = 1; i<periodicity.getCount(); i++) d = getNextBeginPeriodDateFor(d);
		}
		
		return getNextBeginPeriodDateFor(d);
	}
	
	/**
	 * Reused by getEndPeriodDateFor to find month lengths.
	 */
	GregorianCalendar calendar = new GregorianCalendar();
	
	public Date getEndPeriodDateFor(Date beginPeriodDate) {
		Date d = new Date(beginPeriodDate.getTime());
		
		if (periodicity.getIsCustom()) {
			// Setting the day to 1 before stepping avoids the Jan 31 plus one month roll described
			// above: with count 3, Jan 15 becomes Jan 1, then Mar 1, and the month case below ends
			// the period on Mar 31.
			if (periodicity.getPeriodicityType()==Periodicity.PeriodicityTypePerMonth) d.setDate(1);
			for (int i = 1; i<periodicity.getCount(); i++) d = getNextBeginPeriodDateFor(d);
		}
		
		// Each case sets the inclusive last day: a week spans 7 days, two weeks span 14, a month
		// ends on its last day and a year on Dec 31; per day and once leave d unchanged.
		switch (periodicity.getPeriodicityType()) {
		case Periodicity.PeriodicityTypePerWeek:
			
			d.setDate(d.getDate()+6);
			
			break;

		case Periodicity.PeriodicityTypePer2Week:
			
			d.setDate(d.getDate()+13);
			
			break;

		case Periodicity.PeriodicityTypePerMonth:
			
			
			if (calendar == null) calendar = new GregorianCalendar();
			
			calendar.set(d.getYear(), d.getMonth(), d.getDate());
			
			
			d.setDate(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			
			break;

		case  Periodicity.PeriodicityTypePerYear:
			
			d.setMonth(11);
			d.setDate(31);
			break;
		}
		
		return d;
	}


	// sum prorated by days over the overlap of each plan period with the given range
	public double getSumForPeriod(Date beginPeriodDate, Date endPeriodDate) {
		double value = 0;

		Date currentBeginDate = (Date) beginDate.clone();
		Date currentEndDate = getEndPeriodDateFor(currentBeginDate);
		// This is midnight of the day after the range's end, so a period that starts at any time
		// on the last day of the range is still counted.
		Date afterEndDate = new Date(endPeriodDate.getYear(), endPeriodDate.getMonth(), endPeriodDate.getDate() + 1);
		
		if (currentEndDate!=null) {
			
			while (currentBeginDate.compareTo(afterEndDate)<0 && (endDate==null ||currentBeginDate.compareTo(endDate)<=0) ) {
				
				// Periods that end before the range starts add nothing, but the loop still steps
				// past them below.
				if (currentEndDate.compareTo(beginPeriodDate)>=0) {
					
					Date trueBeginDate = null;
					
					if (beginPeriodDate.compareTo(currentBeginDate)>0) {
						trueBeginDate = (Date) beginPeriodDate.clone();
					} else {
						trueBeginDate = (Date) currentBeginDate.clone();
					}
					
					
					Date trueEndDate = null;
					
					if (endPeriodDate.compareTo(currentEndDate)<0) {
						trueEndDate = (Date) endPeriodDate.clone();
					} else {
						trueEndDate = (Date) currentEndDate.clone();
					}
					
					// Midnight start (milliseconds included) makes the day count include the first
					// day fully.
					trueBeginDate = new Date(trueBeginDate.getYear(), trueBeginDate.getMonth(), trueBeginDate.getDate());
					
					long delta = 0;
					long deltat = 0;
					
					// compensate for daylight saving changes between the two dates
					if (trueBeginDate.getTimezoneOffset()!=trueEndDate.getTimezoneOffset()) {
						// Offsets are in minutes: with a winter offset of -60 and a summer offset
						// of -120, the 60-minute difference adds back the lost hour, so integer
						// division still counts whole days.
						deltat = (trueBeginDate.getTimezoneOffset()-trueEndDate.getTimezoneOffset())*60000;
					}
					
					if (currentBeginDate.getTimezoneOffset()!=currentEndDate.getTimezoneOffset()) {
						delta = (currentBeginDate.getTimezoneOffset()-currentEndDate.getTimezoneOffset())*60000;
					}
					
					// Both counts are inclusive, hence the increments. Example: a monthly sum of
					// 300 from Jan 1 with a range of Jan 11 to Jan 20 gives period 31 and
					// trueperiod 10, so it adds 300/31*10, about 96.77.
					int period = (int) ((currentEndDate.getTime() - currentBeginDate.getTime() + delta ) / (1000 * 60 * 60 * 24));
					period++;
					
					int trueperiod = (int) ((trueEndDate.getTime() - trueBeginDate.getTime()+ deltat) / (1000 * 60 * 60 * 24));
					trueperiod++;
					
					value =  value + (sum/period * trueperiod);
				}

				// a one-time plan has its single period only
				if (periodicity.getPeriodicityType()==Periodicity.PeriodicityTypeOnce) break;

				// The next period starts the day after this one ends, so consecutive periods
				// neither overlap nor leave gaps.
				currentBeginDate = (Date) currentEndDate.clone();
				currentBeginDate.setDate(currentBeginDate.getDate()+1);
				
				currentEndDate = getEndPeriodDateFor(currentBeginDate);
			}
		}
		
		return value;
	}


	public double getDefaultCurrencySumForPeriodFrom(Date beginPeriodDate,
			Date endPeriodDate) {
		
		Double s = getSumForPeriod(beginPeriodDate, endPeriodDate);
		
		return s / currency.getRate();
	}


	public String getDescription() {
		
		// Per-day plans format the date span with Util.PeriodTypeDay and all other plans pass 1;
		// the text after " (" comes from Util.getStringPeriod.
		return periodicity.getPeriodicityType()==Periodicity.PeriodicityTypePerDay? 
				periodicity.getDescription()+" ("+Util.getStringPeriod(beginDate, endDate, Util.PeriodTypeDay):
				
				periodicity.getDescription()+" ("+Util.getStringPeriod(beginDate, endDate, 1);
		
	}


	
}
