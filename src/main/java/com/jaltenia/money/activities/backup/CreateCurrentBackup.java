/*
 * Backs up the signed-in account after the user retypes its password. onCreate shows the account
 * name and wires the button. A click compares the typed text with the stored password. On a match,
 * BackupLogic.packBackup runs on a worker thread behind a wait indicator, and the worker posts a
 * success or error dialog to the UI thread. On a mismatch, the field shakes. Closing the success
 * dialog (code 11) finishes the activity; after the error dialog (code 13) the screen stays open.
 */
package com.jaltenia.money.activities.backup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltenia.money.R;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.uielements.MyImageScaleButton;
import com.jaltenia.money.variables.vaccount;

public class CreateCurrentBackup extends Activity implements View.OnClickListener
{
	MyImageScaleButton button;
	EditText edit;
	TextView tv_profile_name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_current_backup);
        
    	tv_profile_name = (TextView)findViewById(R.id.tv_create_current_backup_profile_name);
    	// vaccount.currentAccount must already be set when this screen opens, or this line throws.
    	String profileName = getString(R.string.profilename)+": "+vaccount.currentAccount.getName();
    	tv_profile_name.setText(profileName);
        edit = (EditText)findViewById(R.id.edit_create_current_backup_password);
    	button = (MyImageScaleButton)findViewById(R.id.button_create_current_backup);
    	button.setOnClickListener(this);
    	button.setDrawables(R.drawable.button_normal_scale, R.drawable.button_pressed_scale, R.drawable.button_focused_scale);
    	button.setScaleMode(MyImageScaleButton.ScaleModeStrechFromMiddle);
    }

	final int RequestCodeOK = 11;
	final int RequestCodeOblom = 13;
	
	
	@Override
	public void onClick(View v) 
	{
		if(v==button)
		{
			// The runnables are rebuilt on every click; runnable1 posts runnable2 on success or
			// runnable3 on any exception.
			runnable3 = new Runnable() 
	        {
	    		public void run() 
	    		{
	    			Alert.closeStandartWait();
	    			Alert.ShowDialog(CreateCurrentBackup.this, getString(R.string.ErrorDialogTitle),"", new String[]{getString(R.string.OkButtonTitle)},RequestCodeOblom);
	    		}
		    };
	      
		    runnable2 = new Runnable() 
			{
				public void run() 
				{
					Alert.closeStandartWait();
		        	Alert.ShowDialog(CreateCurrentBackup.this, getString(R.string.BackupCreationSuccess),"", new String[]{
		        		getString(R.string.OkButtonTitle)},RequestCodeOK);
				}
			};
			
			runnable1 = new Runnable()
	    	{
	    		public void run() 
	    		{
	    			try
	    			{
	    				BackupLogic.packBackup(CreateCurrentBackup.this, vaccount.currentAccount);
	    				runOnUiThread(runnable2); 
	    			}
	    			catch(Exception E)
	    			{
	    				runOnUiThread(runnable3); //если есть ошибка - отправляем сигнал в главный поток
	    			}
	    		}
	    	};
	    	// compareTo returning 0 means an exact, case-sensitive match; an account with an empty
	    	// password is accepted when the field is left blank.
	    	if(edit.getText().toString().compareTo(vaccount.currentAccount.getPassword())==0)
		    {
	    		Thread thread = new Thread(runnable1);
		    	Alert.showStandartWait(CreateCurrentBackup.this);
		        thread.start();
		    }
	    	else
	    	{
	    		// A wrong password starts no thread and shows no dialog; only the shake animation
	    		// gives feedback.
	    		Animation passw = AnimationUtils.loadAnimation( this , R.anim.shake);
	    		edit.startAnimation(passw); 
	    	}
	    }    	
	}
	
	Runnable runnable1;
    Runnable runnable2;
    Runnable runnable3;
    
    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    		 // Only the success code closes the screen; RequestCodeOblom has no branch, so the
    		 // user can try again.
    		 if(requestCode==RequestCodeOK)
    		{
    			finish();
    		}
    }
	
}
