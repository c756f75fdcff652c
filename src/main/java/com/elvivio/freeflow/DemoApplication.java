/*
 * Sets up process-wide services when the app starts: an image loader with three threads and a
 * weak-reference memory cache, the telephony service and DownloadService. It keeps a static
 * reference to itself for getInstance and lazily caches device facts in static fields, each filled
 * on first request and reused afterwards.
 */
package com.elvivio.freeflow;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.elvivio.freeflow.task.DownloadService;
import com.elvivio.freeflow.utils.PreferencesUtil;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class DemoApplication extends Application {

	private static TelephonyManager tm;
	private static String phoneId;
	private static String os_version;
	private static String factory;
	private static String model;
	private static DemoApplication applition;

	@Override
	public void onCreate() {
		super.onCreate();
		initImageloader();
		// getPhoneId reads tm, so it depends on onCreate having run first.
		tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		startService(new Intent(this, DownloadService.class));
	}

	/**
	 * The framework creates the instance, and the constructor records it for getInstance.
	 */
	public DemoApplication() {
		applition = this;
	}

	/**
	 * Normally returns the instance the constructor recorded; only when none exists yet does it
	 * construct one itself.
	 */
	public static DemoApplication getInstance() {
		if (applition == null) {
			applition = new DemoApplication();
		}
		return applition;
	}

	public void initImageloader() {
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
				.threadPoolSize(3).memoryCache(new WeakMemoryCache()).build();
		ImageLoader.getInstance().init(configuration);
	}

	public String getPhoneId() {
		// The device id is read once and also saved under "device_id", the key that
		// PreferencesKey.KEY_DEVICE_ID names. A null or empty result is not cached, so the next
		// call asks again.
		if (TextUtils.isEmpty(phoneId)) {
			phoneId = tm.getDeviceId();
			PreferencesUtil.savePreference("device_id", phoneId);
		}
		return phoneId;
	}

	public String getos_version() {
		// These three read fixed Build values, so caching only saves repeated reads.
		if (TextUtils.isEmpty(os_version)) {
			os_version = Build.VERSION.RELEASE;
		}
		return os_version;
	}

	public String getfactory() {
		if (TextUtils.isEmpty(factory)) {
			factory = Build.MANUFACTURER;
		}
		return factory;
	}

	public String getmodel() {
		if (TextUtils.isEmpty(model)) {
			model = Build.MODEL;
		}
		return model;
	}
}
