/*
 * Callbacks an app sets on AdView to learn whether an ad arrived or failed.
 */
package com.evrerio.adon.android;

public interface AdListener {
	public void onRecevieAd(AdView adView);
	public void onFailedToRecevieAd(AdView adView);
}
