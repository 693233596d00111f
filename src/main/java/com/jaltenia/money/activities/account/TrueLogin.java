/*
 * Shows the login screen for the account held in vaccount.currentAccount. The typed password is
 * compared with the stored one; on a match the account is recorded as last, the account database
 * is closed, and the tab window is started while this screen finishes. Segment buttons 0, 1 and 2
 * open the backup, help and about screens. A clickable recovery label asks for confirmation and
 * then mails the account's credentials on a background thread. onDestroy closes the database
 * unless a successful login already closed it.
 */
package com.jaltenia.money.activities.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltenia.money.R;
import com.jaltenia.money.activities.backup.BackupList;
import com.jaltenia.money.activities.mainwindow.ControllerMore;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.uielements.MyImageScaleButton;
import com.jaltenia.money.uielements.SegmentView;
import com.jaltenia.money.variables.vaccount;
import com.jaltenia.money.variables.vdata;


public class TrueLogin extends Activity implements View.OnClickListener {
	
	final int PasswordIsValid =1;	
	final int menu_profile_list=0;
	final int menu_add_profile=1;
	/**
	 * Request codes matched in onActivityResult; RequestDialogRecover is also handed to
	 * Alert.ShowDialog for the recovery question.
	 */
	int RequestCodeWindowTab=8;
	int RequestDialogRecover=9;
	
	TextView t_user,t_LoginError,tv_recover;
	EditText tv_password;
	MyImageScaleButton b_login;
	CheckBox cb_auto;
	SegmentView sv;
	boolean flag_for_send_password=true;
	/**
	 * Set once a successful login has closed the account database, so onDestroy does not close it
	 * a second time.
	 */
	boolean dbClosed=false;
	
	/**
	 * Created on the UI thread, so tasks posted to it run there.
	 */
	private Handler mHandler = new Handler();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.LoginDialogTitle));
		// Window features must be requested before setContentView adds content, so this call has
		// to stay above it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.login);
		setProgressBarIndeterminateVisibility(false);
		b_login=(MyImageScaleButton)findViewById(R.id.button_Login);
		b_login.setDrawablesAndMode(R.drawable.button_normal,R.drawable.button_pressed,R.drawable.button_focused,MyImageScaleButton.ScaleModeAllScale);
		b_login.setOnClickListener(this);
		t_user= (TextView) findViewById(R.id.text_UserName);
		t_LoginError =(TextView) findViewById(R.id.text_LoginError);
		tv_recover=(TextView) findViewById(R.id.label_login_recover_password);
		SpannableString ss=new SpannableString(getString(R.string.label_login_click_to_recover)); 
		// The span routes a tap on the label into onClick with tv_recover, so the recovery flow
		// lives in the same dispatcher as every other click.
		ss.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View v) {
				TrueLogin.this.onClick(tv_recover);
			}
		}, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_recover.setText(ss);
		// Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan and
		// the label would not react.
		tv_recover.setMovementMethod(LinkMovementMethod.getInstance());
		
		tv_password=(EditText) findViewById(R.id.edit_WritePassword);
		tv_password.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Clears the error message on the first edit after a failed attempt.
				t_LoginError.setText("");
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {				
			}			
			@Override
			public void afterTextChanged(Editable s) {				
			}
		});
		sv=(SegmentView) findViewById(R.id.segmentview_login);
		// Three segments are created; the indexes 0, 1 and 2 configured below are the values
		// onClick checks through mgetNumberButton.
		sv.msetCountButtons(3,false);
		sv.msetDrawablesLeft(R.drawable.seg_menu_left_n, R.drawable.seg_menu_left_p,R.drawable.seg_menu_left_n);
		sv.msetDrawablesMiddle(R.drawable.seg_menu_middle_n, R.drawable.seg_menu_middle_p,R.drawable.seg_menu_middle_n);
		sv.msetDrawablesRight(R.drawable.seg_menu_right_n,R.drawable.seg_menu_right_p,R.drawable.seg_menu_right_n);
		sv.msetDrawableTopText(0, R.drawable.seg_menu_item1);
		sv.msetDrawableTopText(1, R.drawable.seg_menu_item2);
		sv.msetDrawableTopText(2, R.drawable.seg_menu_item3);
		sv.msetTextSize(16);
		sv.msetTextColor(Color.argb(255, 30, 30, 30));
		sv.msetTex(0,getString(R.string.BackupButtonTitle));
		sv.msetTex(1,getString(R.string.HelpButtonTitle));
		sv.msetTex(2,getString(R.string.AboutButtonTitle));
		// This title replaces the one set at the top of onCreate.
		setTitle(getString(R.string.LoginButtonTitle));
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(tv_password, InputMethodManager.SHOW_FORCED);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		t_LoginError.setText("");
		// The name is refreshed and the password cleared on every return, because the menu's
		// account list can change vaccount.currentAccount while this screen is hidden.
		if (vaccount.currentAccount!=null) {
			t_user.setText(vaccount.currentAccount.getName());
			tv_password.setText("");
		}
		setProgressBarIndeterminateVisibility(false);
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==RequestCodeWindowTab) {
			if(resultCode!=ControllerMore.ResultCodeChangeProfile) {
				finish();
			}
		}
		else if(requestCode==RequestDialogRecover) {
			// Only result 0 from the recovery dialog starts sendPassword; any other result does
			// nothing.
			if(resultCode==0) {
				sendPassword();
			}
		}
	}
	
	protected void showInputMethod() {
	    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    if (imm != null) imm.showSoftInput(tv_password, 0);
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	    if (hasFocus) {
	        // Posting with zero delay runs showInputMethod on a later turn of the message loop,
	        // outside the focus callback itself.
	        mHandler.postDelayed(mShowInputMethodTask, 0);
	    }
	}
	
	
	private Runnable mShowInputMethodTask = new Runnable () {
	    public void run() {
	        showInputMethod();
	    }
	};		
	
	
	
	
	
	public void onClick(View v) {
		// The segment indexes are tested first, so the recovery label and the login button are
		// reached only when mgetNumberButton returns none of 0, 1 or 2 for the view.
		if(sv.mgetNumberButton(v)==1) {
			Intent intent = new Intent();
			intent.setClass(this, Help.class);
			startActivity(intent);
		}
		else if(sv.mgetNumberButton(v)==2 ) {
			Intent intent = new Intent();
			intent.setClass(this, About.class);
			startActivity(intent);
		}
		else if(sv.mgetNumberButton(v)==0 ) {
			Intent intent = new Intent();
			intent.setClass(this, BackupList.class);
			vdata.trueWindowTab=null;
			intent.putExtra("forWT",false);
			startActivity(intent);
		}
		else if(v==tv_recover) {
			Alert.ShowDialog(this, getString(R.string.dialog_recover_password), "", 
					new String[]{getString(R.string.YesButtonTitle),getString(R.string.NoButtonTitle)}, RequestDialogRecover);
		}
		else if (v==b_login) {
			if(vaccount.currentAccount!=null) {
				// compareTo returns 0 only when the typed text equals the stored password
				// character for character, so an empty stored password matches only an empty
				// field.
				if(vaccount.currentAccount.getPassword().compareTo(tv_password.getText().toString())==0) {
					setProgressBarIndeterminateVisibility(true);
					// The last account is saved before closeDB, and dbClosed then keeps onDestroy
					// from closing the database again.
					vaccount.adp.setLastAccount(vaccount.currentAccount);
					vaccount.adp.closeDB();
					dbClosed=true;
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), TrueWindowTab.class);
					
					// The tab window starts in a new task and this screen finishes, so Back from
					// the tab window does not return here.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
					
				}
				else {
					Animation passw=AnimationUtils.loadAnimation(this, R.anim.shake);
					tv_password.startAnimation(passw);
					t_LoginError.setText(R.string.ErrorLoginMessage);
					// The recovery label is made visible only when the account has a non-empty
					// email to send to.
					if(vaccount.currentAccount.getEmail().length()>0) 
					tv_recover.setVisibility(View.VISIBLE);
				}
			}
			else {
				// With no current account, the login button opens EditUser in add mode instead of
				// checking a password.
				Intent intent = new Intent();
				intent.setClass(this, EditUser.class);
				intent.putExtra("editmode",EditUser.ModeAdd);
				startActivity(intent);
			}				 
		}
		
	}
	
	
	
	
	@Override 
		public boolean onCreateOptionsMenu(Menu menu) {
				menu.add(0, menu_profile_list, 0,R.string.SelectAccountDialogTitle).setIcon(android.R.drawable.ic_menu_manage);
				menu.add(0, menu_add_profile, 0,R.string.CreateAccountDialogTitle).setIcon(android.R.drawable.ic_menu_add);
				return true;
		}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case menu_profile_list: {
				Intent intentList= new Intent();
				vdata.trueWindowTab=null;
				// With this extra false, ViewUsers.clickSelect only changes
				// vaccount.currentAccount and finishes, and onResume here then shows the new name.
				intentList.putExtra(ViewUsers.ExtraForWindowTab,false);
				intentList.setClass(this,ViewUsers.class);
				startActivity(intentList);
				break;
			}
			case menu_add_profile: {
				Intent intentAdd= new Intent();
				intentAdd.setClass(this,EditUser.class);
				intentAdd.putExtra("editmode",EditUser.ModeAdd);
				startActivity(intentAdd);
				break;
			}
			default:
				break;
		}
		return false;
	}
	
	
	
		/**
		 * A wait dialog is shown first, then a new thread builds the message from the current
		 * account's name and password and sends it with SendMailer to that account's email. The
		 * SMTP user and password come from system properties, with fallback values when those are
		 * unset. Both the success path and any exception return to the UI thread with
		 * runOnUiThread to close the wait dialog and show a result dialog.
		 */
		private void sendPassword() {
			Alert.showStandartWait(this);
			Runnable rs=new Runnable() {
				public void run() {
					try {
						
						
						// These values are read on the worker thread, so they belong to whichever
						// account is current when the thread runs.
						String name=vaccount.currentAccount.getName();
						String pass=vaccount.currentAccount.getPassword();
						String TextToSend="Hello.\r\n\r\n" +
								"You have requested to reset your password for WalletApp.\r\n" +
								"Your account: "+name+", password: "+pass+"\r\n" +
								"If you cannot log into the application, please contact Support." +
								"\r\n" +
								"We recommend you to change your password now to keep it secure.\r\n" +
								"\r\n" +
								"Sincerely,\r\n" +
								"WalletTeam";
						SendMailer sMailer = new SendMailer(System.getProperty("mail.smtp.user", "support@mail.example"),
								System.getProperty("mail.smtp.password", ""));
						sMailer.sendMail(getString(R.string.RecoverPasswordSubject), 
						TextToSend, "support@mail.example", vaccount.currentAccount.getEmail());
						
						
			        	
			        	TrueLogin.this.runOnUiThread(new Runnable() {
			        		public void run() {
			        			Alert.closeStandartWait();
			        			Alert.ShowDialog(TrueLogin.this, getString(R.string.RecoverPasswordSentSucces), "",
			        					new String[]{getString(R.string.OkButtonTitle)}, 1);
			        		}
			        	});

			    	} catch (Exception e) {			    		
			    		TrueLogin.this.runOnUiThread(new Runnable() {
			        		public void run() {
			        			Alert.closeStandartWait();
			        			Alert.ShowDialog(TrueLogin.this, getString(R.string.ErrorDialogTitle), "", 
				        				new String[]{getString(R.string.OkButtonTitle)}, 1);
			        		}
			        	});
			    	}
				}
			};
			Thread timeThread = new Thread(rs);
			timeThread.start();
		}
	
	
	@Override
	public void onDestroy() {
		// Closes the database only if the login path has not already done so.
		if(!dbClosed) {
			vaccount.adp.closeDB();
		}
		super.onDestroy();
	}
}
