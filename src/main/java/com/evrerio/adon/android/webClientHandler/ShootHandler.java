/*
 * Starts ShootActivity for a vponpictake link, passing the link's cookie query parameter along as
 * the cookie extra; with a null WebView or context it acts on nothing and returns false.
 */
package com.evrerio.adon.android.webClientHandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.evrerio.adon.android.entity.Ad;

//find ShootActity.java for implement and check the logic 

//this class only get the cookies from js.
public class ShootHandler  extends WebClientHandler{
	protected WebView webView;

	@Override
	public boolean handle(Context context, Ad ad, Uri url, WebView webView) {
		if (webView == null || context == null)
			return false;

		this.webView = webView;
		String cookie = url.getQueryParameter("cookie");
		Intent intent = new Intent(context, ShootActivity.class);
		intent.putExtra("cookie", cookie);
		context.startActivity(intent);

		return true;
	}

}
