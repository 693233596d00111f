/*
 * Holds app-wide static state: the current account, the account being edited, and a shared
 * AccountDataProvider.
 */
package com.jaltenia.money.variables;

import com.jaltenia.money.Providers.AccountDataProvider;
import com.jaltenia.money.objects.UserAccount;

public class vaccount {
	public static UserAccount currentAccount = null;
	public static UserAccount editAccount = null;


	public static AccountDataProvider adp = null;
	
}
