/*
 * Checks the About screen's texts and the view intent its vendor button starts. It then drives the
 * Help screen's WebView by calling its WebViewClient callbacks directly, since the Robolectric
 * shadow only records loads. Each page start opens a wait screen, which is checked through
 * App.open. The test covers a normal load, a page that finishes before its wait screen exists, and
 * a new Help screen opened after Back.
 */
package com.jaltenia.money.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.jaltenia.money.App;
import com.jaltenia.money.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutHelpTest {

	@Test
	public void aboutShowsVersionAndOpensVendorSite() {
		Activity about = Ui.more(App.launch(), 0);
		String texts = App.texts(about);
		// App.texts ends every text with a newline, so "Version 1.0\n" checks that the version is
		// a whole line of its own.
		assertTrue(texts, texts.contains("Version 1.0\n") && texts.contains("Money: a personal finance manager.\nTrack your"));
		App.click(about, R.id.button_about_ibearmoney);
		Intent view = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.vendor-site.example", view.getDataString());
	}

	@Test
	public void helpLoadsPagesAndWaits() {
		Activity main = App.launch();
		Activity help = Ui.more(main, 4);
		WebView web = help.findViewById(R.id.web_help);
		// The shadow records the requested URL instead of fetching it, so this is the address the
		// screen asked to load.
		assertEquals("http://help.vendor-site.example/", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, help.findViewById(R.id.button_help_back).getVisibility());

		App.type(help, R.id.edit_help_link, "example.org/a");
		App.click(help, R.id.button_help_go);
		assertEquals("http://example.org/a", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, "http://example.org/a", null);
		// onPageStarted only requested the wait screen; App.open builds it so its texts and
		// finishing can be checked.
		Activity wait = App.open(help);
		assertTrue(App.texts(wait).contains(help.getString(R.string.dialog_wait_loadURL)));
		shadowOf(web).setCanGoBack(true);
		// setCanGoBack is set before the finish callback, so the screen's button update sees
		// history and shows Back.
		client.onPageFinished(web, "http://example.org/a");
		// Finishing the page finishes the wait screen itself; App.close then returns control to
		// Help.
		assertTrue(wait.isFinishing());
		App.close(wait);
		assertEquals("http://example.org/a", ((TextView) help.findViewById(R.id.edit_help_link)).getText().toString());
		assertEquals(View.VISIBLE, help.findViewById(R.id.button_help_back).getVisibility());
		assertEquals(View.INVISIBLE, help.findViewById(R.id.button_help_forward).getVisibility());
		App.click(help, R.id.button_help_back);
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		// a page that finishes before its wait screen is created
		client.onPageStarted(web, "http://example.org/c", null);
		// Here the finish comes first, so the wait screen built afterwards must end at once
		// instead of waiting forever.
		client.onPageFinished(web, "http://example.org/c");
		Activity quick = App.open(help);
		assertTrue(quick.isFinishing());
		App.close(quick);

		client.onPageStarted(web, "http://example.org/b", null);
		// Pressing Back on the wait screen also finishes Help, as the next assert shows.
		App.back(App.open(help));
		assertTrue(help.isFinishing());
		// and so after Back left a wait screen behind
		App.close(help);
		help = Ui.more(main, 4);
		web = help.findViewById(R.id.web_help);
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://example.org/d", null);
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://example.org/d");
		// A fresh Help screen must still end its wait screen when the page finishes.
		assertTrue(App.open(help).isFinishing());
	}
}
