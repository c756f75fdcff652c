/*
 * Shows a paged, pull-to-refresh list of apps fetched from the hot-app address, and marks each
 * item that matches a row in the local download table as downloading or finished. load() waits
 * until onCreateView has run, then initview() wires the views and starts the first fetch;
 * getlistitem() either starts a request thread through getData() or, when offline, falls back to
 * the rows cached under "hottab". The worker thread stores the raw response in the shared data
 * field and posts message 0 (body received) or 1 (failure) to handler, which parses it and passes
 * the items to addlistdata(). The page field is sent as page_start, reset to 1 on refresh, and
 * advanced only after a successful parse.
 */
package com.elvivio.freeflow.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvivio.freeflow.R;
import com.elvivio.freeflow.adapter.AppListAdapter;
import com.elvivio.freeflow.database.DataSet;
import com.elvivio.freeflow.entity.AppContent;
import com.elvivio.freeflow.entity.Appdata;
import com.elvivio.freeflow.entity.DownloadEntity;
import com.elvivio.freeflow.utils.Address;
import com.elvivio.freeflow.utils.Const;
import com.elvivio.freeflow.utils.Constant;
import com.elvivio.freeflow.utils.HttpManger;
import com.elvivio.freeflow.utils.PreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_Hot extends BaseFragment implements AdapterView.OnItemClickListener{
	private PullToRefreshListView lv;
	private AppListAdapter adapter;
	private LinearLayout hotnodatalinea;
	/**
	 * Next page to request. It advances only after a parsed batch has been added, so page==1 means
	 * the first page is still being loaded.
	 */
	private  int page = 1;
	/**
	 * Set by pull-down so the next addlistdata call empties the old items before appending;
	 * addlistdata then clears it.
	 */
	private boolean isla;
	private List<Appdata> list = null;//存放网络请求数据
	private Map<String,String> map;
	private boolean isboolean;
	private ProgressDialog progress;
	/**
	 * Written by the request thread and read by handler message 0, so each request overwrites the
	 * previous body.
	 */
	private String data;
	private String mobile;
	private List<Appdata> listnet;
	private View view;
	private DataSet dataset;
	private TextView title;
	private LinearLayout leftImage,rightImage;
	private boolean isCreated= false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mobile = PreferencesUtil.getPreference("user_phone_number");
		dataset = new DataSet(getActivity());
		view = inflater.inflate(R.layout.fragment_hot, null);
		progress = new ProgressDialog(getActivity());
		// load() polls this flag before calling initview(), which needs view to be inflated.
		isCreated = true;
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("热门");
		// Items are only added by addlistdata, which also creates adapter, so a non-empty list
		// guarantees setData can notify the adapter.
		if(list!=null&&list.size()>0){
			setData(list);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("热门");
	}
	/**
	 * Clears both flags first so an item whose download row has gone stops showing as downloaded;
	 * selectDownload then sets them again from the table.
	 */
	public void setData(List<Appdata> list){
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setIsdownlad(false);
			list.get(i).setFinished(false);
		}
		selectDownload(list);
	}
	/**
	 * For each downloadinfo row, marks the first item with the same app id and version id as
	 * downloaded, and as finished when the row status is DOWNLOAD_STATUS_FINISH. For example, a
	 * row (appid 7, version "2") matches only an item with id 7 and version "2".
	 */
	public void selectDownload(List<Appdata> list){
		List<DownloadEntity> download = dataset.selectDownload("downloadinfo");
		if(download!=null&&download.size()>0){
			for (int i = 0; i < download.size(); i++) {
				int appid = download.get(i).getAppid();
				String versionid = download.get(i).getVersionid();
				for (int j = 0; j < list.size(); j++) {
					if(appid==list.get(j).getId()&&list.get(j).getVersionId().equals(versionid)){
						list.get(j).setIsdownlad(true);
						if(download.get(i).getStatus()==Const.DOWNLOAD_STATUS_FINISH){
							list.get(j).setFinished(true);
						}
						break;
					}
				}
			}
		}
		adapter.notifyDataSetChanged();
	}
	private void initview() {
		hotnodatalinea = (LinearLayout) view.findViewById(R.id.hotnodatalinea);
		hotnodatalinea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the empty-state panel hides it and reloads from page 1.
				hotnodatalinea.setVisibility(View.GONE);
				Constant.showProgressDialog(getActivity(), progress);
				page = 1;
				getlistitem();
			}
		});
		list = new ArrayList<Appdata>();
		leftImage = (LinearLayout) view.findViewById(R.id.leftImage);
		leftImage.setVisibility(View.GONE);
		rightImage = (LinearLayout) view.findViewById(R.id.rightImage);
		title = (TextView) view.findViewById(R.id.titletext);
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),Activity_Serach.class));
			}
		});
		title.setText(getResources().getString(R.string.title_two));
		lv = (PullToRefreshListView) view.findViewById(R.id.lv);
		// BOTH allows pull-down to refresh and pull-up to load the next page; the labels below
		// change only the bottom loading layout.
		lv.setMode(PullToRefreshBase.Mode.BOTH);
		lv.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
		lv.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
		lv.getLoadingLayoutProxy(false, true).setReleaseLabel("松手加载");
		lv.setOnItemClickListener(this);
		lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				lv.getLoadingLayoutProxy(true, false).setLastUpdatedLabel(
						"上次刷新 " + DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_YEAR
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL
										| DateUtils.FORMAT_SHOW_TIME));
				// Makes addlistdata replace the current items with page 1 instead of appending to
				// them.
				isla = true;
				page = 1;
				getlistitem();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// page already points past the last loaded page, so a pull-up requests the next
				// one.
				getlistitem();
			}
		});
		// One map is reused for every request; getData overwrites page_start and page_size each
		// time.
		map = new HashMap<String, String>();
		Constant.showProgressDialog(getActivity(), progress);
		getlistitem();
	}
	public void getlistitem(){
		if (Constant.isNetworkAvailable(getActivity())) {
			// Restores both pull directions, which a failure or a short first page may have
			// narrowed.
			lv.setMode(PullToRefreshBase.Mode.BOTH);
			getData(Address.HOT_APP,map);
		}else{
			Constant.showMsg(getActivity(), "网络连接失败，请检查网络设置！");
			lv.onRefreshComplete();
			Constant.exitProgressDialog(progress);
			// Cached rows are only shown when nothing has loaded yet, so pages already on screen
			// stay as they are.
			if(page==1){
				secletSqlit();
			}
		}
	}
	public void secletSqlit(){
		List<Appdata> selectapp = dataset.selectapp("hottab");
		addlistdata(selectapp);
	}
	/**
	 * Message 0 means a non-error body is in data; message 1 means the request returned null or
	 * "ERROR".
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Constant.exitProgressDialog(progress);
				lv.onRefreshComplete();
				try {
					AppContent appContent = HttpManger.getData(data, AppContent.class);
					if(appContent!=null){
						int flag = appContent.getFlag();
						// Only flag 1 adds items and advances page; any other flag leaves both
						// unchanged.
						if(flag==1) {
							listnet = appContent.getObj();
							addlistdata(listnet);
							page++;
						}
					}
				} catch (Exception e) {
					// A parse failure disables pulling and, on the first page, shows the cached
					// rows instead.
					lv.setMode(PullToRefreshBase.Mode.DISABLED);
					lv.onRefreshComplete();
					e.printStackTrace();
					if(page==1){
						secletSqlit();
					}
				}
				break;
			case 1:
				lv.onRefreshComplete();
				lv.setMode(PullToRefreshBase.Mode.DISABLED);
				Constant.exitProgressDialog(progress);
				if(page==1){
					secletSqlit();
				}
				break;
			default:
				break;
			}
		};
	};
	private void getData(final String url,final Map<String, String> map){
		// page_size is fixed at 10; addlistdata compares against the same 10 to detect a short
		// first page.
		map.put("page_start", String.valueOf(page));
		map.put("page_size", "10");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				data = HttpManger.getStringContents(getActivity(), url, map);
				if(data!=null){
					// Both an "ERROR" body and a null body lead to message 1.
					if(data.equals("ERROR")){
						handler.obtainMessage(1).sendToTarget();
					}
					else{
						handler.obtainMessage(0).sendToTarget();
					}
				}else{
					handler.obtainMessage(1).sendToTarget();
				}
			}
		}).start();
	}
	public void addlistdata(final List<Appdata> listnet) {
		// The empty panel is shown only when the first page comes back empty; any later or
		// non-empty batch hides it.
		if(page==1&&listnet.size()==0){
			if(hotnodatalinea.getVisibility()==View.GONE){
				hotnodatalinea.setVisibility(View.VISIBLE);
			}
		}else if(hotnodatalinea.getVisibility()==View.VISIBLE){
			hotnodatalinea.setVisibility(View.GONE);
		}
		if (isla) {
			lv.onRefreshComplete();
			if(list.size()>0&&list!=null){
			list.clear();
			}
			isla = false;
		}
		// Repeats the selectDownload matching on the incoming batch only, resetting finished
		// before checking the row status.
		List<DownloadEntity> download = dataset.selectDownload("downloadinfo");
		if(download!=null&&download.size()>0){
			for (int i = 0; i < download.size(); i++) {
				int id = download.get(i).getAppid();
				String versionId = download.get(i).getVersionid();
				for (int j = 0; j < listnet.size(); j++) {
					if(listnet.get(j).getId()==id&&listnet.get(j).getVersionId().equals(versionId)){
						listnet.get(j).setIsdownlad(true);
						listnet.get(j).setFinished(false);
						if(download.get(i).getStatus()==Const.DOWNLOAD_STATUS_FINISH){
							listnet.get(j).setFinished(true);
						}
						break;
					}
				}
			}
		}
		list.addAll(listnet);
		// Caches the batch under "hottab" on a separate thread; on the offline path this saves
		// again the rows that were just read.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				dataset.saveapps("hottab", listnet);
			}
		}).start();
		// The adapter is created on the first batch with list as its backing data; after that list
		// is changed in place and the adapter is only notified.
		if (adapter == null) {
			adapter = new AppListAdapter(getActivity(), list, mobile);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		// A first page with fewer than 10 items has no next page, so pull-up is turned off; for
		// example, 7 items leave only pull-down.
		if(page==1&&listnet.size()<10){
			lv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		lv.onRefreshComplete();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(),Activity_AppDetails.class);
		try {
			// Positions arrive shifted by one from list indexes, hence position-1; any exception,
			// such as an index out of range, is caught and the click does nothing.
			intent.putExtra("appid", list.get(position-1).getId());
			intent.putExtra("banner_id",0);
			intent.putExtra("appname", list.get(position-1).getAppName());
			intent.putExtra("filesize",list.get(position-1).getFileSize());
			intent.putExtra("downnum",list.get(position-1).getDownloadCount());
			intent.putExtra("logo", list.get(position-1).getLogo());
			intent.putExtra("grade", list.get(position-1).getGrade());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void load() {
		if(!isLoad()){
			while(!isCreated){
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
			initview();
			setLoad(true);
		}
	}
}
