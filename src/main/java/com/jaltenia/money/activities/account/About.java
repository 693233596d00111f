/*
 * Shows an about screen with a styled web button, a version label and an about text joined from
 * two string resources. Clicking the button asks the system to open a fixed web address through
 * ACTION_VIEW.
 */
package com.jaltenia.money.activities.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.jaltenia.money.R;
import com.jaltenia.money.uielements.MyImageScaleButton;

public class About extends Activity implements OnClickListener {
	MyImageScaleButton b_www;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		b_www = (MyImageScaleButton) findViewById(R.id.button_about_ibearmoney);
		b_www.setDrawablesAndMode(R.drawable.button_normal, R.drawable.button_pressed, R.drawable.button_focused, MyImageScaleButton.ScaleModeAllScale);
		b_www.setOnClickListener(this);
		
		TextView tv = (TextView)findViewById(R.id.label_about_version);
		// Keeps the label's layout text and appends the version string resource after a space.
		tv.setText(tv.getText().toString()+" "+getString(R.string.version_number));
		
		tv = (TextView)findViewById(R.id.text_about);
		tv.setText(getString(R.string.text_about1)+getString(R.string.text_about2));
	}
	
	public void onClick(View v) {
		// A reference check is enough because b_www is the only view this activity listens to.
		if (v==b_www) {
			Uri uri = Uri.parse("http://www.vendor-site.example");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}
}
