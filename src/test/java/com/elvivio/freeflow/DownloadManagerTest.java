/*
 * Exercises the download manager screen on a download that is paused midway. Setup finishes one
 * download, starts a second and opens the manager from a second tap on its button. While setup
 * holds the main message queue's lock, the second download stops at its first progress broadcast
 * and the test taps pause. Each test then resumes the download, forces a whole-package answer to
 * the resume, or deletes both tasks in edit mode. Results are checked through the database rows
 * from task(), the broadcasts recorded on the shadow application and the file on disk.
 */
package com.elvivio.freeflow;

import static com.elvivio.freeflow.DownloadTest.app;
import static com.elvivio.freeflow.DownloadTest.hotList;
import static com.elvivio.freeflow.DownloadTest.lastTask;
import static com.elvivio.freeflow.DownloadTest.row;
import static com.elvivio.freeflow.DownloadTest.startDownloadService;
import static com.elvivio.freeflow.DownloadTest.task;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvivio.freeflow.activity.Activity_Downloadmanger;
import com.elvivio.freeflow.task.DownloadBroadCast;
import com.elvivio.freeflow.task.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Job 10: the download manager, opened by the "查看" of a hot-list row whose download has just
 * started. The stand-in server sends a package in a few milliseconds, faster than any tap: the
 * download is held at its first progress broadcast so that the pause comes in the middle of it.
 */
public class DownloadManagerTest extends AppStoreTestSupport {
	/**
	 * The tests step the main looper one task at a time, so that each progress update can be seen.
	 */
	private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
	private ActivityController<Activity_Downloadmanger> manager;
	private ListView downloading;
	private String uuid;
	/**
	 * Task id of the Pocket Flashlight download, which stays finished for the edit-mode test.
	 */
	private String flashlight;
	private File file;

	@Before
	public void pauseFlowMonitorAtItsFirstProgress() {
		// Each Activity_Tabs of earlier tests in this JVM left a 2 s sleep on AsyncTask's serial
		// executor; DownloadService.remove's AsyncTask would wait behind them all.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		startDownloadService();
		logIn("13900003010");
		ListView list = hotList();
		row(list, "Pocket Flashlight").findViewById(R.id.download).performClick();
		flashlight = lastTask();
		// Status 2 is the completed state every test here waits for, so this download is done
		// before the second one starts.
		waitUntil(() -> task(flashlight).getStatus() == 2);
		Button download = (Button) row(list, "Flow Monitor").findViewById(R.id.download);
		download.performClick();
		uuid = lastTask();
		// A second tap on the same button opens the manager, and nextStarted() returns that
		// intent.
		download.performClick();
		Intent intent = nextStarted();
		file = new File(task(uuid).getFilename());
		// While the test holds the main message queue's lock, the download thread waits at its first
		// progress broadcast (after 50 reads of 1 KB) for the queue: the user pauses it there.
		synchronized (Looper.getMainLooper().getQueue()) {
			manager = Robolectric.buildActivity(Activity_Downloadmanger.class, intent).setup();
			downloading = (ListView) manager.get().findViewById(R.id.downloadinglist);
			assertEquals("待下载", text(R.id.appstatus));
			waitForSent(3);
			toggle().performClick();
			// This thread already holds the lock, and Java locks are reentrant, so main-looper
			// tasks still run here one by one; the loop stops once the service has dropped the
			// task from its pool.
			while (DownloadService.taskPool.containsKey(uuid)) {
				looper.runOneTask();
			}
		}
		// Once the lock is released, the download thread's blocked broadcast can be queued, and
		// idle() delivers whatever is pending.
		looper.idle();
		assertEquals("暂停中", text(R.id.appstatus));
		assertEquals(3, task(uuid).getStatus());
		// A file that is neither empty nor the full 307200 bytes shows that the pause came
		// mid-download.
		assertTrue(file.length() > 0 && file.length() < 307200);
	}

	@Test
	public void resumesWithRangeShowingProgressThenInstallsFromDownloadedTab() {
		toggle().performClick();
		// Mirrors the pause loop: it steps the looper until the service has taken the task back
		// into its pool.
		while (!DownloadService.taskPool.containsKey(uuid)) {
			looper.runOneTask();
		}
		// Type 4 is the end broadcast, so the whole remainder has arrived before the row is
		// watched.
		waitForSent(4);
		List<Integer> shown = new ArrayList<>();
		// Each step delivers at most one queued update, so every progress value the bar passes
		// through is recorded; the row leaves the downloading list when the download ends.
		while (downloading.getAdapter().getCount() > 0) {
			ProgressBar bar = (ProgressBar) downloading.getChildAt(0).findViewById(R.id.progressbar);
			// The bar's tag ties it to this task, so a reused row belonging to another task would
			// fail here.
			assertEquals(uuid, bar.getTag(R.id.tag_first));
			if (!shown.contains(bar.getProgress())) {
				shown.add(bar.getProgress());
			}
			looper.runOneTask();
		}
		// The first value is the one shown while paused; the second must lie strictly between 0
		// and 100, which proves the bar moved through intermediate steps after the resume.
		assertTrue(shown.toString(), shown.size() > 3 && shown.get(1) > 0 && shown.get(1) < 100);
		assertEquals("下载中", text(R.id.appstatus));
		looper.idle();
		// Lists every to_service request for this task in order, so an extra or missing request
		// changes the list.
		assertEquals("[1, 2, 1, 4]", serviceRequests().toString());
		assertEquals(2, task(uuid).getStatus());
		// A request without Range would have added the whole package to the paused part.
		assertEquals(307200, file.length());

		manager.get().findViewById(R.id.downloaded).performClick();
		looper.idle();
		Button install = (Button) row(downloaded(), "Flow Monitor").findViewById(R.id.downbtn);
		assertEquals("安装", install.getText().toString());
		install.performClick();
		Intent open = nextStarted();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("application/vnd.android.package-archive", open.getType());
		assertEquals(file.getPath(), open.getData().getPath());
	}

	@Test
	public void resumeAnsweredWithWholePackageReplacesThePausedPart() {
		// The server ignores Range and sends the whole package; the flag is reset in finally so
		// that other tests get ranged answers.
		server.ignoreRange = true;
		try {
			toggle().performClick();
			waitUntil(() -> task(uuid).getStatus() == 2);
		} finally {
			server.ignoreRange = false;
		}
		// The whole package replaced the partial file instead of being appended to it.
		assertEquals(307200, file.length());
	}

	@Test
	public void editModeDeletesPausedTaskAndDownloadedOneWithTheirFiles() {
		File done = new File(task(flashlight).getFilename());
		assertTrue(done.exists());
		manager.get().findViewById(R.id.editinfo).performClick();
		looper.idle();
		// In edit mode, the first row's delete button removes the paused task together with its
		// database row and its file.
		downloading.getChildAt(0).findViewById(R.id.deletebtning).performClick();
		looper.idle();
		assertEquals(0, downloading.getChildCount());
		assertNull(task(uuid));
		manager.get().findViewById(R.id.downloaded).performClick();
		looper.idle();
		Button delete = (Button) row(downloaded(), "Pocket Flashlight").findViewById(R.id.downbtn);
		assertEquals("删除", delete.getText().toString());
		delete.performClick();
		looper.idle();
		assertEquals(0, downloaded().getChildCount());
		assertNull(task(flashlight));
		// The file is removed only after the row is gone, so the test polls for it.
		waitUntil(() -> !done.exists());
		waitUntil(() -> !file.exists());
	}

	private void waitForSent(int type) {
		// Polls for up to 15 seconds with Thread.yield instead of idling the looper, because setup
		// calls this while holding the main queue's lock; the final assert fails the test on
		// timeout.
		long end = System.currentTimeMillis() + 15000;
		while (!sent(type) && System.currentTimeMillis() < end) {
			Thread.yield();
		}
		assertTrue(sent(type));
	}

	private boolean sent(int type) {
		// The download thread may add broadcasts while this runs, so the list is read from a
		// copied array and null entries are skipped.
		for (Intent intent : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
			DownloadBroadCast dbc = intent == null ? null : (DownloadBroadCast) intent.getParcelableExtra("dbc");
			if (dbc != null && intent.getAction().equals("to_activity") && dbc.getType() == type && uuid.equals(dbc.getTaskId())) {
				return true;
			}
		}
		return false;
	}

	private List<Integer> serviceRequests() {
		List<Integer> types = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			DownloadBroadCast dbc = intent.getParcelableExtra("dbc");
			if (intent.getAction().equals("to_service") && uuid.equals(dbc.getTaskId())) {
				types.add(dbc.getType());
			}
		}
		return types;
	}

	private ListView downloaded() {
		return (ListView) manager.get().findViewById(R.id.downloadedlist);
	}

	private RadioButton toggle() {
		return (RadioButton) downloading.getChildAt(0).findViewById(R.id.downbtn);
	}

	private String text(int id) {
		return ((TextView) downloading.getChildAt(0).findViewById(id)).getText().toString();
	}
}
