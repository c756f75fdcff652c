// Stand-in for the Umeng analytics SDK: page events are accepted and dropped.
package com.umeng.analytics;

public class MobclickAgent {

	/**
	 * In Umeng this call starts timing the page until the matching onPageEnd, but this stub
	 * records nothing.
	 */
	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}
}
