package com.jaltenia.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TabHost;

import com.jaltenia.money.activities.mainwindow.TrueWindowTab;
import com.jaltenia.money.variables.vdata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {

	@Test
	public void launcherOpensMainWindowWithSeededData() {
		Activity screen = App.launch();
		assertTrue(screen instanceof TrueWindowTab);
		TabHost tabs = ((TrueWindowTab) screen).getTabHost();
		assertEquals(5, tabs.getTabWidget().getTabCount());

		tabs.setCurrentTab(1);
		App.idle();
		String balance = App.texts(screen);
		assertTrue(balance, balance.contains("Assets") && balance.contains("0.00"));

		tabs.setCurrentTab(2);
		App.idle();
		assertTrue(App.texts(screen), App.texts(screen).contains("Plan"));

		tabs.setCurrentTab(3);
		App.idle();
		assertTrue(App.texts(screen).contains("Balance report"));

		tabs.setCurrentTab(4);
		App.idle();
		ListView more = screen.findViewById(R.id.list_More);
		assertEquals(6, more.getAdapter().getCount());
		assertTrue(App.texts(screen).contains("Currencies"));

		assertEquals("USD", vdata.dbprovider.getDefaultCurrency().getPrimaryKey());
	}
}
