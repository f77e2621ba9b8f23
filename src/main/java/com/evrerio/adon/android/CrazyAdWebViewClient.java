/*
 * Drives a WebView for the crazy-ad page. After each page loads, it calls the page's crazyAdPlay
 * with the escaped URL and starts the element with id VponVideo. Every followed link goes to a
 * handler from WebClientHandlerFactory keyed to this class. Stop and prepared signals go straight
 * to that handler; other links are also recorded as a click, but only until a first non-transient
 * click has been saved. The saved state, a count of 1 plus the ad id, lives in the
 * "vpon.crazyad.com" preferences, which AdDisplayWebViewClient reads so the same ad is not
 * reported twice.
 */
package com.evrerio.adon.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrerio.adon.android.entity.Ad;
import com.evrerio.adon.android.webClientHandler.WebClientHandler;
import com.evrerio.adon.android.webClientHandler.WebClientHandlerFactory;

final class CrazyAdWebViewClient extends WebViewClient {
	private Activity activity;
	private Ad ad;
	private SharedPreferences prefs;

	public CrazyAdWebViewClient(Activity activity, Ad ad) {
		super();
		this.activity = activity;
		this.ad = ad;
		prefs = activity.getSharedPreferences("vpon.crazyad.com", Context.MODE_PRIVATE);
	}

	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		String jsCmd = String.format("javascript:crazyAdPlay('%s')", escapeJsString(url));
		android.util.Log.i("WebInAppWebClient", jsCmd);
		view.loadUrl(jsCmd);
		view.loadUrl("javascript:document.getElementById('VponVideo').play();");

	}

	private static String escapeJsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	public void onLoadResource(WebView view, String url) {

	}

	public boolean shouldOverrideUrlLoading(WebView view, String uriString) {
		Uri uri;
		WebClientHandler webClientHandler;
		uri = Uri.parse(uriString);
		try {

			// Control URLs are those with host stop or cadPrepared, or with scheme vponcadstop;
			// they never count as clicks.
			if ("stop".equalsIgnoreCase(uri.getHost()) || "vponcadstop".equalsIgnoreCase(uri.getScheme()) || "cadPrepared".equalsIgnoreCase(uri.getHost())) {
				webClientHandler = WebClientHandlerFactory.createWebClientHandler(uri, CrazyAdWebViewClient.class);
				android.util.Log.i("handler", webClientHandler.toString());
				return webClientHandler.handle(activity, ad, uri, view);
			} else if (getClickCount() == 1) {
				webClientHandler = WebClientHandlerFactory.createWebClientHandler(uri, CrazyAdWebViewClient.class);
				android.util.Log.i("handler", webClientHandler.toString());
				return webClientHandler.handle(activity, ad, uri, view);
			} else {
				recordClick(uri);
				webClientHandler = WebClientHandlerFactory.createWebClientHandler(uri, CrazyAdWebViewClient.class);
				Log.i("Crazy Ad WebViewClient", "crazy ad click: " + getClickCount());
				return webClientHandler.handle(activity, ad, uri, view);
			}

		} catch (IllegalAccessException ie) {
			ie.printStackTrace();
		} catch (InstantiationException ie) {
			ie.printStackTrace();
		}
		return true;
	}

	private void recordClick(Uri uri) {
		if (new Boolean(uri.getQueryParameter("transient"))) {
			//Do nothing...
		} else {
			saveClickState();
			AdManager.getInstance(activity).reportPoiClick(ad.getAdId());
		}
	}


	private int getClickCount() {

		return prefs.getInt("vponCrazyAdClick", -1);
	}

	private void saveClickState() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("vponCrazyAdClick", 1);
		editor.putString("vponCrazyAdClickAdId", ad.getAdId());
		// commit writes both values at once, before the POI click is reported in recordClick.
		editor.commit();
	}
}
