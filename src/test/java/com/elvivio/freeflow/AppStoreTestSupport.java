package com.elvivio.freeflow;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elvivio.freeflow.activity.Activity_Login;
import com.elvivio.freeflow.activity.UpdateEditionActivity;

import appstore.server.AppStoreServer;

import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in app-store server once on a free loopback port and points the app at it,
 * before the app's Address class reads appstore.base_url.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppStoreTestSupport {
	protected static AppStoreServer server;

	@BeforeClass
	public static void startServer() {
		// Only once per JVM: the property must be set before Address reads it, and later test
		// classes reuse this server.
		if (server == null) {
			// Port 0 lets the system pick a free port.
			server = AppStoreServer.start(0);
			System.setProperty("appstore.base_url", server.baseUrl());
		}
	}

	/**
	 * Ends the test as the end of the app's process would. Robolectric keeps one main looper for
	 * every test, and work the app posts there after a test (a late answer, a picture, its endless
	 * banner thread and countdown Timers) would lay out old screens while the next test starts. So
	 * the endless loops are stopped and the app's other threads are let finish here.
	 */
	@After
	@SuppressWarnings("deprecation")
	public void endAppThreads() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			// Timer threads and the home screen's banner loop never end on their own, so they are
			// ended with the deprecated Thread.stop.
			if (thread.getKey().getName().startsWith("Timer-")
					|| Arrays.toString(thread.getValue()).contains("Activity_Home$")) {
				thread.getKey().stop();
			}
		}
		waitUntil(() -> {
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				String stack = Arrays.toString(thread.getValue());
				// The tabs' update check only opens a screen; it may wait its turn.
				if (thread.getKey() != Thread.currentThread() && !stack.contains("Activity_Tabs$1")
						&& (stack.contains("com.elvivio.freeflow") || stack.contains("LoadAndDisplayImageTask"))) {
					return false;
				}
			}
			return true;
		});
	}

	/**
	 * Runs the main looper, letting the app's worker threads answer, until the condition holds.
	 */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs the work posted to the main looper first, so answers from the workers are
			// handled before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails the test after 15 s.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				// Gives the worker threads time to post before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Adds a user to the server and logs in as it on the login screen that intent opens.
	 */
	public static void logIn(String mobile, Intent intent) {
		// The password is 123456 and the name is u plus the digits from index 7. For example,
		// 13900001001 gives u1001, which AppDetailsTest checks.
		server.addUser(mobile, "123456", "u" + mobile.substring(7), 0, "北京");
		Activity login = Robolectric.buildActivity(Activity_Login.class, intent).setup().get();
		((EditText) login.findViewById(R.id.phonetext)).setText(mobile);
		((EditText) login.findViewById(R.id.pswtext)).setText("123456");
		login.findViewById(R.id.loginbtn).performClick();
		// A successful login finishes the login screen.
		waitUntil(login::isFinishing);
	}

	public static void logIn(String mobile) {
		logIn(mobile, new Intent(RuntimeEnvironment.getApplication(), Activity_Login.class));
	}

	/**
	 * The next started activity, or null, past any update screen: every Activity_Tabs checks for an
	 * update 2 s after its start, also those that earlier tests in this JVM left behind.
	 */
	public static Intent nextStarted() {
		Application application = RuntimeEnvironment.getApplication();
		Intent intent = shadowOf(application).getNextStartedActivity();
		// Update screens are dropped from the queue, not returned.
		while (intent != null && intent.getComponent() != null
				&& intent.getComponent().getClassName().equals(UpdateEditionActivity.class.getName())) {
			intent = shadowOf(application).getNextStartedActivity();
		}
		return intent;
	}
}
