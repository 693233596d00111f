package com.jaltenia.money.objects;

import com.jaltenia.money.BaseObjects.BaseModelObject;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Guides.ClassType;
import com.jaltenia.money.Guides.Payee;
import com.jaltenia.money.Guides.TransactionType;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.variables.Util;
import com.jaltenia.money.variables.vdata;

import java.util.Date;

/**
 * Model of one money operation. Every amount-in-default-currency getter divides by the rate of the
 * linked cash flow's currency, so those getters need cashFlow (or secondCashFlow) to be set.
 */
public class Transaction extends BaseModelObject{

	@Override
	public Class<?> getClassLogic() {
		return TransactionLogic.class;
	}

	public Transaction()
	{
		super();
		// New objects start as an expense in the default class type. Every other link stays null
		// until the caller sets it.
		this.transactionType=vdata.dbprovider.getTransactionTypeExpence();
		this.cashFlow=null;
		this.secondCashFlow=null;
		this.assets=null;
		this.liabilities=null;
		this.secondSum=0;
		this.category=null;
		this.classType=vdata.dbprovider.getDefaultClassType();
		this.interest=0;
		this.principal=0;
		this.extraPayment=0;
		this.isQuantitative=true;
		this.ofxId="";
		this.ofxSIC="";
		this.ofxTRNTYPE="";
		this.ofxPAYEEID="";
		this.ofxNAME="";
		this.ofxMEMO="";
		this.payee=null;
		this.transactionClassType=TransactionClassTypeRegistered;
		this.isBalanceChange=false;
		// Type 0 is stored explicitly so getNextDateFor never sees an uninitialised periodicity.
		this.periodicity=new Periodicity();
		this.periodicity.setPeriodicityType (Periodicity.PeriodicityTypeOnce);
		this.planPrimaryKey=null;
		// The plan date defaults to the moment of creation.
		this.planDate=new Date ();
		
	}
	
	
	//тип операции
	TransactionType transactionType;
	public TransactionType getTransactionType() {return transactionType;}
	public void setTransactionType(TransactionType value) {transactionType=value;}

	//денежный поток, связанный с операцией
	CashFlow cashFlow;
	public CashFlow getCashFlow() {return cashFlow;}
	public void setCashFlow(CashFlow value) {cashFlow=value;}
	//второй денежный поток, используется, например, при переводе (получате перевода)
	CashFlow secondCashFlow;
	public CashFlow getSecondCashFlow() {return secondCashFlow;}
	public void setSecondCashFlow(CashFlow value) {secondCashFlow=value;}
	//активы, связанные с операцией
	Assets assets;
	public Assets getAssets() {return assets;}
	public void setAssets(Assets value) {assets=value;}
	//обязательство, связанное с операцией (ссуда - погашение)
	Liabilities liabilities;
	public Liabilities getLiabilities() {return liabilities;}
	public void setLiabilities(Liabilities value) {liabilities=value;}
	//сумма второго денежного потока при переводе, если валюты отличаются
	double secondSum;
	public double getSecondSum() {return secondSum;}
	//сумма второго денежного потока по умолчанию (денежный поток может быть не в валюте по умолчанию)
	public double getDefaultCurrencySecondSum() {return secondSum/secondCashFlow.getCurrency().getRate ();}
	public void setSecondSum(double value) {secondSum=value;}
	//статья, на которую отнесена операция расход/доход
	Category category;
	public Category getCategory() {return category;}
	public void setCategory(Category value) {category=value;}
	//вид учета транзакции (проект)
	ClassType classType;
	public ClassType getClassType() {return classType;}
	public void setClassType(ClassType value) {classType=value;}
	//процентная часть для платежа по ссуде 
	double interest;
	public double getInterest() {return interest;}
	public void setInterest(double value) {interest=value;}
	/**
	 * Same conversion as getDefaultCurrencySum: for example, interest 30 at rate 3 gives 10.
	 */
	public double getDefaultCurrencyInterest() {return interest/cashFlow.getCurrency ().getRate ();}
	//сумма погашения по основному долгу
	double principal;
	public double getPrincipal() {return principal;}
	public void setPrincipal(double value) {principal=value;}
	public double getDefaultCurrencyPrincipal() {return principal/cashFlow.getCurrency ().getRate ();}
	//сумма внеочередного погашения
	double extraPayment;
	public double getExtraPayment() {return extraPayment;}
	public void setExtraPayment(double value) {extraPayment=value;}
	public double getDefaultCurrencyExtraPayment() {return extraPayment/cashFlow.getCurrency ().getRate ();}
	//Если true то прибыль рассчитывается по всей сумме. Иначе к прибыли относится только % часть
	boolean isQuantitative;
	public int getIsQuantitativeInt() {return isQuantitative?1:0;}
	public boolean getIsQuantitative() {return isQuantitative;}
	/**
	 * Any positive int counts as true, so 0 and negatives both give false. This matches
	 * getIsQuantitativeInt writing back 1 or 0.
	 */
	public void setIsQuantitative(int value) {isQuantitative=value>0;}
	public void setIsQuantitative(boolean value) {isQuantitative=value;}
	//данные из OFX
	String ofxId;
	public String getOFXId() {return ofxId;}
	public void setOFXId(String value) {ofxId=value;}
	//данные из OFX (не используются)
	String ofxSIC;
	String ofxTRNTYPE;
	String ofxPAYEEID;
	String ofxNAME;
	String ofxMEMO;
	//Плательщик
	Payee payee;
	public  Payee getPayee() {return payee;}
	public void setPayee(Payee value) {payee=value;}
	//Используется как признак запланированnной операции, операции по ссуде, операции полученной из OFX
	public static final int TransactionClassTypeRegistered=0; //обычная транзакция, ведется статистика, сальдо по кошелькам меняется.
	public static final int TransactionClassTypeAutomatic=2; //автоматически созданная транзакция (по ссудам или запланированная). Ведется статистика, сальдо по кошелькам меняется.
	public static final int TransactionClassTypePlanned=1; //запланированная
	public static final int TransactionClassTypeImported=3; // импортированная из OFX (ведется статистика, изматения сальдо, если есть денежные потоки)
	public static final int TransactionClassTypeTemplate=4; // используется как шаблон автоматического заполнения данных для транзакции
	int transactionClassType;
	public int  getTransactionClassType()  {return transactionClassType;}
	public void setTransactionClassType(int value) {transactionClassType=value;}
	//признак того, что сальдо по кошелькам уже поменяно
	boolean isBalanceChange;
	public boolean getIsBalanceChange() {return isBalanceChange;}
	public int getIsBalanceChangeInt() {return isBalanceChange?1:0;}
	public void setIsBalanceChanged(boolean value) {isBalanceChange=value;}
	/**
	 * Any positive int is read as true, the same rule as setIsQuantitative.
	 */
	public void setIsBalanceChanged(int value) {isBalanceChange=value>0;}
	//периодичность для запланированных транзакций
	Periodicity periodicity;
	public Periodicity getPeriodicity() {return periodicity;}
	public void setPeriodicity(Periodicity value) {periodicity=value;}
	//первичный ключ запланированной транзакции из которой создается данная
	String planPrimaryKey;
	public String getPlanPrimaryKey() {return planPrimaryKey;}
	public void setPlanPrimaryKey(String value) {planPrimaryKey=value;}
	//Дата транзакции, согласно плана. может отличатся от date (дата проведения). чтобы после проведения транзакции найти в каком периоде бюджета ее записать
	Date planDate;
	public Date getPlanDate() {return planDate;}
	public void setPlanDate(Date value) {planDate=value;}
	
	@Override
	public double getValue()
	{
		return getSum();
	}
	//Возвращает сумму транзакции в валюте по умолчанию
	@Override
	public double getDefaultCurrencyValue()
	{
		
		// getValue is getSum here, so this returns the same result as getDefaultCurrencySum unless
		// a subclass overrides getValue.
		return getValue()/cashFlow.getCurrency().getRate(); 
	}
	@Override
	public double getDefaultCurrencySum()
	{
		return sum /cashFlow.getCurrency().getRate(); 
	}
	
	//вычисляет следующую дату для запланированной транзакции в зависимости от ее периодичности
	public Date getNextDateFor(Date currentDate)
	{
		Date res=currentDate==null?null:new Date(currentDate.getTime());
		
		// A non-custom periodicity always steps once. A custom one repeats the step getCount()
		// times: for example, type Week with count 2 moves the date 14 days.
		int kol=1;
		if (periodicity.getIsCustom())
		{
			kol=periodicity.getCount();
		}
		
		for(int i=0;i<kol;i++)
		{
			switch (periodicity.getPeriodicityType()) {
				// The Custom type itself adds nothing, so the date comes back unchanged.
				case Periodicity.PeriodicityTypeCustom:
					break;
	
				case Periodicity.PeriodicityTypeWeek:
					// Date.setDate rolls past month end, so Jan 28 plus 7 days becomes Feb 4.
					res.setDate(res.getDate()+7);
					break;
				case Periodicity.PeriodicityTypeDaily:
					res.setDate(res.getDate()+1);
					break;
				case Periodicity.PeriodicityTypeMounth:
					// Date.setMonth normalises overflow: Jan 31 plus one month lands in early
					// March.
					res.setMonth(res.getMonth()+1);
					break;
				case Periodicity.PeriodicityTypeYear:
					res.setYear(res.getYear()+1);
					break;
				default:
					break;
			}
		}
		return res;
	}

	public String getPlanDateLongString() 
	{
		return Util.getStringFromDate(planDate);
	}

}
