package com.jaltenia.money.guides;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.jaltenia.money.App;
import com.jaltenia.money.Logics.CashFlowLogic;
import com.jaltenia.money.R;
import com.jaltenia.money.activities.mainwindow.TrueWindowTab;
import com.jaltenia.money.objects.CashFlow;
import com.jaltenia.money.variables.vdata;

/** Steps a user takes on the guide screens: the guides rows, rows shown by their exact name, dialogs. */
final class Steps {

	private Steps() {
	}

	/** Starts the app, opens the More tab, taps its guides row and then the sublist's row. */
	static Activity guide(int row) {
		TrueWindowTab main = (TrueWindowTab) App.launch();
		TabHost tabs = main.getTabHost();
		tabs.setCurrentTab(4);
		App.idle();
		ListView more = main.findViewById(R.id.list_More);
		App.tap(more, 5);
		assertTrue(App.texts(main).contains("Transaction types"));
		App.tap(more, row);
		return App.open(main);
	}

	/** Stores a cash flow "Wallet" in the default currency, as the cash flow editor does. */
	static void wallet() {
		CashFlow wallet = new CashFlow();
		wallet.setName("Wallet");
		wallet.setDescription("");
		wallet.setCurrency(vdata.dbprovider.getDefaultCurrency());
		((CashFlowLogic) vdata.dbprovider.getLogicForType(CashFlowLogic.class)).addObject(wallet);
	}

	/** Taps the row that shows exactly this name. */
	static void tap(AbsListView list, String name) {
		App.tap(list, at(list, name));
	}

	/** The position of the row that shows exactly this text, or -1. */
	static int at(AbsListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (App.find(list.getAdapter().getView(i, null, list), TextView.class, name) != null) {
				return i;
			}
		}
		return -1;
	}

	/** Long-presses the row that shows exactly this name and picks the context menu item with this title. */
	static void context(Activity screen, AbsListView list, String name, String title) {
		App.longPress(screen, list, at(list, name), title);
	}

	/** Opens the dialog a screen showed, checks its text and answers it with the given button. */
	static void answer(Activity screen, String text, String caption) {
		String shown = App.answer(screen, caption);
		assertTrue(shown, shown.contains(text));
	}
}
