/*
 * Static helpers that open the app's dialog activities and Android dialogs. ShowDialog overloads
 * reset the shared static fields, fill them and call show, which packs them into extras for
 * CustomDialog started for a result; the result code is the key of the pressed button.
 * ShowWaitDialog and CloseWaitDialog share flags with WaitDialog, whose onCreate hands its
 * instance back through waitActivity. showStandartWait keeps one ProgressDialog with a reference
 * count.
 */
package com.jaltenia.money.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.jaltenia.money.variables.Util;

public class Alert {
	/**
	 * Filled by ShowDialog and read by show; each call overwrites the last call's values.
	 */
	static int _count;
	static int[] _keys;
	static String _text;
	static String _caption;
	static String _names[];
	static int _requestCode;
	
	public static final int OK=0;
	public static final int Cancel=1;
	public static final int Later=2;
	
	public static final int CodeBack=189;
	
	public static Activity waitActivity = null;
	
	public static final int CodePasswordConfirm=190;
	public static final int CodePasswordNotConfirm=191;
	
	/**
	 * Default request code is 1; ShowWaitDialog with null text also uses this reset.
	 */
	static void todefault(){
		_caption="";
		_text="";
		_count=0;
		_names=null;
		_keys=null;
		_requestCode=1;
	}
	
	/**
	 * The context must be an Activity because it is cast for startActivityForResult; _keys and
	 * _names need at least _count entries. Each button's extras use the key constant followed by
	 * its index.
	 */
	static void show(Context context) {
		if (_caption==null) _caption="";
		if (_text==null) _text="";
		
		Intent i = new Intent();
		i.setClass(context, CustomDialog.class);
		i.putExtra(CustomDialog.ExtLabel, _text);
		i.putExtra(CustomDialog.ExtTitle, _caption);
		i.putExtra(CustomDialog.ExtButtonCount, _count);

		for (int h=0;h<_count;h++){
			i.putExtra(CustomDialog.ExtButtonKey+h, _keys[h]);
			i.putExtra(CustomDialog.ExtButtonText+h, _names[h]);
		}
		
		((Activity) context).startActivityForResult(i, _requestCode);
	}

	public static void ShowDialog(Context context,int requestCode){
		todefault();
		_requestCode=requestCode;
		show(context);
	}

	public static void ShowDialog(Context context,String text,String caption,int requestCode){
		todefault();
		_requestCode=requestCode;
		_caption=caption;
		_text=text;
		show(context);
	}	
	
	/**
	 * Keys are button positions, so names {"Yes","No"} give keys {0,1} and the result code is the
	 * index pressed.
	 */
	public static void ShowDialog(Context context,String text,String caption,String[] names,int requestCode){
		todefault();
		_requestCode=requestCode;
		_caption=caption;
		_text=text;
		_names=names;
		if (names!=null){
			Util.log("count = "+_count);
			_count=_names.length;
			_keys=new int[_count];
			for (int h=0;h<_count;h++) _keys[h]=h;
		}
		show(context);
	}
	
	/**
	 * A null keys array falls back to positions; otherwise it needs at least names.length entries.
	 */
	public static void ShowDialog(	Context context,
			String text,
			String caption,
			String names[],int keys[],
			int requestCode){
		todefault();
		_requestCode=requestCode;
		_caption=caption;
		_text=text;
		_names=names;
		_keys=keys;
		if (_names!=null){
			_count=_names.length;
			if (_keys==null){
				_keys=new int[_count];
				for (int h=0;h<_count;h++) _keys[h]=h;
			}
		}
		show(context);
	}	

	
	static final int dialogIdProgress = 111;
	
	static boolean isShowWaitDialogNow=false;
	
	public static void ShowWaitDialog(Context context,String text){
		// Only one wait dialog at a time; while the flag is set, further calls return.
		if (isShowWaitDialogNow) return;
		Intent i = new Intent();
		i.setClass(context, WaitDialog.class);
		// Null text resets all fields, giving request code 1; otherwise only the text changes and
		// the last request code is reused.
		if (text==null) todefault(); else _text=text;
		i.putExtra(WaitDialog.ExtLabel, _text);
		((Activity) context).startActivityForResult(i, _requestCode);		
		isShowWaitDialogNow=true;
	}

	public static void setCloseWaitDialogNow(){
		isShowWaitDialogNow=false;
		waitActivity = null;
	}
	
	static boolean isCloseWaitDialogPending=false;
	
	/**
	 * waitActivity is set by WaitDialog.onCreate. A close that comes before that is kept, and
	 * WaitDialog.onCreate closes the dialog at once.
	 */
	public static void CloseWaitDialog(){
		if (waitActivity==null) {
			// A close that arrives before WaitDialog exists is only remembered if a dialog was
			// started; otherwise the pending flag is cleared.
			isCloseWaitDialogPending=isShowWaitDialogNow;
			return;
		}
		waitActivity.setResult(1);
		waitActivity.finish();
		isShowWaitDialogNow=false;
		isCloseWaitDialogPending=false;
		waitActivity = null;
	}
	
	/**
	 * ConfirmPassword reads these two extras by the same names and answers with
	 * CodePasswordConfirm or CodePasswordNotConfirm.
	 */
	public static void ShowConfirmPasswordDialog(Activity activity,String name,String password,int requestCode){
		Intent i = new Intent();
		i.setClass(activity, ConfirmPassword.class);
		i.putExtra("password", password);
		i.putExtra("name", name);
		
		activity.startActivityForResult(i, requestCode);
	}
	
	/**
	 * Title and text are string resource ids.
	 */
	public static void showAlert(Context c,int alertTitle,int alertText){
	    AlertDialog ad = new AlertDialog.Builder(c).create();
        ad.setTitle(c.getString(alertTitle));
        ad.setMessage(c.getString(alertText));
        ad.setButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();                      
        } });
        ad.show();
	}
	
	public static void showAlert(Context c,String alertTitle,String alertText){
	    AlertDialog ad = new AlertDialog.Builder(c).create();
        ad.setTitle(alertTitle);
        ad.setMessage(alertText);
        ad.setButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();                      
        } });
        ad.show();
	}
	
	static int waitDialogCount = 0;
	static ProgressDialog progressDialog;
	/**
	 * Nested calls share one dialog: show, show, close, close moves the count 1, 2, 1 and then
	 * cancels. The context is used only by the first call.
	 */
	public static void showStandartWait(Context c){
		if (progressDialog==null){
			progressDialog = new ProgressDialog(c);
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
			waitDialogCount = 1;
		} else {
			waitDialogCount++;
		}
	}
	/**
	 * Does nothing when no dialog is shown.
	 */
	public static void closeStandartWait(){
		if (progressDialog!=null){
			if (waitDialogCount>1){
				waitDialogCount--;
			} else {
				progressDialog.cancel();
				progressDialog = null;
				waitDialogCount = 0;
			}
		}	
	}
	
}
