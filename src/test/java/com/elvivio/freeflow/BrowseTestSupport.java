package com.elvivio.freeflow;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

/**
 * Helpers for the browse tests that drive screens by touch, by time and by reading lists as the
 * user would see them.
 */
public abstract class BrowseTestSupport extends AppStoreTestSupport {

	/** The next started activity of that class; others (e.g. the update screen) are passed over. */
	static Intent started(Activity activity, Class<?> cls) {
		// Each call to getNextStartedActivity consumes one intent, so intents skipped here are
		// gone for later calls.
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			if (intent.getComponent().getClassName().equals(cls.getName())) {
				return intent;
			}
		}
		// fail throws, so the return below is never reached.
		fail("no " + cls.getSimpleName() + " started");
		return null;
	}

	static void offline() {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network info, the app sees no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Time moves on and the window is drawn, as on a device's frames, so animations run. */
	static void frames(Activity activity, int count) {
		View window = activity.getWindow().getDecorView();
		// The window must already be laid out, because createBitmap rejects a width or height of
		// 0.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < count; i++) {
			// Each frame is 16 ms, about one frame at 60 Hz; for example, 30 frames move the clock
			// 480 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			window.draw(new Canvas(bitmap));
		}
	}

	/** A finger drag down (dy > 0, from the top) or up (dy < 0, from the bottom). */
	static void drag(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		// The drag starts 10 px inside the edge it leaves from, so it begins within the view.
		float x = view.getWidth() / 2f, y = dy > 0 ? 10 : view.getHeight() - 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// There are ten moves 10 ms apart, each dy/10 further on; for example, dy 600 from y
			// 10 gives steps of 60 px that end at y 610.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Scrolls a list until its last row is in sight, as a finger would. */
	static void scrollToEnd(ListView list) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The loop is capped at 20 pages so a list that never reaches its end cannot loop forever.
		// The count is read again each time, so rows added on the way count too.
		for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
			list.scrollListBy(list.getHeight());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	static int headers(AbsListView list) {
		return list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
	}

	static int rows(AbsListView list) {
		return list.getCount() - headers(list) - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0);
	}

	static View row(AbsListView list, int row) {
		// This builds a fresh row view from the adapter instead of a shown child, so it also works
		// for rows out of sight. The row index skips the header views.
		return list.getAdapter().getView(row + headers(list), null, list);
	}

	/** A tap on a row that is in sight. */
	static void clickRow(AbsListView list, int row) {
		int position = row + headers(list);
		// getChildAt takes an index among the shown children only, so the row must be in sight or
		// the child is null.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
	}

	/** The tab page of the main pager that holds view. */
	static View tabPage(View view) {
		// A view outside any ViewPager ends in an exception once the walk leaves the view tree.
		while (!(view.getParent() instanceof ViewPager)) {
			view = (View) view.getParent();
		}
		return view;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The texts under id in a list's rows or a layout's children, each followed by a comma. */
	static String names(View parent, int id) {
		StringBuilder b = new StringBuilder();
		boolean list = parent instanceof AbsListView;
		// For a list, header and footer views are left out of the count.
		int count = list ? rows((AbsListView) parent) : ((ViewGroup) parent).getChildCount();
		for (int i = 0; i < count; i++) {
			// Every name gets a trailing comma, so an empty parent gives "" and the expected
			// strings end with ",".
			b.append(text(list ? row((AbsListView) parent, i) : ((ViewGroup) parent).getChildAt(i), id)).append(',');
		}
		return b.toString();
	}
}
