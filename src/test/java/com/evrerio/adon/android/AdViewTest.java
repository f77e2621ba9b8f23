/*
 * Drives AdView end to end under Robolectric against the ad-server stub. A Host owns an activity
 * holding the view and counts the ads and failures its listener hears. Refresh and retry timing is
 * tested by advancing the main looper's clock, while requests run on real threads. So every check
 * waits with Host.await, or reads the stub's request log with awaitLine, instead of asserting at
 * once.
 */
package com.evrerio.adon.android;

import static com.evrerio.adon.android.Host.await;
import static com.evrerio.adon.android.Host.awaitLine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.evrerio.adon.android.entity.Ad;
import com.evrerio.adon.android.utils.LocationUtil;
import com.evrerio.adon.stubs.AdServerStub;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
	/**
	 * A new host for each test, released afterwards, so the counts always start at zero.
	 */
	private Host host;

	@Before
	public void setUp() throws Exception {
		host = new Host();
	}

	@After
	public void tearDown() {
		host.release();
	}

	private void pass(int seconds) {
		// Runs every main-looper task due within the given seconds, which fires scheduled
		// refreshes and retries without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** Lets the clock run, then checks how many ads and failures the listener has been told of. */
	private void passAndExpect(int seconds, int received, int failed) throws Exception {
		pass(seconds);
		await(received + " ads and " + failed + " failures",
				() -> host.received == received && host.failed == failed);
		// The real sleep and the extra idle let any late answer land, so the exact counts below
		// also rule out one ad or failure too many.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(received, host.received);
		assertEquals(failed, host.failed);
	}

	@Test
	public void bannerAdIsShownAndCounted() throws Exception {
		host.showAd("KEY-1");
		// The display's layout takes the 320 by 50 banner size.
		assertEquals(320, host.display().getLayoutParams().width);
		assertEquals(50, host.display().getLayoutParams().height);
		// The shown ad's impression must reach the server with the key.
		awaitLine("/api/webviewAdImp key=KEY-1");
	}

	@Test
	public void adArrivesWhenTheManagerIsRemovedMeanwhile() throws Exception {
		host.adView.setLicenseKey("KEY-1", AdOnPlatform.TW, false, false);
		// Removing the manager right after the request must not lose the ad's answer.
		AdManager.getInstance(host.activity).remove();
		await("the ad", () -> host.received == 1);
	}

	@Test
	public void failedAdIsRetriedAtDoublingIntervalsOnlyWithAutoRefresh() throws Exception {
		// A blank key fails. With auto refresh on, each retry fails again after 1, 2, 4, 8 and 16
		// seconds, and then every 16 seconds. For example, after the third failure 3 seconds pass
		// without change, and the fourth failure comes at the 4th second.
		host.adView.setLicenseKey(" ", AdOnPlatform.TW, true, false);
		passAndExpect(0, 0, 1);
		int failed = 1;
		for (int interval : new int[] { 1, 2, 4, 8, 16, 16 }) {
			passAndExpect(interval - 1, 0, failed);
			passAndExpect(1, 0, ++failed);
		}

		Host manual = new Host();
		// With auto refresh off, the empty key fails once, and no retry comes in the 40 seconds of
		// looper time that follow.
		manual.adView.setLicenseKey("", AdOnPlatform.TW, false, false);
		await("the failure", () -> manual.failed == 1);
		pass(20);
		Thread.sleep(300);
		pass(20);
		assertEquals(1, manual.failed);
	}

	@Test
	public void serverDownIsAFailedAd() throws Exception {
		AdServerStub.stop();
		try {
			host.adView.setLicenseKey("KEY-1", AdOnPlatform.TW, false, false);
			await("the failure", () -> host.failed == 1);
		} finally {
			// Restarted in finally, so a failed wait does not leave later tests without a server.
			AdServerStub.start();
		}
	}

	@Test
	public void adRefreshesAfterItsTimeUnlessPausedOrRefreshedByHand() throws Exception {
		host.adView.setLicenseKey("KEY-1", AdOnPlatform.TW, true, false);
		// The first ad comes at once, and the next one comes after 30 seconds, not at 29.
		passAndExpect(0, 1, 0);
		passAndExpect(29, 1, 0);
		passAndExpect(1, 2, 0);

		// While refresh is paused, 60 seconds bring no ad; after the restart, a full 30 seconds
		// pass before the next one.
		host.adView.pauseAdAutoRefresh();
		passAndExpect(60, 2, 0);
		host.adView.restartAdAutoRefresh();
		passAndExpect(30, 3, 0);

		// A refresh by hand shows an ad at once and stops the timer, so neither 60 seconds nor
		// restartAdAutoRefresh brings another.
		host.adView.refreshAd();
		passAndExpect(0, 4, 0);
		passAndExpect(60, 4, 0);
		host.adView.restartAdAutoRefresh();
		passAndExpect(60, 4, 0);
	}

	@Test
	public void refreshStopsOffTheWindowAndGoesOnWhenBack() throws Exception {
		host.adView.setLicenseKey("KEY-1", AdOnPlatform.TW, true, false);
		passAndExpect(0, 1, 0);
		// Taking the view off the window leaves no task on the main looper; putting it back
		// resumes refresh with a full 30-second wait.
		host.activity.setContentView(new View(host.activity));
		pass(2);
		// nothing left on the main looper holds the view
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		host.activity.setContentView(host.adView);
		passAndExpect(30, 2, 0);
	}

	@Test
	public void baseMapShowsUntilTheFirstAd() throws Exception {
		host.adView.setLicenseKey("KEY-1", AdOnPlatform.TW, false, true);
		// Child 1 is the base map image, 640 pixels wide; once the ad arrives the map is gone and
		// the AdDisplay is the only child.
		ImageView baseMap = (ImageView) host.adView.getChildAt(1);
		assertEquals(640, ((BitmapDrawable) baseMap.getBackground()).getBitmap().getWidth());
		await("the ad", () -> host.received == 1);
		assertEquals(1, host.adView.getChildCount());
		assertTrue(host.adView.getChildAt(0) instanceof AdDisplay);
	}

	@Test
	public void poiAdIsShownCountedAndClickedWithItsPoi() throws Exception {
		// A POI key sends the POI id with the request and the impression, and the click is
		// reported on the POI path.
		host.adView.setPoiLicenseKey("KEY-P", "poi-7", AdOnPlatform.TW, false);
		await("the ad", () -> host.received == 1);
		awaitLine("/poi_ad/webviewPoiAdReq key=KEY-P poiId=poi-7");
		awaitLine("/poi_ad/webviewAdImp key=KEY-P poiId=poi-7");
		host.click("http://www.adnetwork.example/landing");
		awaitLine("/poi_ad/webviewAdClick key=KEY-P clicks=1");
	}

	@Test
	public void mapAdGetsTheDistanceOnLoadAndOnEachUpdate() throws Exception {
		// A fix known before the ad loads is used as soon as the map ad loads.
		Location here = new Location("gps");
		here.setLatitude(25.0);
		here.setLongitude(121.0);
		LocationUtil.instance(host.activity).onLocationChanged(here);
		host.showAd("KEY-M");
		// the stand-in puts the map point 0.001 degrees north and east: 150 metres
		assertEquals("javascript:getDistance('150')", shadowOf(host.display()).getLastLoadedUrl());

		Location there = new Location("gps");
		there.setLatitude(25.001);
		there.setLongitude(121.001);
		LocationUtil.instance(host.activity).onLocationChanged(there);
		// The new fix is exactly the map point, so the page is given a distance of 0.
		assertEquals("javascript:getDistance('0')", shadowOf(host.display()).getLastLoadedUrl());

		// a display that the next ad replaced hears no more updates
		AdDisplay replaced = host.display();
		// A new ad replaces the display; the old display keeps its last url and only the new one
		// hears the next fix.
		host.adView.refreshAd();
		await("the next ad", () -> host.received == 2);
		LocationUtil.instance(host.activity).onLocationChanged(here);
		assertEquals("javascript:getDistance('0')", shadowOf(replaced).getLastLoadedUrl());
		assertTrue(shadowOf(host.display()).getLastLoadedUrl().startsWith("javascript:getDistance("));
	}

	@Test
	public void failureWhileShowingAnAdIsReported() throws Exception {
		host.adView.setLicenseKey("KEY-E", AdOnPlatform.CN, false, false);
		await("the ad", () -> host.received == 1);
		// An Ad with only a map point set makes displayNextAd fail; the listener hears the failure
		// at once, and the error is reported to the server with the key.
		Ad broken = new Ad();
		broken.setMapLat(25.0);
		broken.setMapLon(121.0);
		host.adView.displayNextAd(broken);
		assertEquals(1, host.failed);
		assertTrue(awaitLine("/api/webviewSdkError key=KEY-E").contains("KEY-E"));
	}

	@Test
	public void versionAndStaleCacheFilesGo() throws Exception {
		File stale = new File(host.activity.getCacheDir(), "stale");
		File fresh = new File(host.activity.getCacheDir(), "fresh");
		assertTrue(stale.createNewFile() && fresh.createNewFile());
		// Files 4 and 2 days old: constructing an AdView deletes only the older one, so the
		// cut-off lies between them.
		stale.setLastModified(System.currentTimeMillis() - 4 * 24 * 3600 * 1000L);
		fresh.setLastModified(System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		AdView view = new AdView(host.activity);
		assertFalse(stale.exists());
		assertTrue(fresh.exists());
		assertEquals("3.2.2", view.getVersion());
	}
}
