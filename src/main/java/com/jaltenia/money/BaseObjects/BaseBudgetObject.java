/*
 * Empty type; Category holds its income and outcome budgets as this type.
 */
package com.jaltenia.money.BaseObjects;

public class BaseBudgetObject {
	
}
