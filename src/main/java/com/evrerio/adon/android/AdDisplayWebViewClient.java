/*
 * Hosts an ad's HTML in a WebView and passes every link the page follows to a handler from
 * WebClientHandlerFactory, keyed to AdDisplayWebChromeClient. Before an ordinary link is handed
 * off, the first click on the ad is recorded once. The Ad is marked clicked and the click is
 * reported to the AdView, as a POI click when poiId is non-empty. A click that
 * CrazyAdWebViewClient already stored for the same ad id in the shared "vpon.crazyad.com"
 * preferences is not reported again. When a distance is set, the finished page receives it through
 * a JavaScript call.
 */
package com.evrerio.adon.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrerio.adon.android.entity.Ad;
import com.evrerio.adon.android.utils.VPLog;
import com.evrerio.adon.android.webClientHandler.WebClientHandler;
import com.evrerio.adon.android.webClientHandler.WebClientHandlerFactory;

final class AdDisplayWebViewClient extends WebViewClient {
    private boolean active;
    private AdView adView;
    private Ad ad;
    private Context context;
    /**
     * Distance to the POI, or -1 while unknown; onPageFinished skips the JavaScript call at -1.
     */
    int distance;
    String poiId;

    public AdDisplayWebViewClient(AdView adView, Ad ad, Context context, String poiId) {
        super();
        this.active = true;
        VPLog.i("AdDisplayWebViewClient", "AdDisplayWebViewClient");
        this.adView = adView;
        this.ad = ad;
        this.context = context;
        this.distance = -1;
        this.poiId=poiId;
    }

    void setDistance(int distanceFromPoi) {
        this.distance = distanceFromPoi;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    public void onPageFinished(WebView view, String url) {
        VPLog.i("AdDisplayWebViewClient", "onPageFinished");
        // Without an AdView the page finishes with no distance passed in.
        if (adView == null) {
            super.onPageFinished(view, url);
            return;
        }

        if (distance != -1) {
            // For a distance of 250 this loads "javascript:getDistance('250')", calling the page's
            // own function.
            view.loadUrl(String.format("javascript:getDistance('%d')", distance));
        }
        super.onPageFinished(view, url);
    }

    public boolean shouldOverrideUrlLoading(WebView view, String uriString) {
        WebClientHandler webClientHandler;
        try {
            Uri uri = Uri.parse(uriString);
            if ("vponcadstart".equalsIgnoreCase(uri.getScheme())) {
                webClientHandler = WebClientHandlerFactory.createWebClientHandler(uri, AdDisplayWebChromeClient.class);
                return webClientHandler.handle(context, ad, uri, view);

            }
            // recordClick runs first only when an Ad is present, it is not yet clicked and the
            // scheme is not vponcadstart. Every path then hands the URL to the same kind of
            // handler and returns its answer.
            if (ad == null) {
                webClientHandler = WebClientHandlerFactory.createWebClientHandler(uri, AdDisplayWebChromeClient.class);
                return webClientHandler.handle(context, ad, uri, view);
            }

            if (ad.getClickStatus()) {
                webClientHandler = WebClientHandlerFactory.createWebClientHandler(uri, AdDisplayWebChromeClient.class);
                return webClientHandler.handle(context, ad, uri, view);
            } else {
                recordClick(uri);
                webClientHandler = WebClientHandlerFactory.createWebClientHandler(uri, AdDisplayWebChromeClient.class);
                return webClientHandler.handle(context, ad, uri, view);
            }

        } catch (IllegalAccessException ie) {
            ie.printStackTrace();
        } catch (InstantiationException ie) {
            ie.printStackTrace();
        }
        // Reached only if the factory throws; returning true tells the WebView the URL was
        // handled, so it does not load it.
        return true;
    }

    private void recordClick(Uri uri) {
        // new Boolean(String) is true only for "true" in any letter case, so a missing transient
        // parameter counts as a real click.
        if (new Boolean(uri.getQueryParameter("transient"))) {
            //Do nothing...
        } else {
            ad.setClicked();
            // The click is reported only when this ad is not the one stored as clicked by
            // CrazyAdWebViewClient.
            if (readClickedAdId().equals(ad.getAdId())) {
                //Do nothing...
            } else {
                if("".equals(poiId)) {
                    adView.reportCurrentAdClick();
                }else {
                    adView.reportCurrentAdClickForPoi(poiId);
                }
            }


        }
    }

    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    /**
     * Returns the ad id that CrazyAdWebViewClient saved on its first click, or an empty string
     * when none is stored.
     */
    private String readClickedAdId() {
        SharedPreferences prefs = context.getSharedPreferences("vpon.crazyad.com", Context.MODE_PRIVATE);
        return prefs.getString("vponCrazyAdClickAdId", "");
    }

}
