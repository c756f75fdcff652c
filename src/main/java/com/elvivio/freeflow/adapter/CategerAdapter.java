/*
 * Shows categories as rows with a name and a square image half the screen wide. Images load
 * through the shared image loader with memory and disk caching. Child views are found once per
 * inflated row and kept in a ViewHolder on the view's tag.
 */
package com.elvivio.freeflow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.freeflow.R;
import com.elvivio.freeflow.entity.CategerEntity;
import com.elvivio.freeflow.utils.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CategerAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<CategerEntity> list;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions defaultOptions;
	public CategerAdapter(Context context,List<CategerEntity> list){
		this.context=context;
		this.list=list;
		inflater=LayoutInflater.from(context);
		defaultOptions=new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).build();
		imageLoader=ImageLoader.getInstance();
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
			convertView=inflater.inflate(R.layout.categer_item, null);
			holder=new ViewHolder();
			holder.categertext=(TextView) convertView.findViewById(R.id.categertext);
			holder.imageview=(ImageView) convertView.findViewById(R.id.imageview);
			// The size is set only when a row is inflated, and recycled rows keep it; on a
			// 1080-pixel-wide screen the image is 540 by 540.
			ViewGroup.LayoutParams layoutParams = holder.imageview.getLayoutParams();
			int screew=ScreenUtil.getInstance(context).getScreenWidth();
			layoutParams.width=screew/2;
			layoutParams.height=screew/2;
			holder.imageview.setLayoutParams(layoutParams);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		CategerEntity en=list.get(position);
		if(en!=null){
			holder.categertext.setText(en.getCategoryName());
			String logo=en.getLogo();
			// The logo goes to the loader as it is, with no emptiness check and only the caching
			// options.
			imageLoader.displayImage(logo, holder.imageview, defaultOptions);
		}
		return convertView;
	}
	
	class ViewHolder{
		private TextView categertext;
		private ImageView imageview;
	}
}
