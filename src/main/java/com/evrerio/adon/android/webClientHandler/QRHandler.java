/*
 * Serves vponqrcode links: decode starts QRActivity and waits for its broadcast, while generate
 * opens a web page. The static webView and receiver fields carry state from handle to the
 * receiver's callback. That callback unregisters itself, shows the text and passes it to the
 * page's qrcodeDecodeCallback JavaScript function. Each decode call therefore registers the
 * receiver again before the scan starts, and only the WebView from the latest call gets the
 * answer.
 */
package com.evrerio.adon.android.webClientHandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.evrerio.adon.android.entity.Ad;

import java.io.UnsupportedEncodingException;

public class QRHandler extends WebClientHandler {
	

	private  static final String QR_CALLBACK_FORMAT = "javascript:qrcodeDecodeCallback('%s')";
	
	private static WebView webView;
	private static	QRReceiver receiver;
	public class QRReceiver extends BroadcastReceiver { 
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregistering first makes each registration deliver exactly one scan result.
			context.unregisterReceiver(receiver);
			String result = (String)intent.getExtras().get("result");
			Log.d("SDK", "the barcode result is ");
			Log.d("SDK", result);
			Toast.makeText(context, new StringBuilder("Scan Result is ").append(result).toString(), Toast.LENGTH_LONG).show();
			processWebView(result);
			                     }
				}
	
	
	@Override
	public boolean handle(Context context, Ad ad, Uri url, WebView webView) {
		if (webView == null || context == null)
			throw new IllegalArgumentException(
					"view or context could not be null");
		
		// The field is static, so every instance shares the WebView from the latest call.
		this.webView = webView;
		if ("decode".equalsIgnoreCase(url.getHost())) {
			Intent intent = new Intent(webView.getContext(), QRActivity.class);
			IntentFilter filter = new IntentFilter(QRActivity.PACK);
				// One receiver is shared by all instances and is created on first use.
				if (receiver == null) receiver = new QRReceiver();
				context.registerReceiver(receiver, filter);
				context.startActivity(intent);
		} else if ("generate".equalsIgnoreCase(url.getHost())) {
			String qrCodeUrl;
			try {
				qrCodeUrl = java.net.URLDecoder.decode(url
						.getQueryParameter("url"), "utf8");
				qrCodeUrl = "http://" + qrCodeUrl;

				url = Uri.parse(qrCodeUrl);
				context.startActivity(new Intent(Intent.ACTION_VIEW, url));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	public void processWebView(String result) {
		if (this.webView == null )
			throw new IllegalArgumentException(
					"view or context could not be null");
		// escape the scanned text so it stays inside the quoted JavaScript string
		String escapedResult = result == null ? null : result.replace("\\", "\\\\")
				.replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		String javascript = String.format(QR_CALLBACK_FORMAT,
				escapedResult);
		this.webView.loadUrl(javascript);
	}

}
