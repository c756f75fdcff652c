package com.elvivio.freeflow.utils;

import android.text.TextUtils;

import java.util.Locale;

public class StringUtil {

	/**
	 * The size in megabytes with two decimals and a trailing "M", e.g. 1572864 gives "1.50M".
	 * Activity_Downloadmanger.getFileProgress reads it back by dropping the last character.
	 */
	public static String FormetFileSize(long fileSize) {
		// Locale.US forces a dot as the decimal separator whatever the device locale, so the value
		// parses back.
		return String.format(Locale.US, "%.2fM", fileSize / 1048576.0);
	}

	public static boolean isNotEmpty(String str) {
		return !TextUtils.isEmpty(str);
	}
}
