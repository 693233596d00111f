/*
 * Screen for creating a user account or editing the one held in vaccount.editAccount, chosen by
 * the "editmode" intent extra. Save runs clickDone's checks in order; each failure shows an Alert,
 * and the delete and no-email prompts come back through onActivityResult with their request codes.
 * Only when the checks pass, or the no-email prompt is confirmed, does addOrEditUser write through
 * the shared provider vaccount.adp, update the shared editAccount and currentAccount, and close
 * the screen. Delete is offered from the options menu and needs the old password.
 */
package com.jaltenia.money.activities.account;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltenia.money.R;
import com.jaltenia.money.dialogs.Alert;
import com.jaltenia.money.objects.UserAccount;
import com.jaltenia.money.variables.vaccount;

public class EditUser extends Activity implements OnClickListener {
    /**
     * Values of the "editmode" extra. ModeEdit works on vaccount.editAccount, and ModeAdd builds a
     * new account.
     */
    public static int ModeEdit = 0;
    public static int ModeAdd = 1;

    /**
     * Request codes handed to Alert.ShowDialog. onActivityResult acts only on DialogId_DeleteUser
     * and DialogId_NoEmail.
     */
    final int DialogLoginIsEmpty = 1;
    final int DialogLoginIsExist = 2;
    final int DialogId_DeleteUser = 5;
    final int DialogId_NoEmail = 6;

    /**
     * -1 means the mode has not been read yet, so onCreate reads it from the intent only in that
     * case.
     */
    int editmode = -1;

    TextView tv_login;
    TextView tv_password_old;
    TextView tv_password;
    TextView tv_password_confirm;
    TextView tv_email;
    CheckBox cb_check_LoginAutomatically;
    Button b_ok;
    Button b_cancel;
    private final int MenuSave = Menu.FIRST;
    private final int MenuDelete = Menu.FIRST+1;
    private final int MenuCancel = Menu.FIRST+2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_user);
        b_ok = (Button) findViewById(R.id.button_EditUserSave);
        b_ok.setOnClickListener(this);
        b_cancel = (Button) findViewById(R.id.button_EditUserCancel);
        b_cancel.setOnClickListener(this);
        tv_login = (TextView) findViewById(R.id.edit_EditUserName);
        tv_password = (TextView) findViewById(R.id.edit_EditUserPassword);
        tv_password_confirm = (TextView) findViewById(R.id.edit_UserPasswordConfirm);
        tv_password_old = (TextView) findViewById(R.id.edit_UserPasswordOld);
        tv_email = (TextView) findViewById(R.id.edit_UserEmail);
        cb_check_LoginAutomatically = (CheckBox) findViewById(R.id.check_LoginAutomatically);

        // INVISIBLE hides the checkbox but keeps its space in the layout.
        cb_check_LoginAutomatically.setVisibility(View.INVISIBLE);

        if (editmode==-1) editmode = this.getIntent().getExtras().getInt("editmode");
        // Edit mode fills in only the name and email. Saving writes whatever the new-password
        // field holds, so leaving it empty stores an empty password.
        if (editmode==ModeEdit) {
            tv_login.setText(vaccount.editAccount.getName());
            tv_email.setText(vaccount.editAccount.getEmail());
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem mi;
        mi = menu.add(0, MenuSave, 0, getString(R.string.button_done));
        mi.setIcon(android.R.drawable.ic_menu_save);
        mi = menu.add(0, MenuCancel, 0, getString(R.string.button_revert));
        mi.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        // Delete is offered only when editing an account whose isLast flag is 0 that is not the
        // signed-in account, or when no one is signed in. Example: editing the current account
        // gives no Delete item.
        if ((editmode == ModeEdit) &&
            ((vaccount.currentAccount == null) || (vaccount.currentAccount.getPrimaryKey().compareTo(vaccount.editAccount.getPrimaryKey()) != 0)) &&
            (vaccount.editAccount.getIsLast()==0)){
            mi = menu.add(0, MenuDelete, 0, getString(R.string.DeleteShortButtonTitle));
            mi.setIcon(android.R.drawable.ic_menu_delete);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch(item.getItemId()){
            case MenuSave:
                clickDone();
                break;
            case MenuDelete:
                clickDelete();
                break;
            case MenuCancel:
                clickRevert();
                break;
            default:
                // Unknown items return false so the framework can handle them.
                result = false;
        }

        return result;
    }
    
    @Override 
    public void onResume() {
    	super.onResume();
    	
    	if (editmode==ModeEdit) {
    		setTitle(vaccount.editAccount.getName());
    		
    	} else {
    		setTitle(getString(R.string.CreateAccountDialogTitle));
    		// A new account has no old password to check, so its field is hidden.
    		tv_password_old.setVisibility(View.INVISIBLE);
    		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv_email.getLayoutParams();
    		// When not in portrait, a BELOW rule is added to the email field's existing params to
    		// anchor it under the password-confirm field.
    		if (getResources().getConfiguration().orientation!=Configuration.ORIENTATION_PORTRAIT) {
    			lp.addRule(RelativeLayout.BELOW, tv_password_confirm.getId());
    		}
    	}    	
    }

	public void onClick(View v) {
        if (v==b_ok) clickDone();
        if (v==b_cancel) clickRevert();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result code of 0 is taken as a yes to the delete prompt. The account is removed
        // through the provider and the screen closes.
        if (requestCode==DialogId_DeleteUser) {
            if (resultCode==0) {
                vaccount.adp.deleteAccount(vaccount.editAccount);
                this.finish();
            }
        }

        if (requestCode==DialogId_NoEmail) {
            // A yes to the no-email prompt saves the account without an email.
            if (resultCode==0) {
            	addOrEditUser();
            }
        }
    }

    private void clickRevert() {
        this.finish();
    }

    private void clickDelete(){
        // The old-password field must equal the stored password exactly (compareTo gives 0) before
        // the delete prompt is shown.
        if (tv_password_old.getText().toString().compareTo(vaccount.editAccount.getPassword()) != 0) {
            Alert.ShowDialog(this, getString(R.string.ErrorAccountOldPasswordMessage), null, new String[]{getString(R.string.OkButtonTitle)}, 0);
        }
        else {
            Alert.ShowDialog(this, getString(R.string.dialog_delete_item)+" "+vaccount.editAccount.getName()+"?", null, new String[]{getString(R.string.YesButtonTitle), getString(R.string.NoButtonTitle)}, DialogId_DeleteUser);
        }
    }

    /**
     * The checks stop at the first failure: the new passwords must match, the name must not be
     * empty, the name must not already exist, the old password must be correct (edit only), and an
     * empty email is queried when a password is set.
     */
    private void clickDone() {
        if (tv_password.getText().toString().compareTo(tv_password_confirm.getText().toString())!=0) {
            Alert.ShowDialog(this, getString(R.string.ErrorAccountPasswordConfirmationMessage), null, new String[]{getString(R.string.OkButtonTitle)}, 0);
        } else if (tv_login.getText().length()==0) {
            Alert.ShowDialog(this, getString(R.string.ErrorEmptyAccountNameMessage), null, new String[]{getString(R.string.OkButtonTitle)}, DialogLoginIsEmpty);
        } else {
            // The key sent with the name to existAccount depends on the mode. In edit mode it is
            // the edited account's own key; otherwise it is the literal "abc".
            String pk = "abc";
            if (editmode == ModeEdit) pk = vaccount.editAccount.getPrimaryKey();
            if (vaccount.adp.existAccount(tv_login.getText().toString(), pk)) {
                Alert.ShowDialog(this, getString(R.string.ErrorAccountExistsMessage), null, new String[]{getString(R.string.OkButtonTitle)}, DialogLoginIsExist);
            } else if ((editmode == ModeEdit)&&(tv_password_old.getText().toString().compareTo(vaccount.editAccount.getPassword())!=0)) {
                Alert.ShowDialog(this, getString(R.string.ErrorAccountOldPasswordMessage), null, new String[]{getString(R.string.OkButtonTitle)}, 0);
            } else if ((tv_email.getText().length()==0)&&(tv_password.getText().length()>0)){
            	Alert.ShowDialog(this, getString(R.string.AccountEmailMessage), null, new String[]{getString(R.string.YesButtonTitle), getString(R.string.NoButtonTitle)}, DialogId_NoEmail);
            } else {
                addOrEditUser();
            }
         }
    }
    
    private void addOrEditUser() {
    	// Edit mode overwrites the name, password and email on the shared editAccount and saves
    	// it. If that account is the signed-in one, currentAccount is pointed at the edited
    	// object.
    	if (editmode==ModeEdit) {
            vaccount.editAccount.setName(tv_login.getText().toString());
            vaccount.editAccount.setPassword(tv_password.getText().toString());
            vaccount.editAccount.setEmail(tv_email.getText().toString());
            vaccount.adp.updateAccount(vaccount.editAccount);
            if ((vaccount.currentAccount!=null)&&(vaccount.currentAccount.getPrimaryKey().compareTo(vaccount.editAccount.getPrimaryKey())==0)) vaccount.currentAccount = vaccount.editAccount;
        } else {
            // Add mode takes a key from the provider, inserts the account and makes it
            // editAccount. It becomes currentAccount only if no one is signed in.
            UserAccount account = new UserAccount();
            account.setPrimaryKey(vaccount.adp.genPrimaryKey());
            account.setName(tv_login.getText().toString());
            account.setPassword(tv_password.getText().toString());
            account.setEmail(tv_email.getText().toString());
            vaccount.adp.insertAccount(account);
            vaccount.editAccount = account;
            if (vaccount.currentAccount==null) {
                vaccount.currentAccount = account;
            }
        }
        this.finish();
    }
}
