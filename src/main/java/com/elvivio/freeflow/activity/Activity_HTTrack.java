/*
 * BaseActivity subclass whose click, message and init callbacks all do nothing.
 */
package com.elvivio.freeflow.activity;

import android.os.Message;
import android.view.View;

import com.elvivio.freeflow.comment.BaseActivity;

public class Activity_HTTrack extends BaseActivity {

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onMessage(Message message) {
		
	}

	@Override
	protected void init() {

	}
}
