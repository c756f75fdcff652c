package com.elvivio.freeflow.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {

	/**
	 * A folder of that name under the app's storage, created if needed; null if there is none.
	 */
	public static String getDirPath(Context context, String name) {
		// Null when external storage is unavailable; the folder then goes under the internal files
		// dir.
		File dir = context.getExternalFilesDir(name);
		if (dir == null) {
			dir = new File(context.getFilesDir(), name);
		}
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return dir.getAbsolutePath();
	}

	/**
	 * 0 when the path names no partition.
	 */
	public static long getAvailableBytesByPath(String path) {
		return new File(path).getUsableSpace();
	}
}
