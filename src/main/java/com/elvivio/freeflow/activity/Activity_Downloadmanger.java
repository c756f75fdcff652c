/*
 * Download manager screen with two lists: unfinished tasks from the downloadinfo table, and
 * finished ones marked by whether their app is installed. init builds both lists and adapters and
 * loads them from the database. A receiver for "to_activity" broadcasts then keeps them current:
 * progress updates a matching unfinished entry and the on-screen widgets tagged with its uuid,
 * finish moves the entry to the finished list, and failure reloads the unfinished list. The tabs
 * switch which list is visible, and edit mode toggles check boxes in both adapters.
 */
package com.elvivio.freeflow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvivio.freeflow.R;
import com.elvivio.freeflow.adapter.DownloadedAdapter;
import com.elvivio.freeflow.adapter.DownloadingAdapter;
import com.elvivio.freeflow.comment.BaseActivity;
import com.elvivio.freeflow.database.DataSet;
import com.elvivio.freeflow.entity.DownloadEntity;
import com.elvivio.freeflow.task.DownloadBroadCast;
import com.elvivio.freeflow.utils.AppUtils;
import com.elvivio.freeflow.utils.Const;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 下载管理
 */
public class Activity_Downloadmanger extends BaseActivity {
	private TextView texttitle;
	private TextView edittext;
	private LinearLayout leftback;
	private LinearLayout rightedit;
	/**
	 * Database helper made in onCreate; it supplies the rows for both lists and records status
	 * changes for finished and failed tasks.
	 */
	private DataSet dataset;
	private ListView downlaodinglist;
	private Button alldeletebtn;
	/**
	 * Finished entries, shared by reference with downloadedadapter, so they are cleared and
	 * refilled in place rather than replaced.
	 */
	private List<DownloadEntity> downloadedinfos;
	private TextView downloaded;
	private TextView downloading;
	/**
	 * Unfinished entries (any status but finish), shared by reference with downloadingadapter;
	 * progress broadcasts update these objects directly.
	 */
	private List<DownloadEntity> downloadinfos;
	private ListView downloadedlist;
	/**
	 * Edit mode flag; each tap on the edit button flips it and sends the new value to both
	 * adapters.
	 */
	private boolean isedit;
	private DownloadedAdapter downloadedadapter;
	private DownloadingAdapter downloadingadapter;
	private View downloadingView;
	private View downloadedView;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataset=new DataSet(this);
		setContentView(R.layout.downloadmanger);
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("to_activity");
		// The permission argument means only senders holding that permission can deliver to this
		// receiver.
		registerReceiver(broadcastReceiver, intentFilter, "com.elvivio.freeflow.permission.DOWNLOAD", null);
	}
	@Override
	protected void onDestroy() {
		// Unregistered in onDestroy to match registration in onCreate, so the receiver does not
		// outlive the activity.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The DownloadBroadCast parcelable carries the task id, the type and, for progress,
			// the percent.
			if(intent.getAction().equals("to_activity")){
				DownloadBroadCast dbc=intent.getParcelableExtra("dbc");
				// The broadcast types are 3 = progress, 4 = finished and 9 = failed. Any other
				// type is ignored.
				int type=dbc.getType();
				// 3：下载中，4：下载完成，9：下载失败
				if(type==Const.DOWNLOADING){
					DownloadEntity downloadEntity=null;
					// Finds the entry whose uuid matches and that is still waiting or downloading,
					// stores the new progress and marks it downloading.
					for (int i = 0;i < downloadinfos.size(); i++) {
						downloadEntity =downloadinfos.get(i);
						if (downloadEntity.getUuid().equals(dbc.getTaskId())&&
								(downloadEntity.getStatus()==Const.DOWNLOAD_STATUS_WAIT||downloadEntity.getStatus()==Const.DOWNLOAD_STATUS_DOWNLOADING)) {
							downloadEntity.setProgress(dbc.getProgress());
							downloadEntity.setStatus(Const.DOWNLOAD_STATUS_DOWNLOADING);
							break;
						}
					}
					// downloadEntity holds the last entry visited even when no uuid matched, so its
					// uuid is checked too: a stopped task's row is left as it is.
					if(downloadEntity!=null&&downloadEntity.getUuid().equals(dbc.getTaskId())&&(downloadEntity.getStatus()==Const.DOWNLOAD_STATUS_WAIT||downloadEntity.getStatus()==Const.DOWNLOAD_STATUS_DOWNLOADING)){
						// Besides the stored entry, the visible widgets tagged with this uuid are
						// updated directly, without asking the adapter to redraw.
						updateProgress(dbc.getTaskId(), dbc.getProgress());
					}
				}else if(type==Const.FINISH){
					// Completion is written to the database and the entry is moved between lists
					// in onFinish.
					onFinish(dbc.getTaskId());
				}else if(type==Const.ERROR){
					// A failure writes status 9 and then rebuilds the whole downloading list from the
					// database.
					dataset.updatastatus("downloadinfo", Const.DOWNLOAD_STATUS_ERROR, dbc.getTaskId());
					initData();
				}
			}
		}
	};
	@Override
	public void onMessage(Message msg) {
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Cleared in place because the adapter holds this same list; a new list would not appear
		// on screen.
		downloadinfos.clear();// 清空数据
		List<DownloadEntity> list = dataset.selectDownload("downloadinfo");
		for (DownloadEntity downloadEntity : list) {
			// Every status except 2 counts as still downloading, including 9 (failed). Progress
			// is recalculated from the bytes on disk.
			if (downloadEntity.getStatus() != Const.DOWNLOAD_STATUS_FINISH) {
				// Progress shown after a reload comes from the partial file, not from any stored
				// value.
				downloadEntity.setProgress(getFileProgress(downloadEntity));
				downloadinfos.add(downloadEntity);
			}
		}
		downloadingadapter.notifyDataSetChanged();
	}

	// 由当前下载的本地文件的长度算出进度
	public int getFileProgress(DownloadEntity downloadEntity) {
		// Worked case: filesize "12.5M" gives "12.5", then 12.5*1024*1024 = 13107200 bytes; a
		// 6553600-byte file gives 6553600*100/13107200 = 50. The multiply is done in long, so the
		// product cannot overflow int.
		int length = 0;
		int percent = 0;
		try {
			File file = new File(downloadEntity.getFilename());
			length = (int) file.length();
			// 长度转进度 这里下载是按M算的，后面标注M
			String sum = downloadEntity.getFilesize();
			// Drops the last character, the unit letter. An empty size makes this throw, and the
			// catch returns 0.
			String ssum = sum.subSequence(0, sum.length() - 1).toString();
			Double d = Double.valueOf(ssum);
			// 再乘以1024*1024转化为b，统一单位
			int total = (int) (d * 1024 * 1024);
			// A size of zero divides by zero; the catch returns 0 for that too, and for a missing
			// name or a non-numeric size.
			percent = (int) (length * 100L / total);
		} catch (Exception e) {
			percent = 0;
		}
		return percent;
	}

	/**
	 * 加载已下载的数据
	 */
	public void initDowloadedData() {
		// Reloads finished entries in place, for the same adapter-sharing reason as initData.
		downloadedinfos.clear();// 清空数据
		List<DownloadEntity> list = dataset.selectDownload("downloadinfo");
		for (DownloadEntity downloadEntity : list) {
			if (downloadEntity.getStatus() == Const.DOWNLOAD_STATUS_FINISH) {
				// 如果已经下载增加此下载的app是否已经安装的属性
				String path = downloadEntity.getFilename();
				// The installed flag is found by reading the package name from the downloaded file
				// and asking whether that package is installed.
				String packgename = AppUtils.getPackgename(this, path);
				boolean isInstalled = AppUtils.isAppInstalled(this, packgename);
				if (isInstalled) {
					downloadEntity.setIsexist(true);
				} else {
					downloadEntity.setIsexist(false);
				}
				downloadedinfos.add(downloadEntity);
			}
		}
		downloadedadapter.notifyDataSetChanged();
	}
		
	/**
	 * The two tabs swap the text and underline colours and show one list; the delete-all button
	 * has no case here, so a click on it does nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.downloading:
			downloaded.setTextColor(Activity_Downloadmanger.this
					.getResources().getColor(R.color.textcolor));
			downloading.setTextColor(Activity_Downloadmanger.this
					.getResources().getColor(R.color.appcolor));
			downloadedView.setBackgroundColor(Activity_Downloadmanger.this.getResources().getColor(R.color.bgWhite));
			downloadingView.setBackgroundColor(Activity_Downloadmanger.this.getResources().getColor(R.color.appcolor));
			downlaodinglist.setVisibility(View.VISIBLE);
			downloadedlist.setVisibility(View.GONE);
			break;
		case R.id.downloaded:
			downloaded.setTextColor(Activity_Downloadmanger.this
					.getResources().getColor(R.color.appcolor));
			downloading.setTextColor(Activity_Downloadmanger.this
					.getResources().getColor(R.color.textcolor));
			downloadedView.setBackgroundColor(Activity_Downloadmanger.this.getResources().getColor(R.color.appcolor));
			downloadingView.setBackgroundColor(Activity_Downloadmanger.this.getResources().getColor(R.color.bgWhite));
			downlaodinglist.setVisibility(View.GONE);
			downloadedlist.setVisibility(View.VISIBLE);
			break;
		case R.id.leftback: // 返回键
			finish();
			break;

		case R.id.editinfo:// 编辑状态
			// Turning edit mode on relabels the button "cancel", and turning it off relabels it
			// "edit"; both adapters redraw so the check boxes appear or go away together.
			if (isedit) {
				edittext.setText("编辑");
				isedit = false;// 不是编辑状态
				downloadingadapter.setChech(false);
				downloadedadapter.setcheck(false);
				downloadedadapter.notifyDataSetChanged();
				downloadingadapter.notifyDataSetChanged();
			} else {
				edittext.setText("取消");
				isedit = true;// 编辑状态
				downloadingadapter.setChech(true);
				downloadedadapter.setcheck(true);
				downloadedadapter.notifyDataSetChanged();
				downloadingadapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rechecks the installed flag on each resume, since an app may have been installed or
		// removed while this screen was hidden; an empty list is skipped.
		if (downloadedinfos != null && downloadedinfos.size() > 0) {
			for (int i = 0; i < downloadedinfos.size(); i++) {
				String name = downloadedinfos.get(i).getFilename();
				String packname = AppUtils.getPackgename(Activity_Downloadmanger.this, name);
				boolean flag = AppUtils.isAppInstalled(
						Activity_Downloadmanger.this, packname);
				if (flag) {
					downloadedinfos.get(i).setIsexist(true);
				} else {
					downloadedinfos.get(i).setIsexist(false);
				}
			}
			downloadedadapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void init() {
		alldeletebtn=(Button) findViewById(R.id.deletebtnmangerall);
		downloadingView=findViewById(R.id.downloadingVIew);
		downloadedView=findViewById(R.id.downloadedView);
		downlaodinglist = (ListView) findViewById(R.id.downloadinglist);
		downloadedlist = (ListView) findViewById(R.id.downloadedlist);
		downloaded = (TextView) findViewById(R.id.downloaded);
		downloading = (TextView) findViewById(R.id.downloading);
		leftback = (LinearLayout) findViewById(R.id.leftback); // 左边按钮
		rightedit = (LinearLayout) findViewById(R.id.editinfo); // 右边编辑按钮
		rightedit.setVisibility(View.VISIBLE);
		texttitle = (TextView) findViewById(R.id.titletext);
		edittext = (TextView) findViewById(R.id.edittext);
		texttitle.setText("下载管理");
        downloaded.setOnClickListener(this);
        downloading.setOnClickListener(this);
		leftback.setOnClickListener(this);
		rightedit.setOnClickListener(this);
		alldeletebtn.setOnClickListener(this);
		downloadinfos= new ArrayList<DownloadEntity>();
		downloadingadapter = new DownloadingAdapter(this, downloadinfos);
		downlaodinglist.setAdapter(downloadingadapter);
		downloadedinfos= new ArrayList<DownloadEntity>();
		downloadedadapter = new DownloadedAdapter(this, downloadedinfos);
		downloadedlist.setAdapter(downloadedadapter);
		initData();
		initDowloadedData();
		// Opening with isfinished true clicks the finished tab at once, so the screen starts on
		// the finished list.
		boolean isFinished=getIntent().getBooleanExtra("isfinished", false);
		if(isFinished){
			downloaded.callOnClick();
		}
	}
	/**
	 * Collects every view under the window's decor view; the three update methods use it to find
	 * widgets by tag.
	 */
	public  List<View> getAllChildViews() { 
		View view = this.getWindow().getDecorView();
	    return getAllChildViews(view); 
	} 
	/**
	 * Depth-first: each child is added before its own descendants, and a leaf view returns an
	 * empty list.
	 */
	private  List<View> getAllChildViews(View view) { 
	    List<View> allchildren = new ArrayList<View>(); 
	    if (view instanceof ViewGroup) { 
	        ViewGroup vp = (ViewGroup) view; 
	        for (int i = 0; i < vp.getChildCount(); i++) { 
	            View viewchild = vp.getChildAt(i); 
	            allchildren.add(viewchild); 
	            //再次 调用本身（递归）
	            allchildren.addAll(getAllChildViews(viewchild)); 
	        } 
	        return allchildren;
	    } 
	    return allchildren;
	}
	
	/**
	 * A ProgressBar whose tag_first tag equals the uuid gets the new progress; views with no such
	 * tag give null, which never equals the uuid.
	 */
	private void updateProgress(String uuid,int progress){
		List<View> children=getAllChildViews();
		for (View view : children) {
			if(view instanceof ProgressBar){
				String tag=(String) view.getTag(R.id.tag_first);
				if(uuid.equals(tag)){
					ProgressBar pb=(ProgressBar) view;
					pb.setProgress(progress);
				}
			}
		}
		updataBtnstatus(uuid);
		updataappstatus(uuid);
	}
	
	
	/**
	 * Unchecks the RadioButton whose tag_second tag matches the uuid.
	 */
	public void updataBtnstatus(String uuid) {
		List<View> children=getAllChildViews();
		for (View view : children) {
			if(view instanceof RadioButton){
				String tag=(String) view.getTag(R.id.tag_second);
				if(uuid.equals(tag)){
					((RadioButton)view).setChecked(false);
				}
			}
		}
	}
	
	/**
	 * Every TextView, RadioButtons included, is tested, but only one whose tag_three tag matches
	 * gets the "downloading" text.
	 */
	public void updataappstatus(String uuid) {
		List<View> children=getAllChildViews();
		for (View view : children) {
			if(view instanceof TextView){
				String tag=(String) view.getTag(R.id.tag_three);
				if(uuid.equals(tag)){
					((TextView)view).setText("下载中");
				}
			}
		}
	}
	/**
	 * Marks the task finished in the database, then moves each matching entry from the unfinished
	 * list to the finished list with its installed flag set; both adapters are then notified.
	 */
	private void onFinish(String uuid){
		dataset.updatastatus("downloadinfo", Const.DOWNLOAD_STATUS_FINISH, uuid);
		Iterator<DownloadEntity> iterator=downloadinfos.iterator();
		while(iterator.hasNext()){
			DownloadEntity entity=iterator.next();
			if(entity.getUuid().equals(uuid)){
				// Removing through the iterator lets entries be removed during the loop without a
				// ConcurrentModificationException.
				iterator.remove();
				String path=entity.getFilename();
				String packgename=AppUtils.getPackgename(this, path);
				boolean isInstalled=AppUtils.isAppInstalled(this, packgename);
				if(isInstalled){
					entity.setIsexist(true);
				}else{
					entity.setIsexist(false);
				}
				downloadedinfos.add(entity);
			}
		}
		downloadedadapter.notifyDataSetChanged();
		downloadingadapter.notifyDataSetChanged();
	}
}
