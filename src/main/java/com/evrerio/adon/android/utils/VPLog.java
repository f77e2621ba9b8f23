/*
 * Accepts a tag and a message and drops both, because i has an empty body.
 */
package com.evrerio.adon.android.utils;

public class VPLog {

	public static void i(String tag, String log) {
	}
}
