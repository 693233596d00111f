/*
 * Shows one currency as a row: an optional key image on a background, plus its code, name and
 * exchange rate against the default currency. fill() always has a currency to show, because a null
 * item is replaced by the default currency from vdata.dbprovider. getCurrency and setCurrency are
 * typed wrappers over BaseRow's item, and onPerform redraws from it.
 */
package com.jaltenia.money.uielements;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltenia.money.Logics.CurrencyLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.objects.Currency;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;
import com.jaltenia.money.variables.vdata;

public class CurrencyRow extends BaseRow {

	ImageView iv_key;
	ImageView iv_strelka;
	TextView tv_key;
	TextView tv_name;
	TextView tv_rate;
	View v_fon;

	@Override
	protected void initialize() {
	
		iv_key = (ImageView) findViewById(R.id.imageview_row_currency_key);
		tv_key = (TextView) findViewById(R.id.label_row_currency_key);
		tv_name = (TextView) findViewById(R.id.label_row_currency_name);
		tv_rate = (TextView) findViewById(R.id.label_row_currency_rate);
		iv_strelka = (ImageView) findViewById(R.id.imageview_row_currency_strelka);
		v_fon = findViewById(R.id.view_row_currency_key_background);
		
		fill();
	}

	public CurrencyRow(Context context) {
		super(CurrencyLogic.class, R.layout.row_currency, context);
		initialize();
	}

	public CurrencyRow(Context context, AttributeSet attrs) {
		// These two constructors pass CurrencyLogic, like the Context-only constructor.
		super(CurrencyLogic.class, R.layout.row_currency, context, attrs);
		initialize();
	}

	public CurrencyRow(Context context, AttributeSet attrs, int defStyle) {
		super(CurrencyLogic.class, R.layout.row_currency, context, attrs,
				defStyle);
		initialize();
	}

	@Override
	protected void fill() {
		super.fill();

		Currency cur = (Currency) item;
		
		// The fallback is only a local value used for drawing; the row's item stays null.
		if(cur==null)
			cur = vdata.dbprovider.getDefaultCurrency();
		Drawable dr =cur.getImage();

		if(dr != null){
			v_fon.setVisibility(View.VISIBLE);
			iv_key.setVisibility(View.VISIBLE);
			iv_key.setImageDrawable(cur.getImage());
		}else{
			
			v_fon.setVisibility(View.INVISIBLE);
			iv_key.setVisibility(View.INVISIBLE);
		}

		tv_name.setText(cur.getName());

		// Any nonzero flag counts as default here and adds the ">> " prefix before the key.
		if(cur.getIsDefault()==0)
			tv_key.setText(cur.getPrimaryKey());
		else
			tv_key.setText(">> "+cur.getPrimaryKey());
			
		// With a default symbol "$", rate string "0.9" and symbol "€", this reads "1 $ = 0.9 €".
		tv_rate.setText("1 " + vdata.dbprovider.getDefaultCurrency().getSymbol() + " = " + cur.getRateString() + " " + cur.getSymbol());
	}

	@Override
	public void onPerform(int type_action) {
		fill();
	}

	public Currency getCurrency() {
		return (Currency) getItem();
	}

	/**
	 * Stores the currency through setItem; getCurrency casts the same item back to Currency.
	 */
	public void setCurrency(Currency currency) {
		setItem(currency);
	}
}
