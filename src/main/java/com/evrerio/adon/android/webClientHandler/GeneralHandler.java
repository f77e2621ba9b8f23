/*
 * Fallback handler that acts on nothing and returns false, reporting the link as not handled.
 */
package com.evrerio.adon.android.webClientHandler;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.evrerio.adon.android.entity.Ad;

public class GeneralHandler extends WebClientHandler
{

	
	public boolean handle(Context context, Ad ad, Uri url, WebView webView)
	{
		return false;
	}
}
