/*
 * Contract for acting on a URL within a context, reporting success as a boolean.
 */
package com.evrerio.adon.android.map.handler;

import android.content.Context;

public interface MapHandler {

	public boolean execute(Context context, String url);
}
