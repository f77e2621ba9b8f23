/*
 * Takes a photo with the camera app, shows a scaled copy and uploads it as JPEG in a multipart
 * POST carrying the cookie it was started with. onCreate reserves a file under .temp on external
 * storage for the camera to write. onActivityResult then loads or receives the picture, scales it,
 * writes it to test.JPEG in the app's files directory, and starts a thread that posts that file.
 * The static cookie, pictureUri and tempFile link these steps.
 */
package com.evrerio.adon.android.webClientHandler;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evrerio.adon.android.utils.AdOnUrlUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;

public class ShootActivity  extends Activity{
	public static final String PACK = "com.evrerio.adon.android.webClientHandler.ShootActivity.PACK";
    /**
     * Holds the cookie extra from the latest launch, which is sent later as the Cookie header.
     */
    public static String cookie = "";
	/** TAG for log messages. */
	static String LOG_TAG = "Photo Upload";
    /**
     * Stays null when no file could be made; onActivityResult then reads the thumbnail from the
     * result extras instead.
     */
    private Uri pictureUri = null;
	private File tempFile;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new 
		Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		cookie = getIntent().getStringExtra("cookie");
		Log.i("cookie", "cookie received");
		Toast.makeText(getBaseContext(), "after Camera, please wait for uploading photo"
	    		  , Toast.LENGTH_LONG).show();
		tempFile = null;
		try {
			// A unique name is reserved and the empty file removed at once, leaving a free path
			// for the camera app to write the photo to.
			tempFile = createPictureFile("picture", ".jpg");
            tempFile.delete();
            pictureUri = Uri.fromFile(tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
        } catch (Exception e) {
            // The camera still starts, without EXTRA_OUTPUT, and then returns only a small bitmap
            // in the data extra.
            Log.e(LOG_TAG, "Can't create file to take picture!");
            Toast.makeText(ShootActivity.this, "Please check SD card! Image shot is impossible!", Toast.LENGTH_SHORT).show();
        }
        //start camera intent
        startActivityForResult(intent, 0);
	
	}

	/** Create file for saving a photo. */
	private File createPictureFile(String pre, String sub) throws Exception {
		// mkdir makes only the last folder level; if the folder is still missing, createTempFile
		// throws and onCreate falls back to the thumbnail.
		File tempDir= new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.temp/");   
        if(!tempDir.exists())
            tempDir.mkdir();
        return File.createTempFile(pre, sub, tempDir);
	}
	/** Receive result from camera */
	 @SuppressWarnings("unused")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
	    
		// Request code 0 matches the camera call in onCreate; a cancelled shot uploads nothing.
		if (requestCode == 0) {
			if(resultCode == RESULT_OK)
				{
				 Toast.makeText(getBaseContext(), "uploading photo now, please wait"
			    		  , Toast.LENGTH_LONG).show();
				// wrap-content layout params for the preview image
				int width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				int height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(width, height);
				RelativeLayout relative= new RelativeLayout(this);
				setContentView(relative);
				// get captured image
				Bitmap capturedBitmap = null;
				// With a file path the full photo is read back from it; otherwise the camera's
				// thumbnail arrives in the data extra.
				if (pictureUri != null) {
					capturedBitmap = loadCapturedBitmap();
	            }
	            else{
	            	capturedBitmap = (Bitmap)data.getExtras().get("data");
		       	    capturedBitmap = scaleBitmap(capturedBitmap);
	            }
				// loadCapturedBitmap has told the user that the photo failed to load
				if (capturedBitmap == null)
					return;
				
				ImageView imageView = new ImageView(this);
				imageView.setImageBitmap(capturedBitmap);
				relative.addView(imageView, imageParams);
		        byte[] pixelData = null;
		        ByteArrayOutputStream stream = new ByteArrayOutputStream();
		        // The bitmap is re-encoded as JPEG at quality 80 and saved as test.JPEG, the fixed
		        // name uploadPhoto reads, so each shot overwrites the last.
		        capturedBitmap.compress(Bitmap.CompressFormat.JPEG,80, stream);
		        pixelData = stream.toByteArray();
		        File file = (new File( getBaseContext().getFilesDir(),
						"test.JPEG"));
				try {
					FileOutputStream fos;
					fos = new FileOutputStream(file);
					fos.write(pixelData);
					fos.flush();
					fos.close();
					//upload the image on its own thread, so the screen is not held meanwhile
					new Thread(new Runnable() {
						public void run() {
							try {
								uploadPhoto();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
					
				} catch (FileNotFoundException e) {
					Toast.makeText(getBaseContext(), "Not found photo"
				    		  , Toast.LENGTH_LONG).show();
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				}
			}
	 }

	/** Load bitmap. */
	private Bitmap loadCapturedBitmap() {
		// Reads the photo the camera wrote to pictureUri and scales it; any failure shows a toast,
		// is logged and returns null.
		Bitmap capturedBitmap = null;
		
		ContentResolver cr = this.getContentResolver();
        cr.notifyChange(pictureUri, null);
    
          try{
	      capturedBitmap = MediaStore.Images.Media.getBitmap(cr, pictureUri);
          capturedBitmap = scaleBitmap(capturedBitmap);
          }
          catch(Exception e){
        	  Toast.makeText(this, "Failed to load", Toast.LENGTH_SHORT).show();
              Log.d(LOG_TAG, "Failed to load", e);
          }	  
		 return capturedBitmap;
	}
    /** Calculate a scaled bitmap whose longer side is at most 640 pixels. */
    Bitmap scaleBitmap(Bitmap bitmap) {
        // The longer side divided by 640 scales both sides, keeping the aspect ratio: 2560x1920
        // gives scale 4.0 and 640x480, and 480x1000 gives 1.5625 and 307x640 after truncation.
        int maxDimension = 640;
		double scale = 1.0;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// A square bitmap takes the width branch, so 800x800 becomes 640x640.
		if (height > width && height > maxDimension)
			scale = (double) height / maxDimension;
		else if (width >= height && width > maxDimension)
			scale = (double) width / maxDimension;

		Bitmap newBitmap = Bitmap.createScaledBitmap(
			bitmap, (int) (width / scale), (int) (height / scale), true);
		return newBitmap;
	}
    /** Executes the POST request to upload the file. */
	private void uploadPhoto() throws Exception {
	    // Create an HTTP client and a POST request
		HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost httpPost = new HttpPost(AdOnUrlUtil.getUploadUrl());

		// Set up the multipart HTTP request.
		File photoFile = (new File( getBaseContext().getFilesDir(),
				"test.JPEG"));
		// test.JPEG must already hold the photo, written by onActivityResult before this thread
		// started.
		MultipartEntity entity = new MultipartEntity();
		FileBody file = new FileBody(photoFile, "image/jpeg");
		entity.addPart("pictureFile", file);

		httpPost.setEntity(entity);
		// The cookie taken from the ad page's link is sent unchanged as the Cookie header.
		httpPost.setHeader("Cookie", cookie);
		System.out.println("executing request " + httpPost.getRequestLine());
		
		//USE HTTPCLIENT 
		HttpResponse response = httpClient.execute(httpPost);
		HttpEntity responseEntity = response.getEntity();
		if (responseEntity != null) {
			 // The body is read and discarded; only the status code decides the outcome.
			 responseEntity.consumeContent();
		} 
		
		 // When HttpClient instance is no longer needed, 
		 // shut down the connection manager to ensure
		 // immediate deallocation of all system resources
		httpClient.getConnectionManager().shutdown();
		 
		// Only status 200 counts as success; any other code shows the failure toast.
		final boolean success = response.getStatusLine().getStatusCode()==200;
		// toasts are shown from the UI thread
		runOnUiThread(new Runnable() {
			public void run() {
				if (success){
					 Toast.makeText(getBaseContext(), "success, thanks for your patience "
						    		  , Toast.LENGTH_LONG).show();
				}
				else {
					 Toast.makeText(getBaseContext(), "fail, please try again"
						    		  , Toast.LENGTH_LONG).show();
				}
			}
		});
		// Both the uploaded copy and the camera's file are removed after a response of any status.
		boolean deleted = photoFile.delete();
		tempFile.delete();
		if(deleted)
			Log.v("shooting", "delete file");
		
		
	}



}
