/*
 * Opens the dialer with a tel link's number filled in, without placing the call.
 */
package com.evrerio.adon.android.webClientHandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.evrerio.adon.android.entity.Ad;

public class TelHandler extends WebClientHandler
{
	

	@Override
	public boolean handle(Context context, Ad ad, Uri url, WebView webView)
	{
		String afterUrl = url.toString();
		afterUrl = afterUrl.replace("//", "");

		url = Uri.parse(afterUrl);
		Intent intent = new Intent(Intent.ACTION_DIAL,url);
		context.startActivity(intent);
		
		return true;
	}

}
