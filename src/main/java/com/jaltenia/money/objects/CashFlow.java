/*
 * Describes how a cash flow is balanced and how it maps to online banking: a balance type code,
 * the object it balances against, OFX account and bank ids, and an online account string.
 * getClassLogic points to CashFlowLogic as the class that works on it.
 */
package com.jaltenia.money.objects;

import com.jaltenia.money.BaseObjects.BaseModelObject;
import com.jaltenia.money.Logics.CashFlowLogic;

public class CashFlow extends BaseModelObject {

	
	public static final int	CashFlowBalanceNone = 0;
	public static final int	CashFlowBalanceAssets = 1;
	public static final int	CashFlowBalanceLiabilities = 2;
	
	
	int balanceType = CashFlowBalanceNone;
	/**
	 * Typed as BaseModelObject, so it can hold an Assets or a Liabilities, since both extend that
	 * class.
	 */
	BaseModelObject balanceObject = null;
	
	/**
	 * These strings start empty rather than null.
	 */
	String ofxAccountId = "";
	String ofxBankId = "";
	String onlineAccount = "";
	

	
	public int getBalanceType() {
		return balanceType;
	}


	public BaseModelObject getBalanceObject() {
		return balanceObject;
	}

	public String getOfxAccountId() {
		return ofxAccountId;
	}


	public String getOfxBankId() {
		return ofxBankId;
	}


	public String getOnlineAccount() {
		return onlineAccount;
	}




	public void setBalanceType(int value) {
		balanceType = value;
	}
	
	public void setBalanceObject(BaseModelObject value) {
		balanceObject = value;
	}
	
	public void setOfxAccountId(String value) {
		ofxAccountId = value;
	}
	
	public void setOfxBankId(String value) {
		ofxBankId = value;
	}
	
	public void setOnlineAccount(String value) {
		onlineAccount = value;
	}

	@Override
	public Class<?> getClassLogic() {
		return CashFlowLogic.class;
	}
	
}
