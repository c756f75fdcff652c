package com.elvivio.freeflow;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import appstore.server.AppStoreServer;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the stand-in app-store server once on a free loopback port and points the app at it,
 * before the app's Address class reads appstore.base_url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppStoreTestSupport {
	protected static AppStoreServer server;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			server = AppStoreServer.start(0);
			System.setProperty("appstore.base_url", server.baseUrl());
		}
	}

	/**
	 * Runs the main looper, letting the app's worker threads answer, until the condition holds.
	 */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
