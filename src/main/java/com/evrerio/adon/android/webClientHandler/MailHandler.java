/*
 * Passes a mailto link unchanged to a SENDTO intent, so an outside mail app opens a draft, and
 * reports the link handled.
 */
package com.evrerio.adon.android.webClientHandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.evrerio.adon.android.entity.Ad;

public class MailHandler extends WebClientHandler
{
	
	@Override
	public boolean handle(Context context, Ad ad, Uri url, WebView webView)
	{
		Intent mailIntent = new Intent(Intent.ACTION_SENDTO,url);
		context.startActivity(mailIntent);
		
		return true;
	}

}
