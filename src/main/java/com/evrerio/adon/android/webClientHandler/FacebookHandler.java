/*
 * Hands a facebook.com link to whatever activity views it and returns true. The factory reaches
 * this only for non-http(s) schemes.
 */
package com.evrerio.adon.android.webClientHandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.evrerio.adon.android.entity.Ad;

public class FacebookHandler extends WebClientHandler
{

	public boolean handle(Context context, Ad ad, Uri url, WebView webView)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, url);
		context.startActivity(intent);
		
		return true;
	}

}
