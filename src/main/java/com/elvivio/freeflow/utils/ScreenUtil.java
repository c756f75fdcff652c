/*
 * Reads the screen's pixel size from a context's display metrics, and builds a two-button confirm
 * dialog from the dialog_exit layout.
 */
package com.elvivio.freeflow.utils;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvivio.freeflow.R;
import com.elvivio.freeflow.comment.AppManager;

public class ScreenUtil {
	/**
	 * Taken once in the constructor. getInstance builds a new instance on each call, so nothing is
	 * cached between calls.
	 */
	private DisplayMetrics metrics;

	private ScreenUtil(Context context) {
		metrics = context.getResources().getDisplayMetrics();
	}

	public static ScreenUtil getInstance(Context context) {
		return new ScreenUtil(context);
	}

	public int getScreenWidth() {
		return metrics.widthPixels;
	}

	public int getScreenHeight() {
		return metrics.heightPixels;
	}

	/**
	 * A confirm dialog on dialog_exit. For type 2 confirming exits the app; cancel only closes it.
	 */
	public static void showDiaolod(final int type, final Context context, String title, String message) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_exit, null);
		// The view and dialog are built anew on each call. Each listener holds its own dialog, so
		// a button closes only the dialog it belongs to.
		final Dialog dialog = new Dialog(context, R.style.custom_dialog);
		dialog.setContentView(view);
		dialog.show();
		Button btnsure = (Button) view.findViewById(R.id.dialogbtnsure);
		btnsure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// Only type 2 goes on to AppManager.AppExit. For any other type the sure button
				// acts like cancel.
				if (type == 2) {
					AppManager.getAppManager().AppExit(context);
				}
			}
		});
		Button btncancle = (Button) view.findViewById(R.id.dialogbtncancle);
		btncancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		((TextView) view.findViewById(R.id.textmessage)).setText(message);
		((TextView) view.findViewById(R.id.texttitles)).setText(title);
	}
}
