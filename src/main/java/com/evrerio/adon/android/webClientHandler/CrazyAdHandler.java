/*
 * Turns a vponcadstart link into a delayed launch of CrazyAdRun, and a stop link into an exit
 * broadcast. The start path packs the decoded page address and the ad's fields into an intent. It
 * loads that page in an off-screen WebView after a delay, and starts the activity a second after
 * the page first reports full progress. The fields carry the intent, context and WebView from
 * handle to launchCrazyAdRun, so each start call replaces whatever an earlier one left there.
 */
package com.evrerio.adon.android.webClientHandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evrerio.adon.android.CrazyAdRun;
import com.evrerio.adon.android.entity.Ad;

import java.io.UnsupportedEncodingException;

public class CrazyAdHandler extends WebClientHandler {
	/**
	 * Off-screen view used only to learn when the ad page has loaded; it is null once the launch
	 * is scheduled.
	 */
	WebView adWebView;
	Intent adIntent;
	Context context;
	@Override
	public boolean handle(Context context, Ad ad, Uri url, WebView webView) {
		Log.i("Crazy", String.valueOf(url.getHost()));
		if("vponcadstart".equalsIgnoreCase(url.getScheme()))
		{
			try {
				final String dialogUrl = java.net.URLDecoder.decode(url
						.getQueryParameter("url"), "utf8");
				Intent intent = new Intent(context, CrazyAdRun.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				Bundle bundle = new Bundle();
				bundle.putString("url", dialogUrl);
				// The hidden button flag, the ad id, the width and the redirect-pack values travel
				// to CrazyAdRun as intent extras.
				bundle.putString("button", "hidden");
				bundle.putString("adId", ad.getAdId());
				bundle.putInt("adWidth", ad.getAdWidth());
				bundle.putString("AdRedirectPackAdId", ad.getAdRedirectPack().getAdId());
				bundle.putString("AdRedirectPackCellId", ad.getAdRedirectPack().getCellId());
				bundle.putString("AdRedirectPackImei", ad.getAdRedirectPack().getImei());
				bundle.putString("AdRedirectPackLac", ad.getAdRedirectPack().getLac());
				bundle.putString("AdRedirectPackLicensekey", ad.getAdRedirectPack().getLicensekey());
				bundle.putString("AdRedirectPackMcc", ad.getAdRedirectPack().getMcc());
				bundle.putString("AdRedirectPackMnc", ad.getAdRedirectPack().getMnc());
				bundle.putDouble("AdRedirectPackLat", ad.getAdRedirectPack().getLat());
				bundle.putDouble("AdRedirectPackLon", ad.getAdRedirectPack().getLon()); 
				intent.putExtras(bundle);
				// These fields must be set before the delayed load and the progress callback run,
				// because both read them later.
				this.context = context;
				this.adIntent = intent;
				this.adWebView = new WebView(context);
				// The page loads three seconds later, without holding the UI thread meanwhile.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						adWebView.loadUrl(dialogUrl);
					}
				}, 3000);
				adWebView.setWebChromeClient(new WebChromeClient() {
					public void onProgressChanged(WebView view, int progress) {
						// adWebView is cleared at the launch, so a page that reports 100 again
						// launches nothing more.
						if (progress == 100 && adWebView != null) {
							launchCrazyAdRun();
						}
					}
				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else if("stop".equalsIgnoreCase(url.getHost())||"vponcadstop".equalsIgnoreCase(url.getScheme()))
		{
			Log.i("CrazyAd close", "vponcad://stop");
			Intent intent = new Intent();
	        // The ad is closed by a broadcast with action ExitVponCrazyAdApp, not by a direct
	        // call, so whatever registers that action does the closing.
	        intent.setAction("ExitVponCrazyAdApp");
	        context.sendBroadcast(intent);
		}
		return true;
	}
	
	/**
	 * Starts the intent saved by handle one second later; any start failure, such as an undeclared
	 * activity, is only logged.
	 */
	private void launchCrazyAdRun() {
		adWebView = null;
		// The activity starts a second later, without holding the UI thread meanwhile.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					context.startActivity(adIntent);
				} catch (Exception e) {
					Log.w("Vpon CrazyAd Warning", "please add activity: Crazy Ad Run in androidManifest.xml");
				}
			}
		}, 1000);
	}
}
