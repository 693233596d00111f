/*
 * Checks the balance effect of each transaction type mostly at the logic level. Transactions are
 * built with Tx.add, applied with Tx.save (register, then add) and removed with the private delete
 * (unregister, then delete), and stored sums are read back through Tx.stored. The first tests then
 * delete in turn and expect the starting balances back, so each effect tested has an exact undo.
 * The later tests go through TransactionView to check that re-saving an unchanged buy or template
 * applies nothing twice, that a period leaves out the next day's early hours, and how the transfer
 * row and the converters treat amounts.
 */
package com.jaltenia.money.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jaltenia.money.App;
import com.jaltenia.money.Logics.AssetsLogic;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.Logics.CurrencyLogic;
import com.jaltenia.money.Logics.LiabilitiesLogic;
import com.jaltenia.money.Logics.TransactionLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.Currency.CurrencyConverterView;
import com.jaltenia.money.balance.BalanceRulesTest;
import com.jaltenia.money.activities.Transactions.TransactionSearchView;
import com.jaltenia.money.activities.Transactions.TransactionView;
import com.jaltenia.money.objects.Assets;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.objects.Currency;
import com.jaltenia.money.objects.Liabilities;
import com.jaltenia.money.objects.Transaction;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The balance rules the transaction jobs rest on: each type's effect, and its undo on edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class TransactionRulesTest {

	/**
	 * Reverses Tx.save's order: the balance effect is undone first, then the record is removed.
	 */
	private static void delete(Transaction t) {
		TransactionLogic tl = App.logic(TransactionLogic.class);
		tl.unregisterTransaction(t);
		tl.deleteObject(t);
	}

	/**
	 * Reloads first, so the sum is the database's value and not the in-memory one.
	 */
	private static double sum(CashFlow cf) {
		return Tx.stored(cf, CashFlowLogic.class).getSum();
	}

	@Test
	public void expenseIncomeAndTransferMoveCashFlowsAndDeleteUndoesThem() {
		Tx.main();
		CashFlow a = Tx.cashFlow("A", 100);
		CashFlow b = Tx.cashFlow("B", 10);
		Transaction out = Tx.save(Tx.add(0, a, 30, "", new Date()));
		Transaction in = Tx.save(Tx.add(1, a, 5, "", new Date()));
		Transaction move = Tx.add(2, a, 20, "", new Date());
		move.setSecondCashFlow(b);
		move.setSecondSum(18);
		Tx.save(move);
		// A ends at 100 − 30 + 5 − 20 = 55 and B at 10 + 18 = 28, so a transfer takes its sum from
		// the first cash flow and adds its second sum to the second.
		assertEquals(55, sum(a), 0.001);
		assertEquals(28, sum(b), 0.001);
		delete(move);
		delete(in);
		delete(out);
		assertEquals(100, sum(a), 0.001);
		assertEquals(10, sum(b), 0.001);
	}

	@Test
	public void buyAndSellAssetMoveTheAssetAndDeleteUndoesThem() {
		Tx.main();
		CashFlow cf = Tx.cashFlow("Bank", 1000);
		Assets car = Tx.asset("Car", false, 0, 0);
		Assets shares = Tx.asset("Shares", true, 0, 0);
		Transaction buy = Tx.add(3, cf, 400, "", new Date());
		buy.setAssets(car);
		buy.setIsBalanceChanged(true);
		Tx.save(buy);
		Transaction buyShares = Tx.add(3, cf, 100, "", new Date());
		buyShares.setAssets(shares);
		buyShares.setIsBalanceChanged(true);
		buyShares.setIsQuantitative(true);
		buyShares.setCount(4);
		buyShares.setSecondSum(25);
		Tx.save(buyShares);
		// Car goes from 0 to 400. The quantitative buy sets shares to count 4 at sum 25, its
		// second sum, and Bank pays 400 + 100 to end at 500.
		assertEquals(400, Tx.stored(car, AssetsLogic.class).getSum(), 0.001);
		assertEquals(4, Tx.stored(shares, AssetsLogic.class).getCount());
		assertEquals(25, shares.getSum(), 0.001);
		assertEquals(500, sum(cf), 0.001);

		// Selling the car for 450 with second sum 400 marks the car deleted and adds 450 to Bank:
		// 500 + 450 = 950.
		Transaction sell = Tx.add(4, cf, 450, "", new Date());
		sell.setAssets(car);
		sell.setSecondSum(400);
		Tx.save(sell);
		assertTrue(Tx.stored(car, AssetsLogic.class).getIsDeleted());
		assertEquals(950, sum(cf), 0.001);

		// Deleting the sale must bring the car back at 400. Deleting both buys then returns the
		// car to 0, the shares to count 0 and Bank to 1000.
		delete(sell);
		assertFalse(Tx.stored(car, AssetsLogic.class).getIsDeleted());
		assertEquals(400, car.getSum(), 0.001);
		delete(buy);
		delete(buyShares);
		assertEquals(0, Tx.stored(car, AssetsLogic.class).getSum(), 0.001);
		assertEquals(0, Tx.stored(shares, AssetsLogic.class).getCount());
		assertEquals(1000, sum(cf), 0.001);
	}

	@Test
	public void liabilityIncreaseAndRepaymentMoveTheLiabilityAndDeleteUndoesThem() {
		Tx.main();
		CashFlow cf = Tx.cashFlow("Bank", 100);
		Liabilities loan = Tx.liability("Loan", 0, 0);
		Transaction take = Tx.add(5, cf, 500, "", new Date());
		take.setLiabilities(loan);
		take.setIsBalanceChanged(true);
		Tx.save(take);
		Transaction repay = Tx.add(6, cf, 130, "", new Date());
		repay.setLiabilities(loan);
		repay.setPrincipal(100);
		repay.setInterest(10);
		repay.setExtraPayment(20);
		Tx.save(repay);
		// The loan ends at 500 − 100 principal − 20 extra = 380, with interest not counted, and
		// Bank at 100 + 500 − 130 = 470.
		assertEquals(380, Tx.stored(loan, LiabilitiesLogic.class).getSum(), 0.001);
		assertEquals(470, sum(cf), 0.001);
		delete(repay);
		assertEquals(500, Tx.stored(loan, LiabilitiesLogic.class).getSum(), 0.001);
		delete(take);
		assertEquals(0, Tx.stored(loan, LiabilitiesLogic.class).getSum(), 0.001);
		assertEquals(100, sum(cf), 0.001);
	}

	@Test
	public void savingAnEditedBuyOrTemplateKeepsEachEffectOnce() {
		Activity main = Tx.main();
		CashFlow cf = Tx.cashFlow("Bank", 1000);
		Assets car = Tx.asset("Car", false, 0, 0);
		Transaction buy = Tx.add(3, cf, 400, "Car", new Date());
		buy.setAssets(car);
		buy.setIsBalanceChanged(true);
		Tx.save(buy);
		App.settle();
		((ListView) main.findViewById(R.id.list_transactions)).performItemClick(null, 0, 0);
		// Opening the buy and saving it unchanged must keep the car at 400, both in memory and
		// stored, and Bank at 600 rather than 200.
		TransactionView tv = App.open(main);
		tv.findViewById(R.id.button_transaction_view_save).performClick();
		App.close(tv);
		assertEquals(400, car.getSum(), 0.001);
		assertEquals(400, Tx.stored(car, AssetsLogic.class).getSum(), 0.001);
		assertEquals(600, sum(cf), 0.001);

		Transaction template = Tx.add(0, cf, 9, "Rent", new Date());
		template.setCategory(Tx.category(2));
		// The template is only added with addObject, never registered, so Bank stays at 600.
		// Saving it from the search screen must keep class type 4 and still change nothing.
		template.setTransactionClassType(4);
		App.logic(TransactionLogic.class).addObject(template);
		App.choose(main, "Search");
		TransactionSearchView s = App.open(main);
		((EditText) s.findViewById(R.id.edit_transaction_search)).setText("Rent");
		((ListView) s.findViewById(R.id.list_transaction_search)).performItemClick(null, 0, 0);
		tv = App.open(s);
		tv.findViewById(R.id.button_transaction_view_save).performClick();
		App.close(tv);
		assertEquals(4, template.getTransactionClassType());
		assertEquals(600, sum(cf), 0.001);
	}

	@Test
	public void periodEndsAtTheEndOfItsLastDay() {
		Activity main = Tx.main();
		CashFlow cf = Tx.cashFlow("Bank", 0);
		Date tomorrow = new Date();
		// Tomorrow at 00:30 lies just past the current listing, so it must stay out until one plus
		// step moves the period forward.
		tomorrow.setDate(tomorrow.getDate() + 1);
		tomorrow.setHours(0);
		tomorrow.setMinutes(30);
		Transaction t = Tx.add(1, cf, 4, "", tomorrow);
		t.setCategory(Tx.category(1));
		Tx.save(t);
		App.settle();
		assertEquals(0, ((ListView) main.findViewById(R.id.list_transactions)).getAdapter().getCount());
		main.findViewById(R.id.button_transactions_date_plus).performClick();
		App.settle();
		assertEquals(1, ((ListView) main.findViewById(R.id.list_transactions)).getAdapter().getCount());
	}

	@Test
	public void transferRowShowsTheSourceCurrencyAnEmptiedAmountIsRefusedAndConvertersGetTheirAmount() {
		Activity main = Tx.main();
		CashFlow euros = Tx.cashFlow("Euros", 100);
		euros.setCurrency((Currency) App.logic(CurrencyLogic.class).getObject("EUR"));
		App.logic(CashFlowLogic.class).editObject(euros);
		CashFlow dollars = Tx.cashFlow("Dollars", 0);
		Transaction move = Tx.add(2, euros, 10, "", new Date());
		move.setSecondCashFlow(dollars);
		move.setSecondSum(12);
		Tx.save(move);
		App.settle();
		String shown = App.texts(main);
		// The transfer row shows the source cash flow's currency symbol and not the destination's.
		assertTrue(shown, shown.contains(euros.getCurrencySymbol()) && !shown.contains(dollars.getCurrencySymbol()));

		((ListView) main.findViewById(R.id.list_transactions)).performItemClick(null, 0, 0);
		TransactionView tv = App.open(main);
		((EditText) tv.findViewById(R.id.edit_transaction_amount1)).setText("");
		// With the amount cleared, Save is refused with "The value is empty" and the screen stays
		// open; a transfer also keeps the balance row hidden.
		tv.findViewById(R.id.button_transaction_view_save).performClick();
		assertTrue(App.answer(tv, "OK").contains("The value is empty"));
		assertFalse(tv.isFinishing());
		assertEquals(View.INVISIBLE, tv.findViewById(R.id.row_simple_balance).getVisibility());
		// A lone minus sign typed into the amount is kept, and saving it is refused the same way.
		assertEquals("-", BalanceRulesTest.keys(tv.findViewById(R.id.edit_transaction_amount1), "-"));
		tv.findViewById(R.id.button_transaction_view_save).performClick();
		assertTrue(App.answer(tv, "OK").contains("The value is empty"));

		// Each converter button starts a CurrencyConverterView with its own field's value: 7 from
		// the second amount, and 0 from the first, which still holds only the minus sign.
		App.type(tv, R.id.edit_transaction_amount2, "7");
		App.click(tv, R.id.button_amount2);
		assertEquals(7.0, converterAmount(tv), 0);
		App.click(tv, R.id.button_amount1);
		assertEquals(0.0, converterAmount(tv), 0);
	}

	/** The amount the converter that the screen started last was given. */
	private static double converterAmount(Activity from) {
		// The -1 default makes a missing amount extra fail the caller's comparison instead of
		// reading as 0.
		assertTrue(App.started(from, CurrencyConverterView.class));
		return shadowOf(from).getNextStartedActivityForResult().intent.getDoubleExtra("ea", -1);
	}
}
