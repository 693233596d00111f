/*
 * Base activity that makes sure the shared vdata.dbprovider exists before any screen uses it. If
 * the provider is null, it restarts the last user, builds a provider for the current account's key
 * and restores vdata from the bundle. Otherwise it restores only when the bundle carries the
 * "created" flag.
 */
package com.jaltenia.money.BaseObjects;

import android.app.Activity;
import android.os.Bundle;

import com.jaltenia.money.Providers.DatabaseProvider;
import com.jaltenia.money.activities.account.StartProgramLogic;
import com.jaltenia.money.variables.vaccount;
import com.jaltenia.money.variables.vdata;

public class BaseActivity extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		boolean created = false;
		if (savedInstanceState != null)
			created = savedInstanceState.getBoolean("created");
		
		if (vdata.dbprovider == null) {
			
			// Runs before the provider is built, and that step reads vaccount.currentAccount.
			StartProgramLogic.restartLastUser(getApplicationContext());
			vdata.dbprovider = new DatabaseProvider(this, vaccount.currentAccount.getPrimaryKey());
			vdata.restoreState(savedInstanceState);
			
		} else if (created)
			vdata.restoreState(savedInstanceState);
	}

	
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	
    	vdata.saveState(outState);
    	
    	// This flag is what lets a later onCreate tell a saved bundle from a fresh start.
    	outState.putBoolean("created", true);
    }
    
}
