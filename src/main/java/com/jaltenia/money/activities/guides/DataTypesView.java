/*
 * Menu screen whose four buttons open the list screens for categories, transaction types, class
 * types and payees. onCreate finds each MyImageScaleButton, gives all four the same normal,
 * pressed and focused drawables and full scaling, and registers the activity as their shared click
 * listener. onClick tells the buttons apart by comparing the clicked view with each field and
 * starts the matching activity with an explicit intent that carries no extras.
 */
package com.jaltenia.money.activities.guides;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltenia.money.R;
import com.jaltenia.money.activities.guides.Category.CategoryListItems;
import com.jaltenia.money.activities.guides.ClassType.ClassTypeListView;
import com.jaltenia.money.activities.guides.TransactionType.TransactionTypeListView;
import com.jaltenia.money.activities.guides.payee.PayeeListView;
import com.jaltenia.money.uielements.MyImageScaleButton;

public class DataTypesView extends Activity implements View.OnClickListener 
{
	MyImageScaleButton b_category,b_trtype,b_cltype,b_payee;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_types_view);
        
        b_category=(MyImageScaleButton)findViewById(R.id.button_data_types_view_category);
        b_trtype=(MyImageScaleButton)findViewById(R.id.button_data_types_view_transaction_type);
        b_cltype=(MyImageScaleButton)findViewById(R.id.button_data_types_view_class_type);
        b_payee=(MyImageScaleButton)findViewById(R.id.button_data_types_view_payee);
                
        // All four buttons get identical drawables and scale mode, so they look the same apart
        // from their layout text.
        b_category.setDrawables(R.drawable.button_normal, R.drawable.button_pressed, R.drawable.button_focused);
        b_category.setScaleMode(MyImageScaleButton.ScaleModeAllScale);
        b_trtype.setDrawables(R.drawable.button_normal, R.drawable.button_pressed, R.drawable.button_focused);
        b_trtype.setScaleMode(MyImageScaleButton.ScaleModeAllScale);
        b_cltype.setDrawables(R.drawable.button_normal, R.drawable.button_pressed, R.drawable.button_focused);
        b_cltype.setScaleMode(MyImageScaleButton.ScaleModeAllScale);
        b_payee.setDrawables(R.drawable.button_normal, R.drawable.button_pressed, R.drawable.button_focused);
        b_payee.setScaleMode(MyImageScaleButton.ScaleModeAllScale);
        
        b_category.setOnClickListener(this);
        b_trtype.setOnClickListener(this);
        b_cltype.setOnClickListener(this);
        b_payee.setOnClickListener(this);
    }
	@Override
	public void onClick(View v) 
	{
		// Views are compared by reference, which works because every field holds the exact view
		// found in onCreate; an unknown view falls through every branch and does nothing.
		if(v==b_category)
		{			
			Intent intent =	new Intent();			
			intent.setClass(this,  CategoryListItems.class);
			startActivity(intent);
		}
		else if(v==b_trtype)
		{			
			Intent intent =	new Intent();			
			intent.setClass(this,  TransactionTypeListView.class);
			startActivity(intent);
		}
		else if(v==b_cltype)
		{			
			Intent intent =	new Intent();			
			intent.setClass(this,  ClassTypeListView.class);
			startActivity(intent);
		}
		else if(v==b_payee)
		{			
			Intent intent =	new Intent();			
			intent.setClass(this,  PayeeListView.class);
			startActivity(intent);
		}
	}
}
