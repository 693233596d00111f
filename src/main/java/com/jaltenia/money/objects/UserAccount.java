/*
 * Holds one user account's settings as private fields, each with a plain getter and setter. The
 * constructor gives every field a value, so all String getters return non-null values until a
 * setter is passed null.
 */
package com.jaltenia.money.objects;

public class UserAccount {

	private String primaryKey;
	public String getPrimaryKey() {return primaryKey;}
	
	private String name;
	public String getName() {return name;}
	
	private String password;
	public String getPassword() {return password;}

	/**
	 * isLast, needImport and enterAutomatically are kept as ints rather than booleans. The
	 * constructor starts isLast and needImport at 0 and enterAutomatically at 1.
	 */
	private int isLast;
	public int getIsLast() {return isLast;}

	private int needImport;
	public int getNeedImport() {return needImport;}
	
	private int enterAutomatically;
	public int getEnterAutomatically() {return enterAutomatically;}
	
	private String email;
	public String getEmail() {return email;}
	
	private String keywordForDesktop;
	public String getKeywordForDesktop() {return keywordForDesktop;}
	
	public UserAccount()
	{
		primaryKey="";
		name="";
		password="";
		isLast=0;
		needImport=0;
		enterAutomatically=1;
		email="";
		keywordForDesktop="iBearMoney";
	}
	
	
	public void setPrimaryKey(String value) {primaryKey=value;}
	public void setName(String value) {name=value;}
	public void setPassword(String value) {password=value;}
	public void setIsLast(int value) {isLast=value;}
	public void setNeedImport(int value) {needImport=value;}
	public void setEnterAutomatically(int value) {enterAutomatically=value;}
	public void setEmail(String value) {email=value;}
	public void setKeywordForDesktop(String value) {keywordForDesktop=value;}
	
}
