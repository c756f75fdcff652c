/*
 * Checks downloads started from the hot list and from the details screen, fetched by the real
 * DownloadService built from the intent the application started. The static helpers here (service
 * start, hot list, row lookup, last task id and task lookup) are also used by DownloadManagerTest.
 * They share app, which startDownloadService sets, so that call must come before lastTask() or
 * task(). A download counts as complete when its downloadinfo row reaches status 2, which the
 * tests find by polling.
 */
package com.elvivio.freeflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elvivio.freeflow.activity.Activity_AppDetails;
import com.elvivio.freeflow.activity.Activity_Downloadmanger;
import com.elvivio.freeflow.activity.Activity_Login;
import com.elvivio.freeflow.database.DataSet;
import com.elvivio.freeflow.database.SyqDao;
import com.elvivio.freeflow.entity.DownloadEntity;
import com.elvivio.freeflow.task.DownloadBroadCast;
import com.elvivio.freeflow.task.DownloadService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 9: a download from a hot-list row or the details screen, fetched by DownloadService. The
 * host's part is done as Android would: the service DemoApplication starts is created from that
 * very intent.
 */
public class DownloadTest extends AppStoreTestSupport {
	/**
	 * Null until startDownloadService has run; lastTask, task and the broadcast checks all read
	 * it.
	 */
	static Application app;

	@Before
	public void start() {
		startDownloadService();
	}

	static void startDownloadService() {
		app = RuntimeEnvironment.getApplication();
		// The app's database outlives a test in this JVM: earlier downloads would turn "下载" into "查看".
		new SyqDao(app).deleteall("downloadinfo");
		// The service is built from the start intent the application recorded, then created and
		// sent one start command with start id 1, as the system would do.
		Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
	}

	@Test
	public void hotRowDownloadsPackageWithProgressThenOpensManager() {
		logIn("13900003001");
		ListView list = hotList();
		Button button = (Button) row(list, "Flow Monitor").findViewById(R.id.download);
		assertEquals("下载", button.getText().toString());
		button.performClick();
		String uuid = lastTask();
		waitUntil(() -> task(uuid).getStatus() == 2);

		// 307200 bytes, read in chunks of up to 1 KB with a progress report every 50 reads, gives
		// 307200 / 51200 = 6 progress broadcasts, which the pattern below requires before the end.
		assertEquals(307200, new File(task(uuid).getFilename()).length());
		List<Integer> types = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			DownloadBroadCast dbc = intent.getParcelableExtra("dbc");
			if (intent.getAction().equals("to_activity") && uuid.equals(dbc.getTaskId())) {
				types.add(dbc.getType());
			}
		}
		// Progress after every 50 reads of up to 1 KB, then the end.
		assertTrue(types.toString(), types.toString().matches("\\[(3, ){6,}4\\]"));
		button = (Button) row(list, "Flow Monitor").findViewById(R.id.download);
		// Once the task exists, the row's button reads 查看 and opens the manager instead of
		// downloading again.
		assertEquals("查看", button.getText().toString());
		button.performClick();
		assertEquals(Activity_Downloadmanger.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void loggedOutDetailsButtonOpensLoginAndDownloadsOnceLoggedIn() {
		ListView list = hotList();
		View row = row(list, "Pocket Flashlight");
		list.performItemClick(row, list.getPositionForView(row), 0);
		// The item click starts the details screen, which is built from that intent so that its
		// button acts on this app.
		ActivityController<Activity_AppDetails> details = Robolectric.buildActivity(Activity_AppDetails.class, nextStarted()).setup();
		TextView version = (TextView) details.get().findViewById(R.id.versionname);
		// Details load asynchronously; a filled version text marks the load as done.
		waitUntil(() -> version.getText().length() > 0);
		Button btnload = (Button) details.get().findViewById(R.id.btnload);

		btnload.performClick();
		assertEquals("请先登陆！", ShadowToast.getTextOfLatestToast());
		Intent toLogin = nextStarted();
		assertEquals(Activity_Login.class.getName(), toLogin.getComponent().getClassName());
		// Pausing and resuming the details screen around the login matches what happens while the
		// login screen covers it.
		details.pause();
		logIn("13900003002", toLogin);
		details.resume();

		btnload.performClick();
		// The button switches to 查看 as soon as the task is queued.
		assertEquals("查看", btnload.getText().toString());
		String uuid = lastTask();
		assertEquals(8, task(uuid).getAppid());
		waitUntil(() -> task(uuid).getStatus() == 2);
		// This package is 2048 bytes, compared with 307200 for Flow Monitor.
		assertEquals(2048, new File(task(uuid).getFilename()).length());
	}

	/** The hot tab's list, once its first page is shown. */
	static ListView hotList() {
		Activity_Tabs tabs = Robolectric.buildActivity(Activity_Tabs.class).setup().get();
		tabs.findViewById(R.id.kecheng_layout).performClick();
		ListView list = ((PullToRefreshListView) tabs.findViewById(R.id.lv)).getRefreshableView();
		// Polls until the adapter holds more than two entries, which marks the first page as
		// shown.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		return list;
	}

	/** The shown row of the app with that name, scrolling the list to it. */
	static View row(ListView list, String name) {
		// Each pass puts position top first and idles the looper so rows are laid out; only
		// laid-out children are searched, so the returned row is a real view whose buttons can be
		// clicked.
		for (int top = 0; top < list.getAdapter().getCount(); top++) {
			list.setSelection(top);
			shadowOf(Looper.getMainLooper()).idle();
			for (int i = 0; i < list.getChildCount(); i++) {
				ArrayList<View> found = new ArrayList<>();
				list.getChildAt(i).findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
				if (!found.isEmpty()) {
					return list.getChildAt(i);
				}
			}
		}
		// Reached when no laid-out row contained the name at any scroll position.
		throw new AssertionError(name + " is not in the list");
	}

	/** The task id of the last "to_service" broadcast. */
	static String lastTask() {
		String uuid = null;
		// Each later broadcast overwrites the earlier one, so the result is the most recent
		// to_service task id, or null if none was sent.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (intent.getAction().equals("to_service")) {
				uuid = ((DownloadBroadCast) intent.getParcelableExtra("dbc")).getTaskId();
			}
		}
		return uuid;
	}

	/** The downloadinfo row of that task, or null. */
	static DownloadEntity task(String uuid) {
		// Reads every row afresh on each call, so polling loops see status changes written by the
		// service.
		for (DownloadEntity entity : new DataSet(app).selectDownload("downloadinfo")) {
			if (entity.getUuid().equals(uuid)) {
				return entity;
			}
		}
		return null;
	}
}
