/*
 * Runs a barcode scan in the zxing CaptureActivity, broadcasts the decoded text under the PACK
 * action, then closes itself on success, cancel or any other answer. The last result is also kept
 * in the static result field, which is cleared when a new scan starts.
 */
package com.evrerio.adon.android.webClientHandler;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

public class QRActivity extends Activity {
	public static final String PACK = "com.evrerio.adon.android.webClientHandler.QRActivity.PACK";
	public static String result = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent i = new Intent(
				getApplicationContext(),
				CaptureActivity.class);
		i.setAction("com.google.zxing.client.android.SCAN");
        // Request code 1 ties the scanner's answer to the only case in onActivityResult.
        startActivityForResult(i, 1);		
		result = "";
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		switch(requestCode)
		{
		case 1:
			if(resultCode == RESULT_OK){
				result = (String)intent.getExtras().get("SCAN_RESULT");
				Log.d("SDK", result);
				Intent pack = new Intent(PACK);
				pack.putExtra("result", result);
				sendBroadcast(pack);
				}	
			else if(resultCode == RESULT_CANCELED){
				Log.i("QRcode","QRcode canceled, No result data");
				Toast.makeText(this, "QRcode canceled", Toast.LENGTH_LONG).show();
			}
			break;
		}
		this.finish();
	}
	public String getResult(){
		return result;
	}

}
