/*
 * Tests how a click on a shown ad is counted, kept and reported. Each test starts from an ad shown
 * for KEY-C, and clicks go through Host.click. Reports are read from the stub's request log.
 * Unsent clicks wait in an encrypted click file, appDataFile, and the next send carries them as
 * one batch.
 */
package com.evrerio.adon.android;

import static com.evrerio.adon.android.Host.await;
import static com.evrerio.adon.android.Host.awaitLine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrerio.adon.android.entity.RespClick;
import com.evrerio.adon.android.entity.RespClickList;
import com.evrerio.adon.android.utils.CryptUtils;
import com.evrerio.adon.stubs.AdServerStub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickTest {
	private static final String LINK = "http://www.adnetwork.example/landing";
	private Host host;

	@Before
	public void setUp() throws Exception {
		// Every test starts with an ad already shown, so the first click has an ad to count
		// against.
		host = new Host().showAd("KEY-C");
	}

	@After
	public void tearDown() {
		host.release();
	}

	/**
	 * Asks for a new ad by hand and waits until the listener count rises by one; each new ad can
	 * take one counted click.
	 */
	private void nextAd() throws Exception {
		int received = host.received;
		host.adView.refreshAd();
		await("the next ad", () -> host.received == received + 1);
	}

	/** No click report reaches the server while the others' threads run. */
	private void assertNoClickReport() throws Exception {
		// Half a second of real time lets any report thread finish before the log is read.
		Thread.sleep(500);
		assertNull(Host.line("/api/webviewAdClick"));
	}

	@Test
	public void firstClickIsReportedAndTheLinkOpens() throws Exception {
		// click returns true for a handled link; a web link opens WebInApp with the link as its
		// url extra.
		assertTrue(host.click(LINK));
		awaitLine("/api/webviewAdClick key=KEY-C clicks=1");
		Intent started = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(WebInApp.class.getName(), started.getComponent().getClassName());
		assertEquals(LINK, started.getStringExtra("url"));
	}

	@Test
	public void clickCountsOncePerAdAndNotForATransientLink() throws Exception {
		// A transient link opens without a report. The same link without the flag is reported
		// once, and a second click on the same ad is not reported.
		host.click(LINK + "?transient=TRUE");
		assertNoClickReport();
		host.click(LINK);
		awaitLine("/api/webviewAdClick key=KEY-C clicks=1");
		AdServerStub.clear();
		host.click(LINK);
		assertNoClickReport();
	}

	@Test
	public void backlogStaysUntilTheServerTakesIt() throws Exception {
		// a click file sealed under another key reads as empty
		RespClick old = new RespClick();
		old.setAdId("old");
		// The click file sits in the app's data directory beside files, not inside it.
		File file = new File(host.activity.getFilesDir().getParent(), "appDataFile");
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		// Sealed under a key the SDK does not use, so opening it fails and the old click is
		// dropped rather than sent.
		out.writeObject(CryptUtils.clickListEnc("another key", new RespClickList(Arrays.asList(old))));
		out.close();
		// a negative status keeps the click
		host.adView.setLicenseKey("");
		host.click(LINK);
		// Reported as one click, so the old click from the file is not among them.
		awaitLine("/api/webviewAdClick key= clicks=1");
		// a send that fails keeps it too
		host.adView.setLicenseKey("KEY-C");
		nextAd();
		// With the server down, the click's send fails and so does the next ad, so the click stays
		// in the file.
		AdServerStub.stop();
		host.click(LINK);
		host.adView.refreshAd();
		await("the failed ad after the click", () -> host.failed == 1);
		AdServerStub.start();
		// a send the server takes empties the backlog
		nextAd();
		host.click(LINK);
		// Three clicks go in one report: the one kept after the negative status, the one kept
		// after the failed send, and this one.
		awaitLine("/api/webviewAdClick key=KEY-C clicks=3");
		nextAd();
		host.click(LINK);
		// The accepted send emptied the file, so the next ad's click is reported alone.
		awaitLine("/api/webviewAdClick key=KEY-C clicks=1");
	}

	@Test
	public void fullScreenAdOpensCountsItsFirstClickOnceAndStops() throws Exception {
		// A full-screen ad link carries its page url, percent-encoded, in the url parameter.
		host.click("vponcadstart://start?url=http%3A%2F%2Ftw.api.adserver.example%2Fcrazy");
		// the page loads 3 s after the click and the ad opens 1 s after the page, the UI thread free
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(host.activity).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(host.activity).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The started intent carries the decoded page url and the ad id.
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals("http://tw.api.adserver.example/crazy", intent.getStringExtra("url"));
		// The full-screen activity's page is the first child of its layout; its WebViewClient gets
		// links the way the page would send them.
		CrazyAdRun crazy = Robolectric.buildActivity(CrazyAdRun.class, intent).setup().get();
		ViewGroup content = crazy.findViewById(android.R.id.content);
		WebView page = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		WebViewClient client = shadowOf(page).getWebViewClient();

		// The first click in the page is reported, and its ad id is stored in the activity's
		// shared preferences.
		client.shouldOverrideUrlLoading(page, LINK);
		awaitLine("/api/webviewAdClick key=KEY-C clicks=1");
		assertEquals(intent.getStringExtra("adId"), crazy.getSharedPreferences("vpon.crazyad.com", 0)
				.getString("vponCrazyAdClickAdId", null));
		AdServerStub.clear();
		// With that ad id stored, later clicks on the same ad, in the page or in the banner, are
		// not reported again.
		client.shouldOverrideUrlLoading(page, LINK);
		host.click(LINK);
		assertNoClickReport();

		// The stop link finishes the activity once the main looper runs.
		client.shouldOverrideUrlLoading(page, "vponcad://stop");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(crazy.isFinishing());
	}
}
