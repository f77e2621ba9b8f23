/*
 * Turns a numeric server state into a named log line under the tag "AdOn SDK error", then logs the
 * raw number in every case. For example, -8 logs API_ERR_UNKNOWN_LICENSE_KEY followed by "-8".
 */
package com.evrerio.adon.android.utils;

import android.util.Log;

public class AdOnServerUtil {

	public static void printErrorLog(int state){
		switch(state)
		{
		case -1:
			Log.d("AdOn SDK error","API_ERR_UNKNOWN_ERROR");
			break;
		case -3:
			Log.d("AdOn SDK error","API_ERR_NO_AD_FOUND_IN_ONLINE_QUEUE");
			break;
		case -5:
			Log.d("AdOn SDK error","API_ERR_SDK_DEPRECATED");
			break;			
		case -6:
			Log.d("AdOn SDK error","API_ERR_DEVICE_NOT_SUPPORTED");
			break;		
		case -7:
			Log.d("AdOn SDK error","API_ERR_UNABLE_TO_DETEMINE_QUADKEY");
			break;	
		case -8:
			Log.d("AdOn SDK error","API_ERR_UNKNOWN_LICENSE_KEY");
			break;
		case -9:
			Log.d("AdOn SDK error","API_ERR_BLOCKED_LICENSE_KEY");
			break;
		case -10:
			Log.d("AdOn SDK error","API_ERR_INVALID_LICENSE_KEY");
			break;
		case -13:
			Log.d("AdOn SDK error","API_ERR_WRONG_APP_STATUS");
			break;	
		case -15:
			Log.d("AdOn SDK error","API_ERR_TARGET_OS_NOT_SUPPORTED");
			break;	
		case -17:
			Log.d("AdOn SDK error", "API_ERR_Api_IS_APPROVING : application is examining");
			break;
		// Codes not listed above, including zero, positives and the skipped negatives such as -2
		// or -4, all land here.
		default:
			Log.d("AdOn SDK error","unKnow error 请洽客服人员");
			break;	
		}
		Log.d("AdOn SDK state is ", String.valueOf(state));
	}
}
