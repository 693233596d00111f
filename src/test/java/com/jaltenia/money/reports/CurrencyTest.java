/*
 * Robolectric tests of the currencies list and its editor, of rate updates from a local rates
 * server, and of the transaction screen's amount converter. Rates are set with Steps.setRate and
 * read back from the currency table with Steps.stored, so checks see what was saved and not only
 * what a screen shows. A rate counts units of a currency per unit of the base currency. Making
 * another currency the base divides every rate by that currency's old rate. Tests that use the
 * rates server set money.rates.url and clear it in a finally block, so the property does not
 * outlive the test.
 */
package com.jaltenia.money.reports;

import static com.jaltenia.money.App.choose;
import static com.jaltenia.money.App.longPress;
import static com.jaltenia.money.App.press;
import static com.jaltenia.money.App.row;
import static com.jaltenia.money.App.rows;
import static com.jaltenia.money.App.tap;
import static com.jaltenia.money.App.text;
import static com.jaltenia.money.App.type;
import static com.jaltenia.money.reports.Steps.setRate;
import static com.jaltenia.money.reports.Steps.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jaltenia.money.App;
import com.jaltenia.money.R;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.stubs.RatesServer;
import com.jaltenia.money.variables.vdata;

import java.nio.file.Paths;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrencyTest {

	/** More tab, row Currencies. */
	static Activity openCurrencies(Activity main) {
		((TrueWindowTab) main).getTabHost().setCurrentTab(4);
		// App.idle lets the tab switch finish before the More list is looked up. Row 1 of that
		// list opens the currencies.
		App.idle();
		ListView more = main.findViewById(R.id.list_More);
		tap(more, 1);
		return App.open(main);
	}

	@Test
	public void currenciesNewEditFavouriteBaseAndDelete() {
		Activity main = App.launch();
		// With USD as base, EUR 0.5 and RUB 90 mean 1 $ = 0.5 € and 1 $ = 90 руб.
		setRate("EUR", 0.5);
		setRate("RUB", 90);
		Activity list = openCurrencies(main);
		ListView lv = list.findViewById(R.id.list_currency);
		// The base currency row is prefixed with ">> " and sits at position 1. No "Other currency"
		// row is shown before XAU is added.
		assertEquals(1, row(lv, ">> USD|US dollar|1 $ = 1.0000 $|"));
		assertEquals(-1, row(lv, "Other currency|"));
		assertTrue(rows(lv), rows(lv).contains("BRL|Brazilian real|1 $ = 1.0000 R$|"));

		choose(list, "New currency");
		Activity edit = App.open(list);
		// The key is typed in lower case, and the editor title must show it as XAU.
		type(edit, R.id.edit_currency_view_key, "xau");
		assertEquals("XAU", edit.getTitle().toString());
		type(edit, R.id.edit_currency_view_name, "Gold");
		type(edit, R.id.edit_currency_view_rate, "0.0005");
		edit.findViewById(R.id.button_currency_view_save).performClick();
		App.close(edit);
		// The new currency must be listed below the "Other currency" row.
		assertTrue(rows(lv), row(lv, "XAU|Gold|1 $ = 0.0005 XAU|") > row(lv, "Other currency|"));

		tap(lv, "XAU|");
		edit = App.open(list);
		// After a new key is typed on edit, the stored row is still found under XAU, while its
		// name and rate take the new values. The stored 0.0004 reads back as 4.0E-4 through
		// Double's string form.
		type(edit, R.id.edit_currency_view_key, "xag");
		type(edit, R.id.edit_currency_view_name, "Gold ounce");
		type(edit, R.id.edit_currency_view_rate, "0.0004");
		edit.findViewById(R.id.button_currency_view_save).performClick();
		App.close(edit);
		assertEquals("Gold ounce 4.0E-4", stored("XAU"));

		// Marking XAU as a favourite moves it above the "General currency" row.
		longPress(list, lv, row(lv, "XAU|"), "Favorite currency");
		assertTrue(row(lv, "XAU|") < row(lv, "General currency|"));

		// Making EUR the base divides every rate by 0.5. RUB 90 becomes 180 on screen, and USD 1
		// becomes 2.0 in the table.
		longPress(list, lv, row(lv, "EUR|"), "Set as base currency");
		assertTrue(rows(lv), rows(lv).contains(">> EUR|Euro|1 € = 1.0000 €|"));
		assertTrue(rows(lv).contains("RUB|Russian ruble|1 € = 180.0000 руб|"));
		assertEquals("US dollar 2.0", stored("USD"));

		// Delete opens an alert activity, and OK removes XAU from both the list and the table.
		longPress(list, lv, row(lv, "XAU|"), "Delete");
		Activity alert = App.open(list);
		press(alert, "OK");
		App.close(alert);
		assertEquals(-1, row(lv, "XAU|"));
		assertNull(stored("XAU"));
	}

	@Test
	public void rateUpdateStoresStandInRatesForTheDefaultCurrency() throws Exception {
		// The server answers from stubs/rates.txt. Its url is set as money.rates.url before the
		// app is launched.
		RatesServer server = new RatesServer(0, Paths.get("stubs/rates.txt"));
		System.setProperty("money.rates.url", server.url());
		try {
			Activity list = openCurrencies(App.launch());
			ListView lv = list.findViewById(R.id.list_currency);
			choose(list, "Update rates");
			// Update rates runs on a thread named updateThread. awaitThread keeps the main thread
			// running until that thread has ended, so the last update label and the rates are
			// checked only afterwards.
			Steps.awaitThread("updateThread");
			assertEquals("Last update " + vdata.getLastUpdate(), text(list, R.id.label_curerncy_list_view_last_update));
			assertTrue(rows(lv), rows(lv).contains("EUR|Euro|1 $ = 0.9200 €|"));
			assertEquals("Russian ruble 90.0", stored("RUB"));

			// With EUR as base, a second update must leave rates relative to EUR: RUB 97.8259 on
			// screen and USD 1.0869 in the table.
			longPress(list, lv, row(lv, "EUR|"), "Set as base currency");
			choose(list, "Update rates");
			Steps.awaitThread("updateThread");
			assertTrue(rows(lv), rows(lv).contains("RUB|Russian ruble|1 € = 97.8259 руб|"));
			assertEquals("US dollar 1.0869", stored("USD"));

			// Once the server is stopped, the update must end with an alert saying there is no
			// connection.
			server.stop();
			choose(list, "Update rates");
			Steps.awaitThread("updateThread");
			Activity alert = App.open(list);
			assertTrue(App.texts(alert).contains("No connection to the server"));
		} finally {
			System.clearProperty("money.rates.url");
		}
	}

	@Test
	public void converterTurnsAmountInChosenCurrencyIntoAccountCurrency() throws Exception {
		Activity main = App.launch();
		setRate("EUR", 0.5);
		setRate("RUB", 90);
		// A cash flow in rubles gives the transaction an account in RUB, picked at position 1 of
		// the cash flow picker.
		CashFlow rubles = new CashFlow();
		rubles.setName("Rubles");
		rubles.setCurrency(Steps.currency("RUB"));
		rubles.setDate(new Date());
		((CashFlowLogic) vdata.dbprovider.getLogicForType(CashFlowLogic.class)).addObject(rubles);
		main.findViewById(R.id.button_transactions_add).performClick();
		Activity tv = App.open(main);
		tv.findViewById(R.id.row_simple_cashflow1).performClick();
		Activity flows = App.open(tv);
		tap(flows.findViewById(R.id.list_cashrlow_list_view_for_category), 1);
		App.close(flows);
		type(tv, R.id.edit_transaction_amount1, "100");
		tv.findViewById(R.id.button_amount1).performClick();
		Activity conv = App.open(tv);
		// The converter opens on a rate of 90 руб per unit, so 100 × 90 gives 9000 руб.
		assertEquals("90.0000", text(conv, R.id.label_converter_rate_2));
		assertEquals("руб9000.0", text(conv, R.id.label_converter_result));

		conv.findViewById(R.id.row_converter_view_currency).performClick();
		Activity pick = App.open(conv);
		ListView lv = pick.findViewById(R.id.list_currency);
		// Choosing EUR sets the rate to 90 / 0.5 = 180 руб per euro, and calculate gives 100 × 180
		// = 18000.
		tap(lv, "EUR|");
		App.close(pick);
		assertEquals("€/руб", text(conv, R.id.label_converter_rate_1));
		assertEquals("180.0000", text(conv, R.id.label_converter_rate_2));
		conv.findViewById(R.id.button_convert_calculate).performClick();
		assertEquals("руб18000.0", text(conv, R.id.label_converter_result));

		// The converter's own update button fetches rates from the server. The finally block stops
		// the server and clears the property even if the wait fails.
		RatesServer server = new RatesServer(0, Paths.get("stubs/rates.txt"));
		System.setProperty("money.rates.url", server.url());
		try {
			conv.findViewById(R.id.button_converter_update).performClick();
			Steps.awaitThread("updateThread");
		} finally {
			server.stop();
			System.clearProperty("money.rates.url");
		}
		// After the update one euro is 97.8261 руб, so 100 converts to 9782.6087. Save then writes
		// that value into the transaction's amount field.
		assertEquals("97.8261", text(conv, R.id.label_converter_rate_2));
		conv.findViewById(R.id.button_convert_calculate).performClick();
		assertEquals("руб9782.6087", text(conv, R.id.label_converter_result));
		conv.findViewById(R.id.button_converter_view_save).performClick();
		App.close(conv);
		assertEquals(9782.6087, Double.parseDouble(text(tv, R.id.edit_transaction_amount1)), 0.001);
	}

	@Test
	public void makingACurrencyMainRebasesAllRates() {
		Activity main = App.launch();
		setRate("EUR", 0.5);
		Activity list = openCurrencies(main);
		choose(list, "New currency");
		Activity edit = App.open(list);
		// Saving ABC at rate 4 with set main checked makes it the base, and every rate is divided
		// by 4. ABC becomes 1.0, USD becomes 0.25 and EUR becomes 0.5 / 4 = 0.125.
		type(edit, R.id.edit_currency_view_key, "ABC");
		type(edit, R.id.edit_currency_view_rate, "4");
		((CheckBox) edit.findViewById(R.id.check_currency_view_setmain)).setChecked(true);
		edit.findViewById(R.id.button_currency_view_save).performClick();
		App.close(edit);
		assertEquals("ABC", vdata.dbprovider.getDefaultCurrency().getPrimaryKey());
		assertEquals(" 1.0", stored("ABC"));
		assertEquals("US dollar 0.25", stored("USD"));
		assertEquals("Euro 0.125", stored("EUR"));

		ListView lv = list.findViewById(R.id.list_currency);
		// EUR, now at 0.125, is made the base. ABC becomes 1 / 0.125 = 8.0, and USD becomes 0.25 /
		// 0.125 = 2.0.
		tap(lv, "EUR|");
		edit = App.open(list);
		((CheckBox) edit.findViewById(R.id.check_currency_view_setmain)).setChecked(true);
		edit.findViewById(R.id.button_currency_view_save).performClick();
		App.close(edit);
		assertEquals("EUR", vdata.dbprovider.getDefaultCurrency().getPrimaryKey());
		assertEquals(" 8.0", stored("ABC"));
		assertEquals("US dollar 2.0", stored("USD"));

		// Reopened as the base, EUR's editor must disable both the rate field and the set main
		// box.
		tap(lv, ">> EUR|");
		edit = App.open(list);
		assertFalse(edit.findViewById(R.id.edit_currency_view_rate).isEnabled());
		assertFalse(edit.findViewById(R.id.check_currency_view_setmain).isEnabled());
	}
}
