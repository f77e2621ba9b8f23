/*
 * Hands the URI unchanged to whatever activity can view it through an ACTION_VIEW intent, and
 * always reports the link as handled by returning true.
 */
package com.evrerio.adon.android.webClientHandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.evrerio.adon.android.entity.Ad;

public class GoogleMapHandler extends WebClientHandler {
	@Override
	public boolean handle(Context context, Ad ad, Uri uri, WebView webView) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		return true;
	}
}
