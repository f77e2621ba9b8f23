/*
 * Tells AdView once that the ad page has nearly loaded, so the pending display is swapped in and
 * the impression is reported.
 */
package com.evrerio.adon.android;

import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evrerio.adon.android.entity.Ad;
import com.evrerio.adon.android.utils.VPLog;

public class AdDisplayWebChromeClient extends WebChromeClient {
	private AdView adView;
	private Ad ad;
	private String poi;

	public AdDisplayWebChromeClient(AdView adView, Ad ad,String poi) {
		VPLog.i("AdDisplayWebChromeClient","AdDisplayWebChromeClient");
		this.adView = adView;
		this.ad = ad;
		this.poi = poi;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		// Fires at progress 96 to 100 only while the Ad's impression flag is unset. Setting the
		// flag afterwards keeps later callbacks, such as 98 then 100, from reporting twice.
		if (newProgress > 95 && adView != null
				&& ad.getImpressionStatus()==false) {
			Log.i("AdDisplayWebChromeClient", "adView -> onAdReceived()");
			adView.onAdReceived(poi);
			ad.setImpressionStatus();			
		}
	}
}
