/*
 * Checks PoiAdLocation against the stub server, with the test itself as the PoiLocationListener.
 * One test reads a POI list and checks every point's distance. The other checks that a blank
 * license key and a stopped server both end in onFailToReceiveLocation with that same
 * PoiAdLocation.
 */
package com.evrerio.adon.android;

import static com.evrerio.adon.android.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.evrerio.adon.stubs.AdServerStub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PoiAdLocationTest implements PoiLocationListener {
	/**
	 * -1 marks that onReceiveLocation has not run yet.
	 */
	private int listSize = -1;
	private JSONArray list;
	private PoiAdLocation failed;

	public void onReceiveLocation(int listSize, JSONArray locationList) {
		this.listSize = listSize;
		this.list = locationList;
	}

	public void onFailToReceiveLocation(PoiAdLocation poiAdLoc) {
		failed = poiAdLoc;
	}

	@Test
	public void poiListHoldsPointsInsideTheRadius() throws Exception {
		AdServerStub.start();
		new PoiAdLocation(RuntimeEnvironment.getApplication(), "KEY-L", AdOnPlatform.TW, 25.03, 121.56, 1000)
				.setPoiListener(this);
		// the request goes out while the main thread does other work
		long end = System.currentTimeMillis() + 15000;
		// This loop sleeps without running the main looper, so seeing the request proves it was
		// sent from another thread.
		while (Host.line("/poi_ad/metaReq key=KEY-L") == null && System.currentTimeMillis() < end)
			Thread.sleep(10);
		assertNotNull(Host.line("/poi_ad/metaReq key=KEY-L"));
		await("the POI list", () -> listSize >= 0);
		assertEquals(list.length(), listSize);
		assertTrue(listSize > 0);
		float[] metres = new float[1];
		for (int i = 0; i < listSize; i++) {
			JSONObject poi = list.getJSONObject(i);
			// The stub puts points at a quarter, half and three quarters of the radius, so with
			// 1000 m they lie about 250, 500 and 750 m away.
			Location.distanceBetween(25.03, 121.56, poi.getDouble("lat"), poi.getDouble("lon"), metres);
			assertTrue(metres[0] + " m", metres[0] <= 1000);
		}
		assertNull(failed);
	}

	@Test
	public void unknownLicenseKeyOrServerDownFails() throws Exception {
		AdServerStub.start();
		PoiAdLocation location = new PoiAdLocation(RuntimeEnvironment.getApplication(), "",
				AdOnPlatform.CN, 25.03, 121.56, 1000);
		location.setPoiListener(this);
		await("the failure", () -> failed != null);
		assertSame(location, failed);
		// Still -1: the failure never also reached onReceiveLocation.
		assertEquals(-1, listSize);

		failed = null;
		AdServerStub.stop();
		try {
			location = new PoiAdLocation(RuntimeEnvironment.getApplication(), "KEY-L", AdOnPlatform.TW, 25.03,
					121.56, 1000);
			location.setPoiListener(this);
			await("the failure", () -> failed != null);
			assertSame(location, failed);
		} finally {
			// Restarted even if the test fails, so later tests find the server.
			AdServerStub.start();
		}
	}
}
