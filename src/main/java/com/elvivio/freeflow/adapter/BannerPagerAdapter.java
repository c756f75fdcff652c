package com.elvivio.freeflow.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Endless banner pager: positions grow without bound and map to a banner by modulo.
 */
public class BannerPagerAdapter extends PagerAdapter {
	private List<ImageView> list;

	/**
	 * The list is kept, not copied, so destroyItem checks against the views the caller holds now.
	 */
	public BannerPagerAdapter(List<ImageView> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A single banner gets a single page: the pager places a view shared by the pages around
		// the current one on the leftmost of them, which would leave the current page blank.
		return list.size() > 1 ? Integer.MAX_VALUE : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// The banner views are rebuilt on every refresh, so no old page is kept.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With three banners, position 5 shows list index 2. getCount is 0 for an empty list, so
		// no position reaches this modulo.
		ImageView view = list.get(position % list.size());
		// With few banners one view serves several positions, so it moves to the newest one.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// A view still in the list may be shown again at another position; only old ones go.
		if (!list.contains(object)) {
			container.removeView((View) object);
		}
	}
}
