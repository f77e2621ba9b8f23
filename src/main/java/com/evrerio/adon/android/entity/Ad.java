/*
 * Holds one ad as delivered: its HTML, size, map coordinates, id, refresh time, distance, redirect
 * data and POI id, plus status and timestamp from Rsp. It also carries display state for each Ad
 * object. clicked and impressionStatus can only be switched on, never back off, which lets
 * AdDisplayWebViewClient act on the first click only. notPassed can be set either way.
 */
package com.evrerio.adon.android.entity;

/**
 * desc:廣告<br>
 */
public class Ad extends Rsp {
    private String adHtml;
    private int adWidth = 0;
    private int adHeight = 0;
    private double mapLon;
    private double mapLat;
    private String adId;
    private int refreshTime;
    
    /**
     * -1 marks a distance not yet known.
     */
    private int distance =-1;

    private AdRedirectPack adRedirectPack;
    /**
     * Starts false; setClicked is the only way to change it.
     */
    private boolean clicked = false;
    private boolean notPassed = false;
    private boolean impressionStatus = false;
    /**
     * Empty by default, meaning no POI is set.
     */
    private String poiId = "";

    public String getAdHtml() {
        return adHtml;
    }

    public void setAdHtml(String adHtml) {
        this.adHtml = adHtml;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public void setAdWidth(int adWidth) {
        this.adWidth = adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    public void setAdHeight(int adHeight) {
        this.adHeight = adHeight;
    }

    public double getMapLon() {
        return mapLon;
    }

    public void setMapLon(double mapLon) {
        this.mapLon = mapLon;
    }

    public double getMapLat() {
        return mapLat;
    }

    public void setMapLat(double mapLat) {
        this.mapLat = mapLat;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
    }
    
    public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

    public AdRedirectPack getAdRedirectPack() {
        return adRedirectPack;
    }

    public void setAdRedirectPack(AdRedirectPack adRedirectPack) {
        this.adRedirectPack = adRedirectPack;
    }

    public void setClicked() {
        this.clicked = true;
    }

    public boolean getClickStatus() {
        return clicked;
    }

    public void setNotPassed(boolean notPassed) {
        this.notPassed = notPassed;
    }

    public boolean getNotPassed() {
        return notPassed;
    }

    public void setImpressionStatus() {
        this.impressionStatus = true;
    }

    public boolean getImpressionStatus() {
        return impressionStatus;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public String getPoiId() {
        return poiId;
    }
}
