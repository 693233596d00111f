package com.jaltenia.money.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.jaltenia.money.R;

/**
 * Blocking wait screen. Alert.CloseWaitDialog closes it through the static waitActivity reference.
 */
public class WaitDialog extends Activity {

	public static final String ExtLabel="el";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.wait_dialog);
		Bundle extras = getIntent().getExtras();
		
		TextView tv_text=(TextView)findViewById(R.id.label_wait_dialog);
		tv_text.setText(extras.getString(ExtLabel));
		
		// Registering here lets Alert.CloseWaitDialog finish this activity.
		Alert.waitActivity = this;
		if (Alert.isCloseWaitDialogPending) Alert.CloseWaitDialog();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the dialog with CodeBack and clears Alert's shown flag and reference, so a
		// later ShowWaitDialog can start a new one and its close reaches that one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Alert.CodeBack);
			Alert.setCloseWaitDialogNow();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
