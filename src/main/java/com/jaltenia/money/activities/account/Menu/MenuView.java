/*
 * Shows a menu screen with three image buttons and a label naming the current profile, which is
 * read from vaccount.currentAccount, so an account must be set before this activity starts.
 * Choosing change profile returns ResultCodeChangeProfile to the caller and closes the screen,
 * while about and help each open their own activity on top of it.
 */
package com.jaltenia.money.activities.account.Menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaltenia.money.R;
import com.jaltenia.money.activities.account.About;
import com.jaltenia.money.activities.account.Help;
import com.jaltenia.money.uielements.MyImageScaleButton;
import com.jaltenia.money.variables.vaccount;

public class MenuView extends Activity implements View.OnClickListener
{

	/**
	 * Passed to setResult when change profile is pressed, so the launching activity can tell this
	 * choice apart from a plain back press.
	 */
	public static final int ResultCodeChangeProfile = 10;
	MyImageScaleButton b_changeProfilie;
	MyImageScaleButton b_about;
	MyImageScaleButton b_help;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_view);

		b_changeProfilie = (MyImageScaleButton) findViewById(R.id.button_menu_view_changeProfile);
		b_about = (MyImageScaleButton) findViewById(R.id.button_menu_view_about);
		b_help = (MyImageScaleButton) findViewById(R.id.button_menu_view_help);

		b_changeProfilie.setDrawables(R.drawable.button_normal_scale,
				R.drawable.button_pressed_scale, R.drawable.button_focused_scale);
		b_changeProfilie.setScaleMode(MyImageScaleButton.ScaleModeStrechFromMiddle);

		b_about.setDrawables(R.drawable.button_normal_scale, R.drawable.button_pressed_scale,
				R.drawable.button_focused_scale);
		b_about.setScaleMode(MyImageScaleButton.ScaleModeStrechFromMiddle);

		b_help.setDrawables(R.drawable.button_normal_scale, R.drawable.button_pressed_scale,
				R.drawable.button_focused_scale);
		b_help.setScaleMode(MyImageScaleButton.ScaleModeStrechFromMiddle);

		TextView tv = (TextView) findViewById(R.id.label_menu_view_current_profile);
		tv.setText(new StringBuilder().append(getString(R.string.current_profile)).append(": ")
				.append(vaccount.currentAccount.getName()).toString());

		b_changeProfilie.setOnClickListener(this);
		b_about.setOnClickListener(this);
		b_help.setOnClickListener(this);

	}

	@Override
	public void onClick(View v)
	{
		// Comparing by reference works because this listener is registered on exactly these three
		// button fields.
		if (v == b_changeProfilie)
		{
			// setResult must come before finish() so the code is delivered to the caller when this
			// screen closes.
			setResult(ResultCodeChangeProfile);
			finish();
		}
		else if (v == b_about)
		{
			Intent intent = new Intent();
			intent.setClass(this, About.class);
			startActivity(intent);
		}
		else if (v == b_help)
		{
			Intent intent = new Intent();
			intent.setClass(this, Help.class);
			startActivity(intent);
		}
	}
}
