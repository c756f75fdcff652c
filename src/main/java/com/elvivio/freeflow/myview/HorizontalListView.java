/*
 * Scrolls by tracking an offset rather than scrolling the view. Drags and flings change nextX, and
 * onLayout shifts the children by the gap from currentX, drops those pushed past either edge and
 * asks the adapter for new ones to fill the space. leftViewIndex, rightViewIndex and displayOffset
 * describe the shown run of items, and every pass updates them together. A data change rebuilds
 * the row at the same scroll position, and a running fling keeps posting layouts until it stops.
 */
package com.elvivio.freeflow.myview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Lays its adapter's views in a row and scrolls them sideways.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	// Position of the item just left of the first child, and of the item just right of the last.
	private int leftViewIndex = -1;
	private int rightViewIndex = 0;
	/**
	 * currentX is the scroll position last laid out and nextX the one wanted; onLayout moves the
	 * children by the difference, then sets currentX to nextX.
	 */
	private int currentX;
	private int nextX;
	/**
	 * maxX stays unbounded until the last item has been laid out, because the row's full width is
	 * known only then.
	 */
	private int maxX = Integer.MAX_VALUE;
	/**
	 * The x of the first child's left edge, which is zero or negative once the row has scrolled.
	 */
	private int displayOffset = 0;
	private boolean dataChanged = false;
	private Scroller scroller;
	private GestureDetector gesture;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Only marks the change; the next onLayout rebuilds the children.
			dataChanged = true;
			requestLayout();
		}
	};

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// A new touch stops a running fling so the row holds still under the finger.
			scroller.forceFinished(true);
			// Returning true for the down event lets the detector go on to report the scrolls and
			// flings that follow.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (Math.abs(distanceX) > Math.abs(distanceY) && getParent() != null) {
				// Keeps an enclosing ScrollView from taking a sideways drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is the finger's last move reversed, so dragging 20 pixels left adds 20 and
			// brings items further right into view.
			nextX += (int) distanceX;
			requestLayout();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated because a leftward fling has negative velocity but must
			// raise nextX; the scroller keeps the result within 0 to maxX.
			scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
			requestLayout();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Rect rect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(rect);
				if (rect.contains((int) e.getX(), (int) e.getY())) {
					// leftViewIndex is one left of the first child, so with leftViewIndex 2 the
					// child at i = 2 is item 5.
					int position = leftViewIndex + 1 + i;
					if (getOnItemClickListener() != null) {
						performItemClick(child, position, adapter.getItemId(position));
					}
					break;
				}
			}
			return true;
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gesture = new GestureDetector(context, gestureListener);
	}

	private void reset() {
		leftViewIndex = -1;
		rightViewIndex = 0;
		displayOffset = 0;
		currentX = 0;
		nextX = 0;
		maxX = Integer.MAX_VALUE;
		// Ends any fling so the old motion does not carry over into the new data.
		scroller.forceFinished(true);
		// The InLayout form removes the views without requesting another layout, so it can run
		// inside onLayout.
		removeAllViewsInLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering first means changes in the old adapter no longer trigger layouts here.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void addAndMeasureChild(View child, int index) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			// An item without its own params wraps its width and fills the row's height.
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		// The last argument suppresses the layout request addView would make, since this runs
		// inside onLayout.
		addViewInLayout(child, index, params, true);
		// Width is AT_MOST the row's width and height is EXACTLY its height, so no item is wider
		// than the row and a MATCH_PARENT item is as tall as it.
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
		int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
		child.measure(getChildMeasureSpec(widthSpec, 0, params.width),
				getChildMeasureSpec(heightSpec, 0, params.height));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null) {
			return;
		}
		if (dataChanged) {
			// reset zeroes the position, so the old currentX is carried into nextX to rebuild the
			// row where it was scrolled.
			int oldX = currentX;
			reset();
			nextX = oldX;
			dataChanged = false;
		}
		// While a fling runs, its current position replaces nextX.
		if (scroller.computeScrollOffset()) {
			nextX = scroller.getCurrX();
		}
		// Clamps the position to the range 0 to maxX and ends a fling that reaches either end.
		if (nextX <= 0) {
			nextX = 0;
			scroller.forceFinished(true);
		}
		if (nextX >= maxX) {
			nextX = maxX;
			scroller.forceFinished(true);
		}
		// dx is how far the children move: scrolling from 0 to 30 gives dx = -30, shifting every
		// child 30 pixels left.
		int dx = currentX - nextX;

		// Drops the children scrolled out of sight.
		View child = getChildAt(0);
		// A child whose right edge would land at or left of 0 is dropped. Its width is added to
		// displayOffset so the next child keeps its place.
		while (child != null && child.getRight() + dx <= 0) {
			displayOffset += child.getMeasuredWidth();
			leftViewIndex++;
			removeViewInLayout(child);
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		// A child that would start at or past the right edge is dropped, and rightViewIndex steps
		// back so the item is fetched again when it returns.
		while (child != null && child.getLeft() + dx >= getWidth()) {
			rightViewIndex--;
			removeViewInLayout(child);
			child = getChildAt(getChildCount() - 1);
		}

		// Fills the row on the right, then on the left.
		int edge = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : displayOffset;
		// Edges are in coordinates from before the move, so adding dx tests where they will end
		// up. Items are added until the right edge reaches the width or the items run out.
		while (edge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
			child = adapter.getView(rightViewIndex, null, this);
			addAndMeasureChild(child, -1);
			edge += child.getMeasuredWidth();
			if (rightViewIndex == adapter.getCount() - 1) {
				// maxX is the scroll at which the last item's right edge meets the view's right
				// edge. With currentX 0, a total edge of 1000 and a width of 400, it is 600; a row
				// narrower than the view gives 0.
				maxX = Math.max(currentX + edge - getWidth(), 0);
			}
			rightViewIndex++;
		}
		edge = getChildCount() > 0 ? getChildAt(0).getLeft() : displayOffset;
		// Items are added on the left while a gap remains and item 0 has not yet been added;
		// displayOffset moves left by each new width.
		while (edge + dx > 0 && leftViewIndex >= 0) {
			child = adapter.getView(leftViewIndex, null, this);
			addAndMeasureChild(child, 0);
			edge -= child.getMeasuredWidth();
			leftViewIndex--;
			displayOffset -= child.getMeasuredWidth();
		}

		if (getChildCount() > 0) {
			// Applies the move, then lays the children end to end from displayOffset, at top 0
			// with their measured heights.
			displayOffset += dx;
			int childLeft = displayOffset;
			for (int i = 0; i < getChildCount(); i++) {
				child = getChildAt(i);
				int width = child.getMeasuredWidth();
				child.layout(childLeft, 0, childLeft + width, child.getMeasuredHeight());
				childLeft += width;
			}
		}
		// Records this position as laid out, so the next pass moves only by new scrolling.
		currentX = nextX;

		// While the fling runs, another layout is posted to the UI thread, which keeps it moving
		// until the scroller finishes or reaches an end.
		if (!scroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event even when a child handles it, and its result is or-ed in
		// so the gesture keeps reaching this view.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= gesture.onTouchEvent(ev);
		return handled;
	}
}
