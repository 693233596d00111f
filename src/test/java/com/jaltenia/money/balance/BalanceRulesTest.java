/*
 * Checks the rules under the Balance jobs: which deleted items stay in the store marked as
 * deleted, how section totals convert to the default currency, and how the money field takes
 * keystrokes. It reuses BalanceJobsTest's add, save and list helpers and builds transactions
 * directly through the logic classes from vdata.dbprovider. Two helpers support this: keys types
 * into a field as a keyboard would, and euro answers the currency picker with EUR without running
 * it.
 */
package com.jaltenia.money.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.jaltenia.money.App;
import com.jaltenia.money.R;
import com.jaltenia.money.Logics.CurrencyLogic;
import com.jaltenia.money.objects.Currency;
import com.jaltenia.money.activities.Balance.AssetsView;
import com.jaltenia.money.activities.Currency.CurrencyListView;
import com.jaltenia.money.BaseObjects.BaseModelObject;
import com.jaltenia.money.Logics.AssetsLogic;
import com.jaltenia.money.Logics.CashFlowLogic;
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
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the Balance jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class BalanceRulesTest {

	/**
	 * Joins the names, each followed by a space and marked "(deleted)" when soft-deleted; one
	 * deleted Wallet gives "Wallet(deleted) ".
	 */
	static String names(List<Object> items) {
		StringBuilder sb = new StringBuilder();
		for (Object o : items) {
			BaseModelObject b = (BaseModelObject) o;
			sb.append(b.getName()).append(b.getIsDeleted() ? "(deleted) " : " ");
		}
		return sb.toString();
	}

	static void delete(Activity main, android.widget.ListView lv, String name) {
		App.longPress(main, lv, name, "Delete");
		App.answer(main, "OK");
	}

	@Test
	public void deleteKeepsItemsInUseAsDeletedAndRemovesUnusedOnes() {
		TrueWindowTab main = Ui.tab(1);
		BalanceJobsTest.save(BalanceJobsTest.add(main, BalanceJobsTest.CASH, "Wallet", "10"));
		BalanceJobsTest.save(BalanceJobsTest.add(main, BalanceJobsTest.CASH, "Spare", "20"));
		BalanceJobsTest.save(BalanceJobsTest.add(main, BalanceJobsTest.OTHER_ASSETS, "Gold", "100"));
		BalanceJobsTest.save(BalanceJobsTest.add(main, BalanceJobsTest.CF_ASSETS, "Deposit", "300"));
		BalanceJobsTest.showLiabilities(main);
		BalanceJobsTest.save(BalanceJobsTest.add(main, BalanceJobsTest.LIA, "Loan", "50"));
		Activity card = BalanceJobsTest.add(main, BalanceJobsTest.CARD, "Visa", null);
		App.type(card, com.jaltenia.money.R.id.edit_liabilities_view_limit, "900");
		BalanceJobsTest.save(card);

		CashFlowLogic cfl = (CashFlowLogic) vdata.dbprovider.getLogicForType(CashFlowLogic.class);
		AssetsLogic al = (AssetsLogic) vdata.dbprovider.getLogicForType(AssetsLogic.class);
		LiabilitiesLogic ll = (LiabilitiesLogic) vdata.dbprovider.getLogicForType(LiabilitiesLogic.class);
		TransactionLogic tl = (TransactionLogic) vdata.dbprovider.getLogicForType(TransactionLogic.class);
		// Transaction use ties Wallet, the first asset of balance type 1 (Gold) and the first
		// liability of balance type 0 (Loan) to one record, while Spare is left unused.
		Transaction use = new Transaction();
		use.setTransactionType(((TransactionTypeLogic) vdata.dbprovider.getLogicForType(TransactionTypeLogic.class))
				.getTransactionTypeByIdentifier(0));
		use.setDate(new Date());
		use.setSum(5);
		for (Object o : cfl.getArrayForBalanceType(0, true)) {
			if (((CashFlow) o).getName().equals("Wallet")) {
				use.setCashFlow((CashFlow) o);
			}
		}
		use.setAssets((Assets) al.getArrayForBalanceType(1, true).get(0));
		use.setLiabilities((Liabilities) ll.getArrayForBalanceType(0, true).get(0));
		tl.addObject(use);
		// a transfer from the deposit to the card uses both through their cash flows
		Transaction transfer = new Transaction();
		transfer.setTransactionType(use.getTransactionType());
		transfer.setDate(new Date());
		transfer.setSum(7);
		// Balance type 0 of assets holds Deposit, and type 1 of liabilities holds Visa; the
		// transfer uses their cash flows rather than the items themselves.
		transfer.setCashFlow(((Assets) al.getArrayForBalanceType(0, true).get(0)).getCashFlow());
		transfer.setSecondCashFlow(((Liabilities) ll.getArrayForBalanceType(1, true).get(0)).getCashFlow());
		tl.addObject(transfer);

		// Loan and Visa are deleted from the liabilities list, and the spinner then returns to
		// assets for the rest.
		delete(main, BalanceJobsTest.liabilities(main), "Loan");
		delete(main, BalanceJobsTest.liabilities(main), "Visa");
		((android.widget.Spinner) main.findViewById(com.jaltenia.money.R.id.spinner_balance)).setSelection(0);
		App.idle();
		delete(main, BalanceJobsTest.assets(main), "Wallet");
		delete(main, BalanceJobsTest.assets(main), "Spare");
		delete(main, BalanceJobsTest.assets(main), "Gold");
		delete(main, BalanceJobsTest.assets(main), "Deposit");

		String rows = App.rows(BalanceJobsTest.assets(main)) + App.rows(BalanceJobsTest.liabilities(main));
		assertFalse(rows, rows.contains("Wallet") || rows.contains("Spare") || rows.contains("Gold") || rows.contains("Loan")
				|| rows.contains("Deposit") || rows.contains("Visa"));
		// With false, the lists include deleted items. Each used item remains, marked as deleted,
		// while Spare, which nothing uses, is gone, and the transaction survives.
		assertEquals("Wallet(deleted) ", names(cfl.getArrayForBalanceType(0, false)));
		assertEquals("Gold(deleted) ", names(al.getArrayForBalanceType(1, false)));
		assertEquals("Loan(deleted) ", names(ll.getArrayForBalanceType(0, false)));
		assertEquals("Deposit(deleted) ", names(al.getArrayForBalanceType(0, false)));
		assertEquals("Visa(deleted) ", names(ll.getArrayForBalanceType(1, false)));
		assertTrue(tl.getObject(use.getPrimaryKey()) != null);
	}

	@Test
	public void sectionTotalsAndBalanceAreInTheDefaultCurrency() {
		TrueWindowTab main = Ui.tab(1);
		CurrencyLogic cl = (CurrencyLogic) vdata.dbprovider.getLogicForType(CurrencyLogic.class);
		// EUR gets rate 2, and the expected amounts below divide euro amounts by it.
		Currency eur = (Currency) cl.getObject("EUR");
		eur.setRate(2);
		cl.editCurrencyRate(eur);

		Activity v = BalanceJobsTest.add(main, BalanceJobsTest.CASH, "Euros", "100");
		euro(v, R.id.rl_assets_view_currency);
		BalanceJobsTest.save(v);
		AssetsView shares = (AssetsView) BalanceJobsTest.add(main, BalanceJobsTest.OTHER_ASSETS, "Shares", "15");
		App.type(shares, R.id.edit_assets_view_quantity, "2");
		BalanceJobsTest.save(shares);
		BalanceJobsTest.showLiabilities(main);
		Activity card = BalanceJobsTest.add(main, BalanceJobsTest.CARD, "Visa", null);
		App.type(card, R.id.edit_liabilities_view_limit, "500");
		App.type(card, R.id.edit_liabilities_view_debt, "40");
		euro(card, R.id.rl_liabilities_view_currency);
		BalanceJobsTest.save(card);

		String l = App.rows(BalanceJobsTest.liabilities(main));
		// Items keep their own currency while section totals are in dollars: Credit cards 40 / 2 =
		// 20, Cash flows 100 / 2 = 50, Other assets 2 x 15 = 30.
		assertTrue(l, l.contains("Visa|\u20ac40.00") && l.contains(BalanceJobsTest.CARD + "|$20.00"));
		String a = App.rows(BalanceJobsTest.assets(main));
		assertTrue(a, a.contains("Euros|\u20ac100.00") && a.contains(BalanceJobsTest.CASH + "|$50.00")
				&& a.contains(BalanceJobsTest.OTHER_ASSETS + "|$30.00"));
		// The first row carries the overall figures: assets 50 + 30 = 80, liabilities 20, and
		// balance 80 - 20 = 60.
		String header = a.split("\n")[0];
		assertTrue(header, header.contains("$80.00") && header.contains("$20.00") && header.contains("$60.00"));
	}

	/** Types at the field's cursor or over its selection, as a keyboard does; '<' is Delete. */
	public static String keys(android.widget.EditText e, String keys) {
		for (char c : keys.toCharArray()) {
			// a and b are the selection ends, and they are equal when only the cursor is set.
			int a = e.getSelectionStart(), b = e.getSelectionEnd();
			if (c == '<') {
				// Delete removes the selection or, with no selection, the character before the
				// cursor.
				e.getText().delete(a == b ? a - 1 : a, b);
			} else {
				// Other keys replace the selection with the character; the text returned at the
				// end is whatever the field kept.
				e.setSelection(b);
				e.getText().replace(a, b, String.valueOf(c));
			}
		}
		return e.getText().toString();
	}

	@Test
	public void moneyFieldKeepsWhatIsTypedWithOrWithoutADot() {
		TrueWindowTab main = Ui.tab(1);
		BalanceJobsTest.showLiabilities(main);
		android.widget.EditText value = BalanceJobsTest.add(main, BalanceJobsTest.OTHER_LIA, "Debt", null)
				.findViewById(R.id.edit_liabilities_view_value);
		// In worked traces on a selected field, "<-5<" clears it, types "-5" and deletes the 5,
		// leaving "-"; "<55<" leaves "5".
		assertEquals("12.5", keys(value, "12.5"));
		value.selectAll();
		assertEquals("1.5", keys(value, "1.5"));
		value.selectAll();
		assertEquals("12.5", keys(value, "<12.5"));
		value.selectAll();
		assertEquals("-", keys(value, "<-5<"));
		value.selectAll();
		assertEquals("5", keys(value, "<55<"));
		value.selectAll();
		assertEquals("1.25", keys(value, "1.25"));
		// With the cursor after "1.", Delete would remove the dot, yet the field is expected to
		// keep "1.25".
		value.setSelection(2);
		assertEquals("1.25", keys(value, "<"));
	}

	/** Picks EUR in the currency row's picker; answered as CurrencyListView answers until its shared row builds. */
	static void euro(Activity editor, int row) {
		// The click must start CurrencyListView for a result. Instead of running it, the test
		// stores EUR in vdata as the picked currency and hands the editor a result with code 242
		// and no data.
		App.click(editor, row);
		org.robolectric.shadows.ShadowActivity.IntentForResult started = org.robolectric.Shadows.shadowOf(editor)
				.getNextStartedActivityForResult();
		assertEquals(CurrencyListView.class.getName(), started.intent.getComponent().getClassName());
		vdata.putCurrency((Currency) ((CurrencyLogic) vdata.dbprovider.getLogicForType(CurrencyLogic.class)).getObject("EUR"));
		org.robolectric.Shadows.shadowOf(editor).receiveResult(started.intent, 242, null);
		App.idle();
	}
}
