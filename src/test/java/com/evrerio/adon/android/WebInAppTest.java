/*
 * Drives the WebInApp activity built with url and adWidth extras. Its layout root holds the page's
 * WebView at index 0 and a bar of four buttons at 1. A full-screen video from the WebChromeClient
 * is added at 2 and hides both, and back removes the video before it finishes the activity.
 */
package com.evrerio.adon.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebInAppTest {
	private static final String PAGE = "http://www.adnetwork.example/landing";

	private WebInApp open(int adWidth) {
		Intent intent = new Intent().putExtra("url", PAGE).putExtra("adWidth", adWidth);
		return Robolectric.buildActivity(WebInApp.class, intent).setup().get();
	}

	private static ViewGroup root(WebInApp browser) {
		// The first child of the content frame is the root WebInApp set as its layout.
		return (ViewGroup) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void back(WebInApp browser) {
		// Calls the handler directly, so the activity's own back handling runs with no key
		// dispatch.
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void browserShowsThePageWithItsButtonsAndBackLeavesTheVideoFirst() throws Exception {
		WebInApp browser = open(320);
		ViewGroup root = root(browser);
		WebView page = (WebView) root.getChildAt(0);
		ViewGroup bar = (ViewGroup) root.getChildAt(1);
		assertEquals(PAGE, page.getUrl());
		assertEquals(4, bar.getChildCount());
		// Buttons are 40 wide for a 320 ad and 60 for a 480 ad.
		assertEquals(40, bar.getChildAt(0).getLayoutParams().width);
		// false means the WebView loads the next page itself, so links stay in the browser.
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, PAGE + "/next"));

		View video = new View(browser);
		boolean[] hidden = new boolean[1];
		shadowOf(page).getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
			public void onCustomViewHidden() {
				hidden[0] = true;
			}
		});
		assertSame(video, root.getChildAt(2));
		assertEquals(View.GONE, page.getVisibility());
		assertEquals(View.GONE, bar.getVisibility());

		// The first back ends the video: its callback runs and the page and bar come back.
		back(browser);
		assertTrue(hidden[0]);
		assertEquals(2, root.getChildCount());
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertFalse(browser.isFinishing());

		back(browser);
		assertTrue(browser.isFinishing());
	}

	@Test
	public void wideAdsGetLargeButtonsThatOpenTheBrowserAndClose() throws Exception {
		WebInApp browser = open(480);
		ViewGroup bar = (ViewGroup) root(browser).getChildAt(1);
		assertEquals(60, bar.getChildAt(0).getLayoutParams().width);
		// Button 3 opens the page in an outside browser; button 0 closes.
		bar.getChildAt(3).performClick();
		Intent outside = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(PAGE, outside.getDataString());
		bar.getChildAt(0).performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void videoThatEndsItselfReturnsToThePage() throws Exception {
		WebInApp browser = open(320);
		WebView page = (WebView) root(browser).getChildAt(0);
		WebChromeClient chrome = shadowOf(page).getWebChromeClient();
		// No callback here, as the video closes itself through onHideCustomView rather than
		// through back.
		chrome.onShowCustomView(new View(browser), null);
		chrome.onHideCustomView();
		assertEquals(2, root(browser).getChildCount());
		assertEquals(View.VISIBLE, page.getVisibility());
		back(browser);
		assertTrue(browser.isFinishing());
	}
}
