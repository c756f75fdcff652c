/*
 * Hosts the app's main screen: a five-page swipeable pager with a bottom bar of five tabs, plus a
 * one-time background update check. initview builds the page list and wires up the tab layouts.
 * init then attaches a page listener, so swipes, tab clicks and "setpage" broadcasts all end in
 * the same moves: select a page, highlight its tab through setBackGroud and, on most paths, call
 * load on that page's fragment. The update check starts in onCreate on a worker thread. It stores
 * the server reply in data and posts a message to handler, which compares versions on the main
 * thread and may open UpdateEditionActivity.
 */
package com.elvivio.freeflow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvivio.freeflow.activity.Activity_Category;
import com.elvivio.freeflow.activity.Activity_Center;
import com.elvivio.freeflow.activity.Activity_Home;
import com.elvivio.freeflow.activity.Activity_Hot;
import com.elvivio.freeflow.activity.Activity_Recommend;
import com.elvivio.freeflow.activity.BaseFragment;
import com.elvivio.freeflow.activity.UpdateEditionActivity;
import com.elvivio.freeflow.comment.AppManager;
import com.elvivio.freeflow.comment.BaseActivity;
import com.elvivio.freeflow.entity.ObjEntity;
import com.elvivio.freeflow.entity.UpgradeInfo;
import com.elvivio.freeflow.myview.HomeViewPager;
import com.elvivio.freeflow.utils.Address;
import com.elvivio.freeflow.utils.Constant;
import com.elvivio.freeflow.utils.HttpManger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class Activity_Tabs extends BaseActivity {
	/**
	 * Ordered pages. An index here is both the pager position and the setBackGroud id, so 0 is
	 * Activity_Home and 4 is Activity_Center. Filled once in initview.
	 */
	private List<BaseFragment> fragmentlist = new ArrayList<BaseFragment>();
	private HomeViewPager pager;
	private LinearLayout shouye_layout, kecheng_layout, zixun_layout,
			subject_layout, wo_layout;
	private ImageView shouye_imageView, kecheng_imageView, zixun_imageView,
			wo_imageView, subject_imageView;
	private TextView shouye_textView, kecheng_textView, zixun_textView,
			wo_textView, subject_textView;
	private Mybrodcast brodcast;
	
	public Activity_Tabs() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The receiver is registered before the content view is set; a "setpage" broadcast arrives
		// on the main thread, after init has assigned pager. It must be unregistered in onDestroy.
		brodcast = new Mybrodcast();
		IntentFilter filter = new IntentFilter("setpage");
		registerReceiver(brodcast, filter);
		setContentView(R.layout.activity_tab);
		// Without a network the update check is skipped for this launch and only a message is
		// shown.
		if (Constant.isNetworkAvailable(Activity_Tabs.this)) {
			// The task's parameter and result are unused. It waits 2 s off the main thread, then
			// getUpgradeInfo starts a separate thread for the request, so doInBackground returns
			// almost at once. Any exception, including an interrupted sleep, ends the check
			// silently.
			new AsyncTask<String, Integer, Integer>() {
				@Override
				protected Integer doInBackground(String... params) {
					try {
						Thread.sleep(2000);
						Map<String, String> map = new HashMap<String, String>();
						getUpgradeInfo(Address.VERSION_UPDATA, map);
					} catch (Exception e) {
					}
					return null;
				}
			}.execute("");
		} else {
			Constant.showMsg(this, "网络连接失败,请检查网络设置");
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(brodcast);
		timer.cancel();
		super.onDestroy();
	}

	class Mybrodcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// pageid defaults to 0 and 0 is ignored, so this broadcast can move only to pages 1 to
			// 4. The page's fragment is told to load right after the switch.
			if (intent.getAction().equals("setpage")) {
				int id = intent.getIntExtra("pageid", 0);
				if (id != 0) {
					pager.setCurrentItem(id);
					fragmentlist.get(id).load();
				}
			}
		}
	}

	private void initview() {
		pager = (HomeViewPager) findViewById(R.id.viewpage);
		// A limit of 5 with five pages keeps every page's fragment alive: from page 0 the four
		// others all fall within the limit, so switching tabs does not destroy and rebuild them.
		pager.setOffscreenPageLimit(5);
		fragmentlist.add(new Activity_Home());
		fragmentlist.add(new Activity_Hot());
		fragmentlist.add(new Activity_Category());
		fragmentlist.add(new Activity_Recommend());
		fragmentlist.add(new Activity_Center());
		// Myadapter serves pages straight from fragmentlist, so the list must be filled before the
		// adapter is set.
		pager.setAdapter(new Myadapter(getSupportFragmentManager()));
		pager.setCurrentItem(0);
		shouye_layout = (LinearLayout) findViewById(R.id.shouye_layout);
		kecheng_layout = (LinearLayout) findViewById(R.id.kecheng_layout);
		zixun_layout = (LinearLayout) findViewById(R.id.zixun_layout);
		wo_layout = (LinearLayout) findViewById(R.id.wo_layout);
		subject_layout = (LinearLayout) findViewById(R.id.subject_layout);
		shouye_imageView = (ImageView) findViewById(R.id.shouye_imageView);
		subject_imageView = (ImageView) findViewById(R.id.subject_imageView);
		kecheng_imageView = (ImageView) findViewById(R.id.kecheng_imageView);
		zixun_imageView = (ImageView) findViewById(R.id.zixun_imageView);
		wo_imageView = (ImageView) findViewById(R.id.wo_imageView);
		shouye_textView = (TextView) findViewById(R.id.shouye_textView);
		kecheng_textView = (TextView) findViewById(R.id.kecheng_textView);
		subject_textView = (TextView) findViewById(R.id.subject_textView);
		zixun_textView = (TextView) findViewById(R.id.zixun_textView);
		wo_textView = (TextView) findViewById(R.id.wo_textView);
		// The activity itself is the click listener; onClick maps each layout id to a page.
		shouye_layout.setOnClickListener(this);
		kecheng_layout.setOnClickListener(this);
		zixun_layout.setOnClickListener(this);
		wo_layout.setOnClickListener(this);
		subject_layout.setOnClickListener(this);
	}

	@Override
	public void onMessage(Message msg) {

	}

	@Override
	public void onClick(View v) {
		// Layout to page: shouye 0, kecheng 1, subject 2, zixun 3, wo 4. Only pages 1 to 3 get an
		// explicit load here; pages 0 and 4 just switch and recolour the bar.
		switch (v.getId()) {
		case R.id.shouye_layout:
			pager.setCurrentItem(0);
			setBackGroud(0);
			break;
		case R.id.kecheng_layout:
			pager.setCurrentItem(1);
			fragmentlist.get(1).load();
			setBackGroud(1);
			break;
		case R.id.subject_layout:
			pager.setCurrentItem(2);
			fragmentlist.get(2).load();
			setBackGroud(2);
			break;
		case R.id.zixun_layout:
			pager.setCurrentItem(3);
			fragmentlist.get(3).load();
			setBackGroud(3);
			break;
		case R.id.wo_layout:
			pager.setCurrentItem(4);
			setBackGroud(4);
			break;
		}
	}

	@Override
	protected void init() {
		initview();
		// Attached after initview because the listener body uses pager, the tab bar views and
		// fragmentlist, all of which initview sets up.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Setting the item that is already current; the real work here is syncing the tab
				// bar highlight with a swipe and loading the page swiped to.
				pager.setCurrentItem(position);
				setBackGroud(position);
				fragmentlist.get(position).load();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long mExitTime;

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit. A press at 10,000 ms sets mExitTime; a second press at
		// 11,500 ms gives 1,500, which is not above 2,000, so AppExit runs. A second press at
		// 12,500 ms instead shows the hint again and restarts the window.
		if (System.currentTimeMillis() - mExitTime > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			AppManager.getAppManager().AppExit(this);
		}
	}

	/**
	 * getCount follows the list size, which is five after initview.
	 */
	class Myadapter extends FragmentPagerAdapter {

		public Myadapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentlist.get(position);
		}

		@Override
		public int getCount() {
			return fragmentlist.size();
		}

	}

	/**
	 * Highlights one tab: its icon gets the "yes" drawable and its text gets appcolor, while the
	 * other four get "no" drawables and appname. Ids outside 0 to 4 match no case and leave the
	 * bar unchanged.
	 */
	public void setBackGroud(int id) {
		switch (id) {
		case 0:
			shouye_imageView.setBackground(getResources().getDrawable(
					R.drawable.homeyes));
			kecheng_imageView.setBackground(getResources().getDrawable(
					R.drawable.hotno));
			zixun_imageView.setBackground(getResources().getDrawable(
					R.drawable.tuijieno));
			wo_imageView.setBackground(getResources()
					.getDrawable(R.drawable.meno));
			subject_imageView.setBackground(getResources().getDrawable(
					R.drawable.fenleino));
			shouye_textView.setTextColor(getResources().getColor(
					R.color.appcolor));
			kecheng_textView.setTextColor(getResources().getColor(
					R.color.appname));
			subject_textView.setTextColor(getResources().getColor(
					R.color.appname));
			zixun_textView.setTextColor(getResources().getColor(
					R.color.appname));
			wo_textView.setTextColor(getResources().getColor(R.color.appname));
			break;
		case 1:
			shouye_imageView.setBackground(getResources().getDrawable(
					R.drawable.homeno));
			kecheng_imageView.setBackground(getResources().getDrawable(
					R.drawable.hotyes));
			zixun_imageView.setBackground(getResources().getDrawable(
					R.drawable.tuijieno));
			wo_imageView.setBackground(getResources()
					.getDrawable(R.drawable.meno));
			subject_imageView.setBackground(getResources().getDrawable(
					R.drawable.fenleino));
			shouye_textView.setTextColor(getResources().getColor(
					R.color.appname));
			kecheng_textView.setTextColor(getResources().getColor(
					R.color.appcolor));
			subject_textView.setTextColor(getResources().getColor(
					R.color.appname));
			zixun_textView.setTextColor(getResources().getColor(
					R.color.appname));
			wo_textView.setTextColor(getResources().getColor(R.color.appname));
			break;
		case 2:
			shouye_imageView.setBackground(getResources().getDrawable(
					R.drawable.homeno));
			kecheng_imageView.setBackground(getResources().getDrawable(
					R.drawable.hotno));
			zixun_imageView.setBackground(getResources().getDrawable(
					R.drawable.tuijieno));
			wo_imageView.setBackground(getResources()
					.getDrawable(R.drawable.meno));
			subject_imageView.setBackground(getResources().getDrawable(
					R.drawable.fenleiyes));
			shouye_textView.setTextColor(getResources().getColor(
					R.color.appname));
			kecheng_textView.setTextColor(getResources().getColor(
					R.color.appname));
			subject_textView.setTextColor(getResources().getColor(
					R.color.appcolor));
			zixun_textView.setTextColor(getResources().getColor(
					R.color.appname));
			wo_textView.setTextColor(getResources().getColor(R.color.appname));
			break;
		case 3:
			shouye_imageView.setBackground(getResources().getDrawable(
					R.drawable.homeno));
			kecheng_imageView.setBackground(getResources().getDrawable(
					R.drawable.hotno));
			zixun_imageView.setBackground(getResources().getDrawable(
					R.drawable.tuijieyes));
			wo_imageView.setBackground(getResources()
					.getDrawable(R.drawable.meno));
			subject_imageView.setBackground(getResources().getDrawable(
					R.drawable.fenleino));
			shouye_textView.setTextColor(getResources().getColor(
					R.color.appname));
			kecheng_textView.setTextColor(getResources().getColor(
					R.color.appname));
			subject_textView.setTextColor(getResources().getColor(
					R.color.appname));
			zixun_textView.setTextColor(getResources().getColor(
					R.color.appcolor));
			wo_textView.setTextColor(getResources().getColor(R.color.appname));
			break;
		case 4:
			shouye_imageView.setBackground(getResources().getDrawable(
					R.drawable.homeno));
			kecheng_imageView.setBackground(getResources().getDrawable(
					R.drawable.hotno));
			zixun_imageView.setBackground(getResources().getDrawable(
					R.drawable.tuijieno));
			wo_imageView.setBackground(getResources().getDrawable(
					R.drawable.meyes));
			subject_imageView.setBackground(getResources().getDrawable(
					R.drawable.fenleino));
			shouye_textView.setTextColor(getResources().getColor(
					R.color.appname));
			kecheng_textView.setTextColor(getResources().getColor(
					R.color.appname));
			subject_textView.setTextColor(getResources().getColor(
					R.color.appname));
			zixun_textView.setTextColor(getResources().getColor(
					R.color.appname));
			wo_textView
					.setTextColor(getResources().getColor(R.color.appcolor));
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Runs the request on its own thread and reports through handler: what 0 when a reply other
	 * than "ERROR" arrived, what 1 for a null or "ERROR" reply. The reply is left in the data
	 * field, which handleMessage reads for case 0.
	 */
	private void getUpgradeInfo(final String url,final Map<String, String> map) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				data = HttpManger.getStringContents(Activity_Tabs.this, url, map);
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

	/**
	 * Built while the activity is constructed, so it is tied to the main thread's Looper, and the
	 * version check and startActivity run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// A reply that parses to nothing, or that has no obj, ends the check with no
				// prompt.
				UpgradeInfo updata = HttpManger.getData(data, UpgradeInfo.class);
				if (updata==null || updata.getObj()==null) {
					return;
				}
				ObjEntity objEntity = updata.getObj();
				// A server version that is missing or not an integer counts as no update.
				int newVersionCode;
				try {
					newVersionCode = Integer.parseInt(objEntity.getVersion());
				} catch (NumberFormatException e) {
					return;
				}
				String url = objEntity.getUrl();
				int versionCode = Constant.getVersionCode(Activity_Tabs.this);
				// Only a strictly higher code prompts: server 12 against installed 11 opens
				// UpdateEditionActivity, while 11 against 11 does nothing. The extras name, url
				// and flag 2 are what that screen receives.
				if (newVersionCode > versionCode) {
					Intent intent = new Intent();
					intent.setClass(Activity_Tabs.this, UpdateEditionActivity.class);
					intent.putExtra("name", objEntity.getName());
					intent.putExtra("url", url);
					intent.putExtra("flag", 2);
					startActivity(intent);
				}
				break;
			case 1:
				break;
			}
		}
	};
	
	/**
	 * Each message bumps times and starts a thread that sends one request with empty params, and
	 * the response is discarded. times % 5 + 1 cycles the host number, so times 1 to 5 pick hosts
	 * 2, 3, 4, 5 and then 1.
	 */
	Handler testHandler = new Handler(){
        public void handleMessage(Message msg) {
        	times++;
			new Thread(new Runnable() {
				@Override
				public void run() {
					int mod = times % 5 + 1;
					String url = "http://cm00" + mod + ".backend.example:8080/service/api/test.json";
					Log.i("url", url);
					HttpManger.getStringContents(Activity_Tabs.this, url, new HashMap<String, String>());
				}
			}).start();
        };
	};
	
	private Timer timer = new Timer();
	/**
	 * Incremented on testHandler's thread and read by the worker thread it starts.
	 */
	private int times = 0;
	/**
	 * Reply of the last update request, written on the worker thread in getUpgradeInfo and read by
	 * handler.
	 */
	private String data;
}
