/*
 * Fragment that builds the home screen: a banner carousel, a hot-apps row, a recommended-apps row
 * and one section per category. When a network is available, getData fetches the home JSON on a
 * worker thread, stores the body in data and posts message 0 or 1 to handler; otherwise getDbdata
 * draws the lists from the local DataSet cache. Handler parses an answer into HomeEntity and draws
 * it through showData, which also saves banners and app rows to the database in an AsyncTask; a
 * failure flag, a missing object, a parse error or no answer all fall back to the cache. A
 * separate thread posts to mhandler every five seconds to turn the banner pager, and the page
 * listener maps each pager position to a banner index for the indicator dots and for the pager's
 * app and banner ids. Pull-to-refresh repeats the network fetch.
 */
package com.elvivio.freeflow.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.elvivio.freeflow.R;
import com.elvivio.freeflow.adapter.BannerPagerAdapter;
import com.elvivio.freeflow.database.DataSet;
import com.elvivio.freeflow.entity.Appdata;
import com.elvivio.freeflow.entity.Beaner;
import com.elvivio.freeflow.entity.BeanerEntity;
import com.elvivio.freeflow.entity.CategoryEntity;
import com.elvivio.freeflow.entity.HomeEntity;
import com.elvivio.freeflow.myview.MyViewPager;
import com.elvivio.freeflow.utils.Address;
import com.elvivio.freeflow.utils.Constant;
import com.elvivio.freeflow.utils.HttpManger;
import com.elvivio.freeflow.utils.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Activity_Home extends BaseFragment implements View.OnClickListener {
	private View view;
	private List<ImageView> imagelist;
	private LinearLayout leftImage, rightImage;
	private ImageView[] tips;
	private PagerAdapter adapter;
	private TextView hotmore, recommentmore;
	/**
	 * Keeps the banner thread's loop running; onDestroy clears it.
	 */
	private boolean scrollBanners = true;
	private TextView title;
	/**
	 * Request parameters passed with every home request; nothing in this class adds entries, so
	 * the request carries none.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Set on the first non-empty banner list so that scoPic starts only one auto-scroll thread for
	 * the fragment's life.
	 */
	private boolean autoChangeBanner = false;
	private boolean loopChange = false;
	private MyViewPager viewpager;
	Handler mHandler = new Handler();
	ImageLoader imageLoader;
	/**
	 * Shows the nopic drawable while loading, for an empty URI and on failure, and caches loaded
	 * images in memory and on disc.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.nopic)
			.showImageForEmptyUri(R.drawable.nopic)
			.showImageOnFail(R.drawable.nopic).cacheInMemory(true)
			.cacheOnDisc(true).build();
	/**
	 * Current banners, replaced by showData or getDbdata; the page listener reads it to give the
	 * pager the app and banner id of the visible page.
	 */
	List<Beaner> beanlist = new ArrayList<>();
	private DataSet dataSet;
	private LinearLayout renmenlinea, tuijielinea, lineasubjectlist;
	private LayoutInflater layoutInflater;
	private ProgressDialog dialog;
	/**
	 * Response body written by the worker thread in getData and read by handler case 0, so it
	 * links the two threads.
	 */
	private String data;
	private PullToRefreshScrollView pull_refresh_scrollview;
	private LinearLayout homenodatalinea;
	/**
	 * True only while a pull-to-refresh request is running, so that handler ends the refresh
	 * animation once and only for refreshes.
	 */
	private boolean isres;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created before initview, because initview calls getalldata, which may read from this
		// database at once.
		dataSet = new DataSet(getActivity());
		view = inflater.inflate(R.layout.fragment_home, null);
		dialog = new ProgressDialog(getActivity());
		layoutInflater = LayoutInflater.from(getActivity());
		initview();
		return view;
	}

	private void initview() {
		homenodatalinea = (LinearLayout) view
				.findViewById(R.id.homenodatalinea);
		// Tapping the no-data view hides it and runs the same network-or-cache choice again.
		homenodatalinea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				homenodatalinea.setVisibility(View.GONE);
				getalldata();

			}
		});
		hotmore = (TextView) view.findViewById(R.id.hotmore);
		recommentmore = (TextView) view.findViewById(R.id.recommentmore);
		pull_refresh_scrollview = (PullToRefreshScrollView) view
				.findViewById(R.id.pull_refresh_scrollview);
		pull_refresh_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
				// Stamps the pull header with the current date and time, then fetches from the
				// network without the availability check; on failure handler still falls back to
				// the cache.
				pull_refresh_scrollview
						.getLoadingLayoutProxy(true, false)
						.setLastUpdatedLabel(
								"上次刷新 "
										+ DateUtils
												.formatDateTime(
														getActivity(),
														System.currentTimeMillis(),
														DateUtils.FORMAT_SHOW_TIME
																| DateUtils.FORMAT_SHOW_DATE
																| DateUtils.FORMAT_SHOW_YEAR
																| DateUtils.FORMAT_ABBREV_ALL));
				isres=true;
				getData(map, Address.GET_HOME_DATA);

					}
				});
		lineasubjectlist = (LinearLayout) view
				.findViewById(R.id.lineasubjectlist);
		renmenlinea = (LinearLayout) view.findViewById(R.id.renmenlinae);
		tuijielinea = (LinearLayout) view.findViewById(R.id.tuijielinea);
		imagelist = new ArrayList<ImageView>();
		imageLoader = ImageLoader.getInstance();
		viewpager = (MyViewPager) view.findViewById(R.id.pagehme);

		viewpager.setOnPageChangeListener(new MypagerChange());
		viewpager.setMyContext(getActivity());
		leftImage = (LinearLayout) view.findViewById(R.id.leftImage);
		leftImage.setVisibility(View.GONE);
		rightImage = (LinearLayout) view.findViewById(R.id.rightImage);
		title = (TextView) view.findViewById(R.id.titletext);
		title.setText(getResources().getString(R.string.title_one));
		adapter = new BannerPagerAdapter(imagelist);
		// Imagelist is still empty here, so this asks for item 0 before the adapter is set.
		viewpager.setCurrentItem(imagelist.size() * 100);
		viewpager.setAdapter(adapter);
		addListener();
		getalldata();

	}

	/**
	 * Uses the network when Constant reports it available, else draws straight from the database
	 * with no dialog.
	 */
	private void getalldata() {
		if (Constant.isNetworkAvailable(getActivity())) {
			getData(map, Address.GET_HOME_DATA);
		} else {
			getDbdata();
		}

	}

	/**
	 * Reads the cached hot and recommended rows under the same keys that showData saves them
	 * under; category sections are not rebuilt here, so offline they keep whatever was drawn
	 * before.
	 */
	public void getDbdata() {
		List<Appdata> selecthotapp = dataSet.selectapp("homehotapp");
		List<Appdata> selectrecomapp = dataSet.selectapp("homerecommentapp");
		beanlist = dataSet.selectbeaner("homebeaner");
		updataBeanner(beanlist);
		updataRenm(selecthotapp);
		updataTuij(selectrecomapp);

	}

	/**
	 * 获取网络数据
	 */
	public void getData(final Map<String, String> map, final String url) {

		// The dialog is shown on the calling thread before the worker starts; handler closes it in
		// both the answer and the failure case.
		Constant.showProgressDialog(getActivity(), dialog);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Prepares a Looper on the worker thread so that code running on it may create a
				// Handler.
				Looper.prepare();

				data = HttpManger.getStringContents(getActivity(), url, map);
				// Any non-null body other than the literal "ERROR" counts as an answer (message
				// 0); null or "ERROR" sends message 1.
				if (data != null) {// 有结果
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

	public void addListener() {
		rightImage.setOnClickListener(this);
		hotmore.setOnClickListener(this);
		recommentmore.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The two "more" links ask for pager pages 1 and 3 by broadcast, and the search icon opens
		// the search screen.
		switch (v.getId()) {
		case R.id.hotmore:
			sendBro(1);
			break;

		case R.id.recommentmore:
			sendBro(3);
			break;
		case R.id.rightImage:
			startActivity(new Intent(getActivity(), Activity_Serach.class));
			break;
		default:
			break;

		}

	}

	/**
	 * Sends the "setpage" action with the page index in "pageid", for whichever receiver is
	 * registered for that action.
	 */
	public void sendBro(int pageid) {
		Intent intent = new Intent("setpage");
		intent.putExtra("pageid", pageid);
		getActivity().sendBroadcast(intent);
	}

	/**
	 * Created with the fragment on the main thread, so messages posted by the worker thread are
	 * handled on the main thread, where views may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (isres) {
					pull_refresh_scrollview.onRefreshComplete();
					isres=false;
				}
				Constant.exitProgressDialog(dialog);
				// A flag other than 1, a null object or any exception while parsing or drawing
				// falls back to the cache; a null homeEntity leaves the screen as it was.
				try {
					HomeEntity homeEntity = HttpManger.getData(data,HomeEntity.class);
					if (homeEntity != null) {
						if (homeEntity.getFlag() == 1) {
							BeanerEntity beanerEntity = homeEntity.getObj();
							if (beanerEntity != null) {
								showData(beanerEntity);
							} else {
								getDbdata();
							}
						} else {
							getDbdata();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					getDbdata();
				}
				break;
			case 1:
				if (isres) {
					pull_refresh_scrollview.onRefreshComplete();
					isres=false;
				}
				// On failure the dialog is closed here. On an answer it is closed at the start of
				// case 0.
				Constant.exitProgressDialog(dialog);
				getDbdata();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * The banner, hot and recommended lists each replace what is on screen only when non-empty, so
	 * an empty list keeps the earlier content; categories are always rebuilt.
	 */
	public void showData(BeanerEntity beanerEntity) {
		if (beanerEntity != null) {
			beanlist = beanerEntity.getBanners();
			if (beanlist != null && beanlist.size() > 0) {
				updataBeanner(beanlist);
			}

			List<Appdata> hotApps = beanerEntity.getHotApps();
			if (hotApps != null && hotApps.size() > 0) {
				updataRenm(hotApps);
			}

			final List<Appdata> recommandApps = beanerEntity.getRecommandApps();
			if (recommandApps != null && recommandApps.size() > 0) {
				updataTuij(recommandApps);
			}
			updataSub(beanerEntity);
			// Parameters arrive in execute order (banners, hot apps, recommended apps); each list
			// is saved only when non-null and non-empty, so an empty answer leaves the cached rows
			// untouched.
			new AsyncTask<Object, String, Integer>() {

				@Override
				protected Integer doInBackground(Object... params) {
					if (params[0] != null) {
						List<Beaner> bl = (List<Beaner>) params[0];
						if (bl.size() > 0) {
							dataSet.savebeanerdata(bl);
						}

					}
					if (params[1] != null) {
						List<Appdata> hl = (List<Appdata>) params[1];
						if (hl.size() > 0) {
							dataSet.saveapps("homehotapp", hl);
						}

					}

					if (params[2] != null) {
						List<Appdata> rl = (List<Appdata>) params[2];
						if (rl.size() > 0) {
							dataSet.saveapps("homerecommentapp", rl);
						}
					}
					return 0;
				}
			}.execute(beanlist,hotApps,recommandApps);
			
		}
	}

	/**
	 * Rebuilds imagelist with one FIT_XY image per banner, then one indicator dot per image with
	 * the first focused; the adapter is told of the change only after the list is filled.
	 */
	public void updataBeanner(List<Beaner> banners) {
		imagelist.clear();
		if (banners.size() > 0 && banners != null) {
			for (int i = 0; i < banners.size(); i++) {
				String url = banners.get(i).getPic();
				ImageView imageView = new ImageView(getActivity());
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageLoader.displayImage(url, imageView, options);
				imagelist.add(imageView);
			}

			if (tips != null && tips.length > 0) {
				tips = null;
			}
			// The dot container is emptied first so repeated updates don't stack old dots; each
			// dot is 10x10 pixels with 10-pixel side margins.
			ViewGroup group = (ViewGroup) view.findViewById(R.id.diandian);
			group.removeAllViews();
			// 产生红点
			tips = new ImageView[imagelist.size()];
			for (int i = 0; i < tips.length; i++) {
				ImageView imageV = new ImageView(getActivity());
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						10, 10);
				imageV.setLayoutParams(layoutParams);
				tips[i] = imageV;
				if (i == 0) {
					tips[0]
							.setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					tips[i]
							.setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
				layoutParams2.leftMargin = 10;
				layoutParams2.rightMargin = 10;
				group.addView(imageV, layoutParams2);
			}

			adapter.notifyDataSetChanged();
			// Only the first non-empty banner list starts the scroll thread; later updates reuse
			// it.
			if (!autoChangeBanner) {
				scoPic();
				autoChangeBanner = true;
			}
		}
	}

	/**
	 * Clears the hot row, then inflates one item per non-null app; each icon is a square a fifth
	 * of the screen wide, e.g. 1080 px gives 216 px.
	 */
	public void updataRenm(final List<Appdata> hotApps) {
		// 人气名称
		int count = renmenlinea.getChildCount();
		if (count > 0) {
			renmenlinea.removeAllViewsInLayout();
		}
		if (hotApps.size() > 0 && hotApps != null) {
			for (int i = 0; i < hotApps.size(); i++) {
				final int position = i;
				Appdata appdata = hotApps.get(i);
				if (appdata != null) {
					String logo = appdata.getLogo();
					View renmView = layoutInflater.inflate(
							R.layout.homehorizontal_item, null);
					renmView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The index is captured per item so a tap opens the details of that
							// item's app.
							startToActivity(hotApps,position);

						}
					});
					ImageView imageViews = (ImageView) renmView
							.findViewById(R.id.img_list_item);
					TextView textView = (TextView) renmView
							.findViewById(R.id.appname);
					ViewGroup.LayoutParams layoutParams = imageViews.getLayoutParams();
					int screenWidth = ScreenUtil.getInstance(getActivity())
							.getScreenWidth();
					layoutParams.height = screenWidth / 5;
					layoutParams.width = screenWidth / 5;
					imageViews.setLayoutParams(layoutParams);
					imageLoader.displayImage(logo, imageViews, options);
					// Html.fromHtml renders any markup in the app name instead of showing the
					// tags.
					textView.setText(Html.fromHtml(appdata.getAppName()));
					renmenlinea.addView(renmView);
				}
			}
		}
	}

	/**
	 * Same layout and click handling as updataRenm, applied to the recommended row.
	 */
	public void updataTuij(final List<Appdata> recommandApps) {
		// 推介填充
		int count = tuijielinea.getChildCount();
		if (count > 0) {
			tuijielinea.removeAllViewsInLayout();
		}
		if (recommandApps.size() > 0 && recommandApps != null) {
			for (int i = 0; i < recommandApps.size(); i++) {
				final int position = i;
				Appdata appdata = recommandApps.get(i);
				if (appdata != null) {
					final String logo = appdata.getLogo();
					View tuijieview = layoutInflater.inflate(
							R.layout.homehorizontal_item, null);
					tuijieview.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							startToActivity(recommandApps,position);

						}
					});
					ImageView imageViews = (ImageView) tuijieview
							.findViewById(R.id.img_list_item);
					TextView textView = (TextView) tuijieview
							.findViewById(R.id.appname);
					ViewGroup.LayoutParams layoutParams = imageViews.getLayoutParams();
					int screenWidth = ScreenUtil.getInstance(getActivity())
							.getScreenWidth();
					layoutParams.height = screenWidth / 5;
					layoutParams.width = screenWidth / 5;
					imageViews.setLayoutParams(layoutParams);
					imageLoader.displayImage(logo, imageViews, options);
					textView.setText(Html.fromHtml(appdata.getAppName()));
					tuijielinea.addView(tuijieview);
				}
			}
		}
	}

	/**
	 * Builds one section per category, each holding one item per non-null app; "more" opens that
	 * category's list with its id and name.
	 */
	public void updataSub(BeanerEntity beanerEntity) {
		final List<CategoryEntity> categorys = beanerEntity.getCategorys();
		int count = lineasubjectlist.getChildCount();
		if (count > 0) {
			lineasubjectlist.removeAllViewsInLayout();
		}
		if (categorys != null && categorys.size() > 0) {
			for (int i = 0; i < categorys.size(); i++) {
				final int positionca = i;
				// This local view shadows the fragment's view field inside the loop.
				View view = layoutInflater.inflate(R.layout.subjectitem, null);
				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.subjeclistitem);
				TextView subjectname = (TextView) view
						.findViewById(R.id.subjectname);
				TextView moretext = (TextView) view
						.findViewById(R.id.moretext);
				moretext.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								Activity_CategerList.class);
						intent.putExtra("categerId",categorys.get(positionca).getId());
						intent.putExtra("categername", categorys.get(positionca).getCategoryName());
						getActivity().startActivity(intent);
						
					}
				});

				final List<Appdata> apps = categorys.get(i).getApps();
				if (apps != null && apps.size() > 0) {
					for (int j = 0; j < apps.size(); j++) {
						Appdata appdata = apps.get(j);
						final int position = j;
						if (appdata != null) {
							String logo = appdata.getLogo();

							View subview = layoutInflater.inflate(
									R.layout.homehorizontal_item, null);
							subview.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									startToActivity(apps, position);

								}
							});
							ImageView imageViews = (ImageView) subview
									.findViewById(R.id.img_list_item);
							TextView textView = (TextView) subview
									.findViewById(R.id.appname);
							ViewGroup.LayoutParams layoutParams = imageViews
									.getLayoutParams();
							int screenWidth = ScreenUtil
									.getInstance(getActivity())
									.getScreenWidth();
							layoutParams.height = screenWidth / 5;
							layoutParams.width = screenWidth / 5;
							imageViews.setLayoutParams(layoutParams);
							imageLoader.displayImage(logo, imageViews, options);
							textView.setText(Html.fromHtml(appdata.getAppName()));
							layout.addView(subview);
						}
					}
					// A category's name is set and its section added only when it has at least one
					// app, so categories with no apps are left out.
					subjectname.setText(categorys.get(i).getCategoryName());
					lineasubjectlist.addView(view);
				}
			}

		}
		// Closes the progress dialog here as well as in handler, after the sections are built.
		Constant.exitProgressDialog(dialog);
	}

	/**
	 * The loop checks scrollBanners only after each five-second sleep, so after onDestroy the
	 * thread can post one more page change before it ends.
	 */
	public void scoPic() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				while (scrollBanners) {
					SystemClock.sleep(5000);
					mhandler.sendEmptyMessage(0);
				}
			}
		}).start();

	}

	/**
	 * Runs on the main thread and moves the pager forward by one page per message.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {

			viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
		};
	};

	class MypagerChange implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			try {
				if (tips != null) {
					for (int i = 0; i < tips.length; i++) {

						// Position modulo the banner count gives the banner index; e.g. with 5
						// banners, position 12 focuses dot 2.
						if (i == position % imagelist.size()) {
							tips[i]
									.setBackgroundResource(R.drawable.page_indicator_focused);
						} else {
							tips[i]
									.setBackgroundResource(R.drawable.page_indicator_unfocused);
						}
					}
					if (imagelist.size() != 0) {
						if (beanlist.size() > 0 && beanlist != null) {
							// Gives the pager the app and banner id of the banner now shown, using
							// the same modulo index as the dots.
							viewpager.setAppid(beanlist.get(
									position % imagelist.size()).getAppId());
							viewpager.setBannerid(beanlist.get(
									position % imagelist.size()).getBannerId());
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPageSelected(int position) {

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume moves the banner one page forward.
		viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
		// Umeng analytics page timing for the home page, ended in onPause.
		MobclickAgent.onPageStart("首页");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("首页");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the banner thread's loop.
		scrollBanners = false;
	}

	/**
	 * Passes the app's id, name, size, download count and logo to the details screen, with
	 * banner_id always 0 for these entry points; any exception, such as a bad index, is printed
	 * and no screen opens.
	 */
	public void startToActivity(List<Appdata> list, int position) {
		Intent intent = new Intent(getActivity(), Activity_AppDetails.class);
		try {
			intent.putExtra("appid", list.get(position).getId());
			intent.putExtra("banner_id", 0);
			intent.putExtra("appname", list.get(position).getAppName());
			intent.putExtra("filesize", list.get(position).getFileSize());
			intent.putExtra("downnum", list.get(position).getDownloadCount());
			intent.putExtra("logo", list.get(position).getLogo());
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Left empty; this screen loads its data from initview.
	 */
	@Override
	public void load() {

	}
}
