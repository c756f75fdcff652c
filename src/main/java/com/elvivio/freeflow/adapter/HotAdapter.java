/*
 * Shows each string of a StringHotEntity in its own hotitem row. A recycled row is kept and only
 * its text is reset.
 */
package com.elvivio.freeflow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvivio.freeflow.R;
import com.elvivio.freeflow.entity.StringHotEntity;

/**
 * The hot search words, one row each.
 */
public class HotAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private StringHotEntity entity;

	public HotAdapter(Context context, StringHotEntity entity) {
		this.entity = entity;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null entity and a null word list both count as zero rows, so the list then asks for no
		// views.
		if (entity == null || entity.getObj() == null) {
			return 0;
		}
		return entity.getObj().size();
	}

	@Override
	public Object getItem(int position) {
		return entity.getObj().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the root layout params of hotitem are not applied to
			// the row.
			convertView = inflater.inflate(R.layout.hotitem, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.textviewname);
		name.setText(entity.getObj().get(position));
		return convertView;
	}
}
