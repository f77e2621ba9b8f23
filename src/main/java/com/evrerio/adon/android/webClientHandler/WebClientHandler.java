/*
 * Base class of the link handlers, which WebClientHandlerFactory picks by the link and by the
 * calling client class, as HandlerTest checks.
 */
package com.evrerio.adon.android.webClientHandler;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.evrerio.adon.android.entity.Ad;

/**
 * Handles a link from an ad page. True means the link is handled and the WebView does not load it.
 */
public abstract class WebClientHandler {

	public abstract boolean handle(Context context, Ad ad, Uri url, WebView webView);
}
