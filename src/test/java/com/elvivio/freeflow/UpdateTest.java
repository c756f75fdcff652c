/*
 * Checks the version check. At start, Activity_Tabs opens UpdateEditionActivity when the server
 * reports a newer version. From the centre's row it either opens that screen or says the version
 * is current, and a version that is not a number opens nothing. For the download the test wires
 * AutoUpdateService by hand: it builds the service, registers its binder for bindService, feeds it
 * the intent the screen started, then runs the screen on so the binding arrives. The download ends
 * in an install intent for the fetched package and the service stopping itself.
 */
package com.elvivio.freeflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.widget.Button;

import com.elvivio.freeflow.activity.UpdateEditionActivity;
import com.elvivio.freeflow.task.AutoUpdateService;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 11: the update check at start and from the centre, and the update's download. The host's
 * part is done as Android would: the screen's bindService hands it AutoUpdateService's onBind
 * binder once the main looper runs, and the service reads the intent the screen started.
 */
public class UpdateTest extends AppStoreTestSupport {
	/**
	 * The application whose bindService, started services and package manager the tests shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startupCheckOpensUpdateWhoseDownloadFetchesPackageAndOpensIt() {
		// Each Activity_Tabs of earlier tests in this JVM left a 2 s sleep on AsyncTask's serial
		// executor; this screen's own check would wait behind them all.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		Activity_Tabs tabs = Robolectric.buildActivity(Activity_Tabs.class).setup().get();
		waitUntil(() -> shadowOf(tabs).peekNextStartedActivity() != null);
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertEquals(UpdateEditionActivity.class.getName(), intent.getComponent().getClassName());
		// The intent carries the reported version name, 2.0.
		assertEquals("2.0", intent.getStringExtra("name"));

		AutoUpdateService service = Robolectric.buildService(AutoUpdateService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, AutoUpdateService.class), service.onBind(null));
		// Only create runs here, so the dialog exists but the binding is not delivered yet; start
		// and resume come after the service has its intent.
		ActivityController<UpdateEditionActivity> controller = Robolectric.buildActivity(UpdateEditionActivity.class, intent).create();
		UpdateEditionActivity update = controller.get();
		Button download = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.dialogbtnsure);
		assertEquals("下载", download.getText().toString());
		// The download runs through the service's binder: no tap before the binding is made.
		assertFalse(download.isEnabled());
		// Other services may have been started earlier; the loop skips them until
		// AutoUpdateService's intent comes up.
		Intent started = shadowOf(app).getNextStartedService();
		while (!started.getComponent().getClassName().equals(AutoUpdateService.class.getName())) {
			started = shadowOf(app).getNextStartedService();
		}
		// Robolectric records started services without calling onStartCommand, so the test passes
		// the screen's intent in.
		service.onStartCommand(started, 0, 1);
		controller.start().resume().visible();
		assertTrue(download.isEnabled());
		download.performClick();

		assertTrue(update.isFinishing());
		Intent[] install = new Intent[1];
		// The install intent arrives later, so the test polls; the one-element array lets the
		// lambda keep what it found.
		waitUntil(() -> (install[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// 4096 bytes is the size of the package the server serves.
		assertEquals(4096, new File(install[0].getData().getPath()).length());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void centreRowOpensUpdateForNewerVersionAndSaysLatestForSameOne() throws Exception {
		Activity_Tabs tabs = Robolectric.buildActivity(Activity_Tabs.class).setup().get();
		tabs.findViewById(R.id.wo_layout).performClick();
		tabs.findViewById(R.id.newsofware).performClick();
		waitUntil(() -> shadowOf(tabs).peekNextStartedActivity() != null);
		Intent intent = shadowOf(tabs).getNextStartedActivity();
		assertEquals(UpdateEditionActivity.class.getName(), intent.getComponent().getClassName());
		// From the centre the intent's flag extra is 2.
		assertEquals(2, intent.getIntExtra("flag", 0));

		// Raising the installed versionCode to 2 means the reported version is no longer newer, so
		// the second tap only raises a toast.
		PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		installed.versionCode = 2;
		shadowOf(app.getPackageManager()).installPackage(installed);
		tabs.findViewById(R.id.newsofware).performClick();
		waitUntil(() -> "您的已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aVersionThatIsNoNumberIsNoDataAtTheCentreAndNoUpdateAtStart() {
		// The version 2.1 is not a whole number, so the centre shows the no-data toast and the
		// start check opens nothing.
		server.answers.put("update.json", Map.entry(200, "{\"flag\":1,\"obj\":{\"version\":\"2.1\",\"name\":\"2.1\"}}"));
		try {
			// As in the first test, the thread-pool executor keeps this screen's start check from
			// queueing behind earlier ones.
			ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			Activity_Tabs tabs = Robolectric.buildActivity(Activity_Tabs.class).setup().get();
			tabs.findViewById(R.id.wo_layout).performClick();
			tabs.findViewById(R.id.newsofware).performClick();
			waitUntil(() -> "未加载到相关数据".equals(ShadowToast.getTextOfLatestToast()));
			// The start's own check answers 2 s after the start.
			long checked = System.currentTimeMillis() + 3000;
			// Waiting three seconds gives the start check time to answer before the test asserts
			// that nothing was started.
			waitUntil(() -> System.currentTimeMillis() > checked);
			assertNull(nextStarted());
		} finally {
			server.answers.clear();
		}
	}
}
