/*
 * Launches the app on a fresh state and waits for its startup loads. Then it selects tabs 1 to 4
 * of the main window in turn and checks the texts and list that each tab shows. Last, it checks
 * that the seeded data's default currency is USD. Each tab change waits for that tab's thread
 * loads before the screen's texts are read.
 */
package com.jaltenia.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TabHost;

import com.jaltenia.money.activities.mainwindow.TrueWindowTab;
import com.jaltenia.money.variables.vdata;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {

	@Test
	public void launcherOpensMainWindowWithSeededData() {
		Activity screen = App.launch();
		// The loads run on threads behind the wait dialog; settle polls until that dialog is gone,
		// so later reads see loaded data.
		App.settle();
		assertTrue(screen instanceof TrueWindowTab);
		TabHost tabs = ((TrueWindowTab) screen).getTabHost();
		assertEquals(5, tabs.getTabWidget().getTabCount());

		show(tabs, 1);
		String balance = App.texts(screen);
		assertTrue(balance, balance.contains("Assets") && balance.contains("0.00"));

		show(tabs, 2);
		assertTrue(App.texts(screen), App.texts(screen).contains("Plan"));

		show(tabs, 3);
		assertTrue(App.texts(screen).contains("Balance report"));

		show(tabs, 4);
		ListView more = screen.findViewById(R.id.list_More);
		// The More tab's list is expected to hold exactly six rows.
		assertEquals(6, more.getAdapter().getCount());
		assertTrue(App.texts(screen).contains("Currencies"));

		assertEquals("USD", vdata.dbprovider.getDefaultCurrency().getPrimaryKey());
	}

	/** Selects a tab, lets a frame pass and waits for the tab's lists to load. */
	private static void show(TabHost tabs, int tab) {
		tabs.setCurrentTab(tab);
		// Advancing the main looper by 100 ms lets delayed posts from the tab switch run before
		// settle starts polling.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		App.settle();
	}
}
