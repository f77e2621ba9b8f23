/*
 * Passes the URI unchanged to an ACTION_VIEW intent so another app can show it, and always reports
 * the link as handled.
 */
package com.evrerio.adon.android.webClientHandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.evrerio.adon.android.entity.Ad;

public class YoutubeHandler extends WebClientHandler {
	@Override
	public boolean handle(Context context, Ad ad, Uri uri, WebView webView) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		return true;
	}
}
