/*
 * Gathers device identifiers and screen metrics for the request bodies. Each getter wraps the
 * platform call in a try, prints any exception and returns a fallback instead of throwing. getIMEI
 * falls back to getWifiAddress when the device ID is blank.
 */
package com.evrerio.adon.android.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evrerio.adon.android.entity.ScreenSize;

public class PhoneStateUtils {
	/**
	 * If the telephony call throws or returns a blank value, the Wi-Fi MAC address is returned
	 * instead. That address may itself be empty.
	 */
	public static String getIMEI(Context context){
		String imei="";
		try{
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonyManager.getDeviceId();
		}catch (Exception e) {
			e.printStackTrace();
		}
		if (StringUtils.isBlank(imei)) {
			imei =getWifiAddress(context);
		}
		return imei;
	}
	/**
	 * Returns android.os.Build.MODEL, or an empty string if reading it throws.
	 */
	public static String getDeviceName(Context context){
		String deviceName= "";
		try{
			if(StringUtils.isBlank(deviceName)){
				deviceName = android.os.Build.MODEL;
			}
		}catch (Exception e) {
			e.printStackTrace();
			deviceName = "";
		}
		return deviceName;
	}
	
	public static String getAndroidId(Context context){
		return  android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
	}
	
	public static String getWifiAddress(Context context){
		String macAddress = "";
		try{
			WifiManager wifiMan = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			// On failure macAddress keeps its initial empty string.
			macAddress = wifiInfo.getMacAddress();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return macAddress;
	}
	
	public static String getSdkOsVersion(){
		String sdkOsVersion="";
		try{
			// Build.VERSION.SDK holds the API level as text, for example "19".
			sdkOsVersion = android.os.Build.VERSION.SDK;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return sdkOsVersion;
	}

	
	/**
	 * If the display query fails, the returned ScreenSize keeps whatever values its constructor
	 * set.
	 */
	public static ScreenSize getScreenSize(Context context){
		ScreenSize screenSize= new ScreenSize();
		try{
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			// getMetrics fills the passed object in place. Width and height are in pixels for the
			// current orientation, so they swap when the device rotates.
			mWindowManager.getDefaultDisplay().getMetrics(metrics);
			screenSize.setScreenWidth(metrics.widthPixels);
			screenSize.setScreenHeight(metrics.heightPixels);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return screenSize;
	}
}
