/*
 * Launcher entry that runs the startup routing in StartProgramLogic with the application context,
 * then finishes itself.
 */
package com.jaltenia.money.activities.account;

import android.app.Activity;
import android.os.Bundle;

public class Login extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartProgramLogic.start(getApplicationContext());
        this.finish();
    }
}
