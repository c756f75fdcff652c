/*
 * Shows one app's details: the app id and display fields come from the launching intent, then two
 * worker threads fetch the detail record and one page of comments. Each worker stores its raw
 * response in a shared field (data or datalist) and posts a message code to handler, which parses
 * it on the UI thread. The download button's label, set from the local downloadinfo table, decides
 * whether a click opens the download manager or inserts a new download row and broadcasts a start
 * request. A lazily built popup collects a comment and a score, which are posted to the server.
 */
package com.elvivio.freeflow.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvivio.freeflow.DemoApplication;
import com.elvivio.freeflow.R;
import com.elvivio.freeflow.adapter.AppCommentAdapter;
import com.elvivio.freeflow.adapter.HorizontalListViewAdapter;
import com.elvivio.freeflow.comment.BaseActivity;
import com.elvivio.freeflow.database.DataSet;
import com.elvivio.freeflow.entity.AppCommentEntity;
import com.elvivio.freeflow.entity.AppDelitis;
import com.elvivio.freeflow.entity.AppdeltisObj;
import com.elvivio.freeflow.entity.BaseAppComment;
import com.elvivio.freeflow.entity.BigImageEntity;
import com.elvivio.freeflow.entity.DownloadEntity;
import com.elvivio.freeflow.myview.HorizontalListView;
import com.elvivio.freeflow.myview.NoScrollListView;
import com.elvivio.freeflow.task.DownloadBroadCast;
import com.elvivio.freeflow.utils.Address;
import com.elvivio.freeflow.utils.Const;
import com.elvivio.freeflow.utils.Constant;
import com.elvivio.freeflow.utils.EmojiFilter;
import com.elvivio.freeflow.utils.FileUtil;
import com.elvivio.freeflow.utils.HttpManger;
import com.elvivio.freeflow.utils.PreferencesUtil;
import com.elvivio.freeflow.utils.ScreenUtil;
import com.elvivio.freeflow.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用详情
 */
public class Activity_AppDetails extends BaseActivity {
	/**
	 * Device model sent with a submitted comment; it is filled in addComment.
	 */
	String model;
	/**
	 * 1-based comment page. The footer click increments it before querying, and nothing resets it.
	 */
	private int page = 1;
	private ImageView applogo;
	private TextView apptitle, apptag, texttexing, versionname,
			osversiontv, updateapptime, developer,appname;
	private ScrollView parentScrollView;
	private RadioButton commentbtn, briefbtn;
	/**
	 * ratings and grade use a 0–10 scale, shown on the bars as half of that (grade 7 is 3.5
	 * stars).
	 */
	private int ratings, app_id, downnum, grade;
	/**
	 * Size in bytes: it is formatted for display and compared against free bytes before a
	 * download.
	 */
	private long filesize;
	private TextView edtextcomment;
	private String appname_data;
	private TextView appdownloadnum;
	private TextView textpermission;
	private LinearLayout listcomment, appdetailsjie;
	private NoScrollListView commentlist;
	private List<AppCommentEntity> commlist;
	private AppCommentAdapter commadpter;
	private Button addBtn, cancelBtn, btnload;
	private EditText commentContentText;
	private Intent intent;
	private TextView titileappname, appcount;
	private HorizontalListView appshowimage;
	private List<String> imagpath;
	/**
	 * Every image load shows nopic while loading, for an empty URI and on failure, and is cached
	 * in memory and on disc.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.nopic).showImageForEmptyUri(R.drawable.nopic).showImageOnFail(R.drawable.nopic).cacheInMemory(true).cacheOnDisc(true).build();
	private DataSet dataSet;
	private PopupWindow commentWin;
	private String device_id, mobile;
	private Map<String, String> map;
	private LinearLayout backup;
	/**
	 * Stays null until a detail response arrives with flag "1"; the download click refuses to
	 * proceed while it is null.
	 */
	AppdeltisObj appdeltisObj;
	private RatingBar ratingBar;
	private RatingBar ratingBarchang;
	private ProgressDialog dialog;
	private ImageLoader imageLoader;
	private DemoApplication application;
	/**
	 * Logo URL stored in the download row; it comes from the server for banner launches, otherwise
	 * from the intent.
	 */
	private String logo;
	/**
	 * Raw response shared by the detail request and the comment submission; the handler reads it
	 * for codes 0 and 4.
	 */
	private String data;
	private int banner_id;
	/**
	 * Raw response of the comment list request, read by handler case 3.
	 */
	private String datalist;
	/**
	 * User's province, matched against the app's per-operator province lists in downloadAppStart.
	 */
	private String mobilepo;
	/**
	 * Selects the province list: 0 uses the cm list, 1 the cu list, and any other value the ct
	 * list.
	 */
	private int MOBILEOPERATOR;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataSet = new DataSet(this);
		dialog = new ProgressDialog(this);
		imageLoader = ImageLoader.getInstance();
		application = DemoApplication.getInstance();
		setContentView(R.layout.activity_appdetails);
	}
	@Override
	protected void onResume() {
		 // Read on every resume so that a return from the login screen picks up the phone number,
		 // and the download label is rechecked.
		 MOBILEOPERATOR = PreferencesUtil.getInt("mobileoperator", 0);
		 mobilepo=PreferencesUtil.getPreference("mobileProvince");
		mobile=PreferencesUtil.getPreference("user_phone_number");
		selectSqlite(app_id);
		super.onResume();
	}
	public void selectSqlite(int id) {
     // Labels the button from whether a downloadinfo row exists for the field app_id; with no id
     // (0) it shows 下载. It dereferences btnload, so it relies on init having run.
     if(app_id!=0){
		DownloadEntity selectDownBy = dataSet.selectDownBy("downloadinfo", app_id+"");
		
	 
		if (selectDownBy != null ){
			btnload.setText("查看");
		}else{
			btnload.setText("下载");
		}
     }else{
    	 btnload.setText("下载");
     }
	}
	@Override
	public void onMessage(Message msg) {
	}

	@Override
	protected void init() {
		apptag = (TextView) findViewById(R.id.apptag);
		apptitle = (TextView) findViewById(R.id.apptitle);
		texttexing = (TextView) findViewById(R.id.texttexing);
		versionname = (TextView) findViewById(R.id.versionname);
		osversiontv = (TextView) findViewById(R.id.osversiontv);
		updateapptime = (TextView) findViewById(R.id.updateapptime);
		developer = (TextView) findViewById(R.id.developer);
		parentScrollView = (ScrollView) findViewById(R.id.parentScrollView);
		edtextcomment = (TextView) findViewById(R.id.edtextcomment);
		edtextcomment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Toggles the soft keyboard, builds the popup (or dismisses it if it is already
				// showing), then shows it at the top-left of the decor view.
				InputMethodManager imm = (InputMethodManager) Activity_AppDetails.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				Activity_AppDetails.this.initCommentWindow();
				commentContentText.requestFocus();
				commentContentText.setFocusableInTouchMode(true);
				commentWin.showAtLocation(Activity_AppDetails.this.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
			}
		});

		appdetailsjie = (LinearLayout) findViewById(R.id.appdetailsjie);
		listcomment = (LinearLayout) findViewById(R.id.listcomment);
		commentlist = (NoScrollListView) findViewById(R.id.commentlist);
		// The footer belongs to the comment list. Clicking it requests the next page, and
		// setadapters or a flag other than 1 puts its text and spinner back.
		View  view=LayoutInflater.from(this).inflate(R.layout.footview, null);
		commentlist.addFooterView(view);
		progress = (ProgressBar)view. findViewById(R.id.progress);
		textvew = (TextView) view.findViewById(R.id.loadmore);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page++;
				textvew.setText("加载中...");
				progress.setVisibility(View.VISIBLE);
				queryCommentList();
			}
		});
		commentbtn = (RadioButton) findViewById(R.id.commentbtn);
		briefbtn = (RadioButton) findViewById(R.id.briefbtn);
		btnload = (Button) findViewById(R.id.btnload);
		applogo = (ImageView) findViewById(R.id.applogo);
		appshowimage = (HorizontalListView) findViewById(R.id.appshowimage);
		// The screenshot strip spans the screen width and half the screen height; for example,
		// 1080x1920 gives 1080x960.
		ViewGroup.LayoutParams layoutParams = appshowimage.getLayoutParams();
		int whit = ScreenUtil.getInstance(this).getScreenWidth();
		int higth = ScreenUtil.getInstance(this).getScreenHeight();
		layoutParams.width = whit;
		layoutParams.height = higth / 2;
		appshowimage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Builds one entry per picture from getPics, each carrying the tapped
						// position so the viewer can open at that image. Items exist only after
						// showData, so appdeltisObj is set by then.
						List<BigImageEntity> list=new ArrayList<BigImageEntity>();
						for(int i=0;i<appdeltisObj.getPics().size();i++){
							BigImageEntity bigImageEntity=new BigImageEntity();
							bigImageEntity.setImagepath(appdeltisObj.getPics().get(i));
							bigImageEntity.setPosition(position);
							list.add(bigImageEntity);
						}

						Intent bigpic = new Intent(Activity_AppDetails.this, Activity_BigImage.class);
						bigpic.putExtra("imagelist", (Serializable)list);
						startActivity(bigpic);
					}
				});

		backup = (LinearLayout) findViewById(R.id.backup);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		titileappname = (TextView) findViewById(R.id.titileappname);
		appname = (TextView) findViewById(R.id.appname);
		appdownloadnum = (TextView) findViewById(R.id.appdownloadnum);// 应用文件大小
		appcount = (TextView) findViewById(R.id.appcount);// 应用描述
		textpermission = (TextView) findViewById(R.id.textpermission);// 应用权限

		ratingBarchang = (RatingBar) findViewById(R.id.ratingBarchang);
		ratingBarchang.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {

				// Doubles the star value and truncates it to an int; for example, 3.5 stars
				// becomes 7.
				ratings = (int) (rating * 2);
			}
		});
		// Placeholder value; getIntentData replaces it with the intent grade.
		ratingBar.setRating(1);
		backup.setOnClickListener(this);
		btnload.setOnClickListener(this);
		commentbtn.setOnClickListener(this);
		briefbtn.setOnClickListener(this);
		// Must come before queryCommentList, because it sets app_id, which the comment query
		// sends.
		getIntentData();
		queryCommentList();
	}
	
	public void getIntentData() {
		intent = getIntent();
		// A nonzero banner_id marks a banner launch; showData then fills name, logo, size and
		// grade from the server instead of the intent.
		banner_id=intent.getIntExtra("banner_id", 0);
		app_id=intent.getIntExtra("appid", 0);
		selectSqlite(app_id);
		appname_data=intent.getStringExtra("appname");
		grade = intent.getIntExtra("grade", 0);
		// Grade is halved for the bar, e.g. 7 becomes 3.5 stars.
		ratingBar.setRating(grade / 2f);
		if(!TextUtils.isEmpty(appname_data)){
			appname.setText(appname_data);
			titileappname.setText(Html.fromHtml(appname_data));
		}
		downnum = intent.getIntExtra("downnum", 0);
		filesize = intent.getLongExtra("filesize", 0);
		// The size line is written only when the intent supplied a nonzero size.
		if (filesize != 0) {
			String size = StringUtil.FormetFileSize(filesize);
			appdownloadnum.setText(size + "  " + downnum + " 次下载");
		}
		mobile=PreferencesUtil.getPreference("user_phone_number");
		device_id=application.getPhoneId();
		// Request parameters: mobile is sent only when logged in, and click_src is "1" together
		// with banner_id for a banner launch, "0" otherwise.
		map=new HashMap<String, String>();
		map.put("app_id", app_id+"");
		map.put("device_id", device_id);
		if(!TextUtils.isEmpty(mobile)){
		  map.put("mobile", mobile);
		}
		if(banner_id!=0){
			map.put("banner_id", banner_id+"");
			map.put("click_src", "1");
		}else{
			map.put("click_src", "0");
		}
		getData(map, Address.APP_DETAIL_URL);
		
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backup:
			finish();
			break;
		case R.id.briefbtn:
			// The scroll offset is saved and restored around the visibility swap, so the page does
			// not jump when the two panes differ in height.
			int y1 = parentScrollView.getScrollY();
			briefbtn.setChecked(true);
			briefbtn.setTextColor(getResources().getColor(R.color.bgWhite));
			commentbtn.setChecked(false);
			commentbtn.setTextColor(getResources().getColor(R.color.textcolors));
			appdetailsjie.setVisibility(View.VISIBLE);
			listcomment.setVisibility(View.GONE);
			parentScrollView.setScrollY(y1);
			break;
		case R.id.commentbtn:
			int y = parentScrollView.getScrollY();
			briefbtn.setChecked(false);
			briefbtn.setTextColor(getResources().getColor(R.color.textcolors));
			commentbtn.setChecked(true);
			commentbtn.setTextColor(getResources().getColor(R.color.bgWhite));
			listcomment.setVisibility(View.VISIBLE);
			appdetailsjie.setVisibility(View.GONE);
			parentScrollView.setScrollY(y);
			break;
		case R.id.btnload:
			// The label itself is the state: selectSqlite and downloadAppStart set 查看 once a
			// download row exists. isfinished is added only when that row's status is finished.
			if (btnload.getText().toString().equals("查看")) {
				Intent intent = new Intent(this, Activity_Downloadmanger.class);
				DownloadEntity selectDownBy = dataSet.selectDownBy("downloadinfo", app_id+"");
				if(selectDownBy.getStatus()==Const.DOWNLOAD_STATUS_FINISH){
					intent.putExtra("isfinished", true);
				}
				startActivity(intent);
			} else {
				// A download needs both a stored phone number (login) and loaded details.
				if(!TextUtils.isEmpty(mobile)){
					if(appdeltisObj==null){
					   Constant.showMsg(this, "该应用无法下载");
					}else{
				       downloadAppStart();
					}
				}else{
					Intent toLogin=new Intent(this,Activity_Login.class);
					startActivity(toLogin);
					Constant.showMsg(this, "请先登陆！");
				}
				
			}
			break;
		case R.id.cannelBtn:
			closeCommentWindow();
			break;
		case R.id.addCommentBtn:
			addComment();
			break;
		default:
			break;
		}

	}

	public void downloadAppStart() {
		 
		String cmProvinces = appdeltisObj.getCmProvinces();
		String cuProvinces = appdeltisObj.getCuProvinces();
		String ctProvinces = appdeltisObj.getCtProvinces();
		// Off Wi-Fi this only warns: when the user's province is not a substring of the operator's
		// list, or the app is not free. The download continues either way.
		if(!Constant.isWifi(this)){
		    if(appdeltisObj.isFree()){
		    	if(MOBILEOPERATOR==0){
		    		if(!cmProvinces.contains(mobilepo)){
		    			Toast.makeText(this, "您的账号不在该应用的投放省份，所以不免流量！", Toast.LENGTH_SHORT).show();
		    		}
		    	}else if(MOBILEOPERATOR==1){
		    		if(!cuProvinces.contains(mobilepo)){
		    			Toast.makeText(this, "您的账号不在该应用的投放省份，所以不免流量！", Toast.LENGTH_SHORT).show();
		    		}
		    	}else{
		    		if(!ctProvinces.contains(mobilepo)){
		    			Toast.makeText(this, "您的账号不在该应用的投放省份，所以不免流量！", Toast.LENGTH_SHORT).show();
		    		}
		    	}
		    }else{
		    	Constant.showMsg(this, "该应用不免流量");
		    }
		}
		// The UUID names the .apk file and is the task id sent to the service.
		String uuid = UUID.randomUUID().toString();
		String path = FileUtil.getDirPath(this, "download");
		if(path!=null){
			long availableSize=FileUtil.getAvailableBytesByPath(path);
			// Refuses when free space is not strictly greater than the file size; for example, 50
			// MB free and a 50 MB file is refused.
			if(availableSize<=filesize){
				Toast.makeText(this, "内存不足！", Toast.LENGTH_SHORT).show();
			}else{
				
				// Seconds since the epoch, truncated to int.
				int time = (int) (System.currentTimeMillis() / 1000L);
				DownloadEntity downloadEntity = new DownloadEntity();
				downloadEntity.setAppid(app_id);
				downloadEntity.setAppname(appname_data);
				downloadEntity.setApptitle(appdeltisObj.getContent());
				downloadEntity.setFilesize(StringUtil.FormetFileSize(filesize));
				downloadEntity.setLogo(logo);
				downloadEntity.setProgress(0);
				downloadEntity.setProgressText("0");
				downloadEntity.setVersion(appdeltisObj.getVersion());
				downloadEntity.setVersionid(appdeltisObj.getVersionId());
				downloadEntity.setFilename(path+"/"+uuid+".apk");
				downloadEntity.setMobile(mobile);
				downloadEntity.setUuid(uuid);
				downloadEntity.setTime(time);
				downloadEntity.setStatus(Const.DOWNLOAD_STATUS_WAIT);
				// The WAIT row is inserted before the START broadcast that carries the same uuid.
				// The label then switches to 查看, so the next click opens the manager.
				dataSet.instTab("downloadinfo", downloadEntity);
				DownloadBroadCast dbc = new DownloadBroadCast();
				dbc.setType(Const.START);
				dbc.setTaskId(uuid);
				startServices(dbc);
				btnload.setText("查看");
			}
		}else{
			Toast.makeText(this, "获取存储路径出错！", Toast.LENGTH_SHORT).show();
		}
	}

	public void startServices(DownloadBroadCast dbc) {
		// Handed to whatever receiver listens for "to_service", with the task as the Parcelable
		// extra "dbc".
		Intent intent = new Intent("to_service");
		intent.putExtra("dbc", dbc);
		sendBroadcast(intent);
	
	}

	/**
	 * 评论列表
	 */
	public void queryCommentList() {
		// Requests 10 comments per page, starting at the current page.
		String url = Address.APP_PINGL;
		Map<String, String> map = new HashMap<String, String>();
		map.put("app_id", app_id + "");
		map.put("page_size", 10 + "");
		map.put("page_start", page + "");
		getListData(map, url);
	}

	/**
	 * 添加评论
	 */
	public void addComment() {
		model=DemoApplication.getInstance().getmodel();
		String factory=DemoApplication.getInstance().getfactory();
		// Without a phone number the popup is closed and login is opened. The emoji filter runs
		// before the empty check, so text made only of filtered characters counts as empty.
		if(!TextUtils.isEmpty(mobile)){
		Map<String, String> map = new HashMap<String, String>();
		String url = Address.APP_SUB_COMM;
		String str = commentContentText.getText().toString();
		str = EmojiFilter.filterEmoji(str);
		if (TextUtils.isEmpty(str)) {
			Constant.showMsg(this, "输入内容不能为空");
		} else {
			map.put("app_id", app_id + "");
			map.put("mobile", mobile);
			// The score is 0 if the user never touched the rating bar.
			map.put("score", ratings + "");
			map.put("device_model", model);
			map.put("content", str);
			map.put("device_factory", factory);
			sunmitComment(map, url);
		}
		}else{
			closeCommentWindow();
			Intent toLogin=new Intent(this,Activity_Login.class);
			startActivity(toLogin);
			Constant.showMsg(this, "请先登陆！");
		}
	}

	

	/**
	 * 提交评论
	 * 
	 * @param map
	 * @param url
	 */
	public void sunmitComment(final Map<String, String> map, final String url) {
		// The dialog is closed by handler case 1, or by jsonread for a response.
		Constant.showProgressDialog(this, dialog);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Prepares a looper for this worker thread, which never loops it; results reach
				// the UI only through handler messages.
				Looper.prepare();
				data = HttpManger.getStringContents(Activity_AppDetails.this, url, map);
				// An empty or null response is reported as a failure, like the literal "ERROR".
				if (!TextUtils.isEmpty(data)) {
					if (data.equals("ERROR")) {
						handler.obtainMessage(1).sendToTarget();
					} else {
						handler.obtainMessage(4).sendToTarget();
					}
				} else {
					handler.obtainMessage(1).sendToTarget();
				}
			}
		}).start();

	}

	/**
	 * 请求应用详细信息
	 */
	private void getData(final Map<String, String> map, final String url) {
		Constant.showProgressDialog(this, dialog);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				data = HttpManger.getStringContents(Activity_AppDetails.this, url, map);
				Log.i("inff", String.valueOf(data));
				// Unlike the comment list call, a null response here is also reported as error code 1.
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

	// 评论列表底部“显示更多”
	TextView textvew;

	ProgressBar progress;
	
	
	public void getListData(final Map<String, String> map, final String url) {
		// Shows no progress dialog. An empty or null response posts nothing; "ERROR" posts code 1,
		// which also shows the timeout toast.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				datalist = HttpManger.getStringContents(Activity_AppDetails.this, url, map);
				
				if (!TextUtils.isEmpty(datalist))
					if (datalist.equals("ERROR")) {
						handler.obtainMessage(1).sendToTarget();
					} else {
						handler.obtainMessage(3).sendToTarget();
					}
			}
		}).start();
	}

	/**
	 * Built with no looper argument during construction, so it is bound to the UI thread's looper
	 * and handleMessage runs there. Code 0 is details from data, 1 is failure, 3 is a comment page
	 * from datalist, and 4 is the submit result from data.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Constant.exitProgressDialog(dialog);
				AppDelitis appDelitis = HttpManger.getData(data,AppDelitis.class);
				// The detail flag is compared as the string "1", while the comment page flag (case
				// 3) is compared as the int 1.
				if(appDelitis.getFlag().equals("1")){
					appdeltisObj = appDelitis.getObj();
					showData(appdeltisObj);
				}else{
					Constant.showMsg(Activity_AppDetails.this, "未加载到相关数据");
				}
				
				break;
			case 1:
				Constant.exitProgressDialog(dialog);
				Constant.showMsg(Activity_AppDetails.this, "网络连接超时!");
				break;
			case 3:
				BaseAppComment baseAppComment = HttpManger.getData(datalist,BaseAppComment.class);
				if(baseAppComment.getFlag()==1){
					List<AppCommentEntity> obj = baseAppComment.getObj();
					setadapters(obj);
				}
				else{
					textvew.setText("显示更多");
					progress.setVisibility(View.GONE);
				}
				break;
			case 4:
				jsonread(data);
				break;

			default:
				break;
			}
		}

		

	};

	// 设置评论列表数据
	private void setadapters(List<AppCommentEntity> obj) {
		// The first non-empty page creates the adapter over that list, and later pages are
		// appended to it. An empty page changes nothing, but the footer is reset in every case.
		if (obj == null || obj.size() == 0) {
		} else {
			if (commadpter == null) {
				commlist = obj;
				commadpter = new AppCommentAdapter(commlist, this);
				commentlist.setAdapter(commadpter);
			} else {
				commlist.addAll(obj);
				commadpter.notifyDataSetChanged();
			}
		}
		textvew.setText("显示更多");
		progress.setVisibility(View.GONE);
	}

	// 解析我的提交评论json
	public void jsonread(String data) {
		// On flag 1 the popup closes and the text is cleared. The rating bar is reset whether the
		// submission succeeds or fails. A parse error only prints the stack trace, with the dialog
		// already closed.
		Constant.exitProgressDialog(dialog);
		try {
			JSONObject jsonObject = new JSONObject(data);
			if (jsonObject.getInt("flag") == 1) {
				Constant.showMsg(this, "评论成功");
				closeCommentWindow();
				commentContentText.setText("");
			} else{
				Constant.showMsg(this, "评论失败");
			}
			ratingBarchang.setRating(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	public void showData(AppdeltisObj obj) {
		if(obj!=null){
			appcount.setText(Html.fromHtml(obj.getContent()));
			String permissionstr = "";
			// Permissions are split on ";" into one per line, then every space is removed; for
			// example, "a; b" becomes "a\nb\n".
			String apppress[] = obj.getPermission().split(";");
			for (String str : apppress) {
				permissionstr = permissionstr + str + "\n";
			}
			permissionstr = permissionstr.replaceAll(" ", "");
			ratingBar.setRating(obj.getGrade() / 2f);
			textpermission.setText(permissionstr);
			versionname.setText("版本号：" + obj.getVersion());
			osversiontv.setText("系统环境："+(obj.getOsVersion() == null ? "" : obj.getOsVersion()));
			updateapptime.setText("更新时间：" + obj.getUpdateTime());
			developer.setText("开发者：" + obj.getDeveloper());
			commentbtn.setText("评论(" + obj.getCommentTotal() + ")");
			texttexing.setText(Html.fromHtml(obj.getFeature()));
			apptitle.setText(Html.fromHtml(obj.getTitle()));
			String tag = obj.getTag();

			// The separators ";", "," and "。" are turned into spaces; for example, "game;puzzle"
			// becomes "game puzzle".
			if (tag.contains(";")) {
				tag = tag.replaceAll(";", " ");
			}
			if (tag.contains(",")) {
				tag = tag.replaceAll(",", " ");
			}
			if (tag.contains("。")) {
				tag = tag.replaceAll("。", " ");
			}
			apptag.setText(tag);
			// For banner launches the logo, name, size line and grade come from the server record;
			// otherwise only the logo, from the intent extra, is loaded.
			if(banner_id>0){
				logo = obj.getLogo();
				imageLoader.displayImage(logo,applogo,options);
				appname_data = obj.getAppName();
				if(!TextUtils.isEmpty(appname_data)){
					appname.setText(appname_data);
					titileappname.setText(appname_data);
				}
				downnum = obj.getDownloadCount();
				filesize = obj.getFileSize();
				if (filesize != 0) {
					String size = StringUtil.FormetFileSize(filesize);
					appdownloadnum.setText(size + "  " + downnum + "次下载");
				}
				grade = obj.getGrade();
				ratingBar.setRating(grade / 2f);
			}else{
				 logo = intent.getStringExtra("logo");
				imageLoader.displayImage(logo,applogo,options);
			}
			// Uses getFitPics for the strip, each path wrapped in its own single-entry map keyed
			// by its index. The full-size viewer uses getPics instead.
			imagpath =  obj.getFitPics();
			List<Map<Integer, String>>  mapimage=new ArrayList<Map<Integer,String>>();
			for (int i = 0; i < imagpath.size(); i++) {
				Map<Integer, String> map=new HashMap<Integer, String>();
				map.put(i, imagpath.get(i));
				mapimage.add(map);
			}
			HorizontalListViewAdapter adapter=new HorizontalListViewAdapter(this, mapimage);
			appshowimage.setAdapter(adapter);
		}
	}

	private void initCommentWindow() {
		// Built once. Its buttons route to this activity's onClick cases cannelBtn and
		// addCommentBtn, and a window that is already showing is dismissed so the caller can show
		// it again.
		if (null == commentWin) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View cw = layoutInflater.inflate(R.layout.comment, null);
			commentWin = new PopupWindow(cw, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			commentWin.setFocusable(true); // 可获取焦点，以便输入评论
			commentWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			// A fully transparent background.
			commentWin.setBackgroundDrawable(new ColorDrawable(0x00ffffff));// 消除背景色
			cancelBtn = (Button) cw.findViewById(R.id.cannelBtn);
			addBtn = (Button) cw.findViewById(R.id.addCommentBtn);
			addBtn.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);
			commentContentText = (EditText) cw.findViewById(R.id.commentContent);
		}
		if (commentWin.isShowing()) {
			commentWin.dismiss();
		}

	}

	private void closeCommentWindow() {

		// Does nothing until the popup has been built.
		if (commentWin != null) {
			edtextcomment.clearFocus();
			commentWin.dismiss();
		}

	}

	@Override
	public void onBackPressed() {
		// Closes the popup before the default back handling finishes the activity.
		closeCommentWindow();
		super.onBackPressed();
	}
}
