/*
 * Callback that BaseLogic.perform calls with the id given at registration.
 */
package com.jaltenia.money.BaseObjects;

public interface OnPerformer {

	void onPerform(int id);
	
}
