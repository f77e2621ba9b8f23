/*
 * Stand-in for the barcode scanner app's CaptureActivity, which QRActivity starts for a result. The
 * scanner is a camera app and there is no camera here: this plain Activity decodes nothing and
 * answers RESULT_CANCELED. A test plays the scanner by handing QRActivity a result itself.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The real scanner would open the camera and return a decoded code; this cancels at once.
		setResult(RESULT_CANCELED);
		finish();
	}
}
