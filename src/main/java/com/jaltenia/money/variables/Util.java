/*
 * Static helpers for a money app: two TextWatcher installers that keep an EditText holding an
 * unsigned integer or a signed decimal by undoing or rewriting each one-character edit, formatters
 * that write doubles with two or four decimals, date parsing and formatting through shared
 * SimpleDateFormat fields, and period arithmetic. The period methods overwrite the caller's d1 and
 * d2 in place and share the static calendar gc for month lengths. Logging goes through android Log
 * with one fixed tag.
 */
package com.jaltenia.money.variables;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public abstract class Util {
	
	/**
	 * Period codes taken by setPeriodType, plusDate, minusDate and getStringPeriod; PeriodTypeMore
	 * is a custom span of any length.
	 */
	public final static int PeriodTypeDay=0;
	public final static int PeriodTypeWeek=1;
	public final static int PeriodTypeMonth=2;
	public final static int PeriodTypeMore=3;
	public final static int PeriodTypeYear=4;
	/**
	 * Pattern shared by getStringFromDate and getDateFromString, so their strings round-trip;
	 * getStringFromDateSHORT keeps the part before the first space.
	 */
	public static java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
	/**
	 * Default pattern and locale, used only for transaction rows.
	 */
	public static java.text.SimpleDateFormat formatter2 = new java.text.SimpleDateFormat();
	
	/**
	 * Fourteen-digit timestamp pattern, parsed by getDateFromString_yyyyMMdd.
	 */
	public static java.text.SimpleDateFormat formatter3 = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
	
	/**
	 * Keeps the field a non-negative integer without leading zeros. btext, captured in
	 * beforeTextChanged, lets a rejected character be undone. Each setText inside the watcher
	 * fires onTextChanged again; setting flag false first makes that nested call only reset flag
	 * instead of re-validating.
	 */
	public static void setEditTextInputUInt(final EditText edit) {
		edit.addTextChangedListener(new TextWatcher() {
			String btext;
			boolean flag=true;
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {btext = s.toString();}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Edits inserting more than one character, such as pastes, are not checked.
				if(flag && count<=1) {  // если заменяем (count<=1) и не из-за программы (flag)
					if (count>0) {
						char sym = s.charAt(start);
						if(sym<'0' || sym>'9') {
							int b = edit.getSelectionStart();
							flag = false;
							// The caret goes back one, before the rejected character, e.g. typing
							// "a" after "12" (caret 3) restores "12" with caret 2.
							edit.setText(btext); edit.setSelection(b-1);
							return;												
						}
					}
						
					if (s.length()==0) {
						flag = false;
						edit.setText("0"); edit.setSelection(1);
					} else {
						// Counts leading zeros, e.g. "05" gives i=1 and becomes "5"; a text of
						// only zeros gives i equal to its length and is left unchanged.
						int i; for(i=0; i<s.length() && s.charAt(i)=='0'; i++);
						if (i<s.length() && i>0) {
							flag = false;
							edit.setText(edit.getText().toString().substring(i));
							edit.setSelection(edit.getText().length());
						}	
					}
				} else {
					flag = true;  // восстановление флага после программного изменения
				}
			}
			public void afterTextChanged(Editable s) {}
		});
	}
	/**
	 * Puts the caret before an existing dot, or sets "0.0" with the caret after the 0, so the
	 * field always starts with a dot to type around.
	 */
	public static void setEditTextInputDouble(final EditText edit) {
		int i = edit.getText().toString().indexOf('.');
		if (i!=-1) {
			edit.setSelection(i);
		} else {
			edit.setText("0.0"); edit.setSelection(1);
		}
		
		edit.addTextChangedListener(new TextWatcher() {
			String btext;
			boolean flag=true;
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {btext = s.toString();}
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(flag && count<=1) {  // если заменяем (count<=1) и не из-за программы (flag)
					if (count>0) {
						char sym = s.charAt(start);
						if( (
							(sym>='0' && sym<='9') ||  
							(sym=='.') ||
							(sym=='-')
							) == false)
						{
							int b = edit.getSelectionStart();
							flag = false;
							edit.setText(btext); edit.setSelection(b-1);
							return;												
						}
						
						if (sym=='.') {
							
							// A second '.' is typed: the old dot at k is dropped so the new one
							// stays. If the old dot came after the insert point it has moved right
							// by one, hence k++. Where the text held no dot, the typed one stays.
							int k = btext.indexOf('.');
							if (k==-1) return;
							int b = edit.getSelectionStart(); 
							
							// Removing an old dot that lies before the caret also shifts the caret
							// left by one.
							if (k<start) {
								b--;
							} else {
								k++;
							}
							
							
							
							String str = edit.getText().toString();
							str = str.substring(0, k)+str.substring(k+1);
							
							// E.g. "12.5" with '.' typed at 0: s is ".12.5", k becomes 3, str
							// ".125", then "0.125" with the caret after "0.".
							if (start==0) {
								str = "0"+str;
								b=2;
							} else if (start==str.length()) {
								str = str+"0";
								b=str.length()-1;
							}
							
							
							flag = false;
							edit.setText(str);
							edit.setSelection(b);
						} else if (sym=='-') {
							// add or remove '-' sign
							int k = btext.indexOf('-');
							
							if (k==0) {
								btext = btext.substring(1);
								flag = false;
								edit.setText(btext);
								if (start>0) {
									edit.setSelection(start-1);
								} else {
									edit.setSelection(0);
								}
							} else {
								btext = "-"+btext;
								flag = false;
								edit.setText(btext);
								edit.setSelection(start+1);
							}
							
						
						} else { // digit

							String str = edit.getText().toString();
							// Drops a leading zero before a typed digit, e.g. "05.0" becomes
							// "5.0"; a lone "0" or "-0" stays.
							if ( str.charAt(0)=='0' && str.length()>1 && str.charAt(1)!='.') {
								flag = false;
								edit.setText(str.substring(1)); edit.setSelection(start);
							} else if ( str.charAt(0)=='-' && str.charAt(1)=='0' && str.length()>2 && str.charAt(2)!='.') {
								flag = false;
								edit.setText("-"+str.substring(2)); edit.setSelection(start);
							} else if (start!=str.length()-1 && str.charAt(str.length()-1)=='0' && str.charAt(str.length()-2)!='.') {
								flag = false;
								edit.setText(str.substring(0, str.length()-1)); edit.setSelection(start+1);
							}
						
						
						}
						
						
					} else { // remove
						// Deletion: restores a leading zero when the text starts with ".", or with
						// "-.". An emptied field stays empty, for the screen's own empty-value check.
						if (s.length()==0) return;
						char sym = s.charAt(0);
						
						if (sym=='.') {
							flag = false;
							edit.setText("0"+s); edit.setSelection(1);
							return;
						}
						
						//keyboard with '-'
						if (sym=='-' && s.length()>1 && s.charAt(1)=='.') {
							flag = false;
							edit.setText("-0"+s.toString().substring(1)); edit.setSelection(2);
							return;
						}
						
						// A trailing dot gets a "0", e.g. deleting the 5 of "1.5" leaves "1."
						// which becomes "1.0" with the caret before the 0.
						sym = s.charAt(s.length()-1);
						if (sym=='.') {
							flag = false;
							edit.setText(s+"0"); edit.setSelection(s.length());
							return;
						}
						
						// Deleting the dot is undone by restoring the text from before the edit; a
						// text that had no dot stays as it is.
						int t = s.toString().indexOf('.');
						if (t==-1 && btext.indexOf('.')!=-1) {
							flag = false;
							edit.setText(btext); edit.setSelection(start);
							return;
						}
						
					}
				} else {
					flag = true;  // восстановление флага после программного изменения
				}
			}
			public void afterTextChanged(Editable s) {}
		});
	}
	
	static GregorianCalendar gc = new GregorianCalendar();
	
	/**
	 * Rounds the magnitude to cents and zero-pads the remainder, e.g. -3.5 gives 350, "3.50", then
	 * "(3.50)". The sign test uses the unrounded value, so -0.001 gives "(0.00)". A null value
	 * throws on unboxing.
	 */
	public static String getStrDouble2Finance(Double value) {
			long tmp = Math.abs( Math.round(value*100) );
			String strtmp = ""+tmp%100;
			while (strtmp.length()<2) strtmp = "0"+strtmp;
			strtmp = tmp/100+"."+strtmp;
			if (value<0) {
				strtmp = "("+strtmp+")";
			}
			return strtmp;
	}
	/**
	 * The symbol goes inside the parentheses, e.g. "($3.50)".
	 */
	public static String getStrDouble2Finance(Double value, String currencySymbol) {
		long tmp = Math.abs( Math.round(value*100) );
		String strtmp = ""+tmp%100;
		while (strtmp.length()<2) strtmp = "0"+strtmp;
		strtmp = tmp/100+"."+strtmp;
		strtmp = currencySymbol+strtmp;
		if (value<0) {
			strtmp = "("+strtmp+")";
		}
		return strtmp;
	}
	
	/**
	 * Same cents rounding, with a leading minus instead of parentheses.
	 */
	public static String getStrDouble2(Double value) {
		long tmp = Math.abs( Math.round(value*100) );
		String strtmp = ""+tmp%100;
		while (strtmp.length()<2) strtmp = "0"+strtmp;
		
		strtmp = tmp/100+"."+strtmp;
		
		if (value<0) {
			strtmp = "-"+strtmp;
		}
		return strtmp;
	}
	
	
	
	/**
	 * Four places: 1.23456 gives 12346, then "1.2346".
	 */
	public static String getStrDouble4(Double value) {
		long tmp = Math.abs( Math.round(value*10000) );
		String strtmp = ""+tmp%10000;
		while (strtmp.length()<4) strtmp = "0"+strtmp;
		
		strtmp = tmp/10000+"."+strtmp;
		
		if (value<0) {
			strtmp = "-"+strtmp;
		}
		return strtmp;
	}
	
	public static String getDoubleStringLong(double  exchange) {
		boolean negative = false;
		
		if (exchange<0) {
			negative=true;
		}
		
		String res = Double.toString(Math.abs(exchange));
		
		// Double.toString uses E notation for magnitudes below 1e-3 or at least 1e7; this rewrites
		// it as plain digits.
		if (res.indexOf("E")>-1) {
			String[] subs = res.split("E-");
			if (subs.length>1) {
				String[] sub2 = {subs[0].charAt(0)+"",subs[0].substring(2)};
				// E.g. 1.5E-4: mantissa digits "1" and "5", sim is 4, giving "0." plus three zeros
				// plus "15", i.e. "0.00015".
				int sim = Integer.parseInt(subs[1]);
				
				res = "0.";

				for (int i = 0; i < sim-1; i++) {
					res += "0";
				}
				res += sub2[0]+sub2[1];
			} else {
				String[] subss = res.split("E");
				String[] sub2 = {subss[0].charAt(0)+"",subss[0].substring(2)};
				// E.g. 1.2345E7: sim is 7, so digits 2345 are copied and three zeros pad to
				// "12345000"; no fraction digits remain, so ".0" follows, giving "12345000.0".
				int sim = Integer.parseInt(subss[1]);
				
				String newValue = sub2[0];
				for (int i = 2; i < sim+2; i++) {
					if ( sub2[1].length()>i-2 ) {
						newValue += res.charAt(i);
					} else {
						newValue += "0";
					}
				}
				
				newValue += ".";
				
				for (int i = sim+2; i < subss[0].length(); i++) {
					newValue += subss[0].charAt(i);
				}
				
				if (subss[0].length()<=sim+2) {
					newValue += "0";
				}
				
				res = newValue;
			}
		}
		
		if (negative) {
			res = "-"+res;
		}
		return res;
	}
	
	/**
	 * The number a field set up by setEditTextInputDouble holds, or 0 while it is empty or not yet
	 * a number, such as a lone minus or dot.
	 */
	public static double getDoubleFromString(String str) {
		try {
			return Double.parseDouble(str);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	
	/**
	 * Unlike getStrDouble4, this rounds the signed value; the sign is written once, in front.
	 */
	public static String getStringFromDouble4digits(double value) {
		long tmp = Math.round( value*10000 );
		// E.g. -1.23456 gives tmp -12346; the remainder -2346 and quotient -1 are made positive
		// and the minus added once: "-1.2346".
		String strtmp = ""+Math.abs(tmp%10000);
		while (strtmp.length()<4) strtmp = "0"+strtmp;
		return (tmp<0 ? "-" : "")+Math.abs(tmp/10000)+"."+strtmp;
	}
	public static String getStringFromDate(Date d) {
		return formatter.format(d);
	}
	
	/**
	 * Any exception, including a malformed string, yields the current time.
	 */
	public static Date getDateFromString_yyyyMMdd(String dateStr) { 
		Date date; 
		try { 
			date = formatter3.parse(dateStr); 
		} catch (Exception e) { 
			date = new Date(); 
		} 
		return date; 
	}
	
	/**
	 * Only a ParseException falls back to the current time.
	 */
	public static Date getDateFromString(String dateStr) { 
		Date date; 
		try { 
			date = formatter.parse(dateStr); 
		} catch (ParseException e) { 
			date = new Date(); 
		} 
		return date; 
	}
	
	/**
	 * Returns just the year-month-day part of formatter's output.
	 */
	public static String getStringFromDateSHORT(Date d) {
		String date = formatter.format(d);
		
		return date.split(" ")[0];
	}
	
	public static String getStringFromDateForTransactionRow(Date d) {
		return formatter2.format(d);
	}
	
	/**
	 * Any period other than PeriodTypeDay yields "d1 - d2", each as day, month abbreviation and
	 * year.
	 */
	public static String getStringPeriod(Date d1, Date d2, int period) {
		String res = "";
		
		if ( period==PeriodTypeDay) { 
			// Keeps the day, month and year fields of the local date, e.g. "5
			// Mar 2021".
			String[] subs = splitLocalDate(d1);
			res = subs[0]+" "+subs[1]+" "+subs[2];
		
		} else {
			String[] subs = splitLocalDate(d1);
			res = subs[0]+" "+subs[1]+" "+subs[2];
			res += " - ";
			subs = splitLocalDate(d2);
			res += subs[0]+" "+subs[1]+" "+subs[2];
		}
		
		return res;
	}
	
	public static String getStringFromDateSmall(Date d) {
		String[] subs = splitLocalDate(d);
		String res = subs[0]+" "+subs[1]+" "+subs[2];
		return res;
	}
	
	/**
	 * Locale.US keeps month abbreviations in English whatever the device locale; a new formatter
	 * is built each call.
	 */
	private static String[] splitLocalDate(Date d) {
		return new java.text.SimpleDateFormat("d MMM yyyy", Locale.US).format(d).split(" ");
	}
	
	/**
	 * Overwrites d1 and d2 with the current week, month or year; for PeriodTypeDay or an unknown
	 * type both become today. Only date fields are copied, so the time of day already in d1 and d2
	 * stays.
	 */
	public static void setPeriodType(int type, Date d1, Date d2) {	
		Date d1temp = new Date();
		Date d2temp = new Date();
		
		if ( type==PeriodTypeWeek ) {
			
			d1temp = new Date();
			// getDay is 0 for Sunday, so this steps back to Sunday and the week ends on Saturday.
			d1temp.setDate(d1temp.getDate()-d1temp.getDay());
			
			d2temp = new Date(d1temp.getYear(), d1temp.getMonth(), d1temp.getDate());			
			d2temp.setDate(d2temp.getDate()+6);
		}
		
		if ( type==PeriodTypeMonth
		||	type==PeriodTypeMore) {
			
			d1temp = new Date();
			d1temp.setDate(1);
			
			d2temp = new Date(d1temp.getYear(), d1temp.getMonth(), d1temp.getDate());
			
			// The month's last day comes from the shared gc via getActualMaximum(DAY_OF_MONTH).
			gc.set(d1temp.getYear(), d1temp.getMonth(), d1temp.getDate() );
			d2temp.setDate(  gc.getActualMaximum(Calendar.DAY_OF_MONTH) ); 
		}

		if (type==PeriodTypeYear) {
			d1temp = new Date();
			d1temp.setDate(1);
			d1temp.setMonth(0);
			
			d2temp = new Date();
			d2temp.setDate(1);
			d2temp.setMonth(11);
			d2temp.setDate(31);
		}
		
		// Setting the day to 1 first stops setYear and setMonth from rolling over, e.g. a 31st
		// moved into a 30-day month would spill into the next month.
		d1.setDate(1);
		d1.setYear(d1temp.getYear());
		d1.setMonth(d1temp.getMonth());
		d1.setDate(d1temp.getDate());
		
		d2.setDate(1);
		d2.setYear(d2temp.getYear());
		d2.setMonth(d2temp.getMonth());
		d2.setDate(d2temp.getDate());
	}
	
	/**
	 * Moves the period forward by one step. Day: both become the next day. Week: start plus 7, end
	 * six days later. Month: start plus one month, end at that month's last day. Year: both plus
	 * one year.
	 */
	public static void plusDate(int type, Date d1, Date d2) {
		Date d1temp = new Date(d1.getYear(), d1.getMonth(), d1.getDate());
		Date d2temp = new Date(d2.getYear(), d2.getMonth(), d2.getDate());
		
		if (type==PeriodTypeDay) {
			d1temp.setDate(d1temp.getDate()+1);
			d2temp = d1temp;
		
		} else if (type==PeriodTypeWeek) {
			d1temp.setDate(d1temp.getDate()+7);
			d2temp.setDate(1);
			d2temp.setYear(d1temp.getYear());
			d2temp.setMonth(d1temp.getMonth());
			d2temp.setDate(d1temp.getDate()+6);
			
		} else if (type==PeriodTypeMonth) {
			d1temp.setMonth(d1temp.getMonth()+1);
			d2temp = new Date(d1temp.getYear(), d1temp.getMonth(), d1temp.getDate());
			
			gc.set(d1temp.getYear(), d1temp.getMonth(), d1temp.getDate() );
			d2temp.setDate( gc.getActualMaximum(Calendar.DAY_OF_MONTH) );
		
		} else if (type==PeriodTypeMore) {
			// E.g. the 1st to the 10th: the span is 9 days, so the new dates are the 10th and
			// 19th, plus one day each: the 11th to the 20th, the next block of equal length.
			long dtime = d2temp.getTime()-d1temp.getTime();
			d1temp.setTime( d1temp.getTime()+dtime);
			d2temp.setTime( d2temp.getTime()+dtime);
			d1temp.setDate( d1temp.getDate()+1 );
			d2temp.setDate( d2temp.getDate()+1 );

		} else if (type==PeriodTypeYear) {
			d1temp.setYear(d1temp.getYear()+1);
			d2temp.setYear(d2temp.getYear()+1);
			
		}
		
		// Day set to 1 first for the same rollover reason as in setPeriodType.
		d1.setDate(1);
		d2.setDate(1);
		d1.setYear(d1temp.getYear());
		d1.setMonth(d1temp.getMonth());
		d1.setDate(d1temp.getDate());
		d2.setYear(d2temp.getYear());
		d2.setMonth(d2temp.getMonth());
		d2.setDate(d2temp.getDate());
	}
	
	/**
	 * Mirror of plusDate, stepping back; e.g. a custom span from the 11th to the 20th becomes the
	 * 1st to the 10th.
	 */
	public static void minusDate(int type, Date d1, Date d2) {
		Date d1temp = new Date(d1.getYear(), d1.getMonth(), d1.getDate());
		Date d2temp = new Date(d2.getYear(), d2.getMonth(), d2.getDate());
		
		if (type==PeriodTypeDay) {
			d1temp.setDate(d1temp.getDate()-1);
			d2temp = d1temp;
		
		} else if (type==PeriodTypeWeek) {
			d1temp.setDate(d1temp.getDate()-7);
			d2temp.setDate(1);
			d2temp.setYear(d1temp.getYear());
			d2temp.setMonth(d1temp.getMonth());
			d2temp.setDate(d1temp.getDate()+6);
		
		} else if (type==PeriodTypeMonth) {
			d1temp.setMonth(d1temp.getMonth()-1);
			d2temp = new Date(d1temp.getYear(), d1temp.getMonth(), d1temp.getDate());
			
			gc.set(d1temp.getYear(), d1temp.getMonth(), d1temp.getDate() );
			d2temp.setDate( gc.getActualMaximum(Calendar.DAY_OF_MONTH) );
			
		} else if (type==PeriodTypeMore) {
			long dtime = d2temp.getTime()-d1temp.getTime();
			d1temp.setTime( d1temp.getTime()-dtime);
			d2temp.setTime( d2temp.getTime()-dtime);
			d1temp.setDate( d1temp.getDate()-1 );
			d2temp.setDate( d2temp.getDate()-1 );
			
		} else if (type==PeriodTypeYear) {
			d1temp.setYear(d1temp.getYear()-1);
			d2temp.setYear(d2temp.getYear()-1);
			
		}
		
		
		
		d1.setDate(1);
		d2.setDate(1);
		d1.setYear(d1temp.getYear());
		d1.setMonth(d1temp.getMonth());
		d1.setDate(d1temp.getDate());
		d2.setYear(d2temp.getYear());
		d2.setMonth(d2temp.getMonth());
		d2.setDate(d2temp.getDate());
	}
	
	/**
	 * Logs the fixed marker "1", to show that a point in the code was reached.
	 */
	public static void log() {
		Log.i("i_________money","1");
	}
	public static void log(String str) {
		Log.i("i_________money",str);
	}
}
