/*
 * Shows a web page inside the app under a title bar with a back button. onCreate reads the page
 * choice and the title from the starting intent and sets the layout. init then binds the views,
 * picks the URL from the flag and keeps link clicks inside the same WebView, so it relies on flag
 * and name having been read first.
 */
package com.elvivio.freeflow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.freeflow.R;
import com.elvivio.freeflow.comment.BaseActivity;

public class WebViewActivity extends BaseActivity {

	private LinearLayout leftback;
	private TextView titletext;
	private WebView mWebView;
	private Intent intent;
	private int flag;
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		// A missing extra gives 0; for 0, or any value other than 1 to 3, the WebView loads
		// nothing.
		flag = intent.getIntExtra("flagview", 0);
		name = intent.getStringExtra("name");
		setContentView(R.layout.aboutuselinea);
		
	}

	@Override
	public void onMessage(Message msg) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back area is the only view given this activity as its click listener, and it closes
		// the screen.
		case R.id.leftback:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void init() {
		titletext = (TextView) findViewById(R.id.titletext);
		titletext.setText(name);
		leftback = (LinearLayout) findViewById(R.id.leftback);
		leftback.setOnClickListener(this);
		mWebView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = mWebView.getSettings();  
		// Wide viewport with overview mode lays the page out at its own width, then zooms out so
		// that width fits the screen.
		webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);  
        
        
		// Flags 1 and 3 both open the service terms page, and 2 opens the site's root page.
		if(flag==1){
			mWebView.loadUrl("http://m.appstore.example/serviceTerms.html");
		}else if(flag==2){
			mWebView.loadUrl("http://m.appstore.example");
		}else if(flag==3){
			mWebView.loadUrl("http://m.appstore.example/serviceTerms.html");
		}
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation in this WebView
				// instead of handing the URL to another app.
				view.loadUrl(url);
				return true;
			}
		});
		
	}

}
