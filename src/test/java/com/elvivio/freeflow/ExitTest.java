/*
 * Checks the two exit paths of the tab screen: two back presses in a row, and the confirmed exit
 * row of the centre tab. Setup also opens the download manager from the centre tab, so the test
 * can show that exiting finishes a screen other than the one acted on. assertExited checks that
 * both screens are finishing, that DownloadService was stopped and that the process was killed.
 */
package com.elvivio.freeflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Process;

import com.elvivio.freeflow.activity.Activity_Downloadmanger;
import com.elvivio.freeflow.task.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 12: leaving the app finishes every screen, stops DownloadService and ends the process.
 */
public class ExitTest extends AppStoreTestSupport {
	private final Application app = RuntimeEnvironment.getApplication();
	private Activity_Tabs tabs;
	private Activity manager;

	@Before
	public void openDownloadManagerFromCentre() {
		tabs = Robolectric.buildActivity(Activity_Tabs.class).setup().get();
		tabs.findViewById(R.id.wo_layout).performClick();
		tabs.findViewById(R.id.outloadlayout).performClick();
		manager = Robolectric.buildActivity(Activity_Downloadmanger.class, nextStarted()).setup().get();
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() {
		tabs.onBackPressed();
		// The first back press only shows this hint and keeps the screen open.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(tabs.isFinishing());
		// The second press comes straight after the first, inside the two-second window.
		tabs.onBackPressed();
		assertExited();
	}

	@Test
	public void centreExitRowExitsOnceConfirmed() {
		tabs.findViewById(R.id.exitapp).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel closes the dialog without exiting.
		dialog.findViewById(R.id.dialogbtncancle).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(tabs.isFinishing());
		tabs.findViewById(R.id.exitapp).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogbtnsure).performClick();
		assertExited();
	}

	private void assertExited() {
		assertTrue(tabs.isFinishing());
		assertTrue(manager.isFinishing());
		// The first stopped service on record must be DownloadService.
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
