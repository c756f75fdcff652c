package com.elvivio.freeflow.activity;

import android.support.v4.app.Fragment;

/**
 * A tab page. load fills the page the first time its tab is chosen; isLoad tells whether it has.
 */
public abstract class BaseFragment extends Fragment {
	/**
	 * Starts false, and only setLoad changes it.
	 */
	private boolean isLoad;

	public boolean isLoad() {
		return isLoad;
	}

	public void setLoad(boolean isLoad) {
		this.isLoad = isLoad;
	}

	public abstract void load();
}
