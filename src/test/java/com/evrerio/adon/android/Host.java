/*
 * Plays the app that shows ads. The constructor starts and empties the stub server, puts an AdView
 * into a set-up Activity and listens to it, counting callbacks in received, failed and clicks.
 * Tests call showAd, then click or display, and use await or awaitLine to poll for results.
 * release must come last, as it drops the AdManager and LocationUtil instances held for this
 * activity.
 */
package com.evrerio.adon.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import com.evrerio.adon.android.utils.LocationUtil;
import com.evrerio.adon.stubs.AdServerStub;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The publisher's side of a test: an Activity showing an AdView, the ad-server stand-in, and waits
 * on the main looper while the library's worker threads talk to the server.
 */
class Host implements AdListener {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final AdView adView = new AdView(activity);
	int received;
	int failed;
	int clicks;

	Host() throws Exception {
		AdServerStub.start();
		// start does nothing if the server already runs, so lines from earlier tests would
		// otherwise stay in the log that line and awaitLine search.
		AdServerStub.clear();
		activity.setContentView(adView);
		adView.setAdListener(this);
		// The window manager's part: Robolectric's never tells the window it is shown.
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		// Runs what the calls above queued on the main looper before a test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public void onRecevieAd(AdView view) {
		received++;
	}

	public void onFailedToRecevieAd(AdView view) {
		failed++;
	}

	/** Asks for a banner ad, without auto refresh, and waits until it is shown. */
	Host showAd(String licenseKey) throws InterruptedException {
		adView.setLicenseKey(licenseKey, AdOnPlatform.TW, false, false);
		await("the ad", () -> received == 1);
		return this;
	}

	/** The WebView showing the current ad. */
	AdDisplay display() {
		return (AdDisplay) adView.getChildAt(0);
	}

	/** Follows a link in the current ad, as the WebView does when it is tapped. */
	boolean click(String url) {
		clicks++;
		WebView display = display();
		return shadowOf(display).getWebViewClient().shouldOverrideUrlLoading(display, url);
	}

	void release() {
		AdManager.getInstance(activity).remove();
		LocationUtil.instance(activity).remove();
	}

	static void await(String what, BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		// Each turn runs the main looper, so results that worker threads post to it reach the
		// listener, then sleeps 10 ms; after 15 s it fails with the server's log to show how far
		// the requests got.
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + "; server saw " + AdServerStub.lines());
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Waits for the server to print a line that starts with the text. */
	static String awaitLine(String start) throws InterruptedException {
		await(start, () -> line(start) != null);
		return line(start);
	}

	static String line(String start) {
		for (String line : AdServerStub.lines())
			if (line.startsWith(start))
				return line;
		return null;
	}
}
