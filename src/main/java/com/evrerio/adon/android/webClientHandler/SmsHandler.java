/*
 * Rewrites an sms link into an smsto address for a SENDTO intent, with the body parameter as the
 * prefilled text.
 */
package com.evrerio.adon.android.webClientHandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.evrerio.adon.android.entity.Ad;

public class SmsHandler extends WebClientHandler
{
	

	@Override
	public boolean handle(Context context, Ad ad, Uri url, WebView webView)
	{
		String body = url.getQueryParameter("body");
		String phoneNumber = url.getHost();
		
		url = Uri.parse("smsto" + ":" + phoneNumber);
		
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, url);
        sendIntent.putExtra("sms_body", body);
        context.startActivity(sendIntent);
		
		return true;
	}

}
