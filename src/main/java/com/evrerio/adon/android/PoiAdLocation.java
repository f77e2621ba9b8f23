/*
 * Fetches POI ads near a point. Constructing an instance starts a worker thread that posts a JSON
 * body with position, radius, license key and device IMEI to the platform's POI URL through
 * IOUtils. The worker then parses status, listSize and adList from the reply. Results reach the
 * PoiLocationListener through a Handler made on the calling thread. The request starts in the
 * constructor, so setPoiListener must be called right after construction; the listener is read
 * only when a result is posted back.
 */
package com.evrerio.adon.android;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.evrerio.adon.android.exception.ServiceUnavailableException;
import com.evrerio.adon.android.utils.AdOnServerUtil;
import com.evrerio.adon.android.utils.AdOnUrlUtil;
import com.evrerio.adon.android.utils.IOUtils;
import com.evrerio.adon.android.utils.PhoneStateUtils;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiAdLocation
{
	private String licenseKey;
	private AdOnPlatform platform;
	private double latitude;
	private double longitude;
	private int radius;
	private Context context;
	private PoiLocationListener listener;
	private Handler handler;
	
	public PoiAdLocation(Context context,String licenseKey,
			AdOnPlatform platform, double latitude, double longitude, int radius)
	{
		this.licenseKey = licenseKey;
		this.platform = platform;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.context = context;
		AdOnUrlUtil.setPlatform(platform);
		this.locationRequest();
	}
	
	public void setPoiListener(PoiLocationListener listener)
	{
		this.listener = listener;
	}
	
	// The request runs on its own thread; the listener is told on the caller's thread.
	public void locationRequest()
	{
		// Handler() binds to the calling thread's Looper, so this must run on a thread that has
		// one, such as the main thread; each call starts a separate request.
		handler = new Handler();
		new Thread(requestTask).start();
	}
	
	private Runnable requestTask = new Runnable()
	{
		@Override
		public void run() 
		{
			requestPoiList();
		}
	};
    
	/**
	 * Runs on the worker thread. Status 0 means success and carries listSize and adList; any other
	 * status is logged through AdOnServerUtil and reported as a failure.
	 */
	void requestPoiList()
    {
        Log.i("poi","connect Server");
        try {
            String jsonText  = buildRequestJson().toString();
			String urlPath = AdOnUrlUtil.getPOIUrl(this.platform);
            HttpEntity postResultEntity = IOUtils.instance()
            	.connectJSONServer(jsonText, urlPath, AppConfig.SDKVERSION).getEntity();
            String result = EntityUtils.toString(postResultEntity);
            JSONObject poiJson = new JSONObject(result);
            int statusCode = poiJson.getInt("status");
            if(statusCode != 0){
                Log.e("PoiAd", "Error");
                AdOnServerUtil.printErrorLog(statusCode);
                this.notifyFailure();
            }
            else{
                int listSize = poiJson.getInt("listSize");
                JSONArray posJson = poiJson.getJSONArray("adList");
                this.notifyReceived(listSize, posJson);
            }	
        } catch (InvalidKeyException e) {
			// Every exception type, and anything else through the final catch such as JSON parsing
			// errors, ends in one failure callback.
			e.printStackTrace();
			this.notifyFailure();
		} catch (ParseException e) {
			e.printStackTrace();
			this.notifyFailure();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			this.notifyFailure();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
			this.notifyFailure();
		} catch (InvalidKeySpecException e) {
			e.printStackTrace();
			this.notifyFailure();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
			this.notifyFailure();
		} catch (BadPaddingException e) {
			e.printStackTrace();
			this.notifyFailure();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
			this.notifyFailure();
		} catch (IOException e) {
			e.printStackTrace();
			this.notifyFailure();
		} catch (ServiceUnavailableException e) {
			e.printStackTrace();
			this.notifyFailure();
		} catch (URISyntaxException e) {
			e.printStackTrace();
			this.notifyFailure();
		} catch (Exception e) {
			e.printStackTrace();
			this.notifyFailure();
		}              
    }
	
	/**
	 * Builds radius, licensekey, a location object holding latitude and longitude, sdkName and
	 * imei. A JSONException is only logged; a NaN or infinite coordinate, which org.json rejects,
	 * throws before anything is added to data, leaving it empty.
	 */
	JSONObject buildRequestJson()
	{
		JSONObject data = new JSONObject();
		final String imeiNo = PhoneStateUtils.getIMEI(context);
		
		try
		{
			JSONObject posJson = new JSONObject();
			posJson.put("latitude", this.latitude);
			posJson.put("longitude", this.longitude);
			
			data.put("radius", this.radius);
			data.put("licensekey", this.licenseKey);
			data.put("location", posJson);
			
			data.put("sdkName", "Android");
			data.put("imei", imeiNo);
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return data;
	}

	void notifyReceived(final int listSize, final JSONArray locationList)
	{
		// Posting to the handler makes the listener run on the thread that started the request,
		// not on the worker.
		handler.post(new Runnable()
		{
			public void run()
			{
				listener.onReceiveLocation(listSize, locationList);
			}
		});
	}
	
	void notifyFailure()
	{
		handler.post(new Runnable()
		{
			public void run()
			{
				listener.onFailToReceiveLocation(PoiAdLocation.this);
			}
		});
	}
}
