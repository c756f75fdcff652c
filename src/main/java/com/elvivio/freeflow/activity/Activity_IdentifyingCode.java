/*
 * Finishes registration for the phone number passed in the "phone" extra: the user types the SMS
 * code and the password twice, then either registers or asks the server to resend the code. init()
 * wires the views and starts a 300-second countdown that keeps the resend button disabled. Each
 * network call runs on its own thread, stores the response in the shared data field and posts a
 * message to handler. Message 0 is a registration reply, 1 a countdown tick, 2 a failed request,
 * and 3 a resend reply that restarts the countdown when the server accepts it.
 */
package com.elvivio.freeflow.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.freeflow.R;
import com.elvivio.freeflow.comment.BaseActivity;
import com.elvivio.freeflow.entity.BaseEntity;
import com.elvivio.freeflow.entity.RegistEntity;
import com.elvivio.freeflow.utils.Address;
import com.elvivio.freeflow.utils.Constant;
import com.elvivio.freeflow.utils.HttpManger;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Activity_IdentifyingCode extends BaseActivity {
	private LinearLayout back;
	private TextView title;
	private EditText verification_code,passwordtext,repeatpwd;
	private Button againgetbtn,verificationcodebtn;
	private Map<String,String> map;
	private String verificationcode,phonenumb,pwdnumb,repeatpwdnumb,data;
	private Intent intent;
	private ProgressDialog progressDialog;
	private Timer timer = null;
	/**
	 * Seconds left on the resend countdown; it is reset to 300 whenever the countdown starts.
	 */
	private int vcodenum;
	private ImageView lefttext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		progressDialog = new ProgressDialog(this);
		intent = getIntent();
		phonenumb = intent.getStringExtra("phone");
		setContentView(R.layout.activity_identifyingcode);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the ticks so handler no longer updates the button after the activity is destroyed.
		if (timer != null) {
			timer.cancel();
		}
	}
	@Override
	public void onMessage(Message msg) {
		
	}
	private void getVerificationCode(){
		// Each call creates a new Timer that ticks every 1000 ms, with the first tick at once, and
		// each tick posts message 1.
		timer = new Timer();
		vcodenum = 300;
		timer.schedule(new TimerTask() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}, 0, 1000);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftback:
			finish();
			break;
		case R.id.verificationcodebtn:
			pwdnumb = passwordtext.getText().toString();
			repeatpwdnumb = repeatpwd.getText().toString();
			verificationcode = verification_code.getText().toString();
			// All three fields are required, and passwords that differ stop the flow before any
			// request is sent.
			if(!TextUtils.isEmpty(verificationcode)&&!TextUtils.isEmpty(pwdnumb)&&!TextUtils.isEmpty(repeatpwdnumb)){
				if(!pwdnumb.equals(repeatpwdnumb)){
					Constant.showMsg(this, "两次输入的密码不一致");
					break;
				}
				map = new HashMap<String, String>();
				map.put("mobile", phonenumb);
				map.put("randcode",verificationcode);
				map.put("password",pwdnumb);
				regist(Address.REGIST_URL,map);
			}else{
				Constant.showMsg(this, "验证码或密码输入不能为空");
			}
			break;
		case R.id.againgetbtn:
			map = new HashMap<String, String>();
			// Without a phone number from the intent, the tap sends nothing.
			if(!TextUtils.isEmpty(phonenumb)){
				map.put("mobile", phonenumb);
				getraomd(Address.GET_VERIFICATION_CODE,map);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Sends the registration form; a null or "ERROR" body posts message 2, and any other body
	 * posts message 0 to be parsed as a BaseEntity.
	 */
	public void regist(final String url,final Map<String, String> map){
		Constant.showProgressDialog(this, progressDialog);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				data = HttpManger.getStringContents(Activity_IdentifyingCode.this, url, map);
				if(data!=null){
					if(data.equals("ERROR")){
						handler.obtainMessage(2).sendToTarget();
					}
					else{
						handler.obtainMessage(0).sendToTarget();
					}
				}else{
					handler.obtainMessage(2).sendToTarget();
				}
			}
		}).start();
	}
	/**
	 * Asks for a new code; success posts message 3 so the reply is parsed as a RegistEntity.
	 */
	public void getraomd(final String url,final Map<String, String> map){
		Constant.showProgressDialog(this, progressDialog);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				data = HttpManger.getStringContents(Activity_IdentifyingCode.this, url, map);
				if(data!=null){
					if(data.equals("ERROR")){
						handler.obtainMessage(2).sendToTarget();
					}
					else{
						handler.obtainMessage(3).sendToTarget();
					}
				}else{
					handler.obtainMessage(2).sendToTarget();
				}
			}
		}).start();
	}
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Constant.exitProgressDialog(progressDialog);
				 BaseEntity baseEntity = HttpManger.getData(data, BaseEntity.class);
				 if(baseEntity!=null){
					String flag = baseEntity.getFlag();
					String message = baseEntity.getMsg();
					// Flag "1" means registered and closes the screen; any other flag shows the
					// server's message.
					if(flag.equals("1")){
						Constant.showMsg(Activity_IdentifyingCode.this, "注册成功");
						finish();
					}else{
						Constant.showMsg(Activity_IdentifyingCode.this, message);
					}
				}
				break;
			case 1://验证码倒计时
				// Decrements before drawing, so the first tick shows 299S and a later one shows
				// 0S. The tick that reaches -1 cancels the timer and re-enables the button, about
				// 300 s after the start.
				vcodenum--;
				if(againgetbtn.isClickable()){
					againgetbtn.setClickable(false);
				}
				if(vcodenum>=0){
					againgetbtn.setText(vcodenum + "S");
				}else{
					timer.cancel();
					againgetbtn.setClickable(true);
					againgetbtn.setText(getResources().getString(R.string.again));
				}
				break;
			case 2:
				Constant.exitProgressDialog(progressDialog);
				Constant.showMsg(Activity_IdentifyingCode.this, "未加载到相关数据");
				break;
			case 3:
				Constant.exitProgressDialog(progressDialog);
				RegistEntity registEntity = HttpManger.getData(data, RegistEntity.class);
				if(registEntity!=null){
					String flag = registEntity.getFlag();
					if(flag.equals("1")){
						Constant.showMsg(Activity_IdentifyingCode.this, "验证码已经发到您的手机，请注意查收");
						// The countdown restarts only after the server accepts the resend request.
						getVerificationCode();
					}else{
						Constant.showMsg(Activity_IdentifyingCode.this, registEntity.getMsg());
					}
				}else{
					Constant.showMsg(Activity_IdentifyingCode.this, "未加载到相关数据");
				}
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void init() {
		lefttext = (ImageView) findViewById(R.id.lefttext);
		back = (LinearLayout) findViewById(R.id.leftback);
		title = (TextView) findViewById(R.id.titletext);
		title.setText(getResources().getString(R.string.registname));
		passwordtext = (EditText) findViewById(R.id.password);//密码
		repeatpwd = (EditText) findViewById(R.id.repeatpwd);//重复密码
		verification_code = (EditText) findViewById(R.id.verification_code);//验证码
		againgetbtn = (Button) findViewById(R.id.againgetbtn);
		verificationcodebtn = (Button) findViewById(R.id.verificationcodebtn);
		back.setOnClickListener(this);
		againgetbtn.setOnClickListener(this);
		verificationcodebtn.setOnClickListener(this);
		// The countdown starts as soon as the views are set up, so resend stays disabled until it
		// ends.
		getVerificationCode();
	}
}
