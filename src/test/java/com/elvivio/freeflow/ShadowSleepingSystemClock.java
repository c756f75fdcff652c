package com.elvivio.freeflow;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's paused clock makes SystemClock.sleep return at once. On a device it blocks the
 * calling thread, as Activity_Home's banner thread expects, so off the main thread it sleeps for
 * real here; otherwise a loop around it never yields.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowSleepingSystemClock extends ShadowPausedSystemClock {

	@Implementation
	protected static void sleep(long millis) {
		// Main-thread sleeps keep the paused clock's behaviour so they never block the test
		// thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ShadowPausedSystemClock.sleep(millis);
			return;
		}
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// The interrupt flag is restored so a looping caller can see it and stop.
			Thread.currentThread().interrupt();
		}
	}
}
