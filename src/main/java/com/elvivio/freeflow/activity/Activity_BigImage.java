/*
 * Builds a full-screen picture pager from the list passed in the intent under "imagelist".
 * onCreate reads that list before BaseActivity calls init after creation, so init can hand it to
 * the adapter and jump to the stored page. Each page is a fresh ImageView filled by the shared
 * ImageLoader, and the activity itself listens for taps on every page.
 */
package com.elvivio.freeflow.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvivio.freeflow.R;
import com.elvivio.freeflow.comment.BaseActivity;
import com.elvivio.freeflow.entity.BigImageEntity;
import com.elvivio.freeflow.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-size screenshots in a pager, opened at the tapped one; a tap on a picture closes it.
 */
public class Activity_BigImage extends BaseActivity {
	private List<BigImageEntity> list;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bigimage);
		list = (List<BigImageEntity>) getIntent().getSerializableExtra("imagelist");
		// A missing extra leaves an empty list, so the pager shows no pages and init skips
		// setCurrentItem instead of failing on null.
		if (list == null) {
			list = new ArrayList<BigImageEntity>();
		}
	}

	@Override
	protected void init() {
		ViewPager pager = (ViewPager) findViewById(R.id.bigimageviewpager);
		pager.setAdapter(new BigImageAdapter());
		// Only the first entry's position is read, and only when there is an entry to read.
		if (list.size() > 0) {
			// Every entry carries the tapped position.
			pager.setCurrentItem(list.get(0).getPosition());
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onMessage(Message msg) {
	}

	class BigImageAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(Activity_BigImage.this);
			// With the activity as listener, a tap on any page reaches onClick, which finishes the
			// screen.
			imageView.setOnClickListener(Activity_BigImage.this);
			ImageLoader.getInstance().displayImage(list.get(position).getImagepath(),
					imageView, BitmapUtils.getDisPlay());
			// The view itself is returned as the page key, which isViewFromObject compares by
			// identity and destroyItem removes from the container.
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
