/*
 * Builds a screen whose only content is an AdView, starts that view on the static license key, and
 * asks for the POI ads around one point. The activity is both the ad listener and the POI
 * listener. Each callback appends one line to told, which ExampleRunner polls until two lines have
 * arrived and then prints.
 */
package com.evrerio.adon.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrerio.adon.android.AdListener;
import com.evrerio.adon.android.AdOnPlatform;
import com.evrerio.adon.android.AdView;
import com.evrerio.adon.android.PoiAdLocation;
import com.evrerio.adon.android.PoiLocationListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * A publisher's Activity: its layout holds an AdView that shows the ads for its license key, and it
 * asks for the POI ads around a place.
 */
public class ExampleActivity extends Activity implements AdListener, PoiLocationListener {
	/** The license key the publisher was given. */
	static String licenseKey = "EXAMPLE-KEY";
	/** What the listeners were told, a line each. */
	final List<String> told = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		AdView adView = new AdView(this);
		layout.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(layout);

		adView.setAdListener(this);
		// The third flag turns on auto refresh and the fourth shows the base map until the first
		// ad arrives, as AdViewTest exercises them.
		adView.setLicenseKey(licenseKey, AdOnPlatform.TW, true, true);

		// Asks around latitude 25.0330, longitude 121.5654 with 500 as the last argument; the
		// answer or the failure comes back through onReceiveLocation or onFailToReceiveLocation.
		PoiAdLocation poiAds = new PoiAdLocation(this, licenseKey, AdOnPlatform.TW, 25.0330, 121.5654, 500);
		poiAds.setPoiListener(this);
	}

	public void onRecevieAd(AdView adView) {
		// The AdView's first child is the view that shows the ad, so its layout size gives the
		// line, e.g. "ad received: 320 x 50" for a banner.
		ViewGroup.LayoutParams size = adView.getChildAt(0).getLayoutParams();
		told.add("ad received: " + size.width + " x " + size.height);
	}

	public void onFailedToRecevieAd(AdView adView) {
		told.add("ad failed");
	}

	public void onReceiveLocation(int listSize, JSONArray locationList) {
		told.add("POI list: " + listSize + " " + locationList);
	}

	public void onFailToReceiveLocation(PoiAdLocation poiAdLoc) {
		told.add("POI list failed");
	}
}
