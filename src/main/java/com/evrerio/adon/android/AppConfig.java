/*
 * Compile-time SDK constants; SDKVERSION is returned by AdView.getVersion and sent with POI
 * requests.
 */
package com.evrerio.adon.android;

/**
 * Static SDK settings.
 */
public final class AppConfig {
	public static final boolean DEBUG = false;
	public static final String SDKVERSION = "3.2.2";
	private static final boolean beta = false;
	public static final String vponTel = "5550100";
	
	public static final boolean isBeta(){
		return beta;
	}

}
