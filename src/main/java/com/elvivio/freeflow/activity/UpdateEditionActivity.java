/*
 * Checks whether a newer app version is offered and, if so, asks the user whether to download it.
 * onCreate reads the url, name and flag extras and compares name with the installed versionName.
 * When they differ and a url is present, it shows the dialog, then starts and binds
 * AutoUpdateService. The binding enables the download button, and the button starts the download
 * through the service binder. In every other case the activity reports RESULT_NO_UPDATE and
 * finishes at once.
 */
package com.elvivio.freeflow.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.elvivio.freeflow.R;
import com.elvivio.freeflow.comment.BaseActivity;
import com.elvivio.freeflow.task.AutoUpdateService;
import com.elvivio.freeflow.task.AutoUpdateService.DownloadBinder;
import com.elvivio.freeflow.utils.Constant;
import com.elvivio.freeflow.utils.StringUtil;

import java.text.SimpleDateFormat;

public class UpdateEditionActivity extends BaseActivity {
	public static String updateURL;
	public static String desc;
	private Dialog dialog;
	private DownloadBinder binder;
	public static final int RESULT_CANCLE = 11;
	public static final int RESULT_UPDATE = 12;
	public static final int RESULT_FORCE_CANCLE = 13;
	public static final int RESULT_FORCE_UPDATE = 14;
	public static final int RESULT_NO_UPDATE = 15;
	public PackageInfo pkgInfo;
	public SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public PackageManager pkgMgr;

	/**
	 * requestWindowFeature has to run before any content view is set, so it comes before
	 * super.onCreate.
	 */
	public void onCreate(Bundle bundle) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		// This local variable shadows the static updateURL field, which this method leaves
		// unchanged.
		String updateURL = getIntent().getStringExtra("url");
		String versionname = getIntent().getStringExtra("name");
		int flag = getIntent().getIntExtra("flag", 0);
		if (updateURL != null && versionname != null) {
			try {
				String name = getPackageManager().getPackageInfo(
						getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
				if (!versionname.equals(name) && StringUtil.isNotEmpty(updateURL)) {
					// The dialog is created before bindService, so onServiceConnected can find its
					// button.
					showDiaolod(UpdateEditionActivity.this, "版本升级", "有新的版本需要更新");
					Intent intent = new Intent(this,
							AutoUpdateService.class);
					intent.putExtra("updateURL", updateURL);
					startService(intent);
					bindService(intent, conn, Context.BIND_AUTO_CREATE);
					// Returning here skips the setResult and finish below, so the activity stays
					// open behind the dialog.
					return;
				}
				// flag 1 hides the no-update message when the versions match, but missing extras
				// always show it.
				if (flag != 1) {
					Constant.showMsg(UpdateEditionActivity.this, "暂无最新版本");
				}
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			Constant.showMsg(UpdateEditionActivity.this, "暂无最新版本");
		}
		setResult(RESULT_NO_UPDATE);
		finish();
	}

	/**
	 * The binder is stored on connect. onDestroy unbinds only when it is non-null, that is, after
	 * a connection has been made.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (DownloadBinder) service;
			dialog.findViewById(R.id.dialogbtnsure).setEnabled(true);
		}

		public void onServiceDisconnected(ComponentName name) {
		}
	};

	public void showDiaolod(Context context, String title, String message) {
		View dialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_exit, null);
		dialog = new Dialog(context, R.style.custom_dialog);
		dialog.setContentView(dialogView);
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				// Back-press or outside-touch cancellation ends the activity with RESULT_CANCELED.
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		dialog.show();
		Button btnsure = (Button) dialogView.findViewById(R.id.dialogbtnsure);
		btnsure.setText("下载");
		// Enabled once the service is bound: the download runs through its binder.
		btnsure.setEnabled(false);
		btnsure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_UPDATE);
				dialog.dismiss();
				finish();
				// The service was also started with startService, so binder.start() runs after the
				// activity finishes and unbinds.
				binder.start(); // 开始下载
			}
		});
		Button btncancle = (Button) dialogView
				.findViewById(R.id.dialogbtncancle);
		btncancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Dialog.cancel() also fires the cancel listener above, so the result and finish
				// are applied there as well.
				dialog.cancel();
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		TextView textView = (TextView) dialogView.findViewById(R.id.textmessage);
		textView.setText(message);
		TextView titles = (TextView) dialogView.findViewById(R.id.texttitles);
		titles.setText(title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (binder != null){
			unbindService(conn);
		}
		
	}

	public void cancel(View v) {
		// Cancels only after a connection has been made and while the download is not already
		// cancelled.
		if (binder != null && !binder.isCancelled()){
			binder.cancel();
		}
		
	}
	
	@Override
	protected void init() {
	}

	@Override
	public void onMessage(Message msg) {
		
	}

	@Override
	public void onClick(View v) {
		
	}
}
