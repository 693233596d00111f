/*
 * Decides what opens at startup and sets up the shared account state in vaccount and vdata. start
 * creates the account provider. If no accounts exist, it creates an account named "Money";
 * otherwise it picks the account flagged as last, or the first one. It then opens the main tab
 * window when that account has no password and the login screen when it has one. A stored
 * appVersion of 0 triggers a pass that enables automatic entry on existing accounts, and
 * setAppVersion then records the current version. restartLastUser rebuilds the provider and
 * current account without launching anything, and only when the provider is null.
 */
package com.jaltenia.money.activities.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.jaltenia.money.BaseObjects.BaseObject;
import com.jaltenia.money.Providers.AccountDataProvider;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;
import com.jaltenia.money.objects.UserAccount;
import com.jaltenia.money.variables.vaccount;
import com.jaltenia.money.variables.vdata;

public class StartProgramLogic {
    /**
     * Written to preferences under "appVersion" whenever the stored value differs.
     */
    private static final int appVersion = 1;

    public static void start(Context applicationContext) {
        int oldVersion = getAppVersion(applicationContext);

        vaccount.adp = new AccountDataProvider(applicationContext);
        UserAccount[] userAccounts = vaccount.adp.getAccounts();
        // True only when exactly one account is stored. The empty case sets it true below after
        // creating one.
        vdata.singleAccount = (userAccounts!=null)&&(userAccounts.length==1);
        if ((userAccounts==null)||(userAccounts.length==0)) {
            UserAccount u = new UserAccount();
            u.setPrimaryKey(BaseObject.generateNewPrimaryKey());
            u.setName("Money");
            u.setIsLast(1);
            vaccount.adp.insertAccount(u);
            vaccount.currentAccount = u;
            // The provider is closed here and in the no-password branch, but left open when the
            // login screen is started.
            vaccount.adp.closeDB();

            vdata.singleAccount = true;
            startWindowTab(applicationContext);
            setAppVersion(applicationContext, oldVersion);
            return;
        }

        if (oldVersion==0) {
            // No stored app version yet: turn on automatic entry for existing accounts
            for (int i=0; i<userAccounts.length; i++) {
                UserAccount ua = userAccounts[i];
                if (ua.getEnterAutomatically()==0) {
                    ua.setEnterAutomatically(1);
                    vaccount.adp.updateAccount(ua);
                }
            }
        }

        // Without an account flagged as last, the first returned account is flagged and saved.
        UserAccount lastUserAccount = vaccount.adp.getLastAccount();
        if (lastUserAccount==null) {
            lastUserAccount = userAccounts[0];
            lastUserAccount.setIsLast(1);
            vaccount.adp.updateAccount(lastUserAccount);
        }

        vaccount.currentAccount = lastUserAccount;

        // A null password counts as empty, so that account opens without a login.
        String pass="";
        if (lastUserAccount.getPassword()!=null) pass = lastUserAccount.getPassword();
        if (pass.length()==0) {
            vaccount.adp.closeDB();
            startWindowTab(applicationContext);
            setAppVersion(applicationContext, oldVersion);
        } else {
            startLogin(applicationContext);
            setAppVersion(applicationContext, oldVersion);
        }
    }

    public static void restartLastUser(Context applicationContext) {
        if (vaccount.adp==null) {
            vaccount.adp = new AccountDataProvider(applicationContext);
            UserAccount[] userAccounts = vaccount.adp.getAccounts();
            vdata.singleAccount = (userAccounts!=null)&&(userAccounts.length==1);

            UserAccount lastUserAccount = vaccount.adp.getLastAccount();
            if (lastUserAccount==null) {
                // Assumes at least one account exists; unlike start, no default account is created
                // here.
                lastUserAccount = userAccounts[0];
                lastUserAccount.setIsLast(1);
                vaccount.adp.updateAccount(lastUserAccount);
            }

            vaccount.currentAccount = lastUserAccount;
        }
    }
    
    private static void startWindowTab(Context context) {
        Intent intent = new Intent(context, TrueWindowTab.class);
        // NEW_TASK is required because these starts come from an application context rather than
        // an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void startLogin(Context context) {
        Intent intent = new Intent(context, TrueLogin.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static int getAppVersion(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getInt("appVersion", 0);
    }

    private static void setAppVersion(Context context, int oldVersion){
        // Writes only when the value changes. Example: a stored 0 becomes 1, while a stored 1
        // causes no write.
        if (oldVersion!=StartProgramLogic.appVersion) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("appVersion", StartProgramLogic.appVersion);
            editor.commit();
        }
    }
}
