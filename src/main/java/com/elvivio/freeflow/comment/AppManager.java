package com.elvivio.freeflow.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvivio.freeflow.task.DownloadService;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open activities so the app can close them all at once.
 */
public class AppManager {
	private static AppManager instance;
	private List<Activity> activityStack = new ArrayList<Activity>();

	private AppManager() {
	}

	/**
	 * Synchronized so that two first calls cannot build two managers.
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * Finishes every activity on the stack, stops the download service and ends the process.
	 */
	public void AppExit(Context context) {
		// Loops over a copy, so a removeActivity from BaseActivity.onDestroy cannot change the
		// list mid-loop.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
		context.stopService(new Intent(context, DownloadService.class));
		// Nothing after this runs, and the whole process ends here.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
