/*
 * Shows the signed-in user's profile. onCreate builds a request map from the phone number and
 * password kept in preferences, and init binds the views and calls getUserinfo with that map.
 * getUserinfo fetches on a worker thread, stores the reply in data and posts message 0 or 1.
 * handler then parses a Loginentity and passes its user to showData.
 */
package com.elvivio.freeflow.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.freeflow.R;
import com.elvivio.freeflow.comment.BaseActivity;
import com.elvivio.freeflow.entity.Loginentity;
import com.elvivio.freeflow.entity.UserEntity;
import com.elvivio.freeflow.utils.Address;
import com.elvivio.freeflow.utils.Constant;
import com.elvivio.freeflow.utils.HttpManger;
import com.elvivio.freeflow.utils.PreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class Activity_UserInfo extends BaseActivity {

	private LinearLayout back_feedback;
	private TextView lookrecord_feedback;
	private LinearLayout editinfo;
	private TextView nicknametext;
	private TextView phonetext;
	private TextView placetext;
	private TextView downloadnum;
	private TextView rrgisttime;
	private Map<String, String> map;
	private String pwd;
	private String phone;
	private String data;
	private ProgressDialog dialog;
	/**
	 * Runs on the thread that created the activity. What 0 carries a reply in data, and what 1
	 * means a null or "ERROR" response, reported as a timeout.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				Constant.exitProgressDialog(dialog);
				Loginentity loginentity = HttpManger.getData(
						data, Loginentity.class);
				if (loginentity != null) {
					// The flag is compared as the string "1", and any other value, or a reply that
					// does not parse, shows the no-data message.
					if (loginentity.getFlag().equals("1")) {
						UserEntity userEntity = loginentity.getObj();
						showData(userEntity);
					} else {
						Constant.showMsg(Activity_UserInfo.this, "未加载到相关数据");
					}
				} else {
					Constant.showMsg(Activity_UserInfo.this, "未加载到相关数据");
				}
				break;
			case 1:
				Constant.exitProgressDialog(dialog);
				Constant.showMsg(Activity_UserInfo.this, "网络连接超时!");
				break;
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		pwd = PreferencesUtil.getPreference("user_psw");
		phone = PreferencesUtil.getPreference("user_phone_number");
		dialog = new ProgressDialog(this);
		// The map must be filled before init uses it to send the request.
		map = new HashMap<String, String>();
		map.put("mobile", phone);
		map.put("password", pwd);

	}

	@Override
	public void onMessage(Message msg) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftback:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	protected void init() {
		nicknametext = (TextView) findViewById(R.id.nicknametext);
		phonetext = (TextView) findViewById(R.id.phonetext);
		placetext = (TextView) findViewById(R.id.placetext);
		downloadnum = (TextView) findViewById(R.id.downloadnum);
		rrgisttime = (TextView) findViewById(R.id.rrgisttime);
		lookrecord_feedback = (TextView) findViewById(R.id.titletext);
		lookrecord_feedback.setText(getResources().getString(R.string.userinfo));
		back_feedback = (LinearLayout) findViewById(R.id.leftback);
		editinfo = (LinearLayout) findViewById(R.id.editinfo);
		editinfo.setVisibility(View.GONE);

		back_feedback.setOnClickListener(this);
		getUserinfo(Address.GET_PERSONAL_DATA, map);
	}

	public void getUserinfo(final String url, final Map<String, String> map) {
		// The progress dialog opens here and is closed by both handler branches.
		Constant.showProgressDialog(Activity_UserInfo.this, dialog);
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				data = HttpManger.getStringContents(Activity_UserInfo.this, url,
						map);
				if (data != null) {
					// The data field is set before the message is posted, so handler parses the
					// value that came with this request.
					if (data.equals("ERROR")) {
						handler.obtainMessage(1)
								.sendToTarget();
					} else {
						handler.obtainMessage(0)
								.sendToTarget();
					}
				} else {
					handler.obtainMessage(1)
							.sendToTarget();
				}
			}
		}).start();
	}

	public void showData(UserEntity userEntity) {
		String nickname = userEntity.getNickName();
		String phone = userEntity.getMobile();
		String city = userEntity.getMobileProvince();
		int number = userEntity.getDownloadNum();
		String registtiem = userEntity.getRegisterDate();
		// An empty nickname falls back to the mobile number as the display name.
		if (!TextUtils.isEmpty(nickname)) {
			nicknametext.setText(nickname);
		} else {
			nicknametext.setText(phone);
		}
		if (!TextUtils.isEmpty(phone)) {
			phonetext.setText(phone);
		}
		// Empty fields leave the layout's existing text unchanged.
		if (!TextUtils.isEmpty(city)) {
			placetext.setText(city);
		}
		if (!TextUtils.isEmpty(registtiem)){
			rrgisttime.setText(registtiem);
		}
		// A download count of 0 also leaves the existing text in place.
		if (number != 0) {
			downloadnum.setText(number + "");
		}
		}

}
