/*
 * Opens the app-store address carried in a vponappdl link's url query parameter through an outside
 * activity, and always reports the link handled.
 */
package com.evrerio.adon.android.webClientHandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.evrerio.adon.android.entity.Ad;

import java.io.UnsupportedEncodingException;

public class AndroidMarketHandler extends WebClientHandler
{
	
	@Override
	public boolean handle(Context context, Ad ad, Uri url, WebView webView)
	{
		try {
			// getQueryParameter has already decoded the value once, and URLDecoder decodes it a
			// second time.
			String marketUrl = java.net.URLDecoder.decode(url
					.getQueryParameter("url"), "utf8");
			

			url = Uri.parse(marketUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, url);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			context.startActivity(intent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return true;
	}

}
