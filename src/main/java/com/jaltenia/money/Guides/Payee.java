/*
 * Guide item adding an email and a description. Both are plain strings that stay null until set,
 * unlike the base name fields, which start empty.
 */
package com.jaltenia.money.Guides;

import com.jaltenia.money.BaseObjects.BaseGuideObject;

public class Payee extends BaseGuideObject {

	private String email;
	private String description;
	
	public Payee() {
		super();
	}
	
	// Properties
	// =================
	
	public String getEmail() {
		return email;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setEmail(String value) {
		email = value;
	}
	
	public void setDescription(String value) {
		description = value;
	}
	
}
