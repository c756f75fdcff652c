/*
 * Shows the About screen: the app version, two rows that open a web view for the official site and
 * the terms of service, a plain-text share through the system chooser, and a back row that closes
 * the screen. On creation it measures the screen height, initializes the share template library,
 * fills a ShareData object and then builds a template around it. The data must exist before the
 * template is built, and the height sizes the share popup. A listener reports share events by
 * toast and log and deletes the shared image after a success or a cancel; onDestroy deletes it
 * again.
 */
package com.elvivio.freeflow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelrito.youtui_template.YtTemplate;
import cn.pelrito.ytcore.YtShareListener;
import cn.pelrito.ytcore.data.ShareData;
import cn.pelrito.ytcore.data.YtPlatform;
import cn.pelrito.ytcore.util.HttpUtils;
import cn.pelrito.ytcore.util.YtToast;

import com.elvivio.freeflow.R;
import com.elvivio.freeflow.comment.BaseActivity;
import com.elvivio.freeflow.utils.Constant;

public class Activity_About extends BaseActivity{

    private LinearLayout authoritylinea,serviceclauselinea,followUslinea;
    private TextView currentversion,lookrecord_feedback;//版本号,标题
    private LinearLayout back_feedback;
    /**
     * Display height in pixels, captured in onCreate and used only to size the share popup, so it
     * must be set before initTemplate runs.
     */
    private int screenHeight;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		 //获取屏幕高度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;
		// initShareData must run before initTemplate, because the template is handed the shareData
		// reference, which would otherwise still be null.
		YtTemplate.init(this);
		initShareData();
		initTemplate();
	}

	@Override
	public void onMessage(Message msg) {
		
	}

	
	  @Override
	  public void onClick(View v) {
		  // One web view intent is built on every click, but only the two web rows use it:
		  // flagview 2 for the official site and flagview 1 for the terms page, each with a title
		  // passed as name.
		  Intent intent=new Intent(Activity_About.this,WebViewActivity.class);
		  switch (v.getId()) {
		case R.id.authoritylinea:
			intent.putExtra("flagview", 2);
			intent.putExtra("name", "官方网站");
			startActivity(intent);
			break;
		case R.id.serviceclauselinea:
			intent.putExtra("flagview", 1);
			intent.putExtra("name", "服务条款");
			startActivity(intent);
			break;
		case R.id.followUslinea:
			// Sharing the app bypasses the share template and uses a plain-text ACTION_SEND
			// through the system chooser.
			Intent sendIntent=new Intent(Intent.ACTION_SEND);  
	        sendIntent.setType("text/plain");  
	        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");  
	        sendIntent.putExtra(Intent.EXTRA_TEXT, "我发现了一款免流量下载软件的应用，下载地址：http://www.baidu.com");
	        startActivity(Intent.createChooser(sendIntent, "分享给好友"));
			break;
		case R.id.leftback:
			finish();
			break;

		default:
			break;
		}
	    
	  }
	  
	  @Override
	 protected void init() {
		  authoritylinea=(LinearLayout) this.findViewById(R.id.authoritylinea);//官方网站
		  serviceclauselinea=(LinearLayout) this.findViewById(R.id.serviceclauselinea);//服务条款
		  followUslinea=(LinearLayout) this.findViewById(R.id.followUslinea);//关注我们
		  currentversion=(TextView) this.findViewById(R.id.currentversion);//当前版本
		  lookrecord_feedback=(TextView) this.findViewById(R.id.titletext);//标题
		  lookrecord_feedback.setText(getResources().getString(R.string.about));
		  back_feedback=(LinearLayout) this.findViewById(R.id.leftback);//返回
		  authoritylinea.setOnClickListener(this);
		  serviceclauselinea.setOnClickListener(this);
		  back_feedback.setOnClickListener(this);
		  followUslinea.setOnClickListener(this);
		  String versionName=Constant.getVersionName(this);
		  // The version name is appended after a fixed label and a "v"; for example, "1.2" is
		  // shown as the label followed by "v1.2".
		  currentversion.setText("乐免助手  v"+versionName);
	}
	// --------------------------友推分享---------------------------//
		private YtTemplate template;
		private ShareData shareData;
		private static final String IMAGEURL = "http://cdnup.b0.upaiyun.com/media/image/default.png";
		/**
		 * usePointSys goes to both the template constructor and setHasAct. isShowSharePop is read
		 * only in onPreShare, where false dismisses the template before sharing.
		 */
		private boolean usePointSys = false;
		private boolean isShowSharePop = true;

		/**
		 * 初始化需要分享的数据
		 * 
		 */
		private void initShareData() {
			shareData = new ShareData();
			shareData.setAppShare(false);// 是否分享应用
			shareData.setDescription("友推积分组件");// 分享描述

			shareData.setTitle("友推分享"); // 分享内容的标题
			shareData.setText("通过友推积分组件，开发者几行代码就可以为应用添加分享送积分功能，并提供详尽的后台统计数据，除了本身具备的分享功能外，开发者也可将积分功能单独集成在已有分享组件的app上，快来试试吧!");
																		// 分享内容的正文
			shareData.setImage(1, IMAGEURL); // 分享内容的图片
			shareData.setPublishTime("2013-02-05"); // 分享内容的录入时间
			// The target id is sent as the string "100".
			shareData.setTargetId(String.valueOf(100));
			// 分享的目标URL
			shareData.setTargetUrl("http://youtui.mobi/");
		}

		/**
		 * 初始化分享组件
		 */
		private void initTemplate() {
			// 实例化友推分享组件，分享样式为1，第三个参数决定是否为积分组件
			template = new YtTemplate(Activity_About.this, 1, usePointSys);
			template.setShareData(shareData);// 设置分享的数据内容

			template.setScreencapVisible(false);// 设置是否需要截屏
			template.setToastVisible(false);// 设置是否需要Toast显示分享结果

			// The popup takes half the screen plus 50 pixels; a 1920-pixel display gives 1920 / 2
			// + 50 = 1010, and integer division drops the half pixel on odd heights.
			template.setPopwindowHeight(screenHeight / 2 + 50);
			template.addListeners(listener);
		}

		/**
		 * 自定义分享监听
		 */
		YtShareListener listener = new YtShareListener() {

			/**
			 * 分享成功时
			 */
			@Override
			public void onSuccess(YtPlatform platform, String nickName) {
				YtToast.showS(Activity_About.this, "onSuccess");
				Log.w("YouTui", platform.getName());
				// Success and cancel delete the image at shareData's image path. The error
				// callback leaves it in place, and onDestroy deletes it again either way.
				HttpUtils.deleteImage(shareData.getImagePath());

			}

			/**
			 * 分享准备的时候,不显示分享弹窗则先关闭分享模板
			 */
			@Override
			public void onPreShare(YtPlatform platform) {
				if (!isShowSharePop) {
					YtTemplate.dismiss();
				}
				YtToast.showS(Activity_About.this, "onPreShare");
				Log.w("YouTui", platform.getName());

			}

			/**
			 * 分享失败时
			 */
			@Override
			public void onError(YtPlatform platform, String nickName) {
				YtToast.showS(Activity_About.this, "onError");
				Log.w("YouTui", "分享失败");
				Log.w("YouTui", platform.getName());
				Log.w("YouTui", nickName);
			}

			/**
			 * 分享取消时
			 */
			@Override
			public void onCancel(YtPlatform platform) {
				YtToast.showS(Activity_About.this, "onCancel");
				Log.w("YouTui", platform.getName());
				HttpUtils.deleteImage(shareData.getImagePath());
			}
		};

		/**
		 * 显示分享模板
		 * 
		 * @param type 模板样式
		 */
		private void showTemplate(int type) {
			template.setTemplateType(type);
			// The point-system flag is reapplied on every show, matching the value given to the
			// constructor.
			template.setHasAct(usePointSys);
			template.show();
		}

		@Override
		protected void onDestroy() {
			// 释放资源
			YtTemplate.release(Activity_About.this);
			
			super.onDestroy();
			// This runs after the library release and the superclass teardown, and relies on
			// shareData having been built in onCreate.
			HttpUtils.deleteImage(shareData.getImagePath());
		}

}
