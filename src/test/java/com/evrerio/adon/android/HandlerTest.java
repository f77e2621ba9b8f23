/*
 * Checks where each kind of link in an ad leads: the intent each scheme starts, and the handler
 * the factory picks for each client class. It also follows the QR, photo and map-handler paths
 * through their own activities. Clicks go through Host.click, and started intents are read from
 * the host activity's shadow. The first counted click sends its report on another thread, and
 * tearDown waits for that report before releasing the host.
 */
package com.evrerio.adon.android;

import static com.evrerio.adon.android.Host.await;
import static com.evrerio.adon.android.Host.awaitLine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrerio.adon.android.map.handler.MapHandler;
import com.evrerio.adon.android.map.handler.MapHandlerFactory;
import com.evrerio.adon.android.utils.CryptUtils;
import com.evrerio.adon.android.webClientHandler.FacebookHandler;
import com.evrerio.adon.android.webClientHandler.GeneralHandler;
import com.evrerio.adon.android.webClientHandler.QRActivity;
import com.evrerio.adon.android.webClientHandler.ShootActivity;
import com.evrerio.adon.android.webClientHandler.WebAndMapHandler;
import com.evrerio.adon.android.webClientHandler.WebClientHandlerFactory;

import java.io.File;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HandlerTest {
	private Host host;

	@Before
	public void setUp() throws Exception {
		// Every test starts with an ad shown for KEY-H.
		host = new Host().showAd("KEY-H");
	}

	@After
	public void tearDown() throws Exception {
		// the first click's report ends before the next test starts
		if (host.clicks > 0)
			awaitLine("/api/webviewAdClick");
		host.release();
	}

	/** Follows the link in the ad and returns what it started. */
	private Intent follow(String url) {
		while (shadowOf(host.activity).getNextStartedActivity() != null);
		// Earlier intents are drained first, so the intent read after the click is the click's
		// own; click must also report the link handled.
		assertTrue(url, host.click(url));
		return shadowOf(host.activity).getNextStartedActivity();
	}

	/**
	 * Compares the intent's action and its data as a string.
	 */
	private static void assertView(String action, String data, Intent intent) {
		assertEquals(action, intent.getAction());
		assertEquals(data, intent.getDataString());
	}

	@Test
	public void eachLinkGoesToItsHandler() throws Exception {
		// A tel link becomes a dial intent on tel:, and an sms link becomes SENDTO on smsto: with
		// its body in sms_body.
		assertView(Intent.ACTION_DIAL, "tel:5550100", follow("tel://5550100"));
		Intent sms = follow("sms://5550100?body=hello");
		assertView(Intent.ACTION_SENDTO, "smsto:5550100", sms);
		assertEquals("hello", sms.getStringExtra("sms_body"));
		assertView(Intent.ACTION_SENDTO, "mailto:service@adon.example", follow("mailto:service@adon.example"));
		// An app-download link opens the decoded url from its url parameter.
		assertView(Intent.ACTION_VIEW, "market://details?id=com.example.app",
				follow("vponappdl://market?url=market%3A%2F%2Fdetails%3Fid%3Dcom.example.app"));
		assertView(Intent.ACTION_VIEW, "http://maps.google.com/?q=1,2", follow("http://maps.google.com/?q=1,2"));
		assertView(Intent.ACTION_VIEW, "http://www.youtube.com/watch?v=ad", follow("http://www.youtube.com/watch?v=ad"));
		assertView(Intent.ACTION_VIEW, "fb://facebook.com/ad", follow("fb://facebook.com/ad"));
		// A web link with t=o goes to an ACTION_VIEW intent, while one without it opens WebInApp.
		assertView(Intent.ACTION_VIEW, "http://www.adnetwork.example/a?t=o", follow("http://www.adnetwork.example/a?t=o"));
		Intent web = follow("https://www.adnetwork.example/a");
		assertEquals(WebInApp.class.getName(), web.getComponent().getClassName());
		assertEquals("https://www.adnetwork.example/a", web.getStringExtra("url"));
		// WebInApp also receives the ad's width, 320 for this banner.
		assertEquals(320, web.getIntExtra("adWidth", 0));
		// Links of other schemes are not handled, and click returns false for them.
		assertFalse(host.click("ftp://www.adnetwork.example/a"));
		assertFalse(host.click("about:blank"));

		// A redir link with t=o leaves the app. Its scheme becomes http with the host and path
		// kept, and a data parameter and a p parameter are added.
		Intent outside = follow("redir://tw.api.adserver.example/go?t=o&back=a%26b%3D1");
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		Uri redirect = outside.getData();
		assertEquals("http://tw.api.adserver.example/go", redirect.toString().substring(0, 33));
		assertEquals("01", redirect.getQueryParameter("p"));
		// The back parameter arrives decoded once, so a%26b%3D1 reads as the single value a&b=1.
		assertEquals("a&b=1", redirect.getQueryParameter("back"));
		// Decrypting data with the server's key string gives the AdRedirectPack text for this ad
		// and key.
		Cipher server = CryptUtils.getCipher("<server-key>", Cipher.DECRYPT_MODE);
		String pack = new String(server.doFinal(Base64.decode(redirect.getQueryParameter("data"), Base64.URL_SAFE)));
		assertTrue(pack, pack.startsWith("adId=ad-") && pack.contains("&licensekey=KEY-H&"));
		// Without t=o, the redirect url, now carrying its data, opens in WebInApp.
		Intent inApp = follow("redir://tw.api.adserver.example/go");
		assertEquals(WebInApp.class.getName(), inApp.getComponent().getClassName());
		assertTrue(inApp.getStringExtra("url").startsWith("http://tw.api.adserver.example/go?data="));
	}

	@Test
	public void webLinksLoadInPlaceOutsideTheBanner() throws Exception {
		Uri web = Uri.parse("http://www.adnetwork.example/a");
		// The handler depends on the calling client. A web link from the banner's chrome client
		// gets WebAndMapHandler, while in WebInApp or the full-screen page it gets GeneralHandler.
		// An fb link in WebInApp gets FacebookHandler.
		assertSame(WebAndMapHandler.class,
				WebClientHandlerFactory.createWebClientHandler(web, AdDisplayWebChromeClient.class).getClass());
		assertSame(GeneralHandler.class,
				WebClientHandlerFactory.createWebClientHandler(web, WebInAppWebClient.class).getClass());
		assertSame(GeneralHandler.class,
				WebClientHandlerFactory.createWebClientHandler(web, CrazyAdWebViewClient.class).getClass());
		assertSame(FacebookHandler.class, WebClientHandlerFactory.createWebClientHandler(
				Uri.parse("fb://www.facebook.com/ad"), WebInAppWebClient.class).getClass());
	}

	@Test
	public void scannedCodeGoesBackToThePage() throws Exception {
		Intent decode = follow("vponqrcode://decode");
		QRActivity qr = Robolectric.buildActivity(QRActivity.class, decode).setup().get();
		// QRActivity starts the scanner for a result; the result is played back as if the scan
		// returned the text it's.
		Intent scan = shadowOf(qr).getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(qr).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "it's"));
		shadowOf(Looper.getMainLooper()).idle();
		// The scanned text reaches the ad page's JavaScript callback with its quote escaped, and
		// the QR activity finishes.
		assertEquals("javascript:qrcodeDecodeCallback('it\\'s')", shadowOf(host.display()).getLastLoadedUrl());
		assertTrue(qr.isFinishing());

		// A generate link whose url has no scheme is opened with http added.
		assertView(Intent.ACTION_VIEW, "http://tw.api.adserver.example/qr",
				follow("vponqrcode://generate?url=tw.api.adserver.example%2Fqr"));
	}

	/** The device's media scanner, which Android asks for the file an old app hands the camera. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers any call with the given path wrapped as a file Uri under EXTRA_STREAM.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * Returning true reports the provider as loaded; the other operations below are not used
		 * and answer null or 0.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void photoIsScaledShownAndUploaded() throws Exception {
		// Registers MediaScanner under the media store authority before the shoot activity looks
		// for the file.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		Intent shoot = follow("vponpictake://shoot?cookie=ad%3D7");
		ShootActivity activity = Robolectric.buildActivity(ShootActivity.class, shoot).setup().get();
		// The shoot activity asks the camera for a photo, written to the Uri given in
		// EXTRA_OUTPUT.
		Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera's part: a 1000 x 1000 photo where the activity asked for it
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Robolectric then decodes that Uri as a 1000 by 1000 image.
		ShadowBitmapFactory.provideWidthAndHeightHints(output, 1000, 1000);
		// A successful result starts the upload and a waiting toast at once.
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// the upload runs off the UI thread, which tells its outcome later
		assertEquals("uploading photo now, please wait", ShadowToast.getTextOfLatestToast());

		ViewGroup content = activity.findViewById(android.R.id.content);
		ImageView shown = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		Bitmap photo = ((BitmapDrawable) shown.getDrawable()).getBitmap();
		// The photo is scaled to 640 by 640 before it is shown and uploaded.
		assertEquals(640, photo.getWidth());
		assertEquals(640, photo.getHeight());
		// The upload carries the cookie decoded from the link, ad%3D7 becoming ad=7, and the
		// picture's size.
		assertTrue(awaitLine("/xpon/upload/save_picture.action cookie=ad=7 pictureFile").endsWith(" 640x640"));
		// The success toast comes only when the background upload ends, so it is awaited.
		await("the toast", () -> "success, thanks for your patience ".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * A handler that declines every url, so the factory's return value shows which handler ran.
	 */
	public static class PublisherMapHandler implements MapHandler {
		public boolean execute(Context context, String url) {
			return false;
		}
	}

	@Test
	public void publisherMapHandlerReplacesTheDefaultOnce() throws Exception {
		// Before any registration, the default handler starts an ACTION_VIEW intent and returns
		// true.
		assertTrue(MapHandlerFactory.instance().execute(host.activity, "http://maps.google.com/?q=1,2"));
		assertView(Intent.ACTION_VIEW, "http://maps.google.com/?q=1,2",
				shadowOf(host.activity).getNextStartedActivity());
		MapHandlerFactory.registCustomMapHandler(PublisherMapHandler.class);
		// After registration, the publisher's handler answers, and it returns false.
		assertFalse(MapHandlerFactory.instance().execute(host.activity, "http://maps.google.com/?q=1,2"));
		try {
			// A second registration throws IllegalStateException, and the registered handler
			// started nothing.
			MapHandlerFactory.registCustomMapHandler(PublisherMapHandler.class);
			fail("registered twice");
		} catch (IllegalStateException expected) {
		}
		assertNull(shadowOf(host.activity).getNextStartedActivity());
	}
}
