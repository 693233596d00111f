/*
 * Guide item that adds only an integer isDefault value, stored and returned unchecked.
 */
package com.jaltenia.money.Guides;

import com.jaltenia.money.BaseObjects.BaseGuideObject;

public class ClassType extends BaseGuideObject {

	private int isDefault;
	
	public ClassType() {
		super();
	}
	
	public int getIsDefault() {
		return isDefault;
	}
	
	public void setIsDefault(int value) {
		isDefault = value;
	}
}
