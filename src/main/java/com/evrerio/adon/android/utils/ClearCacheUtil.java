/*
 * Ages out files under the app's cache directory by walking its folder tree recursively.
 */
package com.evrerio.adon.android.utils;

import android.content.Context;

import java.io.File;

public class ClearCacheUtil {

	/**
	 * Deletes the files in the app's cache directory, and in its folders, that were last changed
	 * more than the given number of days ago.
	 */
	public static void clearCache(Context context, int days) {
		// The 24L makes the product long, so large day counts do not overflow int; for example, 3
		// days gives a cut-off 259,200,000 ms before now.
		clearFolder(context.getCacheDir(), System.currentTimeMillis() - days * 24L * 60 * 60 * 1000);
	}

	private static void clearFolder(File folder, long before) {
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory()) {
				clearFolder(file, before);
			} else if (file.lastModified() < before) {
				// Only files are deleted; folders are walked but kept even once emptied, and a
				// delete that fails is ignored.
				file.delete();
			}
		}
	}
}
