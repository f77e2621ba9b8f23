/*
 * Runs ExampleActivity under Robolectric, with the in-process ad-server stub answering its
 * requests. It starts the stub, lets a licenseKey system property replace the static key, and
 * builds the activity. It then runs the main looper until both listener lines arrive or 15 seconds
 * pass. Last, it prints the lines and the text of the ad page loaded into the ad's WebView.
 */
package com.evrerio.adon.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evrerio.adon.stubs.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays the device for ExampleActivity, with the ad-server stand-in as the server, and prints what
 * its listeners were told: mvn -B test -Dtest=ExampleRunner [-DlicenseKey=]
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

	@Test
	public void run() throws Exception {
		AdServerStub.start();
		// Set before the activity is built, because onCreate reads the static key.
		ExampleActivity.licenseKey = System.getProperty("licenseKey", ExampleActivity.licenseKey);
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// The window manager's part: Robolectric's never tells the window it is shown.
		activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		long end = System.currentTimeMillis() + 15000;
		// Two lines are expected, one from the ad listener and one from the POI listener. Each
		// pass runs the main-thread work already posted, and the short sleep gives the request
		// threads time to answer.
		while (activity.told.size() < 2 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		System.out.println("license key '" + ExampleActivity.licenseKey + "'");
		for (String line : activity.told) {
			System.out.println(line);
		}
		// The screen's part: the text of the ad on it.
		ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The content view's first child is the activity's LinearLayout, whose first child is the
		// AdView, whose first child is the view showing the ad.
		View shown = ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
		if (shown instanceof WebView && shadowOf((WebView) shown).getLastLoadDataWithBaseURL() != null) {
			String page = shadowOf((WebView) shown).getLastLoadDataWithBaseURL().data;
			// Prints only the text between the page's first <p> and the following </p>; the + 3
			// skips the opening tag itself.
			System.out.println("ad on screen: " + page.substring(page.indexOf("<p>") + 3, page.indexOf("</p>")));
		}
	}
}
