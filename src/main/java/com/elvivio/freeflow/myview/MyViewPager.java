/*
 * Opens the app-details screen when a touch ends close to where it began, passing the appid and
 * banner id last set. Swipes still page normally.
 */
package com.elvivio.freeflow.myview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.elvivio.freeflow.activity.Activity_AppDetails;

/**
 * Banner pager: a tap (not a swipe) opens the details of the banner shown.
 */
public class MyViewPager extends ViewPager {
	private Context myContext;
	private int appid;
	private int bannerid;
	/**
	 * X of the last ACTION_DOWN, the point a release is measured from to tell a tap from a swipe.
	 */
	private float downX;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMyContext(Context context) {
		this.myContext = context;
	}

	public void setAppid(int appid) {
		this.appid = appid;
	}

	public void setBannerid(int bannerid) {
		this.bannerid = bannerid;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// With a slop of 16 px, moving 10 px counts as a tap and 20 px as a swipe. An appid of
			// 0 means none was set, so nothing opens.
			if (appid != 0 && Math.abs(ev.getX() - downX) < slop) {
				Context context = myContext != null ? myContext : getContext();
				Intent intent = new Intent(context, Activity_AppDetails.class);
				intent.putExtra("appid", appid);
				intent.putExtra("banner_id", bannerid);
				context.startActivity(intent);
			}
			break;
		default:
			break;
		}
		// The event is always passed on, so paging works whether or not the details screen was
		// started.
		return super.onTouchEvent(ev);
	}
}
