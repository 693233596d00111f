/*
 * Hands start-up to StartProgramLogic.start with the application context and closes at once,
 * showing no screen.
 */
package com.jaltenia.money.activities.mainwindow;

import android.app.Activity;
import android.os.Bundle;

import com.jaltenia.money.activities.account.StartProgramLogic;

public class WindowTab extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartProgramLogic.start(getApplicationContext());
		finish();
	}
}
