package com.elvivio.freeflow;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 11: the update check at start and from the centre, and the update's download. The host's
 * part is done as Android would: AutoUpdateService is created from the intent the screen started,
 * and its onBind binder is handed to the screen's ServiceConnection.
 */
public class UpdateTest extends AppStoreTestSupport {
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
		assertEquals("2.0", intent.getStringExtra("name"));

		UpdateEditionActivity update = Robolectric.buildActivity(UpdateEditionActivity.class, intent).setup().get();
		Intent started = shadowOf(app).getNextStartedService();
		while (!started.getComponent().getClassName().equals(AutoUpdateService.class.getName())) {
			started = shadowOf(app).getNextStartedService();
		}
		AutoUpdateService service = Robolectric.buildService(AutoUpdateService.class, started).create().startCommand(0, 1).get();
		shadowOf(app).getBoundServiceConnections().get(0)
				.onServiceConnected(new ComponentName(app, AutoUpdateService.class), service.onBind(started));
		Button download = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.dialogbtnsure);
		assertEquals("下载", download.getText().toString());
		download.performClick();

		assertTrue(update.isFinishing());
		Intent[] install = new Intent[1];
		waitUntil(() -> (install[0] = nextStarted()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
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
		assertEquals(2, intent.getIntExtra("flag", 0));

		PackageInfo installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
		installed.versionCode = 2;
		shadowOf(app.getPackageManager()).installPackage(installed);
		tabs.findViewById(R.id.newsofware).performClick();
		waitUntil(() -> "您的已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
