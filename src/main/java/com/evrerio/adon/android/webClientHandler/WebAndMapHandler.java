/*
 * Opens a URI in one of two places, chosen by query parameter "t". "o" in any case sends it to an
 * external ACTION_VIEW intent, and anything else opens it in WebInApp with the ad's width. Every
 * path returns true, even when starting the activity fails.
 */
package com.evrerio.adon.android.webClientHandler;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.evrerio.adon.android.WebInApp;
import com.evrerio.adon.android.entity.Ad;

public class WebAndMapHandler extends WebClientHandler {
	@Override
	public boolean handle(Context context, Ad ad, Uri uri, WebView webView) {
		try{
			if ("o".equalsIgnoreCase(uri.getQueryParameter("t"))) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				return true;
			}else {
				// With no ad, nothing is started, yet the link still counts as handled.
				if(ad != null){
					Intent intent = new Intent(context, WebInApp.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", uri.toString());
					bundle.putInt("adWidth", ad.getAdWidth());
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
				return true;
			}
		}catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
