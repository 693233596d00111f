/*
 * Helpers shared by the transaction tests: they start the app on the Transactions tab, build
 * balance items and transactions the way the screens do, and read objects back from the database.
 * Building and saving are separate steps. add only fills in a Transaction, and save registers it,
 * applying its balance effect, before storing it. All members are static and the private
 * constructor prevents instances.
 */
package com.jaltenia.money.transactions;

import com.jaltenia.money.App;
import com.jaltenia.money.BaseObjects.BaseLogic;
import com.jaltenia.money.BaseObjects.BaseModelObject;
import com.jaltenia.money.Guides.Category;
import com.jaltenia.money.Logics.AssetsLogic;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.Logics.CategoryLogic;
import com.jaltenia.money.Logics.LiabilitiesLogic;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.Logics.TransactionTypeLogic;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.objects.Transaction;
import com.jaltenia.money.variables.vdata;

import java.util.Date;

/** The Transactions tab, and balance items and transactions made as the app's screens make them. */
final class Tx {

	private Tx() {
	}

	/** Starts the app on the Transactions tab with its lists loaded. */
	static TrueWindowTab main() {
		TrueWindowTab main = (TrueWindowTab) App.launch();
		main.getTabHost().setCurrentTab(0);
		App.settle();
		return main;
	}

	/** The object as stored in the database. */
	static <T extends BaseModelObject> T stored(T obj, Class<? extends BaseLogic> logic) {
		// Returns the same instance it was given, after reloadObject has been called on it, so the
		// caller's reference and the result are one object.
		App.logic(logic).reloadObject(obj);
		return obj;
	}

	static Category category(int flowType) {
		for (Object o : App.logic(CategoryLogic.class).getArray()) {
			if (((Category) o).getFlowType() == flowType) {
				return (Category) o;
			}
		}
		// Throws when no category has the flow type, so the test fails at setup.
		throw new AssertionError("no category");
	}

	static CashFlow cashFlow(String name, double sum) {
		CashFlow cf = new CashFlow();
		cf.setName(name);
		cf.setDescription("");
		cf.setCurrency(vdata.dbprovider.getDefaultCurrency());
		cf.setSum(sum);
		App.logic(CashFlowLogic.class).addObject(cf);
		return cf;
	}

	static Assets asset(String name, boolean quantitative, int count, double sum) {
		Assets a = new Assets();
		a.setName(name);
		a.setDescription("");
		a.setCurrency(vdata.dbprovider.getDefaultCurrency());
		// Assets always get balance type 1 here, while liability takes its balance type as an
		// argument.
		a.setBalanceType(1);
		a.setIsQuantitative(quantitative);
		a.setCount(count);
		a.setSum(sum);
		App.logic(AssetsLogic.class).addObject(a);
		return a;
	}

	static Liabilities liability(String name, int balanceType, double sum) {
		Liabilities l = new Liabilities();
		l.setName(name);
		l.setDescription("");
		l.setCurrency(vdata.dbprovider.getDefaultCurrency());
		l.setBalanceType(balanceType);
		l.setIsQuantitative(false);
		l.setSum(sum);
		App.logic(LiabilitiesLogic.class).addObject(l);
		return l;
	}

	/** A transaction of the given type as TransactionView saves it: registered, then added. */
	static Transaction add(int type, CashFlow cf, double sum, String description, Date date) {
		Transaction t = new Transaction();
		// The type is looked up by the identifier the tests pass. TransactionRulesTest's balances
		// show, for example, 0 for an expense, 2 for a transfer and 3 for an asset buy.
		t.setTransactionType(App.logic(TransactionTypeLogic.class).getTransactionTypeByIdentifier(type));
		t.setCashFlow(cf);
		t.setSum(sum);
		t.setDescription(description);
		t.setDate(date);
		// Nothing is stored yet; callers set type-specific fields and then pass the result to
		// save.
		t.setClassType(App.logic(com.jaltenia.money.Logics.ClassTypeLogic.class).getDefaultClassType());
		return t;
	}

	static Transaction save(Transaction t) {
		TransactionLogic tl = App.logic(TransactionLogic.class);
		// Register comes before add; TransactionRulesTest's delete undoes them in the reverse
		// order.
		tl.registerTransaction(t);
		tl.addObject(t);
		return t;
	}
}
