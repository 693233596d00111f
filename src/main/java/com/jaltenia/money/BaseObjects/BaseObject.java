/*
 * Root type that gives every new object a random UUID string as its primary key. setPrimaryKey can
 * replace that key. getClassLogic returns null here, while Category returns CategoryLogic.class.
 */
package com.jaltenia.money.BaseObjects;

import java.util.UUID;

public class BaseObject {

	public BaseObject() {
		super();
		primaryKey = generateNewPrimaryKey();
	}
	
	/**Object Identifier Key**/
	protected String primaryKey;

	public String getPrimaryKey() {
		return primaryKey;
	}
	
	public void setPrimaryKey(String value) {
		primaryKey = value;
	}
	
	public static String generateNewPrimaryKey() {
		final UUID uuid = UUID.randomUUID();
		final String pk = uuid.toString();
		
		return pk;
	}
	
	// Technical Methods
	// =================
	
	public Class<?> getClassLogic() {
		return null;
	}
}
