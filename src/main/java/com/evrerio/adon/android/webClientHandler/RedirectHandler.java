/*
 * Turns an ad click URI into an http link and opens it either in an external viewer or in the
 * WebInApp activity, chosen by query parameter "t". When an ad is given, its redirect pack (passed
 * through IOUtils) and a fixed "p" flag are appended to the query first. Any exception is printed
 * and true is still returned.
 */
package com.evrerio.adon.android.webClientHandler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.evrerio.adon.android.WebInApp;
import com.evrerio.adon.android.entity.Ad;
import com.evrerio.adon.android.utils.IOUtils;

public class RedirectHandler extends WebClientHandler {

	@Override
	public boolean handle(Context context, Ad ad, Uri uri, WebView webView) {
		try {
			// 0: open in the external browser, 1: open in WebInApp
			int webViewState;
			// Only "t" equal to "o", in any letter case, selects the external viewer, so a missing
			// "t" falls to the WebInApp branch.
			if ("o".equalsIgnoreCase(uri.getQueryParameter("t"))) {
				webViewState = 0;
			} else {
				webViewState = 1;
			}
			// Without an ad nothing is appended, so the link keeps only its original query.
			if (ad != null) {
				uri = uri
						.buildUpon()
						.appendQueryParameter(
								"data",
								IOUtils.instance().getRedirectPackCryptoString(ad
										.getAdRedirectPack().toString()))
						.build();

				uri = uri.buildUpon().appendQueryParameter("p", "01")
						.build();
			}
			String protocol = "http://";

			// Rebuilds the link from host, path and query, dropping the original scheme; path and
			// query keep their encoding. A URI without a query appends the text "null" after "?".
			String host = uri.getHost().concat(
					uri.getEncodedPath().concat("?")
							.concat(uri.getEncodedQuery()));
			String redirUrl = protocol + host;
			Log.i("redirUrl", redirUrl + ", webViewState:" + webViewState);

			switch (webViewState) {
			case 0:
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(redirUrl));
				context.startActivity(intent);
				break;
			case 1:
				if (ad != null) {
					Intent intent1 = new Intent(context, WebInApp.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", redirUrl);
					bundle.putInt("adWidth", ad.getAdWidth());
					intent1.putExtras(bundle);
					context.startActivity(intent1);
					Log.i("start", "start：" + redirUrl);
				} else {
					Log.d("SDK",
							"error/Debug no ad object found when redirect, may cause error");
					Intent intent1 = new Intent(context, WebInApp.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", redirUrl);
					// With no ad to supply a width, WebInApp gets a fixed width of 360.
					bundle.putInt("adWidth", 360);
					intent1.putExtras(bundle);
					context.startActivity(intent1);
				}

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
