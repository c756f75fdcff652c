/*
 * Backs the list of unfinished downloads, binding each DownloadEntity to a row with status text,
 * progress bar, logo and a toggle button. Tapping the toggle pauses a waiting or running task, or
 * restarts a paused or failed one. It writes the new status to the downloadinfo table and the
 * entity, then broadcasts a DownloadBroadCast under the "to_service" action. In delete mode, set
 * through setChech, the toggle is hidden and a delete button removes the database row and list
 * entry and broadcasts a REMOVE command carrying the filename. The caller's list is held and
 * modified in place.
 */
package com.elvivio.freeflow.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvivio.freeflow.R;
import com.elvivio.freeflow.database.DataSet;
import com.elvivio.freeflow.entity.DownloadEntity;
import com.elvivio.freeflow.task.DownloadBroadCast;
import com.elvivio.freeflow.utils.BitmapUtils;
import com.elvivio.freeflow.utils.Const;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DownloadingAdapter extends BaseAdapter{
	private Context context;
	private List<DownloadEntity> downlist;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private boolean ischeck;//初始值false
	private DataSet dataSet;
	public DownloadingAdapter(Context context ,List<DownloadEntity> downlist) {
		this.context=context;
		this.downlist=downlist;
		inflater=LayoutInflater.from(context);
		imageLoader=ImageLoader.getInstance();
		dataSet=new DataSet(context);
	};
	/**
	 * Only stores the flag; visible rows change only when they are rebound.
	 */
	public void setChech(boolean ischeck){
		this.ischeck=ischeck;
	}
	@Override
	public int getCount() {
		return downlist.size();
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
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row, and the progress bar is made visible
		// only at that time.
		if(null==view){
			view=inflater.inflate(R.layout.downloadingitem, null);
			holder=new ViewHolder();			
			holder.appstatus=(TextView)view.findViewById(R.id.appstatus);
			holder.apptitle=(TextView)view.findViewById(R.id.apptitle);
			holder.delitiapp=(TextView)view.findViewById(R.id.delitiapp);
			holder.downbtn=(RadioButton)view.findViewById(R.id.downbtn);
			holder.progressbar=(ProgressBar)view.findViewById(R.id.progressbar);
			holder.progressbar.setVisibility(View.VISIBLE);
			holder.downloadimage=(ImageView)view.findViewById(R.id.downloadimage);
			holder.deletebtn=(Button)view.findViewById(R.id.deletebtning);
			view.setTag(holder);
		}else{
			holder=(ViewHolder)view.getTag();
		}
		final DownloadEntity entity=downlist.get(position);
		final int status=entity.getStatus(); 
		// A checked toggle means paused or failed. A status outside these four cases leaves
		// whatever text and check state the recycled row last showed.
		switch (status) {
		case Const.DOWNLOAD_STATUS_WAIT:
			holder.appstatus.setText("待下载");
			holder.downbtn.setChecked(false);
			break;
		case Const.DOWNLOAD_STATUS_DOWNLOADING:
			holder.appstatus.setText("下载中");
			holder.downbtn.setChecked(false);
			break;
		case Const.DOWNLOAD_STATUS_PAUSE:
			holder.appstatus.setText("暂停中");
			holder.downbtn.setChecked(true);
			break;
		case Const.DOWNLOAD_STATUS_ERROR:
			holder.appstatus.setText("下载失败");
			holder.downbtn.setChecked(true);
			break;

		default:
			break;
		}
		
		// The status used on click is the one captured at bind time; notifyDataSetChanged after
		// the click rebinds the row, so the next tap sees the updated status.
		holder.downbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent("to_service");
				DownloadBroadCast dbc=new DownloadBroadCast();
				dbc.setTaskId(entity.getUuid());
				//待下载、下载中的任务暂停，暂停、失败的任务重新开始
				switch (status) {
				case Const.DOWNLOAD_STATUS_WAIT:
					dbc.setType(Const.STOP);
					dataSet.updatastatus("downloadinfo", Const.DOWNLOAD_STATUS_PAUSE, entity.getUuid());
					entity.setStatus(Const.DOWNLOAD_STATUS_PAUSE);
					break;
				case Const.DOWNLOAD_STATUS_DOWNLOADING:
					dbc.setType(Const.STOP);
					dataSet.updatastatus("downloadinfo", Const.DOWNLOAD_STATUS_PAUSE, entity.getUuid());
					entity.setStatus(Const.DOWNLOAD_STATUS_PAUSE);
					break;
				case Const.DOWNLOAD_STATUS_PAUSE:
					dbc.setType(Const.START);
					dataSet.updatastatus("downloadinfo", Const.DOWNLOAD_STATUS_WAIT, entity.getUuid());
					entity.setStatus(Const.DOWNLOAD_STATUS_WAIT);
					break;
				case Const.DOWNLOAD_STATUS_ERROR:
					dbc.setType(Const.START);
					dataSet.updatastatus("downloadinfo", Const.DOWNLOAD_STATUS_WAIT, entity.getUuid());
					entity.setStatus(Const.DOWNLOAD_STATUS_WAIT);
					break;

				default:
					break;
				}
				// For a status outside the four cases no type is set here, yet the broadcast is
				// still sent with the task id.
				intent.putExtra("dbc", dbc);
				context.sendBroadcast(intent);
				notifyDataSetChanged();
			}
			
		});		
		// The delete listener is attached only in delete mode, so in normal mode the hidden delete
		// button keeps any listener from an earlier bind.
		if(ischeck){
			holder.deletebtn.setVisibility(View.VISIBLE);
			holder.downbtn.setVisibility(View.GONE);
			holder.deletebtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The order is database row, then list entry, then REMOVE broadcast, then
					// redraw; position is the bind-time index, which holds because each removal
					// rebinds all rows.
					dataSet.delete("downloadinfo", entity.getUuid());
					downlist.remove(position);
					sendBroadCasttoservice(entity);
					notifyDataSetChanged();					
				}
			});
		}else{
			holder.deletebtn.setVisibility(View.GONE);
			holder.downbtn.setVisibility(View.VISIBLE);
		}
		if(null!=entity){
			String logo=entity.getLogo();
			String appname=entity.getAppname();
			int progress=entity.getProgress();
			holder.apptitle.setText(appname);
			holder.delitiapp.setText(entity.getFilesize());
			imageLoader.displayImage(logo, holder.downloadimage,BitmapUtils.getDisPlay() );
			holder.progressbar.setProgress(progress);
			//设置记录状态和标签
			holder.progressbar.setTag(R.id.tag_first, entity.getUuid());
			// These keyed tags record the task uuid the row currently shows and are rewritten on
			// every bind, since a recycled row may have shown another task.
			holder.downbtn.setTag(R.id.tag_second, entity.getUuid());
			holder.appstatus.setTag(R.id.tag_three,entity.getUuid());			
		}
		return view;
	}
	
	/**
	 * Builds a REMOVE command with the task id and filename and sends it under the same action the
	 * toggle uses.
	 */
	public void sendBroadCasttoservice(DownloadEntity entity){
		DownloadBroadCast dbc = new DownloadBroadCast();
		dbc.setType(Const.REMOVE);
		dbc.setTaskId(entity.getUuid());
		dbc.setFilename(entity.getFilename());
		Intent intenttoservice=new Intent("to_service");
		intenttoservice.putExtra("dbc", dbc);
		context.sendBroadcast(intenttoservice);
	}
	
	
	
    /**
     * Cached child views of one row.
     */
    class  ViewHolder{
	   private TextView  apptitle;
	   private TextView  delitiapp;	
	   private TextView  appstatus;
	   private ImageView downloadimage;
	   private RadioButton downbtn;
	   private Button deletebtn;
	   private ProgressBar progressbar;
	}
}
