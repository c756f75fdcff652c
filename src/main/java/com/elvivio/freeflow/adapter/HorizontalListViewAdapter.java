/*
 * Feeds the screenshot strip. Each row inflates itemappdeltis once, reuses it after that, and
 * loads that row's picture path into its ImageView through ImageLoader.
 */
package com.elvivio.freeflow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elvivio.freeflow.R;
import com.elvivio.freeflow.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * The screenshot strip: one picture per item, each map holding one entry keyed by its index.
 */
public class HorizontalListViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<Integer, String>> list;

	public HorizontalListViewAdapter(Context context, List<Map<Integer, String>> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// The map at index 3 is read with the key 3, so a map keyed by any other number gives null
		// here.
		return list.get(position).get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with attachToRoot false applies the row's layout params without
			// adding the row twice.
			convertView = inflater.inflate(R.layout.itemappdeltis, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
		// Reads the path the same way getItem does, so row 0 shows the value under key 0 of the
		// first map.
		ImageLoader.getInstance().displayImage(list.get(position).get(position),
				imageView, BitmapUtils.getDisPlay());
		return convertView;
	}
}
