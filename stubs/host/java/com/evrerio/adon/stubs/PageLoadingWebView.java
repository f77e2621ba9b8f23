/*
 * Stand-in for the WebView's rendering engine, which Robolectric does not have: every page a
 * WebView is asked to load (not a javascript: call) reports itself loaded on the main looper, with
 * the progress, onPageStarted and onPageFinished callbacks a device's WebView makes; getUrl() is the
 * page's, not the last javascript: call's.
 */
package com.evrerio.adon.stubs;

import android.webkit.WebView;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class PageLoadingWebView extends ShadowWebView {
	private String pageUrl;

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		if (url.startsWith("javascript:")) {
			performNoPageLoadClientCallbacks();
		} else {
			// Every page is reported loaded, whatever its URL, with nothing fetched; a device's
			// WebView fetches it and may report onReceivedError instead.
			performSuccessfulPageLoadClientCallbacks();
			pageUrl = url;
		}
		super.loadUrl(url, additionalHttpHeaders);
	}

	@Implementation
	@Override
	protected String getUrl() {
		return pageUrl;
	}

	@Implementation
	@Override
	protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding,
			String historyUrl) {
		performSuccessfulPageLoadClientCallbacks();
		super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}
}
