/*
 * Banner layout that asks AdManager for ads and loads each new one into a pending AdDisplay. The
 * pending display replaces the shown one only when its chrome client calls onAdReceived. A
 * one-second refreshTask counts down the current ad's refresh time while auto refresh is on and
 * the view is visible, unpaused and on screen. It requests a new ad when the count reaches zero.
 * Failed requests set a retry time with doubling backoff. setLicenseKey or setPoiLicenseKey must
 * come first, since they make the first request and start the task.
 */
package com.evrerio.adon.android;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evrerio.adon.android.entity.Ad;
import com.evrerio.adon.android.utils.AdOnUrlUtil;
import com.evrerio.adon.android.utils.ClearCacheUtil;
import com.evrerio.adon.android.utils.PhoneStateUtils;
import com.evrerio.adon.android.utils.VPLog;

import java.io.IOException;
import java.io.InputStream;

/**
 * 
 * 
 * The public api for publishers who want to show an ad banner in their mobile application. 
 * <p><code>
 * &lt;com.evrerio.adon.android.AdView <br>android:layout_width="wrap_content" <br>
 * android:layout_height="wrap_content" <br>
 *  android:id="@+id/adview" /><br/>
 *  </code>
 *  </p>
 *	<code>mAdView = (AdView)findViewById(R.id.adview);</code><br/>
 *	<code>mAdView.setLicenseKey("XXXXXXXXXXXXXXX",AdOnPlatform.CN,true,false);</code>
 */
public final class AdView extends RelativeLayout {
	private Context context;
	private String licenseKey = null;
	private boolean visible = false;
	private boolean paused = false;
	/**
	 * The ad and display being loaded, kept apart from the ones shown until onAdReceived swaps
	 * them in.
	 */
	private Ad pendingAd = null;
	private Ad currentAd = null;
	private AdDisplay currentDisplay = null;
	private AdDisplay pendingDisplay = null;
	private Handler handler;
	private Handler refreshHandler;
	private boolean autoRefresh = false;
	/**
	 * Reused buffer for getLocationOnScreen; index 1 is the view's top edge in screen pixels.
	 */
	private int[] location = new int[2];
	private int screenHeight = 0;
	private boolean onScreen = true;
	private AdListener adListener;
	/**
	 * Seconds before a retry after a failure; refreshTask counts one down per tick.
	 */
	private int retryInterval = 1;
	private AdOnPlatform platform;

	public AdView(Context context) {
		this(context, null);
	}

	public AdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdView(Context context, AttributeSet set, int defStyle) {
		super(context, set, defStyle);
		this.screenHeight = PhoneStateUtils.getScreenSize(context).getScreenHeight();
		currentAd = null;
		pendingAd = null;
		this.context = context;
		handler = new Handler();
		// A 0×0 placeholder display gives the layout a child before any ad arrives; onAdReceived
		// removes it with all other children.
		currentDisplay = new AdDisplay(context, this);
		ClearCacheUtil.clearCache(context, 3);
		addView(currentDisplay, new RelativeLayout.LayoutParams(0, 0));
		AdManager.getInstance(context).addAdView(this);

	}

	/**
	 * Returns the SDK version.
	 * 
	 * @return String
	 */
	public String getVersion() {
		return AppConfig.SDKVERSION;
	}

	/**
	 * Sets the license key and the platform, and requests an ad.
	 * 
	 * @param licenseKey
	 *            the license key to use for this ad view
	 * @param platform
	 * 			AdOnPlatform.TW or AdOnPlatform.CN
	 * @param autoRefreshAd
	 *            true to refresh the ad automatically, false to refresh it manually.
	 * 
	 * @param showBaseMap
	 *            whether to show the base map before the first ad comes out
	 */
	public void setLicenseKey(final String licenseKey,final AdOnPlatform platform,
			final boolean autoRefreshAd,boolean showBaseMap) {
		this.licenseKey = licenseKey;
		this.autoRefresh = autoRefreshAd;
		this.platform = platform;
		// Platform and key go to AdOnUrlUtil before the first request is made.
		AdOnUrlUtil.setPlatform(this.platform);
		AdOnUrlUtil.setLicensekey(licenseKey);
		AdManager.getInstance(context).requestWebviewAd(this, handler);
		
		if (showBaseMap) {
			this.setBaseMap();
		}

		// The refresh task is started only once; later calls reuse the running handler.
		if (refreshHandler == null) {
			refreshHandler = new Handler();
			refreshHandler.post(refreshTask);
		}
	}

	/**
	 * Sets the listener that is told when an ad is received or fails to be received.
	 * <p>
	 * 
	 * 
	 * @param listener
	 *            The AdListener to receive state changes for this AdView.
	 */
	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/**
	 * The refresh-ad function  
	 */
	public void refreshAd() {
		// A manual refresh turns auto refresh off, so the countdown stops and restartAdAutoRefresh
		// no longer unpauses anything.
		this.autoRefresh = false;
		AdManager.getInstance(context).requestWebviewAd(this, handler);
	}

	private Runnable refreshTask = new Runnable() {
		public void run() {
			// With a refresh time of 30, the ad is re-requested on the 30th counted tick. Ticks
			// while hidden, paused, off screen or without an ad are not counted. A time already at
			// 0 stays there, so nothing more is requested until a new ad or a failure sets a new
			// time.
			updateOnScreenState();
			if (autoRefresh && visible && !paused && onScreen
					&& currentAd != null) {
				if (currentAd.getRefreshTime() > 0) {
					int time = currentAd.getRefreshTime() - 1;
					currentAd.setRefreshTime(time);

					if (time == 0) {
						AdManager.getInstance(context).requestWebviewAd(
								AdView.this, handler);
					}
				}
			}

			// Reposts itself every second while refreshHandler exists; onDetachedFromWindow
			// removes the pending post to stop the loop.
			if (refreshHandler != null)
				refreshHandler.postDelayed(refreshTask, 1000);
		}
	};

	/**
	 * Pause auto refresh of the ad, call restartAdAutoRefresh() to restart 
	 */
	public void pauseAdAutoRefresh() {
		this.paused = true;
	}

	/**
	 * Request to continue auto refresh the ad  
	 */
	public void restartAdAutoRefresh() {
		if (this.autoRefresh) {
			this.paused = false;
		}
	}

	void reportCurrentAdClick() {
		AdManager.getInstance(context).reportClick(this, currentAd,"");
	}

	void reportCurrentAdClickForPoi(String poi) {
		AdManager.getInstance(context).reportClick(this, currentAd,poi);
	}
	
	void requestPoiAd(String poiId) {
		AdManager.getInstance(context).reportError(this, poiId);
	}	

	/**
	 * Loads nextAd into a new AdDisplay sized to the ad and not yet added to the layout; it goes
	 * on screen only when its chrome client calls onAdReceived. A null ad, or any exception while
	 * building, counts as a failed request. Exceptions are also sent to AdManager.reportError.
	 */
	void displayNextAd(Ad nextAd) {

		VPLog.i("AdView","displayNextAd");
		if (nextAd == null) {
			onAdRequestFailed();

			return;
		}

		pendingAd = nextAd;
		try {
			pendingDisplay = new AdDisplay(context, this);
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
					pendingAd.getAdWidth(), pendingAd.getAdHeight());
			adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			pendingDisplay.setLayoutParams(adParams);
			pendingDisplay.displayNextAd(pendingAd, this);
		} catch (Exception e) {
			AdManager.getInstance(context).reportError(this, e.getMessage());
			onAdRequestFailed();
		}
	}

	/**
	 * Same as displayNextAd, with poiId passed through to the display so the impression report
	 * carries it.
	 */
	void displayNextPoiAd(Ad nextAd, String poiId) {
		VPLog.i("PoiAdView", "displayNextAd");
		if (nextAd == null) {
			onAdRequestFailed();
			return;
		}

		pendingAd = nextAd;
		try {
			pendingDisplay = new AdDisplay(context, this);
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
					pendingAd.getAdWidth(), pendingAd.getAdHeight());
			adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			pendingDisplay.setLayoutParams(adParams);
			pendingDisplay.displayNextAd(pendingAd, this, poiId);
		} catch (Exception e) {
			AdManager.getInstance(context).reportError(this, e.getMessage());
			onAdRequestFailed();
		}
	}

	/**
	 * Gives the listener a failure callback and schedules a retry by setting the refresh time that
	 * refreshTask counts down; with no current ad, a blank Ad holds that time.
	 */
	private void onAdRequestFailed() {
		// Inform the listener
		if (adListener != null) {
			adListener.onFailedToRecevieAd(this);
		}
		if (currentAd != null) {
			currentAd.setRefreshTime(retryInterval);
		} else {
			Ad ad = new Ad();
			ad.setRefreshTime(retryInterval);
			currentAd = ad;
		}

		// back off the retry interval, doubling up to 16 seconds
		if (retryInterval < 16) {
			// Successive failures wait 1, 2, 4, 8, 16, 16 and so on seconds, because the time is
			// set before doubling and doubling stops at 16.
			retryInterval *= 2;
		}
	}

	/**
	 * Removes every child, including the old display and any base map image, and promotes the
	 * pending ad and display. It then notifies the listener before reporting the impression. Ads
	 * whose getNotPassed is true are shown but get no impression report.
	 */
	void onAdReceived(String poi) {
		removeAllViews();
		currentAd = pendingAd;
		currentDisplay = pendingDisplay;
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
				currentAd.getAdWidth(), currentAd.getAdHeight());
		adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(currentDisplay, adParams);
		
		VPLog.i("width", String.valueOf(currentAd.getAdWidth()));
		VPLog.i("Height", String.valueOf(currentAd.getAdHeight()));
		
		if (adListener != null) {
			adListener.onRecevieAd(this);
		}
		if(!currentAd.getNotPassed())
			reportImpression(poi);
		else
		{
			Log.w("Adnet AdView", "Impression Failed ");
		}
	}

	private void reportImpression(String poi) {
		Log.i("Adnet AdView", "Impression success ");
		AdManager.getInstance(context).reportImpression(this, currentAd,poi);
	}

	/**
	 * Only VISIBLE counts as visible; INVISIBLE and GONE both stop the countdown.
	 */
	protected void onWindowVisibilityChanged(int visibility) {
		switch (visibility) {
		case View.VISIBLE:
			this.visible = true;
			break;
		case View.INVISIBLE:
			this.visible = false;
			break;
		case View.GONE:
			this.visible = false;
			break;
		}
	}

	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Counting down starts again when the view is back on a window, with one task at a time.
		if (refreshHandler != null) {
			// Removing before posting keeps a single task running after the view is detached and
			// attached again.
			refreshHandler.removeCallbacks(refreshTask);
			refreshHandler.post(refreshTask);
		}
	}

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The task stops posting itself, so the handler no longer holds the view.
		if (refreshHandler != null)
			refreshHandler.removeCallbacks(refreshTask);
	}

	/**
	 * Off screen means the top edge is below the screen bottom or above the top. With screenHeight
	 * 800, a top edge at 820 or at -10 is off screen, even if part of the view still shows.
	 */
	private void updateOnScreenState() {
		this.getLocationOnScreen(location);
		if (location[1] > this.screenHeight || location[1] < 0) {
			this.onScreen = false;
		} else {
			this.onScreen = true;
		}
	}

	public AdOnPlatform getPlatform() {
		return platform;
	}

	/**
	 * Return current user's license key 
	 * @return
	 */
	public String getLicenseKey() {
		return licenseKey;
	}

	/**
	 * Set License key
	 * 
	 * @param licenseKey
	 *           
	 */
	public void setLicenseKey(String licenseKey) {
		// Only stores the key; it makes no request and does not pass the key to AdOnUrlUtil.
		this.licenseKey = licenseKey;
	}



	/**
	 * Set POI license key and request a POI ad
	 * 
	 * @param licenseKey
	 *            the mobile client license key to use for this ad view
	 * @param poiId
	 *            the id is set for the poi request 
	 * @param platform
	 * @param autoRefreshAd
	 */
	public void setPoiLicenseKey(final String licenseKey, final String poiId,
			final AdOnPlatform platform,final boolean autoRefreshAd) {
		this.licenseKey = licenseKey;
		this.autoRefresh = autoRefreshAd;
		this.platform = platform;
		AdOnUrlUtil.setPlatform(this.platform);
		// The first POI ad is requested with poiId; later countdown refreshes in refreshTask use
		// requestWebviewAd.
		AdManager.getInstance(context).requestPoiAd(this, handler, poiId);

		if (refreshHandler == null) {
			refreshHandler = new Handler();
			refreshHandler.post(refreshTask);
		}

	}

	/**
	 * base map when waiting for the initiate ad request  
	 */
	public void setBaseMap() {

		// The image is read from the classpath and decoded, then its stream is closed. It sits at
		// the right edge until onAdReceived clears all children.
		InputStream loadingImageIs = this.getClass().getResourceAsStream(
				"/loading-logo_640.png");
		BitmapDrawable baseMapBitmapDrawable = new BitmapDrawable(
				loadingImageIs);
		try {
			if (loadingImageIs != null)
				loadingImageIs.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		ImageView vponBackgroundImageView = new ImageView(this.context);
		vponBackgroundImageView.setBackgroundDrawable(baseMapBitmapDrawable);
		addView(vponBackgroundImageView, params);

	}

}
