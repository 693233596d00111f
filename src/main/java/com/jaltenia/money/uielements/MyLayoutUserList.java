/*
 * Focusable LinearLayout that shows a red background while it has focus and blue otherwise, and
 * logs a warning on each focused update.
 */
package com.jaltenia.money.uielements;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

public class MyLayoutUserList extends LinearLayout {

	public MyLayoutUserList(Context ctx){
		super(ctx);
		// Being focusable is what lets the layout gain focus and reach the red branch.
		setFocusable(true);
	}
	
	public MyLayoutUserList(Context ctx, AttributeSet attrs){
		super(ctx,attrs);
		setFocusable(true);
	}
	
	@Override
	protected void drawableStateChanged() {
	 super.drawableStateChanged();
     if (isFocused()){
     	this.setBackgroundColor(Color.RED);
     	Log.w("l foc", "ura");
     }else{
     	this.setBackgroundColor(Color.BLUE);
     }
	}
}
