/*
 * Asks the user to retype a given password before an action on a named item. The caller passes the
 * expected password and the name as extras. OK compares the entry and either returns
 * CodePasswordConfirm or shakes the field and stays open; Cancel returns CodePasswordNotConfirm.
 */
package com.jaltenia.money.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltenia.money.R;
import com.jaltenia.money.uielements.MyImageScaleButton;

public class ConfirmPassword extends Activity implements View.OnClickListener{
	
	MyImageScaleButton b_ok,b_cancel;
	EditText et;
	String password;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_password);
		
		b_ok=(MyImageScaleButton)findViewById(R.id.button_confirm_password_ok);
		b_ok.setDrawablesAndMode(R.drawable.button_normal_scale,
				R.drawable.button_pressed_scale,
				R.drawable.button_focused_scale,
				MyImageScaleButton.ScaleModeStrechFromMiddle);
		b_cancel=(MyImageScaleButton)findViewById(R.id.button_confirm_password_cancel);
		b_cancel.setDrawablesAndMode(R.drawable.button_normal_scale,
				R.drawable.button_pressed_scale,
				R.drawable.button_focused_scale,
				MyImageScaleButton.ScaleModeStrechFromMiddle);
		
		b_ok.setOnClickListener(this);
		b_cancel.setOnClickListener(this);
		
		et=(EditText)findViewById(R.id.edit_confirm_password);
		
		Bundle extras = getIntent().getExtras();
		
		// Must be started with both extras, as Alert.ShowConfirmPasswordDialog does, or getExtras
		// has nothing to read.
		password = extras.getString("password");
		String name = extras.getString("name");
		
		TextView tv_title=(TextView)findViewById(R.id.label_confirm_password_caption);
		// The title is a string resource followed by the item name.
		tv_title.setText(getString(R.string.DeleteShortButtonTitle)+" "+name);
	}

	@Override
	public void onClick(View v) {
		if (v==b_ok){
			String enteredPassword = et.getText().toString();
			// compareTo returns 0 only for an exact, case-sensitive match.
			if (enteredPassword.compareTo(password)==0){ 
				setResult(Alert.CodePasswordConfirm);
				finish();
			} else {
				// On a wrong entry no result is set and the activity stays open for another try.
				Animation passw = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				et.startAnimation(passw);
			}
		}
		if (v==b_cancel){
			setResult(Alert.CodePasswordNotConfirm);
			finish();
		}
	}

}
