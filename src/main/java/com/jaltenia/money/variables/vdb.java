/*
 * Gathers the table and column names of the app's database as public static final String
 * constants, one group per table, so that code building queries and reading rows uses a single
 * spelling for each identifier. Each group opens with a TABLE_ constant and continues with CELL_
 * constants for that table's columns. Because these are compile-time constant strings, Java copies
 * their values into every class that reads them, so a changed value reaches a caller only after
 * that caller is recompiled.
 */
package com.jaltenia.money.variables;

/**
 * Holds only static constants and no instance state or methods, so nothing here depends on
 * construction or call order.
 */
public class vdb {
	// Transactions table
	public static final String TABLE_TRANSACTIONS = "transactions";
	/**
	 * The string primaryKey is the key column of eleven tables here: transactions,
	 * TransactionType, ofxFile, periodicity, planItem, cashFlow, assets, liabilities, category,
	 * payee and classType. A join between any two of them must qualify the column with its table
	 * name to stay unambiguous.
	 */
	public static final String CELL_TRANSACTIONS_PRIMARYKEY = "primaryKey";
	/**
	 * Same string as the cashFlowPrimaryKey column of the assets and liabilities tables.
	 */
	public static final String CELL_TRANSACTIONS_CASHFLOWPRIMARYKEY = "cashFlowPrimaryKey";
	public static final String CELL_TRANSACTIONS_DATE = "date";
	public static final String CELL_TRANSACTIONS_DESCRIPTION = "description";
	public static final String CELL_TRANSACTIONS_TRANSACTIONCLASSTYPE = "transactionClassType";
	/**
	 * The stored spelling is OFXId, with an upper-case prefix unlike the camel-case names around
	 * it. Using this constant instead of retyping the string keeps that spelling consistent.
	 */
	public static final String CELL_TRANSACTIONS_OFXID = "OFXId";
	public static final String CELL_TRANSACTIONS_COUNT = "count";
	public static final String CELL_TRANSACTIONS_ISQUANTITATIVE = "isQuantitative";
	public static final String CELL_TRANSACTIONS_CATEGORYPRIMARYKEY = "categoryPrimaryKey";
	public static final String CELL_TRANSACTIONS_PAYEEPRIMARYKEY = "payeePrimaryKey";
	public static final String CELL_TRANSACTIONS_ASSETSPRIMARYKEY = "assetsPrimaryKey";
	public static final String CELL_TRANSACTIONS_LIABILITIESPRIMARYKEY = "liabilitiesPrimaryKey";
	public static final String CELL_TRANSACTIONS_PLANPRIMARYKEY = "planPrimaryKey";
	public static final String CELL_TRANSACTIONS_SUM = "sum";
	/**
	 * principal, interest and extraPayment sit beside sum in the same row. These constants only
	 * name the columns and set no arithmetic relation between them.
	 */
	public static final String CELL_TRANSACTIONS_PRINCIPAL = "principal";
	public static final String CELL_TRANSACTIONS_INTEREST = "interest";
	public static final String CELL_TRANSACTIONS_EXTRAPAYMENT = "extraPayment";
	/**
	 * secondSum and secondCashFlowPrimaryKey form a column pair parallel to sum and
	 * cashFlowPrimaryKey in the same row.
	 */
	public static final String CELL_TRANSACTIONS_SECONDSUM = "secondSum";
	public static final String CELL_TRANSACTIONS_SECONDCASHFLOWPRIMARYKEY = "secondCashFlowPrimaryKey";
	public static final String CELL_TRANSACTIONS_ISBALANCECHANGE = "isBalanceChange";
	/**
	 * The value, periodicityPrimaryKey, is the same string as CELL_PLANITEM_PERIODICITYPRIMARYKEY,
	 * even though the two constant names are spelled differently.
	 */
	public static final String CELL_TRANSACTIONS_PERIODICITPRIMARYKEY = "periodicityPrimaryKey";
	public static final String CELL_TRANSACTIONS_PLANDATE = "planDate";
	public static final String CELL_TRANSACTIONS_INDEXNUMBER = "indexNumber";
	public static final String CELL_TRANSACTIONS_TRANSACTIONTYPEPRIMARYKEY = "transactionTypePrimaryKey";
	/**
	 * classTypePrimaryKey is also a planItem column, while transactionTypePrimaryKey occurs only
	 * in this table.
	 */
	public static final String CELL_TRANSACTIONS_CLASSTYPEPRIMARYKEY = "classTypePrimaryKey";
	
	// Transaction type
	public static final String TABLE_TRANSACTIONTYPE = "TransactionType";
	/**
	 * TransactionType and OFX are the only table names here that begin with an upper-case letter.
	 * This key constant uses the short PK suffix, as category, payee and classType do, yet its
	 * value is still primaryKey.
	 */
	public static final String CELL_TRANSACTIONTYPE_PK = "primaryKey";
	public static final String CELL_TRANSACTIONTYPE_IDENTIFIER = "identifier";
	public static final String CELL_TRANSACTIONTYPE_NAME = "name";
	public static final String CELL_TRANSACTIONTYPE_IMAGENAME = "imageName";
	
	// OFX table
	public static final String TABLE_OFX = "OFX";
	/**
	 * No primaryKey constant is defined for this table. All its column strings except date and
	 * onlineAccountId are upper-case.
	 */
	public static final String CELL_OFX_FITID = "FITID";
	public static final String CELL_OFX_DATE = "date";
	public static final String CELL_OFX_MEMO = "MEMO";
	public static final String CELL_OFX_PAYEE = "PAYEE";
	public static final String CELL_OFX_PAYEEID = "PAYEEID";
	public static final String CELL_OFX_SIC = "SIC";
	public static final String CELL_OFX_TRTYPE = "TRTYPE";
	public static final String CELL_OFX_ONLINEACCOUNTID = "onlineAccountId";
	
	// OFXFile table
	public static final String TABLE_OFXFILE = "ofxFile";
	/**
	 * ofxFile keeps two counts side by side, recordsCount and importedRecordsCount, plus two
	 * dates, loadDate and lastUseDate.
	 */
	public static final String CELL_OFXFILE_PRIMARYKEY = "primaryKey";
	public static final String CELL_OFXFILE_FILENAME = "fileName";
	public static final String CELL_OFXFILE_LOADDATE = "loadDate";
	public static final String CELL_OFXFILE_LASTUSEDATE = "lastUseDate";
	public static final String CELL_OFXFILE_RECORDSCOUNT = "recordsCount";
	public static final String CELL_OFXFILE_IMPORTEDRECORDSCOUNT = "importedRecordsCount";
	
	// Periodicity
	public static final String TABLE_PERIODICITY = "periodicity";
	public static final String CELL_PERIODICITY_PRIMARYKEY = "primaryKey";
	public static final String CELL_PERIODICITY_PERIODICITYTYPE = "periodicityType";
	/**
	 * The column string count is shared with the transactions, assets and liabilities tables.
	 */
	public static final String CELL_PERIODICITY_COUNT = "count";
	public static final String CELL_PERIODICITY_ISCUSTOM = "isCustom";
	
	// PlanItem
	public static final String TABLE_PLANITEM = "planItem";
	public static final String CELL_PLANITEM_PRIMARYKEY = "primaryKey";
	public static final String CELL_PLANITEM_PAYEEPRIMARYKEY = "payeePrimaryKey";
	/**
	 * Same string as CELL_CATEGORY_PARENTPRIMARYKEY. payeePrimaryKey here likewise matches the
	 * transactions column of that name.
	 */
	public static final String CELL_PLANITEM_PARENTPRIMARYKEY = "parentPrimaryKey";
	public static final String CELL_PLANITEM_CLASSTYPEPRIMARYKEY = "classTypePrimaryKey";
	public static final String CELL_PLANITEM_ISINCOME = "isIncome";
	public static final String CELL_PLANITEM_SUM = "sum";
	public static final String CELL_PLANITEM_BEGINDATE = "beginDate";
	public static final String CELL_PLANITEM_ENDDATE = "endDate";
	public static final String CELL_PLANITEM_PERIODICITYPRIMARYKEY = "periodicityPrimaryKey";
	/**
	 * currencyKey is the column string used in planItem, cashFlow, assets, liabilities and
	 * category, whereas the currency table's own column is named key.
	 */
	public static final String CELL_PLANITEM_CURRENCYKEY = "currencyKey";
	
	// Cash flow table
	public static final String TABLE_CASHFLOW = "cashFlow";
	public static final String CELL_CASHFLOW_PRIMARYKEY = "primaryKey";
	public static final String CELL_CASHFLOW_NAME = "name";
	public static final String CELL_CASHFLOW_DESCRIPTION = "description";
	public static final String CELL_CASHFLOW_IMAGENAME = "imageName";
	public static final String CELL_CASHFLOW_BALANCETYPE = "balanceType";
	public static final String CELL_CASHFLOW_SUM = "sum";
	public static final String CELL_CASHFLOW_INDEXNUMBER = "indexNumber";
	public static final String CELL_CASHFLOW_DATE = "date";
	/**
	 * ofxAccountId and ofxBankId are camel-case strings, unlike the upper-case columns of the OFX
	 * table.
	 */
	public static final String CELL_CASHFLOW_OFXACCOUNTID = "ofxAccountId";
    public static final String CELL_CASHFLOW_OFXBANKID = "ofxBankId";
	public static final String CELL_CASHFLOW_CURRENCYKEY = "currencyKey";
	/**
	 * isDeleted exists only in cashFlow, assets and liabilities among the tables listed here.
	 */
	public static final String CELL_CASHFLOW_ISDELETED = "isDeleted";
	
	// Assets table
	public static final String TABLE_ASSETS = "assets";
	/**
	 * assets and liabilities use identical column strings for their first twelve columns, from
	 * primaryKey to isDeleted, so code written for one table can address the other by swapping
	 * constants.
	 */
	public static final String CELL_ASSETS_PRIMARYKEY = "primaryKey";
	public static final String CELL_ASSETS_NAME = "name";
	public static final String CELL_ASSETS_DESCRIPTION = "description";
	public static final String CELL_ASSETS_IMAGENAME = "imageName";
	public static final String CELL_ASSETS_SUM = "sum";
	public static final String CELL_ASSETS_BALANCETYPE = "balanceType";
	public static final String CELL_ASSETS_INDEXNUMBER = "indexNumber";
	public static final String CELL_ASSETS_COUNT = "count";
	public static final String CELL_ASSETS_ISQUANTITATIVE = "isQuantitative";
	public static final String CELL_ASSETS_CASHFLOWPRIMARYKEY = "cashFlowPrimaryKey";
	public static final String CELL_ASSETS_DATE = "date";
	public static final String CELL_ASSETS_CURRENCYKEY = "currencyKey";
	public static final String CELL_ASSETS_ISDELETED = "isDeleted";
	
	// Liabilities table
	public static final String TABLE_LIABILITIES = "liabilities";
	public static final String CELL_LIABILITIES_PRIMARYKEY = "primaryKey";
	public static final String CELL_LIABILITIES_NAME = "name";
	public static final String CELL_LIABILITIES_DESCRIPTION = "description";
	public static final String CELL_LIABILITIES_IMAGENAME = "imageName";
	public static final String CELL_LIABILITIES_SUM = "sum";
	public static final String CELL_LIABILITIES_BALANCETYPE = "balanceType";
	public static final String CELL_LIABILITIES_INDEXNUMBER = "indexNumber";
	public static final String CELL_LIABILITIES_COUNT = "count";
	public static final String CELL_LIABILITIES_ISQUANTITATIVE = "isQuantitative";
	public static final String CELL_LIABILITIES_CASHFLOWPRIMARYKEY = "cashFlowPrimaryKey";
	public static final String CELL_LIABILITIES_DATE = "date";
	public static final String CELL_LIABILITIES_CURRENCYKEY = "currencyKey";
	public static final String CELL_LIABILITIES_ISDELETED = "isDeleted";
	/**
	 * limitSum is the one column liabilities has that assets lacks.
	 */
	public static final String CELL_LIABILITIES_LIMITSUM = "limitSum";
	
	// Assets Liabilities table
	public static final String TABLE_ASSETSLIABILITIES = "assetsLiabilities";
	/**
	 * This table has just these two columns and no primaryKey constant. Its strings equal the
	 * transactions columns assetsPrimaryKey and liabilitiesPrimaryKey.
	 */
	public static final String CELL_ASSETSLIABILITIES_ASSETSPRIMARYKEY = "assetsPrimaryKey";
	public static final String CELL_ASSETSLIABILITIES_LIABILITIESPRIMARYKEY = "liabilitiesPrimaryKey";
	
	// Sync
	public static final String TABLE_SYNC = "cync";
	/**
	 * The table string held in TABLE_SYNC is cync, which differs from the constant's name, so
	 * queries should refer to it only through TABLE_SYNC. Its four column strings are the same as
	 * those of deletedElements.
	 */
	public static final String CELL_SYNC_ITEMID = "itemId";
	public static final String CELL_SYNC_TABLENAME = "tableName";
	public static final String CELL_SYNC_SYNCCOUNT = "syncCount";
	public static final String CELL_SYNC_SYSTEMDATE = "systemDate";
	
	// Deleted elements
	public static final String TABLE_DELETEDELEMENTS = "deletedElements";
	/**
	 * itemId, tableName, syncCount and systemDate repeat the sync table's columns exactly, so only
	 * the table name tells rows of the two tables apart.
	 */
	public static final String CELL_DELETEDELEMENTS_ITEMID = "itemId";
	public static final String CELL_DELETEDELEMENTS_TABLENAME = "tableName";
	public static final String CELL_DELETEDELEMENTS_SYNCCOUNT = "syncCount";
	public static final String CELL_DELETEDELEMENTS_SYSTEMDATE = "systemDate";
	
	// Device synchronization
	public static final String TABLE_DEVICESYNC = "deviceSync";
	/**
	 * deviceSync shares syncCount and systemDate with sync and deletedElements, but it is keyed by
	 * deviceId instead of itemId and tableName.
	 */
	public static final String CELL_DEVICESYNC_DEVICEID = "deviceId";
	public static final String CELL_DEVICESYNC_SYNCCOUNT = "syncCount";
	public static final String CELL_DEVICESYNC_SYSTEMDATE = "systemDate";
	
	// Balance income category
	public static final String TABLE_BALANCEINCOMECATEGORY = "balanceIncomeCategory";
	/**
	 * The income and outcome tables use identical column strings, balanceItemPrimaryKey and
	 * categoryPrimaryKey, so only the table name chosen selects between them.
	 */
	public static final String CELL_BALANCEINCOMECATEGORY_BALANCEITEMPRIMARYKEY = "balanceItemPrimaryKey";
	public static final String CELL_BALANCEINCOMECATEGORY_CATEGORYPRIMARYKEY = "categoryPrimaryKey";
	
	// Balance outcome category
	public static final String TABLE_BALANCEOUTCOMECATEGORY = "balanceOutcomeCategory";
	public static final String CELL_BALANCEOUTCOMECATEGORY_BALANCEITEMPRIMARYKEY = "balanceItemPrimaryKey";
	public static final String CELL_BALANCEOUTCOMECATEGORY_CATEGORYPRIMARYKEY = "categoryPrimaryKey";
	
	// Service
	public static final String TABLE_SERVICE = "service";
	/**
	 * No key or primaryKey constant is defined for service; it names only versionNumber and
	 * currencyUpdate.
	 */
	public static final String CELL_SERVICE_VERSIONNUMBER = "versionNumber";
	public static final String CELL_SERVICE_CURRENCYUPDATE = "currencyUpdate";
	
	// Currency
	public static final String TABLE_CURRENCY = "currency";
	/**
	 * Currency rows are keyed by the column key rather than primaryKey. Other tables point at this
	 * column through a currencyKey column.
	 */
	public static final String CELL_CURRENCY_KEY = "key";
	public static final String CELL_CURRENCY_NAME = "name";
	public static final String CELL_CURRENCY_SYMBOL = "symbol";
	public static final String CELL_CURRENCY_ISDEFAULT = "isDefault";
	public static final String CELL_CURRENCY_ISGENERAL = "isGeneral";
	public static final String CELL_CURRENCY_ISFAVORITE = "isFavorite";
	public static final String CELL_CURRENCY_RATE = "rate";
	
	// Category
	public static final String TABLE_CATEGORY = "category";
	public static final String CELL_CATEGORY_PK = "primaryKey";
	public static final String CELL_CATEGORY_NAME = "name";
	public static final String CELL_CATEGORY_DESCRIPTION = "description";
	public static final String CELL_CATEGORY_IMAGENAME = "imageName";
	/**
	 * parentPrimaryKey is shared with planItem, and flowType and hidden appear in no other table
	 * here.
	 */
	public static final String CELL_CATEGORY_PARENTPRIMARYKEY = "parentPrimaryKey";
	public static final String CELL_CATEGORY_FLOWTYPE = "flowType";
	public static final String CELL_CATEGORY_HIDDEN = "hidden";
	/**
	 * The value is currencyKey, the same string the other tables use, even though this constant's
	 * name is spelled differently.
	 */
	public static final String CELL_CATEGORY_CURENCYKEY = "currencyKey";
	public static final String CELL_CATEGORY_DEFAULTCASHFLOWPRIMARYKEY = "defaultCashFlowPrimaryKey";

	// KeyWords
	public static final String TABLE_KEYWORDS = "keyWords";
	/**
	 * Although the constant's name mentions CATEGORYPRIMARYKEY, the stored column is categoryId,
	 * not the categoryPrimaryKey string used by the transactions and balance category tables.
	 */
	public static final String CELL_KEYWORDS_CATEGORYPRIMARYKEY = "categoryId";
	public static final String CELL_KEYWORDS_KEYWORD = "keyWord";

	// Payee
	public static final String TABLE_PAYEE = "payee";
	public static final String CELL_PAYEE_PK = "primaryKey";
	public static final String CELL_PAYEE_NAME = "name";
	public static final String CELL_PAYEE_DESCRIPTION = "description";
	public static final String CELL_PAYEE_IMAGENAME = "imageName";
	public static final String CELL_PAYEE_EMAIL = "email";

	// ClassType
	public static final String TABLE_CLASSTYPE = "classType";
	/**
	 * isDefault is also a currency column. classType's key is addressed through
	 * CELL_TRANSACTIONS_CLASSTYPEPRIMARYKEY and CELL_PLANITEM_CLASSTYPEPRIMARYKEY.
	 */
	public static final String CELL_CLASSTYPE_PK = "primaryKey";
	public static final String CELL_CLASSTYPE_NAME = "name";
	public static final String CELL_CLASSTYPE_IMAGENAME = "imageName";
	public static final String CELL_CLASSTYPE_ISDEFAULT = "isDefault";
}
