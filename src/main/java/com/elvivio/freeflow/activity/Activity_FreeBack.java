/*
 * Collects free-text feedback, strips emoji from it, and posts it with the stored phone number to
 * the feedback address. A submit click calls sendData, which shows the progress dialog and runs
 * the request on a new thread. That thread stores the reply in the shared data field and posts
 * SUCCESSDATA or FALURE to handler. Because handler was created on the activity's own thread,
 * handleMessage runs there: it hides the dialog and, on success, parses data to decide whether to
 * close the screen.
 */
package com.elvivio.freeflow.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.freeflow.R;
import com.elvivio.freeflow.comment.BaseActivity;
import com.elvivio.freeflow.entity.BaseEntity;
import com.elvivio.freeflow.utils.Address;
import com.elvivio.freeflow.utils.Constant;
import com.elvivio.freeflow.utils.EmojiFilter;
import com.elvivio.freeflow.utils.HttpManger;
import com.elvivio.freeflow.utils.PreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 *
 */
public class Activity_FreeBack extends BaseActivity {

	private static final int SUCCESSDATA = 0;//成功的标识
	private static final int FALURE = 1;//失败的标识
	private String mobile;//手机号，用于参数中

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mobile = PreferencesUtil.getPreference("user_phone_number");
		progress = new ProgressDialog(this);
		setContentView(R.layout.activity_feedback);
	}
	private LinearLayout back_feedback;//返回
	private EditText test_components;//输入内容的控件
	private Button submitbtn;//提交数据
	private TextView lookrecord_feedback;//标题
	private ProgressDialog progress;//提交的时候显示的菊花转符
	/**
	 * Written by the worker thread in sendData and read by handler only after the SUCCESSDATA
	 * message arrives, so the message order carries the value across threads.
	 */
	private String data;//请求之后返回字符串

	@Override
	protected void init() {
		back_feedback = (LinearLayout) findViewById(R.id.leftback);
		test_components = (EditText) findViewById(R.id.test_components);
		submitbtn = (Button) findViewById(R.id.submitbtn);
		lookrecord_feedback = (TextView) findViewById(R.id.titletext);
		lookrecord_feedback.setText(getResources().getString(R.string.freeback));
		back_feedback.setOnClickListener(this);
		submitbtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.leftback://返回
				finish();
				break;
			case R.id.submitbtn://提交意见
				String msg = test_components.getText().toString();
				//过滤emoji表情
				String suggestion = EmojiFilter.filterEmoji(msg);
				// Emoji are removed before this check, so input made only of emoji counts as empty
				// and is not sent.
				if(TextUtils.isEmpty(suggestion)){
					Constant.showMsg(this, "输入的内容为空...");
				}else{
					 Map<String, String> map = new HashMap<>();
					 //意见反馈参数
					 map.put("suggestion", suggestion);
					 map.put("mobile", mobile);
					 sendData(Address.FREE_BACK, map);
				}
				break;
		}
	}
	@Override
	public void onMessage(Message message) {
	}
	//处理请求结果
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SUCCESSDATA://请求成功,解析成功后的数据
					Constant.exitProgressDialog(progress);//隐藏提示信息
					BaseEntity response = HttpManger.getData(data, BaseEntity.class);
					// A flag of "1" closes the screen; any other flag keeps it open with the
					// failure message so the text can be resent.
					if(response.getFlag().equals("1")){
						Constant.showMsg(Activity_FreeBack.this, "意见反馈成功");
						finish();
					}else{
						Constant.showMsg(Activity_FreeBack.this, "意见反馈失败");
					}
					break;
				// Null or "ERROR" replies land here; the dialog is hidden but no message is shown.
				case FALURE:
					Constant.exitProgressDialog(progress);//隐藏提示信息					
					break;
			}
		}
	};
	/**
	 * 发送数据,请求数据
	 */
	public void sendData(final String url,final Map<String, String> map){
		Constant.showProgressDialog(this, progress);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Prepares a Looper for the worker thread but never calls loop(), so the thread
				// ends after one request.
				Looper.prepare();
	            data = HttpManger.getStringContents(Activity_FreeBack.this, url, map);
	            // A null reply and the literal "ERROR" both go to FALURE; any other string goes to
	            // SUCCESSDATA, even one that does not parse.
	            if (null != data) {
	                if (data.equals("ERROR")) {
	                    handler.obtainMessage(FALURE).sendToTarget();
	                } else {
	                    handler.obtainMessage(SUCCESSDATA).sendToTarget();
	                }
	            } else {
	            	handler.obtainMessage(FALURE).sendToTarget();
	            }
			}
		}).start();
	}
}
