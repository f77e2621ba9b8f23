/*
 * Holds the ad and device values that travel in a redirect link, as plain fields with getters and
 * setters. toString flattens every field except the location into name=value text. HandlerTest
 * decrypts that text from the redirect's data parameter and finds it beginning with adId= and
 * holding the license key. The Location is carried separately for a map ad's distance.
 */
package com.evrerio.adon.android.entity;

import android.location.Location;

/**
 * What a redirect link carries about the ad and the device.
 */
public class AdRedirectPack {
    private String adId;
    private String licensekey;
    private String imei;
    private String cellId;
    private String lac;
    private String mcc;
    private String mnc;
    /**
     * lat and lon are primitives, so a pack whose position was never set prints them as 0.0 rather
     * than null.
     */
    private double lat;
    private double lon;
    /**
     * The last known fix, for the distance of a map ad; not part of toString().
     */
    private Location location;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getLicensekey() {
        return licensekey;
    }

    public void setLicensekey(String licensekey) {
        this.licensekey = licensekey;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getCellId() {
        return cellId;
    }

    public void setCellId(String cellId) {
        this.cellId = cellId;
    }

    public String getLac() {
        return lac;
    }

    public void setLac(String lac) {
        this.lac = lac;
    }

    public String getMcc() {
        return mcc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public String getMnc() {
        return mnc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * The text RedirectHandler encrypts into the redirect's data parameter: every field but the
     * location, as name=value pairs joined by '&'.
     */
    @Override
    public String toString() {
        // Each field is concatenated as it stands, with nothing encoded. A null String field
        // prints as the text null, and a double prints in Java's default form, e.g. lat=25.0.
        return "adId=" + adId + "&licensekey=" + licensekey + "&imei=" + imei + "&cellId=" + cellId
                + "&lac=" + lac + "&mcc=" + mcc + "&mnc=" + mnc + "&lat=" + lat + "&lon=" + lon;
    }
}
