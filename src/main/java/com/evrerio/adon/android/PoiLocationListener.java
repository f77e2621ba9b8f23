/*
 * Results of a PoiAdLocation request, delivered on the thread that started it; a failure passes
 * the request object back.
 */
package com.evrerio.adon.android;

import org.json.JSONArray;

public interface PoiLocationListener
{
	public void onReceiveLocation(int listSize, JSONArray locationList);
	
	public void onFailToReceiveLocation(PoiAdLocation poiAdLoc);
}
