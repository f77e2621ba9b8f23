/*
 * Opens a map url through an ACTION_VIEW intent and always reports it handled; HandlerTest shows a
 * registered publisher handler taking its place.
 */
package com.evrerio.adon.android.map.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * The MapHandler used until a publisher registers one: the map url goes to whatever app views it.
 */
public class DefaultMapHandler implements MapHandler {

	public boolean execute(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		return true;
	}
}
