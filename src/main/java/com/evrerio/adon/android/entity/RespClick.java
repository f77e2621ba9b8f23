/*
 * Holds one ad click as a plain record: the license key, the ad, the position, the cell values,
 * the time and a POI id. Clicks are gathered into a RespClickList, which CryptUtils seals into the
 * click file. The list stays there until a send is accepted, as ClickTest shows with its backlog
 * of one to three clicks.
 */
package com.evrerio.adon.android.entity;

import java.io.Serializable;

/**
 * One click waiting to be reported; Serializable, as RespClickList is sealed into the click file.
 */
public class RespClick implements Serializable {
    /**
     * Fixed so that clicks written to the click file keep reading back as this class; changing the
     * number makes stored lists fail to deserialize.
     */
    private static final long serialVersionUID = -4273092870912513846L;

    private String licenseKey;
    private String adId;
    private double lat;
    private double lon;
    private String cellID;
    private String lac;
    private String mcc;
    private String mnc;
    /**
     * Kept as text, so its format is set by whoever fills it, not by this class.
     */
    private String time;
    private String clickPoiId;

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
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

    public String getCellID() {
        return cellID;
    }

    public void setCellID(String cellID) {
        this.cellID = cellID;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getClickPoiId() {
        return clickPoiId;
    }

    public void setClickPoiId(String clickPoiId) {
        this.clickPoiId = clickPoiId;
    }
}
