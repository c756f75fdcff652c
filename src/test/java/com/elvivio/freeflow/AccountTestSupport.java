package com.elvivio.freeflow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elvivio.freeflow.activity.Activity_Login;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Taps, typing and waits shared by the account screens' tests.
 */
public abstract class AccountTestSupport extends AppStoreTestSupport {

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the view and returns the text of the toast it leads to, once the app has answered. */
	static String tapForToast(Activity activity, int id) {
		// Counted before the tap, so a toast from an earlier step isn't taken for this one.
		int shown = ShadowToast.shownToastCount();
		activity.findViewById(id).performClick();
		waitUntil(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Waits for the app to start an activity of that class and starts that very intent. Others
	 * started meanwhile are passed over (the tabs' update check opens its screen after 2 s).
	 */
	static <T extends Activity> T startNext(Activity from, Class<T> cls) {
		Intent[] found = new Intent[1];
		waitUntil(() -> {
			// Drains the queue of started intents. Non-matching intents are consumed and no later
			// call sees them.
			for (Intent i; found[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; ) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		// Starts the very intent the app built, so its extras reach the screen.
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	/** Logs in on the login screen, as the centre's header opens it, and returns its toast. */
	static String logIn(String mobile, String password) {
		// Unlike AppStoreTestSupport.logIn, this does not add the user to the server first.
		Activity_Login login = Robolectric.buildActivity(Activity_Login.class).setup().get();
		type(login, R.id.phonetext, mobile);
		type(login, R.id.pswtext, password);
		return tapForToast(login, R.id.loginbtn);
	}

	/** The app as it starts, on its centre tab. */
	static Activity_Tabs centre() {
		Activity_Tabs tabs = Robolectric.buildActivity(Activity_Tabs.class).setup().get();
		tabs.findViewById(R.id.wo_layout).performClick();
		return tabs;
	}
}
