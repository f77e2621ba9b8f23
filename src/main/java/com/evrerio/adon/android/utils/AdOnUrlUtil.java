/*
 * Chooses the server endpoint for each API call. Every getter checks AppConfig.isBeta() first and
 * returns the beta endpoint regardless of platform. Otherwise it switches on the platform to pick
 * the TW or CN endpoint. The static platform and licenseKey fields form a process-wide holder set
 * through the setters. Only getUploadUrl reads the stored platform; the other getters take the
 * platform as an argument.
 */
package com.evrerio.adon.android.utils;

import android.util.Log;

import com.evrerio.adon.android.AdOnPlatform;
import com.evrerio.adon.android.AppConfig;

public class AdOnUrlUtil {

	/**
	 * Null until setPlatform is called. getUploadUrl switches on it, so outside beta mode it must
	 * be set before that call, or the switch throws NullPointerException.
	 */
	static AdOnPlatform platform;
	/**
	 * Written by setLicensekey and read only through getLicenseKey.
	 */
	static String licenseKey;
	public static String getAdReqUrl(AdOnPlatform onPlatform){
		String twUrl = "http://tw.api.adserver.example/api/webviewAdReq";
		String cnUrl = "http://cn.api.adserver.example/api/webviewAdReq";
		String betaUrl = "http://beta.api.adserver.example/api/api/webviewAdReq";
		/**
		 * check for beta API URL
		 */
		if(AppConfig.isBeta()) {
			return betaUrl;
		}
		
		// A switch on a null enum throws NullPointerException, so callers must pass a platform
		// whenever beta is off.
		switch (onPlatform) {
			case TW:
				return twUrl;
			case CN:
				return cnUrl;
			// Reached only by platform constants other than TW and CN. It logs a warning and uses
			// the TW endpoint.
			default:
				Log.v("SDK", "AdOnUrlUtil Config: unknown platform!!");
				Log.v("SDK", "Please check with engineer.");
				return twUrl;
		}
	}
	public static String getAdImpUrl(AdOnPlatform onPlatform){
		
		String twUrl = "http://tw.api.adserver.example/api/webviewAdImp";
		String cnUrl = "http://cn.api.adserver.example/api/webviewAdImp";
		String betaUrl = "http://beta.api.adserver.example/api/api/webviewAdImp";
		if(AppConfig.isBeta()) {
			return betaUrl;
		}
		// Same selection as getAdReqUrl: beta first, then TW or CN, with TW as the fallback.
		switch (onPlatform) {
			case TW:
				return twUrl;
			case CN:
				return cnUrl;
			default:
				Log.v("SDK", "AdOnUrlUtil Config: unknown platform!!");
				Log.v("SDK", "Please check with engineer.");
				return twUrl;
		}
	}
	
	public static String getAdErrorUrl(AdOnPlatform onPlatform){
		String twUrl = "http://tw.api.adserver.example/api/webviewSdkError";
		String cnUrl = "http://cn.api.adserver.example/api/webviewSdkError";
		String betaUrl = "http://beta.api.adserver.example/api/api/webviewSdkError";
		if(AppConfig.isBeta()) {
			return betaUrl;
		}
		
		// Same selection again, here for the error-report endpoint.
		switch (onPlatform) {
			case TW:
				return twUrl;
			case CN:
				return cnUrl;
			default:
				Log.v("SDK", "AdOnUrlUtil Config: unknown platform!!");
				Log.v("SDK", "Please check with engineer.");
				return twUrl;
		}
	}
	
	public static String getAdClickUrl(AdOnPlatform onPlatform){
		String twUrl = "http://tw.api.adserver.example/api/webviewAdClick";
		String cnUrl = "http://cn.api.adserver.example/api/webviewAdClick";
		String betaUrl = "http://beta.api.adserver.example/api/api/webviewAdClick";
		if(AppConfig.isBeta()) {
			return betaUrl;
		}
		
		switch (onPlatform) {
			case TW:
				return twUrl;
			case CN:
				return cnUrl;	
			// For platforms other than TW and CN, this getter falls back to the CN endpoint.
			default:
				Log.v("SDK", "AdOnUrlUtil Config: unknown platform!!");
				Log.v("SDK", "Please check with engineer.");
				return cnUrl;
		}
	}
	
	public static void setPlatform(AdOnPlatform onPlatform){
		platform= onPlatform;
	}
	
	public static AdOnPlatform getPlatform(){
		return platform;
	}
	
	public static void setLicensekey(String key){
		licenseKey= key;
	}
	
	public static String getLicenseKey(){
		return licenseKey;
	}
	
	/**
	 * Takes no argument and reads the platform saved by setPlatform.
	 */
	public static String getUploadUrl(){
		String twUrl = "http://tw.pub.adserver.example/xpon/upload/save_picture.action";
		String cnUrl = "http://cn.pub.adserver.example/xpon/upload/save_picture.action";
		String betaUrl = "http://beta.adserver.example/xpon/upload/save_picture.action";
		if(AppConfig.isBeta()) {
			return betaUrl;
		}
		
		switch (platform) {
			case TW:
				return twUrl;
			case CN:
				return cnUrl;
			default:
				Log.v("SDK", "AdOnUrlUtil Config: unknown platform!!");
				Log.v("SDK", "Please check with engineer.");
				return twUrl;
		
		}
	}
	/**
	 * All three candidate strings are identical, so neither beta mode nor the platform changes the
	 * result. The switch still throws on a null platform when beta is off.
	 */
	public static String getPOIUrl(AdOnPlatform onPlatform){
		String twUrl = "http://cn.api.adserver.example/poi_ad/metaReq";
		String cnUrl = "http://cn.api.adserver.example/poi_ad/metaReq";
		String betaUrl = "http://cn.api.adserver.example/poi_ad/metaReq";
		if(AppConfig.isBeta()) {
			return betaUrl;
		}
	    
		switch (onPlatform) {
			case TW:
				return twUrl;
			case CN:	
				return cnUrl;
			default:
				Log.v("SDK", "AdOnUrlUtil Config: unknown platform!!");
				Log.v("SDK", "Please check with engineer.");
				return twUrl;
		}
	}
	/**
	 * As in getPOIUrl, every branch yields the same endpoint.
	 */
	public static String getPOIRequestUrl(AdOnPlatform onPlatform){
		
		String twUrl = "http://cn.api.adserver.example/poi_ad/webviewPoiAdReq";
		String cnUrl = "http://cn.api.adserver.example/poi_ad/webviewPoiAdReq";
		String betaUrl = "http://cn.api.adserver.example/poi_ad/webviewPoiAdReq";
		if(AppConfig.isBeta()) {
			return betaUrl;
		}

		switch (onPlatform) {
			case TW:
				return twUrl;
			case CN:	
				return cnUrl;
			default:
				Log.v("SDK", "AdOnUrlUtil Config: unknown platform!!");
				Log.v("SDK", "Please check with engineer.");
				return twUrl;
		}
	}
	/**
	 * Every branch yields the same endpoint; only the null-platform behaviour depends on the
	 * argument.
	 */
	public static String getPOIImpUrl(AdOnPlatform onPlatform){
		String twUrl = "http://cn.api.adserver.example/poi_ad/webviewAdImp";
		String cnUrl = "http://cn.api.adserver.example/poi_ad/webviewAdImp";
		String betaUrl = "http://cn.api.adserver.example/poi_ad/webviewAdImp";
		if(AppConfig.isBeta()) {
			return betaUrl;
		}
		
		switch (onPlatform) {
			case TW:
				return twUrl;
			case CN:
				return cnUrl;
			default:
				Log.v("SDK", "AdOnUrlUtil Config: unknown platform!!");
				Log.v("SDK", "Please check with engineer.");
				return twUrl;
		}
	}
	/**
	 * Every branch yields the same endpoint here as well.
	 */
	public static String getPOICliUrl(AdOnPlatform onPlatform){
		String twUrl = "http://cn.api.adserver.example/poi_ad/webviewAdClick";
		String cnUrl = "http://cn.api.adserver.example/poi_ad/webviewAdClick";
		String betaUrl = "http://cn.api.adserver.example/poi_ad/webviewAdClick";
		if(AppConfig.isBeta()) {
			return betaUrl;
		}
		
		switch (onPlatform) {
			case TW:
				return twUrl;
			case CN:
				return cnUrl;
			default:
				Log.v("SDK", "AdOnUrlUtil Config: unknown platform!!");
				Log.v("SDK", "Please check with engineer.");
				return twUrl;
		}
	}
}
