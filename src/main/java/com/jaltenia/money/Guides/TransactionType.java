/*
 * Guide item adding an integer identifier, which defaults to 0 and is stored and returned
 * unchanged.
 */
package com.jaltenia.money.Guides;

import com.jaltenia.money.BaseObjects.BaseGuideObject;

public class TransactionType extends BaseGuideObject {

	private int identifier;
	
	public TransactionType() {
		super();
	}
	
	// Properties
	// =================
	
	public int getIdentifier() {
		return identifier;
	}
	
	public void setIdentifier(int value) {
		identifier = value;
	}
	
}
