/*
 * Shares one LocationManager subscription among many listeners. instance lazily builds the
 * singleton. Callers add listeners and call requestLocationUpdates; after that, each provider
 * callback is replayed to every listener in insertion order. remove unsubscribes and discards the
 * singleton, so the next instance call starts with a new object and an empty listener list.
 */
package com.evrerio.adon.android.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;

/**
 * Forwards location updates to the registered listeners.
 */
public class LocationUtil implements LocationListener {

	private LocationManager locationManager = null;
	/**
	 * Adding or removing a listener from inside one of its callbacks changes this list during
	 * iteration and throws ConcurrentModificationException.
	 */
	private List<LocationListener> listeners = new LinkedList<LocationListener>();

	private static LocationUtil sharedInstance;

	private LocationUtil(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private void stopLocationUpdates() {
		locationManager.removeUpdates(this);
	}

	/**
	 * Requests location updates from the best enabled provider.
	 */
	public void requestLocationUpdates() {
		// If neither GPS nor network is enabled, nothing is requested and no callbacks will
		// arrive.
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

			try {
				Criteria c = new Criteria();
				// An empty Criteria with enabledOnly true accepts any enabled provider. A null
				// result makes the request below throw, and the catch absorbs that.
				String bestProvider = locationManager.getBestProvider(c, true);

				// Asks for updates no more often than every 2000 ms, and only after at least 10 m
				// of movement. Calling this again with the same listener object replaces the
				// earlier request.
				locationManager.requestLocationUpdates(bestProvider, 2000, 10, this);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void addLocationListener(LocationListener listener) {
		// Duplicates are allowed, and each copy gets every callback. removeLocationListener drops
		// only the first copy.
		listeners.add(listener);
	}

	public void removeLocationListener(LocationListener listener) {
		listeners.remove(listener);
	}

	public static final LocationUtil instance(Context context) {

		if (sharedInstance == null)
			sharedInstance = new LocationUtil(context);

		return sharedInstance;
	}

	/**
	 * Stops location updates and drops the shared instance.
	 */
	public void remove() {
		stopLocationUpdates();
		sharedInstance = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		for(LocationListener listener : listeners) {
			listener.onLocationChanged(location);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		for(LocationListener listener : listeners) {
			listener.onProviderDisabled(provider);
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		for(LocationListener listener : listeners) {
			listener.onProviderEnabled(provider);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		for(LocationListener listener : listeners) {
			listener.onStatusChanged(provider, status, extras);
		}
	}

}
