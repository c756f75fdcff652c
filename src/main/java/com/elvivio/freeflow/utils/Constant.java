/*
 * Static helpers the screens share: checks on the active network, a short toast, showing and
 * dismissing a loading ProgressDialog, and reading the installed version from PackageManager.
 */
package com.elvivio.freeflow.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Network state, messages, the progress dialog and the installed version.
 */
public class Constant {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// With no active network the manager returns null, which counts as unavailable instead of
		// throwing.
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// Checks only the type, not the connection, so a Wi-Fi network that is still connecting
		// counts as Wi-Fi.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	public static void showMsg(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showProgressDialog(Context context, ProgressDialog dialog) {
		// Skips a dialog that is already showing, so repeated calls don't show it twice. Unlike
		// exitProgressDialog, this needs a non-null dialog.
		if (!dialog.isShowing()) {
			dialog.setMessage("正在加载...");
			dialog.show();
		}
	}

	public static void exitProgressDialog(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * The installed versionCode, or 0 if the package can't be read.
	 */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Returns an empty string on failure, and HttpManger sends that as the version
			// parameter.
			return "";
		}
	}
}
