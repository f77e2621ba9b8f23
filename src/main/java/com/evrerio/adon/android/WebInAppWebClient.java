/*
 * WebView client for WebInApp. When a page finishes, it calls the page's crazyAdPlay with the
 * escaped URL and starts the VponVideo element. It passes every followed link to a handler from
 * WebClientHandlerFactory keyed to this class, with no ad attached and no click recorded.
 */
package com.evrerio.adon.android;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrerio.adon.android.webClientHandler.WebClientHandler;
import com.evrerio.adon.android.webClientHandler.WebClientHandlerFactory;

final class WebInAppWebClient extends WebViewClient {
	private Activity activity;

	public WebInAppWebClient(Activity activity) {
		super( );
		this.activity = activity;
	}

	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		String jsCmd = String.format("javascript:crazyAdPlay('%s')", escapeJsString(url));
		Log.i("WebInAppWebClient", jsCmd);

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

			webClientHandler = WebClientHandlerFactory.createWebClientHandler(uri, WebInAppWebClient.class);
			Log.i("handler", webClientHandler.toString());
			// The handler gets null for the ad, and its result decides whether the WebView loads
			// the URL itself; on a factory exception, true is returned and nothing loads.
			return webClientHandler.handle(activity, null, uri, view);
		} catch (IllegalAccessException ie) {
			ie.printStackTrace();
		} catch (InstantiationException ie) {
			ie.printStackTrace();
		}
		return true;
	}


}
