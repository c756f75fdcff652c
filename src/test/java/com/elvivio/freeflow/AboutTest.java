/*
 * Robolectric tests of the About and registration screens. opensPage taps a row, waits for the
 * WebViewActivity it starts, and checks that screen's title and the URL its WebView loaded. The
 * share row is checked through the chooser intent it starts.
 */
package com.elvivio.freeflow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.elvivio.freeflow.activity.Activity_About;
import com.elvivio.freeflow.activity.Activity_Regist;
import com.elvivio.freeflow.activity.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutTest extends AccountTestSupport {

	/** Taps the row and checks the web page it opens: its title and the URL loaded. */
	private static void opensPage(Activity from, int row, String title, String url) {
		from.findViewById(row).performClick();
		WebViewActivity page = startNext(from, WebViewActivity.class);
		assertEquals(title, text(page, R.id.titletext));
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void aboutShowsTheVersionAndOpensSiteTermsAndShare() {
		// centre starts Activity_Tabs on its centre tab, where aboutlayout opens the About screen.
		Activity_Tabs tabs = centre();
		tabs.findViewById(R.id.aboutlayout).performClick();
		Activity_About about = startNext(tabs, Activity_About.class);
		// Expects the exact version text, including both spaces.
		assertEquals("乐免助手  v1.0", text(about, R.id.currentversion));
		opensPage(about, R.id.authoritylinea, "官方网站", "http://m.appstore.example");
		opensPage(about, R.id.serviceclauselinea, "服务条款", "http://m.appstore.example/serviceTerms.html");

		about.findViewById(R.id.followUslinea).performClick();
		// The share row starts a chooser whose EXTRA_INTENT carries the plain-text ACTION_SEND.
		Intent chooser = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
	}

	@Test
	public void registerScreenOpensTheServiceAgreement() {
		// The registration screen is built directly with no intent instead of being reached
		// through the tabs.
		Activity_Regist regist = Robolectric.buildActivity(Activity_Regist.class).setup().get();
		opensPage(regist, R.id.servicetext, "服务协议", "http://m.appstore.example/serviceTerms.html");
	}
}
