/*
 * Shows the app categories in a pull-to-refresh grid inside a fragment. Tapping a cell opens the
 * app list for that category, and the right title button opens search. onCreateView inflates the
 * layout and sets isCreated; load waits for that flag, then runs initview once, which wires the
 * views and fetches data. With a network the categories come from a worker thread that posts 0 or
 * 1 to a main-thread handler; offline they are read from the local database. setadapter toggles
 * the empty view, clears the list after a pull refresh, rebuilds the adapter and saves non-empty
 * results to the database on another thread.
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.elvivio.freeflow.R;
import com.elvivio.freeflow.adapter.CategerAdapter;
import com.elvivio.freeflow.database.DataSet;
import com.elvivio.freeflow.entity.CategerBaseEn;
import com.elvivio.freeflow.entity.CategerEntity;
import com.elvivio.freeflow.utils.Address;
import com.elvivio.freeflow.utils.Constant;
import com.elvivio.freeflow.utils.HttpManger;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 分类fragment
 *
 */
public class Activity_Category extends BaseFragment implements View.OnClickListener {
	private CategerAdapter adapter;
	private LinearLayout leftimage, rightimage;          //搜索
	private TextView title;
	private View view;
	private PullToRefreshGridView categerview;
	private Map<String, String> map;
	private ProgressDialog dialog;
	/**
	 * The raw reply is written by the worker thread and read by the handler.
	 */
	private String data;
	private LinearLayout catenodatalinea;          //没有数据
	private DataSet set;
	private List<CategerEntity> calist = new ArrayList<CategerEntity>();
	/**
	 * isres is set true on the first pull refresh and never reset, so from then on every load
	 * replaces calist instead of appending to it.
	 */
	private boolean isres;
	/**
	 * isCreated is written in onCreateView and polled by load, which must not run initview before
	 * the view exists.
	 */
	private boolean isCreated = false;// 是否已经初始化
  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		set = new DataSet(getActivity());
		view = inflater.inflate(R.layout.fragment_categer, null);
		dialog = new ProgressDialog(getActivity());
		isCreated = true;
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightImage:
			startActivity(new Intent(getActivity(), Activity_Serach.class));
			break;
		default:
			break;
		}
	}

	public void initview() {
		catenodatalinea = (LinearLayout) view
				.findViewById(R.id.catenodatalinea);
		catenodatalinea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				catenodatalinea.setVisibility(View.GONE);
				// The retry reuses the same empty map as the first load.
				getdata(map);
			}
		});
		categerview = (PullToRefreshGridView) view
				.findViewById(R.id.categerlist);
		categerview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// The last-updated label shows the time of this pull, formatted with abbreviated
				// date, year and time fields.
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_YEAR
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				categerview.getLoadingLayoutProxy(true, false)
						.setLastUpdatedLabel("上次刷新 " + label);

				isres = true;
				getdata(map);
			}
		});
		categerview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Intent intent = new Intent(getActivity(),
						Activity_CategerList.class);
				// The guard only avoids indexing an empty list; in that case no extras are sent
				// and Activity_CategerList falls back to categerId 0. position indexes calist
				// directly, with no header offset.
				if (calist != null && calist.size() > 0 && calist != null) {
					intent.putExtra("categerId", calist.get(position).getCategoryId());
					intent.putExtra("categername", calist.get(position).getCategoryName());
				}
				startActivity(intent);
			}
		});
		leftimage = (LinearLayout) view.findViewById(R.id.leftImage);
		leftimage.setVisibility(View.GONE);
		rightimage = (LinearLayout) view.findViewById(R.id.rightImage);
		rightimage.setOnClickListener(this);
		title = (TextView) view.findViewById(R.id.titletext);
		title.setText("分类");
		// The map is never filled, so the category request carries no parameters.
		map = new HashMap<String, String>();
		getdata(map);
	}

	public void getdata(Map<String, String> map) {
		if (Constant.isNetworkAvailable(getActivity())) {
			getData(Address.GET_CLASSIFICATION_DATA, map);
		} else {
			// When offline, categories are read from the local database; an empty or null result
			// shows the empty view.
			List<CategerEntity> selectSub = set.selectSub("sen");
			setadapter(selectSub);
		}
	}

	public void getData(final String url, final Map<String, String> map) {
		// The dialog is shown on the calling thread before the worker starts; both handler
		// branches close it.
		Constant.showProgressDialog(getActivity(), dialog);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				data = HttpManger.getStringContents(getActivity(), url, map);
				if (data != null) {
					if (data.equals("ERROR")) {
						handler.obtainMessage(1).sendToTarget();
					} else {
						handler.obtainMessage(0).sendToTarget();
					}
				} else {
					handler.obtainMessage(1).sendToTarget();
				}
			}
		}).start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Constant.exitProgressDialog(dialog);
				// The refresh indicator is closed only once a pull refresh has happened at least
				// once, since isres starts false.
				if (isres) {
					categerview.onRefreshComplete();
				}
				try {
					CategerBaseEn categerBaseEn = HttpManger.getData(data,
							CategerBaseEn.class);
					// Only flag 1 updates the grid. A parse failure or a null result throws inside
					// the try block and is only printed.
					if (categerBaseEn.getFlag() == 1) {
						List<CategerEntity> list = categerBaseEn.getObj();
						setadapter(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1:
				if (isres) {
					categerview.onRefreshComplete();
				}
				Constant.exitProgressDialog(dialog);
				break;
			}
		}
	};

	private void setadapter(final List<CategerEntity> list) {
		// A null or empty list shows the empty view, which also serves as a retry button; any rows
		// show the grid.
		if (list != null && list.size() != 0) {
			if (catenodatalinea.getVisibility() == View.VISIBLE) {
				catenodatalinea.setVisibility(View.GONE);
			}
		} else {
			if (catenodatalinea.getVisibility() == View.GONE) {
				catenodatalinea.setVisibility(View.VISIBLE);
			}
		}
		// calist is cleared only in refresh mode. Before the first pull, a second load would
		// append duplicates after the existing cells.
		if (isres) {
			calist.clear();
			categerview.onRefreshComplete();
		}
		if (list != null && list.size() > 0) {
			calist.addAll(list);
			// A new adapter is built over calist on every non-empty load rather than notifying the
			// old one.
			adapter = new CategerAdapter(getActivity(), calist);
			categerview.setAdapter(adapter);
			// Saving runs on a separate thread so the database write stays off the main thread;
			// the thread gets a looper, but the loop is never started.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Looper.prepare();
					set.savesub(list);
				}
			}).start();
		}
	}

	@Override
	public void load() {
		if (isLoad())
			return;
		// Polls every 10 ms until onCreateView sets isCreated, so initview never reads a null
		// view. An interrupt is ignored, and the loop keeps waiting.
		while (!isCreated) {
			try {
				TimeUnit.MILLISECONDS.sleep(10);
			} catch (InterruptedException e) {
			}

		}
		initview();
		// The loaded flag is set only after initview finishes, so later calls return early at
		// isLoad.
		setLoad(true);
	}

	@Override
	public void onResume() {
		super.onResume();
	    // The page start and end are reported to analytics under the category page name in
	    // onResume and onPause.
	    MobclickAgent.onPageStart("分类");
	}

	@Override
	public void onPause() {
		super.onPause();
	    MobclickAgent.onPageEnd("分类");

	}

}
