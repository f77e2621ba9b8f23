/*
 * Full-screen activity that opens an ad URL from the intent extras in a WebView handled by
 * CrazyAdWebViewClient. onCreate rebuilds the flat extras into an Ad and AdRedirectPack for that
 * client. Stored click state is reset at each start. The activity closes when the
 * ExitVponCrazyAdApp broadcast arrives; the receiver registered in onCreate is unregistered in
 * onDestroy, so the two must stay paired.
 */
package com.evrerio.adon.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.evrerio.adon.android.entity.Ad;
import com.evrerio.adon.android.entity.AdRedirectPack;
import com.evrerio.adon.android.utils.StringUtils;

public class CrazyAdRun extends Activity {

	private RelativeLayout layout;
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these steps come before the
		// layout is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		layout = new RelativeLayout(this);
		setContentView(layout);

		resetClickState();

		Bundle bundle = this.getIntent().getExtras();
		String url = bundle.getString("url");
		if (StringUtils.isBlank(url)) {
			this.finish();
		}

		Ad ad = new Ad();
		ad.setAdId(bundle.getString("adId"));
		// Missing int and double extras read as 0, the Bundle default.
		ad.setAdWidth(bundle.getInt("adWidth"));
		AdRedirectPack adRedirectPack = new AdRedirectPack();
		adRedirectPack.setAdId(bundle.getString("AdRedirectPackAdId"));
		adRedirectPack.setCellId(bundle.getString("AdRedirectPackCellId"));
		adRedirectPack.setImei(bundle.getString("AdRedirectPackImei"));
		adRedirectPack.setLac(bundle.getString("AdRedirectPackLac"));
		adRedirectPack.setMcc(bundle.getString("AdRedirectPackMcc"));
		adRedirectPack.setMnc(bundle.getString("AdRedirectPackMnc"));
		adRedirectPack.setLicensekey(bundle.getString("AdRedirectPackLicensekey"));

		adRedirectPack.setLat(bundle.getDouble("AdRedirectPackLat"));
		adRedirectPack.setLon(bundle.getDouble("AdRedirectPackLon"));
		ad.setAdRedirectPack(adRedirectPack);

		final IntentFilter filter = new IntentFilter();
		filter.addAction("ExitVponCrazyAdApp");
		registerReceiver(exitReceiver, filter);

		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		// A wide viewport with overview mode makes the page start zoomed out to fit the screen
		// width.
		webView.getSettings().setUseWideViewPort(true);  
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		webView.getSettings().setLoadWithOverviewMode(true);  
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new CrazyAdWebViewClient(this, ad));
		webView.loadUrl(url);
		webView.setBackgroundColor(Color.TRANSPARENT);
		layout.addView(webView,
				new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT));
	}

	private void resetClickState() {
		// Each run starts with the click flag at -1 and an empty ad id; commit writes
		// synchronously, so the reset is stored before the page starts loading.
		SharedPreferences prefs = getSharedPreferences("vpon.crazyad.com", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("vponCrazyAdClick", -1);
		editor.putString("vponCrazyAdClickAdId", "");
		editor.commit();
	}

	private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			CrazyAdRun.this.finish();
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(exitReceiver);
	}

	/**
	 * Returns false for every key without calling the superclass, so Activity's own key handling
	 * is skipped.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}



}
