/*
 * Builds the JSON bodies for the ad server calls. getWebviewAdReqJson gathers device, screen, cell
 * tower, network and location fields into a base object. The other builders call it, overwrite
 * "method" and add their own keys, so every request carries the same device snapshot. Top-level
 * values built here are strings except ts and the click item array. Every builder passes on
 * JSONException from put.
 */
package com.evrerio.adon.android.utils;

import android.content.Context;
import android.util.Log;

import com.evrerio.adon.android.entity.RespClick;
import com.evrerio.adon.android.AppConfig;
import com.evrerio.adon.android.entity.ScreenSize;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdOnJsonUtil {
	public static JSONObject getWebviewAdReqJson(Context context,
			double lat,
			double lng,
			String licenseKey) throws JSONException{
		/* Get params */
		String imei = PhoneStateUtils.getIMEI(context);
		String deviceName = PhoneStateUtils.getDeviceName(context);
		String sdkOsVersion = PhoneStateUtils.getSdkOsVersion();
		ScreenSize screenSize = PhoneStateUtils.getScreenSize(context);

		/* get cell tower info */
		String cellId=CellTowerUtil.instance(context).getCellId();
		String lac=CellTowerUtil.instance(context).getLac();
		String mnc=CellTowerUtil.instance(context).getMnc();
		String mcc=CellTowerUtil.instance(context).getMcc();
		
		/* get network info */
		String networkInfo =NetworkInfomation.getNetworkInfomation(context);
		
		// With Android's org.json, put with a null value removes the key, so a null cell value
		// leaves that key out instead of sending null.
		JSONObject json = new JSONObject();
		json.put("method", "webviewAdReq");
		json.put("imei", imei  );
		json.put("licensekey", licenseKey);
		// Screen sizes are sent as strings: a 1080x1920 screen yields screenHeight "1920" and
		// screenWidth "1080".
		json.put("screenHeight", String.valueOf(screenSize.getScreenHeight()) );
		json.put("screenWidth", String.valueOf(screenSize.getScreenWidth()) );
		json.put("sdkName", "Android");
		json.put("sdkVersion", AppConfig.SDKVERSION);
		json.put("deviceName", deviceName);
		json.put("deviceOsName", "Android");
		json.put("deviceOsVersion", sdkOsVersion);
		json.put("deviceFullName", deviceName);
		json.put("networkInfo", networkInfo);
		
		Log.v("SDK","Using real location gps address");
		// String.valueOf keeps the full double text, so 25.033 becomes "25.033" and 0.0 becomes
		// "0.0". No rounding or range check is applied.
		json.put("lat", String.valueOf(lat) );
		json.put("lon", String.valueOf(lng) );
		Log.v("SDK",String.valueOf(lat));
		Log.v("SDK",String.valueOf(lng));
		
		
		json.put("cellId", cellId );
		json.put("lac", lac );
		json.put("mcc", mcc);
		json.put("mnc", mnc );
		// ts is the integer 0 on every body built here, including the derived ones.
		json.put("ts", 0);
		return json;
	}
	
	public static JSONObject getErrorJson(Context context,
			double lat,
			double lng,
			String licenseKey,
			String errMsg)throws JSONException{
		// Formatted with the default locale and time zone as year/month/day, then
		// hours:minutes:seconds, then the zone.
		String currentTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss z").format(Calendar.getInstance().getTime());
		JSONObject errObject= getWebviewAdReqJson(context, lat, lng, licenseKey);
		// put replaces the key, so the base method value is overwritten while every other base
		// field stays.
		errObject.put("method", "sdkError");
		errObject.put("error", errMsg);
		errObject.put("errorAt", currentTime);
		
		return errObject;
	}
	
	public static JSONObject getClickJson(Context context,
			double lat,
			double lng,
			String licenseKey,
			List<RespClick> reportClicks) throws JSONException{
		JSONObject clickObject= getWebviewAdReqJson(context, lat, lng, licenseKey);
		clickObject.put("method", "adClick");
		
		// An empty list yields an empty adClickItemList; a null list throws before any item is
		// built. Each item carries its own license key, coordinates and cell values, which can
		// differ from the top-level fields describing the device now.
		JSONArray adClickItems = new JSONArray();
		for(int i = 0; i < reportClicks.size(); i++){
			JSONObject adClickItem = new JSONObject();
			adClickItem.put("adId",reportClicks.get(i).getAdId());
			adClickItem.put("licensekey",reportClicks.get(i).getLicenseKey());
			adClickItem.put("clickAt",reportClicks.get(i).getTime());
			adClickItem.put("lat",String.valueOf(reportClicks.get(i).getLat()));
			adClickItem.put("lon",String.valueOf(reportClicks.get(i).getLon()));
			adClickItem.put("cellId",reportClicks.get(i).getCellID());
			adClickItem.put("lac",reportClicks.get(i).getLac());
			adClickItem.put("mcc",reportClicks.get(i).getMcc());
			adClickItem.put("mnc",reportClicks.get(i).getMnc());
			adClickItem.put("poiId",reportClicks.get(i).getClickPoiId());
			
			adClickItems.put(adClickItem);
		}
		clickObject.put("adClickItemList", adClickItems);
		return clickObject;
	}
	
	public static JSONObject getWebviewAdImpJson(Context context,
			double lat,
			double lng,
			String licenseKey,
			String adId) throws JSONException{
		JSONObject reportIds= getWebviewAdReqJson(context, lat, lng, licenseKey);
		// The base fields are reused unchanged; only method and adId distinguish an impression
		// report from an ad request.
		reportIds.put("method", "webviewAdReqImp");
		reportIds.put("adId", adId);
		return reportIds;
	}
	public static JSONObject getPoiAdReqJson(Context context,
			double lat,
			double lng,
			String licenseKey,
			String poiId)throws JSONException{
		JSONObject poiObject= getWebviewAdReqJson(context, lat, lng, licenseKey);
		// Same shape as the impression body, with poiId added instead of adId.
		poiObject.put("method", "webviewAdReqPoi");
		poiObject.put("poiId", poiId);
		return poiObject;
	}
	
}
