/*
 * Runs a keyword search for apps with paged results, and shows a list of hot search terms until
 * the first search returns. Typing a keyword, pressing the keyboard's search action or tapping a
 * hot term all reset paging and call getItem, which calls getListData and then searchdata.
 * searchdata fetches on a worker thread, stores the response in the shared data field and posts a
 * message to handler. handler runs on the thread that created the activity, parses the response
 * and passes it to setlistData. setlistData fills list, marks apps that have download records,
 * switches the visible panel and stops paging after a short page.
 */
package com.elvivio.freeflow.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvivio.freeflow.R;
import com.elvivio.freeflow.adapter.AppListAdapter;
import com.elvivio.freeflow.adapter.HotAdapter;
import com.elvivio.freeflow.comment.BaseActivity;
import com.elvivio.freeflow.database.DataSet;
import com.elvivio.freeflow.entity.AppContent;
import com.elvivio.freeflow.entity.Appdata;
import com.elvivio.freeflow.entity.DownloadEntity;
import com.elvivio.freeflow.entity.StringHotEntity;
import com.elvivio.freeflow.myview.ClearEditText;
import com.elvivio.freeflow.utils.Address;
import com.elvivio.freeflow.utils.Const;
import com.elvivio.freeflow.utils.Constant;
import com.elvivio.freeflow.utils.HttpManger;
import com.elvivio.freeflow.utils.PreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_Serach extends BaseActivity implements
		OnItemClickListener {

	private List<Appdata> list;
	int loadMore;
	private int page = 1;
	private ListView searchhotlist;
	private PullToRefreshListView searchlist;
	private AppListAdapter searchad;
	private LinearLayout backimage;
	private LinearLayout nodatalinea;
	private DataSet dataset;
	private String searchname;
	private boolean isboolean;
	private ProgressDialog progress;
	private String data;
	private ClearEditText searchEd;
	private Map<String, String> map;
	private String mobile;
	private HotAdapter hotadapter;
	/**
	 * Restores the hot-term panel only when list is null and the edit box is empty.
	 */
	private TextWatcher textwatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String same = searchEd.getText().toString();
			if (list == null && TextUtils.isEmpty(same)) {
				searchhotlist.setVisibility(View.VISIBLE);
				if (nodatalinea.getVisibility() == View.VISIBLE) {
					nodatalinea.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Handed to the edit box through setCallBack; its clear() shows the hot terms again and hides
	 * the no-data panel.
	 */
	public interface SearchCallBack {
		public void clear();
	}

	@Override
	public void onMessage(Message msg) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchback:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard before finishing, using the edit box's window token.
			imm.hideSoftInputFromWindow(searchEd.getApplicationWindowToken(), 0);
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mobile = PreferencesUtil.getPreference("user_phone_number");
		dataset = new DataSet(this);
		progress = new ProgressDialog(this);
		// init looks views up by id, so it relies on this layout having been set first.
		setContentView(R.layout.activity_search);
	}

	@Override
	protected void init() {
		nodatalinea = (LinearLayout) findViewById(R.id.nodatalinea);

		searchhotlist = (ListView) findViewById(R.id.searchhotlist);
		View view = LayoutInflater.from(Activity_Serach.this).inflate(
				R.layout.heandview, null);
		// The inflated header takes position 0, so a hot term at position p is
		// hotEntity.getObj().get(p - 1), and a tap on the header is ignored.
		searchhotlist.addHeaderView(view);
		searchhotlist.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (position != 0) {
					page = 1;
					loadMore = 0;
					searchname = hotEntity.getObj().get(position - 1);
					searchEd.setText(searchname);
					getItem();
				}

			}
		});

		// Created once here; later searches clear and refill this same instance, which the result
		// adapter also holds.
		list = new ArrayList<Appdata>();
		searchlist = (PullToRefreshListView) findViewById(R.id.searchlist);
		// Only pull-up from the end is enabled, and that is what loads the next page.
		searchlist.setMode(Mode.PULL_FROM_END);

		searchlist.getLoadingLayoutProxy(false, true).setPullLabel("加载更多");
		searchlist.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				"正在加载...");
		searchlist.getLoadingLayoutProxy(false, true).setReleaseLabel("松手加载");
		searchlist.setOnItemClickListener(this);
		searchlist
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						page = 1;
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// loadMore = 1 tells setlistData to append this page instead of replacing
						// the list.
						loadMore = 1;
						getItem();
					}

				});

		searchEd = (ClearEditText) findViewById(R.id.editsearch);
		searchEd.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEd.setInputType(EditorInfo.TYPE_CLASS_TEXT);
		searchEd.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchname = searchEd.getText().toString();
					// A new search starts again at page 1 with loadMore 0, so its results replace
					// the old ones.
					page = 1;
					loadMore = 0;
					getItem();
					handled = true;
				}

				return handled;
			}
		});
		searchEd.addTextChangedListener(textwatcher);
		searchEd.setCallBack(new SearchCallBack() {

			@Override
			public void clear() {
				searchhotlist.setVisibility(View.VISIBLE);
				nodatalinea.setVisibility(View.GONE);
			}
		});
		backimage = (LinearLayout) findViewById(R.id.searchback);
		backimage.setOnClickListener(this);
		getHotSearchname();
	}

	private void getItem() {

		if (Constant.isNetworkAvailable(Activity_Serach.this)) {
			searchlist.setMode(Mode.PULL_FROM_END);
			// page is passed by value into searchdata before the increment. For example, the first
			// search sends page_start 1 and leaves page at 2, so the next pull-up asks for page 2.
			getListData();
			this.page++;
		} else {
			// Without a network, further paging is turned off and any open progress dialog is
			// closed.
			searchlist.setMode(Mode.DISABLED);
			Constant.exitProgressDialog(progress);
			Constant.showMsg(this, "网络连接失败，请检查网络设置");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		Intent intent = new Intent(Activity_Serach.this,
				Activity_AppDetails.class);
		try {
			// Result positions are one higher than list indices, so position 1 opens list.get(0).
			// The try block covers a tap whose position has no matching entry.
			intent.putExtra("appid", list.get(position - 1).getId());
			intent.putExtra("banner_id", 0);
			intent.putExtra("appname", list.get(position - 1).getAppName());
			intent.putExtra("filesize", list.get(position - 1).getFileSize());
			intent.putExtra("downnum",
					list.get(position - 1).getDownloadCount());
			intent.putExtra("logo", list.get(position - 1).getLogo());
			intent.putExtra("grade", list.get(position - 1).getGrade());
			startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void getListData() {
		if (!TextUtils.isEmpty(searchname)) {
			map = new HashMap<String, String>();
			map.put("kw", searchname);
			// A page size of 10 pairs with the check in setlistData, where a page with fewer than
			// 10 items ends paging.
			map.put("page_size", 10 + "");
			Constant.showProgressDialog(Activity_Serach.this, progress);
			searchdata(Address.SEARCH_DATA_URL, map, page);
		} else {
			Constant.showMsg(this, "请输入关键字");
		}

	}

	String hotdata;
	StringHotEntity hotEntity;

	public void getHotSearchname() {
		final Map<String, String> maps = new HashMap<String, String>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				hotdata = HttpManger.getStringContents(
						Activity_Serach.this, Address.HOT_SEARCH, maps);
				// Only a usable response posts message 5. On a null or "ERROR" result nothing is
				// posted and the hot list stays without an adapter.
				if (hotdata != null && !hotdata.equals("ERROR")) {
					handler.obtainMessage(5)
							.sendToTarget();
				}
			}
		}).start();

	}

	// 搜索网络异步加载
	public void searchdata(final String url, final Map<String, String> map,
			int page) {
		// page_start is written into the map passed in, so each request overwrites the previous
		// page number.
		map.put("page_start", page + "");
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				data = HttpManger.getStringContents(Activity_Serach.this, url,
						map);
				// The response goes into the data field before the message is sent, so handler
				// reads it on the UI side. Both null and "ERROR" map to message 1.
				if (data != null) {
					if (!data.equals("ERROR")) {
						handler.obtainMessage(0)
								.sendToTarget();
					} else {
						handler.obtainMessage(1)
								.sendToTarget();
					}
				} else {
					handler.obtainMessage(1)
							.sendToTarget();
				}
			}
		}).start();

	}

	/**
	 * Created as a field with no Looper argument, so it is bound to the looper of the thread that
	 * builds the activity. What 0 is a search response, 1 a failed search and 5 the hot terms.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				try {
					Constant.exitProgressDialog(progress);
					AppContent appContent = HttpManger.getData(
							data, AppContent.class);
					// A flag other than 1, or a response that does not parse, only ends the
					// refresh and leaves the current results as they are.
					if (appContent != null && appContent.getFlag() == 1) {
						List<Appdata> objlist = appContent.getObj();
						setlistData(objlist);
					} else {
						searchlist.onRefreshComplete();
					}

				} catch (Exception ex) {
					// A parse exception disables paging and returns before break.
					searchlist.setMode(Mode.DISABLED);
					searchlist.onRefreshComplete();
					ex.printStackTrace();
					return;
				}
				break;
			case 5:
				setadapter(hotdata);
				break;
			case 1:
				// A failed request stops paging, ends the pull animation and closes the progress
				// dialog.
				searchlist.setMode(Mode.DISABLED);
				searchlist.onRefreshComplete();
				Constant.exitProgressDialog(progress);

			}

		}

	};

	List<String> hotlist = new ArrayList<String>();

	private void setadapter(String hotdata) {
		// The hot-term adapter is built once, and hotEntity is also read by the hot-list click
		// handler.
		if (hotadapter == null) {
			hotEntity = HttpManger.getData(hotdata,
					StringHotEntity.class);
			hotadapter = new HotAdapter(Activity_Serach.this, hotEntity);
			searchhotlist.setAdapter(hotadapter);
		}
	}

	private void setlistData(List<Appdata> objlist) {
		// A first-page load clears the old results, while a pull-up load (loadMore 1) keeps them.
		if (loadMore != 1){ //第一页
			list.clear();
		}
		
		list.addAll(objlist);
		List<DownloadEntity> download = dataset.selectDownload("downloadinfo");
		if (download != null && download.size() > 0) {
			// Each download record is checked against every result. A result is marked only when
			// both the app id and the version id match, and it is marked finished only when the
			// record's status is DOWNLOAD_STATUS_FINISH.
			for (int i = 0; i < download.size(); i++) {
				int id = download.get(i).getAppid();
				String versionid = download.get(i).getVersionid();
				for (int j = 0; j < list.size(); j++) {
					if (list.get(j).getId() == id
							&& list.get(j).getVersionId().equals(versionid)) {
						list.get(j).setIsdownlad(true);
						list.get(j).setFinished(false);
						if (download.get(i).getStatus() == Const.DOWNLOAD_STATUS_FINISH) {
							list.get(j).setFinished(true);
						}
					}
				}
			}
		}
		// An empty result hides both lists and shows the no-data panel; otherwise the results
		// replace the hot-term panel.
		if (list == null || list.size() == 0) {
			searchhotlist.setVisibility(View.GONE);
			searchlist.setVisibility(View.GONE);
			if (nodatalinea.getVisibility() == View.GONE) {
				nodatalinea.setVisibility(View.VISIBLE);
			}
		} else {
			searchhotlist.setVisibility(View.GONE);
			nodatalinea.setVisibility(View.GONE);
			if (searchlist.getVisibility() == View.GONE) {
				searchlist.setVisibility(View.VISIBLE);
			}
		}
		// The adapter keeps the list reference, so later pages only need notifyDataSetChanged.
		if (searchad == null) {
			searchad = new AppListAdapter(Activity_Serach.this, list, mobile);
			searchlist.setAdapter(searchad);
		} else {
			searchad.notifyDataSetChanged();
		}
		// A short page means no more results. For example, 7 items turn off pull-up, while exactly
		// 10 keep it on.
		if (objlist.size() < 10) {
			searchlist.setMode(Mode.DISABLED);
		}
		searchlist.onRefreshComplete();
	}
}
