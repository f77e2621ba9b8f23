/*
 * Swaps a WebView page for the page's full-screen custom view and back again, over a root layout
 * it shares with WebInApp. onShowCustomView hides the WebView and the button bar, adds the video
 * on top and sets CUSTOMVIEW mode. onHideCustomView removes the video and restores the page and
 * WEBVIEW mode. hideCustomView only removes the video and notifies the WebView, so its caller must
 * reset the mode and show the page itself.
 */
package com.evrerio.adon.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * WebChromeClient for WebInApp: a page's full-screen video is shown over the root layout, with the
 * WebView and the button bar hidden, until the video ends or back is pressed.
 */
final class InAppWebChromeClient extends WebChromeClient {
	/**
	 * The view now shown full screen, or null when none is shown; both hide paths test it first,
	 * so a second hide does nothing.
	 */
	private View customView;
	/**
	 * Kept from onShowCustomView so that hideCustomView can tell the WebView the video is gone.
	 */
	private CustomViewCallback customViewCallback;
	private RelativeLayout rootLayout;
	private WebView webView;
	private LinearLayout buttonBar;
	/**
	 * Read through isCustomViewMode and written both by WebInApp and by the show and hide
	 * callbacks here.
	 */
	private WebInApp.ViewMode viewMode;

	public InAppWebChromeClient(Activity activity, View customView, RelativeLayout rootLayout,
			WebView webView, LinearLayout buttonBar) {
		this.customView = customView;
		this.rootLayout = rootLayout;
		this.webView = webView;
		this.buttonBar = buttonBar;
	}

	void setViewMode(WebInApp.ViewMode viewMode) {
		this.viewMode = viewMode;
	}

	boolean isCustomViewMode() {
		return viewMode == WebInApp.ViewMode.CUSTOMVIEW;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		customView = view;
		customViewCallback = callback;
		// With the WebView and the bar gone, the added view is the only visible content of the
		// root layout.
		webView.setVisibility(View.GONE);
		buttonBar.setVisibility(View.GONE);
		rootLayout.addView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		viewMode = WebInApp.ViewMode.CUSTOMVIEW;
	}

	/**
	 * Removes the video and tells the WebView; the mode stays for WebInApp.onKeyDown to reset when
	 * it shows the page again.
	 */
	void hideCustomView() {
		if (customView == null)
			return;
		rootLayout.removeView(customView);
		customView = null;
		// The callback is called only after the video is removed and customView is cleared, so a
		// callback that hides again finds nothing left to remove.
		customViewCallback.onCustomViewHidden();
	}

	@Override
	public void onHideCustomView() {
		if (customView == null)
			return;
		rootLayout.removeView(customView);
		customView = null;
		// Unlike hideCustomView, this path resets the mode and shows the page and the bar itself.
		viewMode = WebInApp.ViewMode.WEBVIEW;
		webView.setVisibility(View.VISIBLE);
		buttonBar.setVisibility(View.VISIBLE);
	}
}
