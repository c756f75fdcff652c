package com.elvivio.freeflow.utils;

public class ValidateUtil {

	/**
	 * A mobile number is 11 digits starting with 1.
	 */
	public static boolean isMobile(String mobile) {
		// matches must cover the whole string. For example, 13800000000 passes, +8613800000000
		// fails, and null is false.
		return mobile != null && mobile.matches("1\\d{10}");
	}
}
