/*
 * Renders one ad's HTML in a WebView. For ads that carry a map point, it also gives the page the
 * distance in metres from the user to that point. AdView builds one instance per ad and calls
 * displayNextAd, which attaches fresh web view and chrome clients before loading the HTML. While
 * the view is on a window it receives fixes from the shared LocationUtil, and each fix becomes a
 * javascript: call on the loaded page.
 */
package com.evrerio.adon.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.webkit.WebView;

import com.evrerio.adon.android.entity.Ad;
import com.evrerio.adon.android.utils.LocationUtil;
import com.evrerio.adon.android.utils.VPLog;

public final class AdDisplay extends WebView implements LocationListener {
	private Context context;
	/**
	 * The ad whose map point distances are measured from; it is set by displayNextAd and read by
	 * calculateDistance and onLocationChanged.
	 */
	private Ad ad;
	public static final String vponUrl = "http://www.adnetwork.example/v/index.jsp";

	/**
	 * JavaScript must stay enabled: the ad page runs scripts, and distance updates reach it as
	 * javascript: URLs.
	 */
	public AdDisplay(Context context, AdView adView) {
		super(context, null, 0);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		getSettings().setSupportZoom(true);
		this.context = context;
	}

	// Location updates reach the display only while it is on a window, so a discarded display is
	// no longer held by the shared location helper.
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		LocationUtil.instance(this.getContext()).addLocationListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		LocationUtil.instance(this.getContext()).removeLocationListener(this);
		super.onDetachedFromWindow();
	}

	/**
	 * Shows an ad with an empty POI id. It keeps the ad for distance updates, builds both clients
	 * around the caller's Ad and seeds the starting distance for map ads. Only then does it load
	 * the HTML, so loading events go to the new clients.
	 */
	public void displayNextAd(Ad givenAd, AdView adView) {
		VPLog.i("AdDisplay","displayNextAd");
		
		// map ads keep their own copy for later distance updates
		if(givenAd.getMapLat()!=0&&givenAd.getMapLon()!=0){
			ad = new Ad();
			ad.setAdHtml(givenAd.getAdHtml());
			ad.setMapLat(givenAd.getMapLat());
			ad.setMapLon(givenAd.getMapLon());
			ad.setAdRedirectPack(givenAd.getAdRedirectPack());
			ad.setAdHeight(givenAd.getAdHeight());
			ad.setAdWidth(givenAd.getAdWidth());
			ad.setAdId(givenAd.getAdId());
			
		}else{
			ad = givenAd;
		}
		AdDisplayWebViewClient adDisplayWebViewClient = new AdDisplayWebViewClient(
				adView, givenAd, context,"");
		AdDisplayWebChromeClient adDisplayWebChromeClient = new AdDisplayWebChromeClient(
				adView, givenAd,"");
		
		
		// The first distance comes from the redirect pack's location and is given to the web view
		// client before the page loads; later fixes go through onLocationChanged.
		if(givenAd.getMapLat()!=0&&givenAd.getMapLon()!=0)
			adDisplayWebViewClient.setDistance(calculateDistance(givenAd.getAdRedirectPack().getLocation()));

		setWebChromeClient(adDisplayWebChromeClient);
		setWebViewClient(adDisplayWebViewClient);
		loadDataWithBaseURL(null, givenAd.getAdHtml(), "text/html", "utf-8", null);
	}

	/**
	 * Same steps as the two-argument form, but poiId goes to both clients, so the chrome client
	 * passes it on to AdView.onAdReceived for the impression report.
	 */
	public void displayNextAd(Ad givenAd, AdView adView,String poiId) {
		VPLog.i("AdDisplay","displayNextAd");
		
		// map ads keep their own copy for later distance updates
		if(givenAd.getMapLat()!=0&&givenAd.getMapLon()!=0){
			ad = new Ad();
			ad.setAdHtml(givenAd.getAdHtml());
			ad.setMapLat(givenAd.getMapLat());
			ad.setMapLon(givenAd.getMapLon());
			ad.setAdRedirectPack(givenAd.getAdRedirectPack());
			ad.setAdHeight(givenAd.getAdHeight());
			ad.setAdWidth(givenAd.getAdWidth());
			ad.setAdId(givenAd.getAdId());
			
		}else{
			ad = givenAd;
		}
		AdDisplayWebViewClient adDisplayWebViewClient = new AdDisplayWebViewClient(
				adView, givenAd, context,poiId);
		AdDisplayWebChromeClient adDisplayWebChromeClient = new AdDisplayWebChromeClient(
				adView, givenAd,poiId);
		
		
		if(givenAd.getMapLat()!=0&&givenAd.getMapLon()!=0)
			adDisplayWebViewClient.setDistance(calculateDistance(givenAd.getAdRedirectPack().getLocation()));

		setWebChromeClient(adDisplayWebChromeClient);
		setWebViewClient(adDisplayWebViewClient);
		loadDataWithBaseURL(null, givenAd.getAdHtml(), "text/html", "utf-8", null);
	}

	// great-circle distance in metres between the ad's map point and the given location
	private int calculateDistance(Location userLoc){
		// Kilometres, which is why the result is multiplied by 1000 below.
		final double earthRadius = 6371.0;
		
		double mapRadLat = Math.PI / 180 * ad.getMapLat();	
		double mapRadLon = Math.PI / 180 * ad.getMapLon();	
		
		double userRadLat = Math.PI / 180 * userLoc.getLatitude();	
		double userRadLon = Math.PI / 180 * userLoc.getLongitude();	
		
		// Spherical law of cosines: the central angle in radians times the radius. For two points
		// one degree of latitude apart on one meridian, the angle is about 0.017453, giving about
		// 111.19 km.
		double distance =
	      Math.acos(Math.sin(mapRadLat) * Math.sin(userRadLat) + 
	         Math.cos(mapRadLat) * Math.cos(userRadLat) *
	         Math.cos(userRadLon - mapRadLon)) * earthRadius;
		
		// Rounding can push the acos argument just past 1 for identical or very close points,
		// which makes acos return NaN; that case is reported as 0 metres.
		if(Double.isNaN(distance))
			return 0;
		
		// Truncated to whole metres, so 111.19 km becomes 111194.
		return (int) (distance*1000);
	}

	@Override
	public void onLocationChanged(Location location) {
		// A fix is ignored when there is no location, no ad yet, or the ad's point is NaN or
		// exactly 0,0.
		if(location==null)
			return;
		if(ad==null)
			return;
		
		if(Double.isNaN(ad.getMapLat())||Double.isNaN(ad.getMapLon()))
			return;
		
		if(ad.getMapLat()==0&&ad.getMapLon()==0)
			return;
		
		// Calls the page's getDistance function with the metres as a quoted string, for example
		// javascript:getDistance('111194').
		String jsUrl = String.format("javascript:getDistance('%d')",calculateDistance(location));
	    
		this.loadUrl(jsUrl);
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

}
