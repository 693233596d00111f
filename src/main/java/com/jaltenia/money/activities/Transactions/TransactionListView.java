/*
 * Declares an activity that adds no behavior beyond Activity.
 */
package com.jaltenia.money.activities.Transactions;

import android.app.Activity;

public class TransactionListView extends Activity {
}
