/*
 * Draws a currency as a non-clickable list row, with an empty state when no item is set. fill()
 * either clears the texts and shows empty_text in a large, centered key label, or writes the key,
 * name and rate and restyles the key label back. The general flag sets the text margins, while the
 * presence of an image decides whether the key image shows. refreshBackground is skipped while the
 * item is null, so the background cleared in the empty state stays cleared.
 */
package com.jaltenia.money.uielements;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltenia.money.Logics.CurrencyLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.objects.Currency;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;
import com.jaltenia.money.variables.vdata;

public class CurrencyRowInList extends BaseRow {

	ImageView iv_key;
	ImageView iv_strelka;
	TextView tv_key;
	TextView tv_name;
	TextView tv_rate;
	View v_fon;

	@Override
	protected void initialize() {
		setClickable(false);
		setFocusable(false);

		iv_key = (ImageView) findViewById(R.id.imageview_row_currency_key);
		tv_key = (TextView) findViewById(R.id.label_row_currency_key);
		tv_name = (TextView) findViewById(R.id.label_row_currency_name);
		tv_rate = (TextView) findViewById(R.id.label_row_currency_rate);
		iv_strelka = (ImageView) findViewById(R.id.imageview_row_currency_strelka);
		v_fon = findViewById(R.id.view_row_currency_key_background);
		// From here on, BaseRow's view field refers to the layout's first child instead of the
		// inflated root.
		view = (ViewGroup) view.getChildAt(0);
		fill();
	}

	public CurrencyRowInList(Context context) {
		super(CurrencyLogic.class, R.layout.row_currency_in_list, context);
		initialize();
	}

	public CurrencyRowInList(Context context, AttributeSet attrs) {
		super(CurrencyLogic.class, R.layout.row_currency_in_list, context,
				attrs);
		initialize();
	}

	public CurrencyRowInList(Context context, AttributeSet attrs, int defStyle) {
		super(CurrencyLogic.class, R.layout.row_currency_in_list, context,
				attrs, defStyle);
		initialize();
	}

	@Override
	protected void fill() {
		super.fill();

		Currency cur = (Currency) item;

		if (cur == null) {
			setBackgroundDrawable(null);
			iv_key.setVisibility(View.INVISIBLE);
			iv_strelka.setVisibility(View.INVISIBLE);
			v_fon.setVisibility(View.INVISIBLE);

			tv_key.setText("");
			tv_name.setText("");
			tv_rate.setText("");

			// The empty state enlarges and vertically centers the key label; the filled branch
			// below resets size, gravity and height, so the label does not keep this styling once
			// an item is set.
			tv_key.setTextSize(18);
			tv_key.setGravity(Gravity.CENTER_VERTICAL);

			tv_key.setText(empty_text);

			return;
		}

		// Only a flag of exactly 1 adds the ">> " marker here.
		if (cur.getIsDefault() == 1)
			tv_key.setText(">> " + cur.getPrimaryKey());
		else
			tv_key.setText(cur.getPrimaryKey());

		tv_name.setText(cur.getName());
		tv_rate.setText("1 " + vdata.dbprovider.getDefaultCurrency().getSymbol()
				+ " = " + cur.getRateString() + " " + cur.getSymbol());

		 tv_key.setTextSize(12);
		 tv_key.setGravity(Gravity.TOP);
		tv_key.setHeight(24);
		iv_strelka.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams tv_key_lp = (RelativeLayout.LayoutParams) tv_key
				.getLayoutParams();
		RelativeLayout.LayoutParams tv_name_lp = (RelativeLayout.LayoutParams) tv_name
				.getLayoutParams();

		if (cur.getIsGeneral() == 1) {
			iv_key.setVisibility(View.VISIBLE);
			v_fon.setVisibility(View.VISIBLE);

			tv_key_lp.setMargins(64, 4, 0, 0);
			tv_name_lp.setMargins(64, 28, 0, 0);
		} else {
			v_fon.setVisibility(View.INVISIBLE);
			tv_key_lp.setMargins(10, 4, 0, 0);
			tv_name_lp.setMargins(10, 28, 0, 0);
		}

		// This check runs after the general-flag branch and has the last word on visibility: a
		// general currency without a drawable keeps the 64-pixel margins but hides the image and
		// its background.
		Drawable dr = cur.getImage();

		if (dr != null) {
			v_fon.setVisibility(View.VISIBLE);
			iv_key.setVisibility(View.VISIBLE);
			iv_key.setImageDrawable(cur.getImage());
		} else {

			v_fon.setVisibility(View.INVISIBLE);
			iv_key.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void refreshBackground() {
		if (item == null) {
			return;
		}
		super.refreshBackground();

	}

}
