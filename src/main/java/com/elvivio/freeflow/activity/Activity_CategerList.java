/*
 * Lists the apps of one category in pages of ten and loads more when the user pulls up at the
 * bottom of the list. onCreate reads the category id and name from the launching intent, and the
 * saved phone number, before the superclass runs; init builds the views, shows a progress dialog
 * and requests the first page. Each request runs on a worker thread that stores the raw reply in
 * the shared data field and posts 0 for a usable reply, or 1 for null or "ERROR", to a main-thread
 * handler. The handler parses the reply, appends it to the list, flags apps already recorded in
 * the download table, and stops further loading after a short page or a failure. Tapping a row
 * opens the app details screen with that app's fields.
 */
package com.elvivio.freeflow.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvivio.freeflow.R;
import com.elvivio.freeflow.adapter.AppListAdapter;
import com.elvivio.freeflow.comment.BaseActivity;
import com.elvivio.freeflow.database.DataSet;
import com.elvivio.freeflow.entity.AppContent;
import com.elvivio.freeflow.entity.Appdata;
import com.elvivio.freeflow.entity.DownloadEntity;
import com.elvivio.freeflow.utils.Address;
import com.elvivio.freeflow.utils.Const;
import com.elvivio.freeflow.utils.Constant;
import com.elvivio.freeflow.utils.HttpManger;
import com.elvivio.freeflow.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_CategerList extends BaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * The next page to request. getItem bumps it as soon as a request starts, so it stays 1 only
	 * until the first request goes out, or after a retry resets it.
	 */
	private int page=1;
	private LinearLayout nodatalinea;
	private TextView title;
	private LinearLayout leftimage,rightimage;
	private List<Appdata> list=new ArrayList<Appdata>();
	private PullToRefreshListView categerlist;
    /**
     * The same map is reused for every request; getData overwrites the same four keys each time.
     */
    private Map<String,String> map;
    private AppListAdapter adapter;
	/**
	 * data is written by the worker thread and read by the handler on the main thread.
	 */
	private String data,mobile,categername;
	private ProgressDialog dialog;
	private DataSet dataset;
	private boolean isboolean;
	private int categerId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mobile= PreferencesUtil.getPreference("user_phone_number");
		dataset=new DataSet(this);
		Intent intent=getIntent();
		// categerId falls back to 0 when the extra is missing.
		categerId=intent.getIntExtra("categerId", 0);
		categername=intent.getStringExtra("categername");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categerlist);
	}

	@Override
	public void onMessage(Message msg) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nodatalinea:
			// A retry from the empty view restarts at page 1, but rows already in list are kept,
			// since list is never cleared.
			page=1;
			nodatalinea.setVisibility(View.GONE);
			getItem();
			break;
		case R.id.leftImage:
			finish();
			break;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void init() {
		nodatalinea=(LinearLayout) this.findViewById(R.id.nodatalinea);
		dialog=new ProgressDialog(this);
		map=new HashMap<String,String>();
		leftimage=(LinearLayout) this.findViewById(R.id.leftImage);
		rightimage=(LinearLayout) this.findViewById(R.id.rightImage);
		rightimage.setVisibility(View.GONE);
		leftimage.setOnClickListener(this);
		nodatalinea.setOnClickListener(this);
		title=(TextView) this.findViewById(R.id.titletext);
		if(categername!=null){
			title.setText(categername);
		}
		categerlist=(PullToRefreshListView)this.findViewById(R.id.categerlistview);
		// Only pull-up loading is enabled; the pull-down callback below is left empty.
		categerlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		categerlist.getLoadingLayoutProxy(false,true).setPullLabel("加载更多");
		categerlist.getLoadingLayoutProxy(false,true).setRefreshingLabel("正在加载...");
		categerlist.getLoadingLayoutProxy(false,true).setReleaseLabel("松手加载");
		categerlist.setOnItemClickListener(this);
		categerlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {  //不处理下拉刷新
			}			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {  //上拉加载更多
				getItem();
			}
		});
		// The progress dialog is shown only for the first load; later pull-up loads rely on the
		// list's own loading footer.
		Constant.showProgressDialog(this, dialog);
		getItem();
	}
	public void getItem(){
		if(Constant.isNetworkAvailable(this)){
			// The mode is set back to pull-up here in case an earlier failure or a short page
			// disabled it.
			categerlist.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			getData(Address.SEARCH_CLASSIFICATION_DATA,map);
			// getData has already copied page into the map before its thread starts, so bumping it
			// here does not affect this request; for example, the first call sends page_start 1
			// and leaves page at 2.
			page++;
		}else{
			Constant.exitProgressDialog(dialog);
			Constant.showMsg(this, "网络连接失败，请检查网络设置！");
			// When offline before any request has gone out, pulling is disabled and the empty view
			// is shown as a retry target.
			if(page==1){
				categerlist.setMode(PullToRefreshBase.Mode.DISABLED);
				if(nodatalinea.getVisibility()==View.GONE){
					nodatalinea.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	private void getData(final String url, final Map<String, String> map) {   
		// The category id, a sort of 0, the page number and a fixed page size of 10 form the
		// request body.
		map.put("category_id", categerId+"");
		map.put("sort", "0");
		map.put("page_start", page+"");
		map.put("page_size", "10");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// This gives the worker thread a looper; the loop is never started, and the thread
				// ends after posting one message.
				Looper.prepare();
				data = HttpManger.getStringContents(Activity_CategerList.this, url, map);
				Log.i("inff", data);
				if(data!=null){
					// Both a null reply and the literal "ERROR" become message 1; any other text
					// is treated as success.
					if(data.equals("ERROR")){
						handler.obtainMessage(1).sendToTarget(); 
					}else{
						handler.obtainMessage(0).sendToTarget(); 
					}
				}else{
					handler.obtainMessage(1).sendToTarget(); 
				}
			}
		}).start();
	}

	/**
	 * Built on the main thread when the activity is constructed, so messages posted by the worker
	 * are handled there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:      
				Constant.exitProgressDialog(dialog);
				try {
					// A parse exception disables paging and ends the refresh indicator. A null
					// result skips addlistData entirely.
					AppContent appContent=HttpManger.getData(data, AppContent.class); 
					if(appContent!=null){
						List<Appdata> listnet=appContent.getObj();				 
						addlistData(listnet);
					}				
				}catch (Exception e) {
					categerlist.setMode(PullToRefreshBase.Mode.DISABLED);
					categerlist.onRefreshComplete();
					e.printStackTrace();
				}
				break;
			case 1:
				// A failure disables pull-up; only a later getItem call, which here can come only
				// from the empty-view retry, turns it back on.
				categerlist.setMode(PullToRefreshBase.Mode.DISABLED);
				categerlist.onRefreshComplete();  
				Constant.exitProgressDialog(dialog);
				// Nothing loaded yet: the empty view offers a retry.
				if(list.size()==0){
					nodatalinea.setVisibility(View.VISIBLE);
				}
				break;
			}
		};
	};
	
	private void addlistData(List<Appdata> listnet){
		if(nodatalinea.getVisibility()==View.VISIBLE){
			nodatalinea.setVisibility(View.GONE);
		}
		if(listnet!=null){
			list.addAll(listnet);
		}
		if(list==null||list.size()==0){
			nodatalinea.setVisibility(View.VISIBLE);
		}
		
		// Each saved download is matched against every row by app id and version id. A match is
		// marked as downloaded and not finished, then as finished if its status is the finish
		// status. The whole list is rechecked on every page.
		List<DownloadEntity> download=dataset.selectDownload("downloadinfo");  //数据库
		if(download!=null&&download.size()>0){
			for(int i=0;i<download.size();i++){
				int id=download.get(i).getAppid();
				String versionid=download.get(i).getVersionid();
				for(int j=0;j<list.size();j++){
					if(list.get(j).getId()==id&&list.get(j).getVersionId().equals(versionid)){
						list.get(j).setIsdownlad(true);
						list.get(j).setFinished(false);
						if(download.get(i).getStatus()==Const.DOWNLOAD_STATUS_FINISH){
							list.get(j).setFinished(true);
						}
					}
				}
			}
		}
		// The adapter is created once over the same list object, so later pages appear through
		// notifyDataSetChanged after addAll.
		if(adapter==null){
			adapter=new AppListAdapter(this,list,mobile);
			categerlist.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		categerlist.onRefreshComplete();
		// A page shorter than 10 rows is taken as the last one; for example, 7 rows disables
		// pull-up. A full page of 10 keeps it on, so the next empty page ends it.
		if(listnet!=null&&listnet.size()<10){
			categerlist.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent=new Intent(this,Activity_AppDetails.class);
		try {
			// The click position is shifted down by one before indexing list; an out-of-range
			// index is caught and only printed, so nothing opens.
			intent.putExtra("appid", list.get(position-1).getId());
			intent.putExtra("banner_id", 0);
			intent.putExtra("appname", list.get(position-1).getAppName());
			intent.putExtra("filesize", list.get(position-1).getFileSize());
			intent.putExtra("downnum", list.get(position-1).getDownloadCount());
			intent.putExtra("logo", list.get(position-1).getLogo());
			intent.putExtra("grade", list.get(position-1).getGrade());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}	 
	}
		
	
}
