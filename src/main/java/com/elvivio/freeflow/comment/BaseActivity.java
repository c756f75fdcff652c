package com.elvivio.freeflow.comment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of every screen. init runs once after the subclass's onCreate has finished, so it can find
 * the views of the content set there. The activity stays on AppManager's stack until destroyed.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener, IHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs on every creation, including a recreated activity, so init must expect to run again
		// on a new instance.
		init();
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	protected abstract void init();
}
