/*
 * Tests for blank text: trim drops every character up to U+0020, so " " and "\t" both count as
 * blank.
 */
package com.evrerio.adon.android.utils;

public class StringUtils {

	/**
	 * True for null, the empty string and a string of white space only.
	 */
	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}
}
