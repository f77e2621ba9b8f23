/*
 * Reports Wi-Fi state as a string flag: "1" when the current RSSI equals -200, otherwise "0". Each
 * call overwrites the shared static fields before returning.
 */
package com.evrerio.adon.android.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkInfomation {
	
	private static String networkInfo = "";
	private static int rssi ;

	public static String getNetworkInfomation(Context context){
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		rssi = wifiInfo.getRssi();
		if (rssi == -200){
			networkInfo = "1"; // 没有当前网络信息
		}else{
			networkInfo = "0";
		}
		return networkInfo;
	}

}
