/*
 * Shows one Transaction as a three-line list row: a title, a coloured amount, a date/type line and
 * an optional image. initialize looks up the text and image views and reads three colours. fill
 * then chooses the title, amount, image and colour from the identifier of the transaction type.
 * The amount's currency comes from the transaction's cash flow, falling back to its assets and
 * then its liabilities. After the switch, a missing image falls back to the type's image, and the
 * text margins are set so the text clears the image or uses the space it leaves.
 */
package com.jaltenia.money.uielements;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltenia.money.BaseObjects.BaseModelObject;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Transaction;
import com.jaltenia.money.uielements.BaseObjects.BaseRow;
import com.jaltenia.money.variables.Util;

public class TransactionRowInList extends BaseRow
{
	/**
	 * Colours for income, outcome and neutral amounts, read once in initialize.
	 */
	int c_income, c_outcome, c_balance;
	
	TextView tv_1, tv_2, tv_3;
	ImageView iv;
	
	@Override
	protected void initialize()
	{
		// Turning off clickable and focusable lets presses reach the ListView item instead of
		// being taken by the row.
		setClickable(false);
		setFocusable(false);
		// These lookups work because the base constructor has already inflated and added the row
		// layout.
		tv_1 = (TextView) findViewById(R.id.label_row_transaction_in_list_1);
		tv_2 = (TextView) findViewById(R.id.label_row_transaction_in_list_2);
		tv_3 = (TextView) findViewById(R.id.label_row_transaction_in_list_3);
		iv = (ImageView) findViewById(R.id.imageview_row_transaction_in_list);

		Resources res = context.getResources();
		c_income = res.getColor(R.color.transaction_income);
		c_outcome = res.getColor(R.color.transaction_outcome);
		c_balance = res.getColor(R.color.transaction_balance);
		
		fill();
	}

	public TransactionRowInList(Context context) {
		super(TransactionLogic.class, R.layout.row_transaction_in_list, context);
		initialize();
	}

	public TransactionRowInList(Context context, AttributeSet attrs) {
		super(TransactionLogic.class, R.layout.row_transaction_in_list, context, attrs);
		initialize();
	}

	protected TransactionRowInList(Context context, AttributeSet attrs, int defStyle) {
		super(TransactionLogic.class, R.layout.row_transaction_in_list, context, attrs, defStyle);
		initialize();
	}
	
	@Override
	protected void fill()
	{
		// Refreshes item from storage before it is read.
		super.fill();
		if (item != null)
		{
			Transaction t = (Transaction) item;
			Drawable dr = null;
			String s1 = "", s2 = "";
			// The identifier selects the switch branch; an identifier with no case leaves both
			// texts empty and relies on the type image fallback below.
			int ident = t.getTransactionType().getIdentifier();
			Category category = t.getCategory();
			// cf is the first non-null of cash flow, assets and liabilities; the cases that use cf
			// need at least one of them to be set.
			CashFlow cf2; BaseModelObject cf = t.getCashFlow(); if (cf == null) cf = t.getAssets(); if (cf == null) cf = t.getLiabilities();
			cf2 = t.getSecondCashFlow(); 
			
			// Registered transactions put the formatted date before the type name; others show
			// only the name.
			String s3 = t.getTransactionClassType() == Transaction.TransactionClassTypeRegistered ? Util.getStringFromDateForTransactionRow(t.getDate()) + " " + t.getTransactionType().getName() : t.getTransactionType().getName();
			switch (ident)
			{
				// Identifiers 1 and 0 differ only in colour, income for 1 and outcome for 0; both
				// show the category and its image, or the type's image when the category has none.
				case 1:
				{
					s1 = category.getFullName();
					s2 = Util.getStrDouble2Finance(t.getValue(), cf.getCurrencySymbol());
					dr = category.getImage(); if (dr==null) dr = t.getTransactionType().getImage();
					tv_2.setTextColor(c_income);
					break;
				}
				case 0:
				{
					s1 = category.getFullName();
					s2 = Util.getStrDouble2Finance(t.getValue(), cf.getCurrencySymbol());
					dr = category.getImage(); if (dr==null) dr = t.getTransactionType().getImage();
					tv_2.setTextColor(c_outcome);
					break;
				}
				case 2:
				{
					s1 = cf.getName() + " > " + cf2.getName();
					// The source amount is shown in the source's currency; cf2 must be set for this
					// identifier.
					s2 = Util.getStrDouble2Finance(t.getValue(), cf.getCurrencySymbol());
					dr = t.getTransactionType().getImage();
					tv_2.setTextColor(c_balance);
					break;
				}
				case 3:
				{
					// Identifiers 3 and 4 show the asset in its own currency, with outcome then
					// income colour; 5 and 6 do the same for the liability with the colours
					// swapped.
					s1 = t.getAssets().getName();
					s2 = Util.getStrDouble2Finance(t.getValue(), t.getAssets().getCurrencySymbol());
					dr = t.getAssets().getImage();
					tv_2.setTextColor(c_outcome);
					break;
				}
				case 4:
				{
					s1 = t.getAssets().getName();
					s2 = Util.getStrDouble2Finance(t.getValue(), t.getAssets().getCurrencySymbol());
					dr = t.getAssets().getImage();
					tv_2.setTextColor(c_income);
					break;
				}
				case 5:
				{
					s1 = t.getLiabilities().getName();
					s2 = Util.getStrDouble2Finance(t.getValue(), t.getLiabilities().getCurrencySymbol());
					dr = t.getLiabilities().getImage();
					tv_2.setTextColor(c_income);
					break;
				}
				case 6:
				{
					s1 = t.getLiabilities().getName();
					s2 = Util.getStrDouble2Finance(t.getValue(), t.getLiabilities().getCurrencySymbol());
					dr = t.getLiabilities().getImage();
					tv_2.setTextColor(c_outcome);
					break;
				}
				case 7:
				{
					// Identifiers 7 and 8 show the resolved account with the neutral colour.
					s1 = cf.getName();
					s2 = Util.getStrDouble2Finance(t.getValue(), cf.getCurrencySymbol());
					dr = cf.getImage();
					tv_2.setTextColor(c_balance);
					break;
				}
				case 8:	
				{
					s1 = cf.getName();
					s2 = Util.getStrDouble2Finance(t.getValue(), cf.getCurrencySymbol());
					dr = cf.getImage();
					tv_2.setTextColor(c_balance);
					break;
				}
			}
			if (dr==null) dr = t.getTransactionType().getImage();
			// A non-empty description is added in parentheses, so a title "Food" with description
			// "lunch" becomes "Food (lunch)".
			if (t.getDescription().length()>0) s1 += " (" + t.getDescription() + ")";
			tv_1.setText(s1);
			tv_2.setText(s2);
			tv_3.setText(s3);
			// Margins are in pixels; tops of 0, 22 and 44 stack the three lines, and the left
			// margin is 50 beside an image and 10 without one.
			if (dr!=null) 
			{
				iv.setVisibility(View.VISIBLE);
				iv.setImageDrawable(dr);
				((LayoutParams)tv_1.getLayoutParams()).setMargins(50, 0, 0, 0);
				((LayoutParams)tv_2.getLayoutParams()).setMargins(50, 22, 50, 0);
				((LayoutParams)tv_3.getLayoutParams()).setMargins(50, 44, 0, 0);
			}
			else
			{
				iv.setImageDrawable(null);
				// INVISIBLE rather than GONE keeps the image's space in the layout.
				iv.setVisibility(View.INVISIBLE);
				((LayoutParams)tv_1.getLayoutParams()).setMargins(10, 0, 50, 0);
				((LayoutParams)tv_2.getLayoutParams()).setMargins(10, 22, 50, 0);
				((LayoutParams)tv_3.getLayoutParams()).setMargins(10, 44, 50, 0);
			}
		}
	}
	
	
}
