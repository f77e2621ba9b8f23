/*
 * Full-screen activity that opens the URL from the launching intent's "url" extra in a WebView,
 * with a bottom bar of close, back, forward and open-externally buttons. onCreate builds the views
 * and sizes the buttons from the "adWidth" extra. It then attaches InAppWebChromeClient and
 * WebInAppWebClient and loads the URL. Button images are read from class-path resources. onClick
 * dispatches on the fixed ids that setupButtons gives each button. The back key either leaves the
 * custom-view mode tracked by the chrome client or closes the activity.
 */
package com.evrerio.adon.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evrerio.adon.android.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;

public class WebInApp extends Activity implements View.OnClickListener {
	/**
	 * Display modes held by chromeClient; onKeyDown checks for custom-view mode to choose between
	 * restoring the page and finishing.
	 */
	enum ViewMode {
		CUSTOMVIEW, WEBVIEW
	}

	private RelativeLayout rootLayout;
	private View customView;
	private WebView webView;
	private InAppWebChromeClient chromeClient;
	private LinearLayout buttonBar;
	private Button closeButton;
	private Button nextButton;
	private Button prevButton;
	private Button openNewButton;

	/**
	 * Pixel size of each bar button and height of the bar; onCreate sets it before setupButtons
	 * reads it.
	 */
	int buttonSize = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		rootLayout = new RelativeLayout(this);
		setContentView(rootLayout);
		buttonBar = new LinearLayout(this);
		webView = new WebView(this);
		closeButton = new Button(this);
		prevButton = new Button(this);
		nextButton = new Button(this);
		openNewButton = new Button(this);
		buttonBar.setOrientation(LinearLayout.HORIZONTAL);
		Bundle bundle = getIntent().getExtras();
		String url = bundle.getString("url");
		Log.i("url:", "url:" + url);
		// finish() returns, so the return skips the setup below.
		if (StringUtils.isBlank(url)) {
			finish();
			return;
		}
		configureWebView();
		// getInt gives 0 when adWidth is missing, so a missing width picks the 40-pixel size, as
		// does any width of 320 or less; 321 and above gives 60.
		if (bundle.getInt("adWidth") <= 320) {
			buttonSize = 40;
		} else {
			buttonSize = 60;
		}
		// Must run after buttonSize is chosen, because the button layout params copy its value.
		setupButtons();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				buttonSize);
		// Pins the bar to the bottom; it is added after the full-size WebView, so it is drawn over
		// it.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		chromeClient = new InAppWebChromeClient(this, customView, rootLayout, webView, buttonBar);
		chromeClient.setViewMode(ViewMode.WEBVIEW);
		webView.setWebChromeClient(chromeClient);
		webView.setWebViewClient(new WebInAppWebClient(this));
		webView.loadUrl(url);
		rootLayout.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		rootLayout.addView(buttonBar, params);
	}

	private void configureWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.getSettings().setLoadWithOverviewMode(true);
	}

	private void setupButtons() {
		Drawable buttonBg;

		String mPath = "/";

		buttonBg = loadDrawable(mPath + "480_bg.png");
		buttonBar.setBackgroundDrawable(buttonBg);

		// The ids 991 to 994 are the cases matched in onClick, so changing one here needs the same
		// change there.
		closeButton.setId(991);
		closeButton.setBackgroundColor(Color.TRANSPARENT);
		buttonBg = loadDrawable(mPath + "480_b_close.png");
		closeButton.setBackgroundDrawable(buttonBg);

		prevButton.setId(992);
		prevButton.setBackgroundColor(Color.TRANSPARENT);
		buttonBg = loadDrawable(mPath + "480_b_prev.png");
		prevButton.setBackgroundDrawable(buttonBg);

		nextButton.setId(993);
		nextButton.setBackgroundColor(Color.TRANSPARENT);
		buttonBg = loadDrawable(mPath + "480_b_next.png");
		nextButton.setBackgroundDrawable(buttonBg);

		openNewButton.setId(994);
		openNewButton.setBackgroundColor(Color.TRANSPARENT);
		buttonBg = loadDrawable(mPath + "480_opennew.png");
		openNewButton.setBackgroundDrawable(buttonBg);


		LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		// Close, back and forward each get a 10-pixel left margin and a right margin equal to
		// buttonSize; the open-externally button gets only the left margin.
		btnParams.setMargins(10, 0, buttonSize, 0);

		LinearLayout.LayoutParams btnNewParams = new LinearLayout.LayoutParams(buttonSize, buttonSize);
		btnNewParams.setMargins(10, 0, 0, 0);

		closeButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		openNewButton.setOnClickListener(this);

		buttonBar.addView(closeButton, btnParams);
		buttonBar.addView(prevButton, btnParams);
		buttonBar.addView(nextButton, btnParams);
		buttonBar.addView(openNewButton, btnNewParams);
	}

	private Drawable loadDrawable(String filePath) {
		BitmapDrawable bmpDrawable;
		InputStream in;

		in = this.getClass().getResourceAsStream(filePath);
		// The drawable decodes the stream in its constructor, so the stream can be closed right
		// after.
		bmpDrawable = new BitmapDrawable(in);
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return bmpDrawable;
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case 991:
				finish();
				break;
			case 992:
				webView.goBack();
				break;
			case 993:
				webView.goForward();
				break;
			case 994:
				// Sends the page now showing to an external viewer; before any page has loaded
				// getUrl() is null and there is nothing to send.
				if (webView.getUrl() == null)
					break;
				Uri uri = Uri.parse(webView.getUrl());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
		}
	}


	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Hides any custom view first. The mode check below then either restores the
				// WebView and button bar, or finishes the activity if the page was already
				// showing.
				if (chromeClient != null)
					chromeClient.hideCustomView();
				if (chromeClient.isCustomViewMode()) {
					chromeClient.setViewMode(ViewMode.WEBVIEW);
					rootLayout.removeView(customView);
					webView.setVisibility(View.VISIBLE);
					buttonBar.setVisibility(View.VISIBLE);
				} else {
					finish();
				}
		}
		// Returning false for every key leaves the event unconsumed.
		return false;
	}
}
