/*
 * Downloads a file from the URL in the starting or binding intent into the app's files folder,
 * with progress shown in an ongoing notification. A bound client calls start on the DownloadBinder
 * to run download on a new thread, and may call cancel. The read loop checks the shared volatile
 * flag between chunks. Afterwards the main thread removes the notification, then either opens the
 * saved file with the package installer or deletes it, and stops the service.
 */
package com.elvivio.freeflow.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.elvivio.freeflow.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new version of the app with a progress notification, then opens it for install.
 */
public class AutoUpdateService extends Service {
	/**
	 * One id for every update, so each notify replaces the previous one and cancel removes it.
	 */
	private static final int NOTIFY_ID = 1001;
	private String updateURL;
	/**
	 * Volatile because cancel runs on the client's thread while download reads the flag on the
	 * worker thread.
	 */
	private volatile boolean cancelled;
	private DownloadBinder binder = new DownloadBinder();
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public class DownloadBinder extends Binder {
		public void start() {
			// Clears an earlier cancel so a new start downloads again. Each call starts another
			// thread.
			cancelled = false;
			new Thread(new Runnable() {
				@Override
				public void run() {
					download();
				}
			}).start();
		}

		public void cancel() {
			cancelled = true;
		}

		public boolean isCancelled() {
			return cancelled;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		readURL(intent);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		readURL(intent);
		return binder;
	}

	private void readURL(Intent intent) {
		// Keeps the earlier URL when the intent carries none, so a bind without the extra uses the
		// one from onStartCommand.
		if (intent != null && intent.getStringExtra("updateURL") != null) {
			updateURL = intent.getStringExtra("updateURL");
		}
	}

	private void download() {
		File dir = getExternalFilesDir(null);
		if (dir == null) {
			dir = getFilesDir();
		}
		final File file = new File(dir, "freeflow_update.apk");
		boolean done = false;
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(updateURL).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// This is -1 when the server sends no length. The bar is then indeterminate and
				// the percent stays 0.
				long total = conn.getContentLength();
				in = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				long loaded = 0;
				int lastPercent = -1;
				int len;
				showProgress(0, total <= 0);
				while (!cancelled && (len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					loaded += len;
					// For example, 2,500,000 of 10,000,000 bytes gives 25. The notification is
					// rebuilt only when this whole percent changes.
					int percent = total > 0 ? (int) (loaded * 100 / total) : 0;
					if (percent != lastPercent) {
						lastPercent = percent;
						showProgress(percent, total <= 0);
					}
				}
				// A cancelled loop leaves a partial file, and done being false makes the main
				// thread delete it. A non-200 answer also leaves done false.
				done = !cancelled;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		final boolean success = done;
		// Finishes on the main thread: the notification, the installer and stopSelf.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				manager.cancel(NOTIFY_ID);
				if (success) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} else {
					file.delete();
				}
				stopSelf();
			}
		});
	}

	private void showProgress(int percent, boolean indeterminate) {
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(indeterminate ? "正在下载" : "正在下载 " + percent + "%")
				.setProgress(100, percent, indeterminate)
				.setOngoing(true).build();
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(NOTIFY_ID, notification);
	}
}
