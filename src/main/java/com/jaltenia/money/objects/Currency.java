/*
 * Holds a currency's name, symbol, rate and 0/1 flags, formats the rate as text, and loads an icon
 * from the app's resources. The Context given to the constructor is kept for the resource lookups
 * in getImage, and setKey clears the cached icon so that the next getImage resolves it for the new
 * key.
 */
package com.jaltenia.money.objects;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.Logics.CurrencyLogic;

public class Currency  extends BaseObject {

	
	private String name = "";
	private String symbol = "";
	/**
	 * PlanItem divides amounts by this rate to get default-currency values, so the default 1.0
	 * leaves them unchanged.
	 */
	private double rate = 1.0;
	private int isDefault = 0;
	private int isFavorite = 0;
	private int isGeneral = 0;

	private Drawable image = null;
	Context context;
	
	
	public Currency(Context context) {
		super();
		this.context = context;
	}

	@Override
	public Class<?> getClassLogic() {
		return CurrencyLogic.class;
	}

	
	public String getName() {
		return name;
	}


	public String getSymbol() {
		return symbol;
	}

	public double getRate() {
		return rate;
	}
	
	public int getIsDefault() {
		return isDefault;
	}

	public int getIsFavorite() {
		return isFavorite;
	}
	
	public int getIsGeneral() {
		return isGeneral;
	}




	public void setName(String value) {
		name = value;
	}


	public void setSymbol(String value) {
		symbol = value;
	}

	public void setRate(double value) {
		rate = value;
	}
	
	public void setIsDefault(int value) {
		this.isDefault = value;
	}
	
	public void setIsFavority(int value) {
		this.isFavorite = value;
	}
	public void setIsGeneral(int isGeneral) {
		this.isGeneral = isGeneral;
		
	}

	public void setKey(String key) {
		primaryKey = key;
		image = null;
	}
	
	public Drawable getImage() {
		if (image == null) {
			// An id of 0 means no drawable named c_ plus the lowercased key exists, so image stays
			// null and the lookup runs again on the next call.
			int id = context.getResources().getIdentifier("c_"+primaryKey.toLowerCase(), "drawable", "com.jaltenia.money");
			if (id != 0) {
				image = context.getResources().getDrawable(id);
			}
		}
		return image;
	}


	public String getRateString() {
		// rate truncated to four decimal places
		int i = (int) ((rate * 10000));
		// Example: rate 1.23456 gives i 12345, so 2345 goes after the point and the result is
		// "1.2345"; rate 0.05 gives i 500, which is padded to "0.0500".
		String s = ""+(i % 10000);
		while (s.length()<4) s = "0" + s;
		return (i/10000) + "." + s; 
	}


	public String getRateStringLong() {
		// expands small rates given in scientific notation into plain decimal form
		String s = Double.toString(rate);
		if (s.indexOf("E")>-1) {
			// Example: "1.5E-5" splits into "1.5" and "5", giving "0.", then four zeros, then
			// "15", so the result is "0.000015".
			String[] ss = s.split("E-");
			String[] sl = new String[]{""+ss[0].charAt(0),ss[0].substring(2)};
			int i = Integer.parseInt(ss[1]);
			s = "0.";
			for (int j = 0; j<i-1; j++) s += "0";
			s += sl[0]+sl[1];
		};
		return s;
	}


}
