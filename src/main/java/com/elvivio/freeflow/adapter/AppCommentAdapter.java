/*
 * Binds a list of app comments to rows, each showing the nickname, time, text, a star rating and
 * the device model and maker. getView inflates a row only when no recycled view is supplied, and
 * caches its child views in a ViewHolder stored as the view's tag. It then fills those views from
 * the entity at that position.
 */
package com.elvivio.freeflow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elvivio.freeflow.R;
import com.elvivio.freeflow.entity.AppCommentEntity;

import java.util.List;

public class AppCommentAdapter extends BaseAdapter{

	private LayoutInflater inflater;
	private List<AppCommentEntity> list;
	private Context context;
	public AppCommentAdapter(List<AppCommentEntity> list,Context context){
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		this.list=list;
		
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_appcomment, null);
			holder=new ViewHolder();
			holder.commentusername=(TextView) convertView.findViewById(R.id.commentusername);
			holder.commentTime=(TextView) convertView.findViewById(R.id.commentTime);
			holder.conent=(TextView) convertView.findViewById(R.id.conent);
			holder.appcommentgrade=(RatingBar) convertView.findViewById(R.id.appcommentgrade);
			holder.deviceModel=(TextView) convertView.findViewById(R.id.deviceModel);
			holder.deviceFactory=(TextView) convertView.findViewById(R.id.deviceFactory);
			// Keeping the holder in the tag lets a recycled row skip the findViewById lookups on
			// later binds.
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		AppCommentEntity entity=list.get(position);
		if(entity!=null){
			holder.commentusername.setText(entity.getNickName());
			holder.commentTime.setText(entity.getCreateTime());
			// Empty content clears the text a recycled row last held.
			if (!TextUtils.isEmpty(entity.getContent())) {
                holder.conent.setText(entity.getContent());
            } else {
                holder.conent.setText("");
            }
			// The grade is halved for the rating bar, so a grade of 7 shows as 3.5 stars.
			holder.appcommentgrade.setRating(entity.getGrade()/2f);
			holder.deviceModel.setText(entity.getDeviceModel());
			holder.deviceFactory.setText(entity.getDeviceFactory());
		}
		
		return convertView;
	}
	
	/**
	 * Holds one inflated row's child views; it is created once per inflation and reused for as
	 * long as that row is recycled.
	 */
	class ViewHolder{
		private TextView commentusername;
		private TextView commentTime;
		private TextView conent;
		private RatingBar appcommentgrade;
		private TextView deviceModel;
		private TextView deviceFactory;
	}

}
