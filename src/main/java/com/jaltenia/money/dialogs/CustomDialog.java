/*
 * Dialog activity that shows a title, text and up to three buttons described by extras written by
 * Alert.show. Each button finishes the activity with its key as the result code, and Back returns
 * the activityBack code. Buttons are made in code, added to the text label's parent layout and
 * then positioned by count.
 */
package com.jaltenia.money.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltenia.money.R;
import com.jaltenia.money.uielements.MyImageScaleButton;

public class CustomDialog extends Activity implements View.OnClickListener {

	public static final String ExtButtonCount= "bc";
	public static final String ExtButtonText= "bt";
	public static final String ExtButtonKey="bi";
	public static final String ExtLabel="el";
	public static final String ExtTitle="tt";
	
	private MyImageScaleButton[] buttons;
	private int count;
	private int[] keys;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.custom_dialog);
		Bundle extras = getIntent().getExtras();
		count=extras.getInt(ExtButtonCount);
		// The count is clamped to 0..3: five names show only the first three buttons, and a
		// negative count shows none, leaving only Back to close.
		count=Math.min(3, count);
		count=Math.max(0, count);
		buttons=new MyImageScaleButton[count];
		keys=new int[count];
		for (int h=0;h<count;h++){
			// The key becomes this button's result code in onClick.
			keys[h]=extras.getInt(ExtButtonKey+h);
			buttons[h]=new MyImageScaleButton(this);
			buttons[h].setBackgroundColor(Color.argb(0, 0, 0, 0));
			buttons[h].setTextSize(22);
			buttons[h].setDrawablesAndMode(
					R.drawable.button_normal_scale, 
					R.drawable.button_pressed_scale, 
					R.drawable.button_focused_scale, 
					MyImageScaleButton.ScaleModeStrechFromMiddle
				);
			buttons[h].setText(extras.getString(ExtButtonText+h));
			buttons[h].setOnClickListener(this);
			buttons[h].setId(h+2139);
		}
	
		TextView tv_text=(TextView)findViewById(R.id.label_dialog_text);
		tv_text.setText(extras.getString(ExtLabel));
		TextView tv_title=(TextView)findViewById(R.id.label_dialog_title);
		tv_title.setText(extras.getString(ExtTitle));
		
		
		// The text label's parent must be a RelativeLayout, since the buttons are placed with its
		// rules.
		RelativeLayout rl=(RelativeLayout)tv_text.getParent();
		RelativeLayout.LayoutParams params;
		
		// Added before the params are read, since addView gives each button the parent's
		// RelativeLayout.LayoutParams that the casts below rely on.
		for (int h=0;h<count;h++) rl.addView(buttons[h]);
		
		// Sizes are in pixels: one button is centred, two go to the left and right edges, three go
		// left, centre and right at a narrower 100 wide.
		if (count==1){
			params = (RelativeLayout.LayoutParams) buttons[0].getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.label_dialog_text);
			params.width=126;params.height=46;
	        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
	        params.addRule(RelativeLayout.CENTER_VERTICAL);
	        params.setMargins(0, 0, 0, 8);
		} else
		if (count==2){
			params = (RelativeLayout.LayoutParams) buttons[0].getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.label_dialog_text);
			params.width=126;params.height=46;
	        params.setMargins(10, 0, 0, 8);
	        
	        params = (RelativeLayout.LayoutParams) buttons[1].getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.label_dialog_text);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.width=126;params.height=46;
	        params.setMargins(0, 0, 10, 8);
		} else
		if (count==3){
			params = (RelativeLayout.LayoutParams) buttons[0].getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.label_dialog_text);
			params.width=100;params.height=46;
	        params.setMargins(0, 0, 0, 8);
	        
	        params = (RelativeLayout.LayoutParams) buttons[1].getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.label_dialog_text);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.width=100;params.height=46;
	        params.setMargins(0, 0, 0, 8);
	        
	        params = (RelativeLayout.LayoutParams) buttons[2].getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.label_dialog_text);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.width=100;params.height=46;
	        params.setMargins(0, 0, 0, 8);
		}
	}
	
	@Override
	public void onClick(View v) {
		int ind=-1;
		// Only a match among the dialog's own buttons sets a result and closes.
		for (int h=0;h<count;h++) if (buttons[h]==v) ind=h;
		if (ind!=-1){
			setResult(keys[ind]);
			finish();
		}
	}

	/**
	 * Result code for Back, returned in place of a button key.
	 */
	private final int activityBack=597;
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result is set first; the default Back handling in super then finishes the
			// activity with it.
			setResult(activityBack);
		}
		return super.onKeyDown(keyCode, event);
	}

}
