/*
 * Login screen: it checks the entered phone number and password, posts them with device details to
 * the login address on a worker thread, and handles the reply on the main thread through handler.
 * The worker stores the raw response in the shared data field before posting message 0 (a reply to
 * parse) or 1 (no reply or the "ERROR" marker), so handler reads the response of the request that
 * posted the message. On a reply whose flag is "1" the user's details are saved to preferences and
 * the screen closes. Every other outcome shows a failure message and leaves the form open.
 */
package com.elvivio.freeflow.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.freeflow.DemoApplication;
import com.elvivio.freeflow.R;
import com.elvivio.freeflow.comment.BaseActivity;
import com.elvivio.freeflow.entity.Loginentity;
import com.elvivio.freeflow.entity.UserEntity;
import com.elvivio.freeflow.utils.Address;
import com.elvivio.freeflow.utils.Constant;
import com.elvivio.freeflow.utils.HttpManger;
import com.elvivio.freeflow.utils.PreferencesUtil;
import com.elvivio.freeflow.utils.ValidateUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 登陆页面
 */
public class Activity_Login extends BaseActivity {
    private EditText phonetext, pswtext;
    private Button loginbtn, registbtn;
    private TextView frogottext, titletext;
    private LinearLayout back_login;
    /**
     * Raw response text of the latest login request; written by the worker thread in login and
     * read by handler when message 0 arrives.
     */
    private String data;
    /**
     * Progress dialog shown by login and dismissed by handler on either outcome; it is created in
     * onCreate, so it exists before any click can start a request.
     */
    private ProgressDialog dialog;
    private DemoApplication applicition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new ProgressDialog(this);
        applicition = DemoApplication.getInstance();
        setContentView(R.layout.activity_login);
    }

    @Override
    public void onMessage(Message message) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginbtn:
                String phone = phonetext
                        .getText().toString();
                String pwd = pswtext.getText()
                        .toString();
                // Both fields must be non-empty, and the phone must also pass
                // ValidateUtil.isMobile. For example, an empty password gives the empty-input
                // message even when the phone is valid, while a non-empty but malformed phone
                // gives the format message; either case returns before any request is made.
                if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd)) {
                    if (!ValidateUtil.isMobile(phone)) {
                        Constant.showMsg(this, "输入的手机号不规范！");
                        return;
                    }
                } else {
                    Constant.showMsg(this, "输入的手机号或密码不能为空！");
                    return;
                }
                // Device details from the application object are sent along with the credentials
                // under the keys os_version, model, device_id and factory.
                String os_version = applicition.getos_version();
                String model = applicition.getmodel();
                String factory = applicition.getfactory();
                String phoneId = applicition.getPhoneId();
                Map<String, String> map = new HashMap<String, String>();
                map.put("mobile", phone);
                map.put("password", pwd);
                map.put("os_version", os_version);
                map.put("model", model);
                map.put("device_id", phoneId);
                map.put("factory", factory);
                login(Address.LOGIN_URL, map);
                break;
            // Registration and password reset open their own screens without finishing this one,
            // so back returns here.
            case R.id.registbtn:
                Intent intent = new Intent(this,
                        Activity_Regist.class);
                startActivity(intent);
                break;
            case R.id.frogottext:
                Intent intent2 = new Intent(this,
                        Activity_ResetPwd.class);
                startActivity(intent2);
                break;
            // The leftback view closes this screen without logging in.
            case R.id.leftback:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * findViewById only finds these views after setContentView in onCreate has inflated
     * activity_login. This method registers the activity as the click listener for all four
     * clickable views, and onClick then dispatches on the view id.
     */
    @Override
    protected void init() {
        titletext = (TextView) findViewById(R.id.titletext);
        titletext.setText(getResources().getString(
                R.string.loginname));
        phonetext = (EditText) findViewById(R.id.phonetext);
        pswtext = (EditText) findViewById(R.id.pswtext);
        loginbtn = (Button) findViewById(R.id.loginbtn);
        registbtn = (Button) findViewById(R.id.registbtn);
        frogottext = (TextView) findViewById(R.id.frogottext);
        back_login = (LinearLayout) findViewById(R.id.leftback);
        loginbtn.setOnClickListener(this);
        registbtn.setOnClickListener(this);
        frogottext.setOnClickListener(this);
        back_login.setOnClickListener(this);
    }

    /**
     * Created with the no-argument constructor while the activity object is constructed, so it is
     * bound to the main thread's Looper and handleMessage runs on the UI thread, where the views
     * and dialog may be touched.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Constant.exitProgressDialog(dialog);
                    // HttpManger.getData turns the JSON text in data into a Loginentity; a null
                    // result is reported as a failed login.
                    Loginentity loginentity = HttpManger.getData(data,
                            Loginentity.class);
                    if (loginentity != null) {
                        // Flag "1" marks success; any other flag value shows the same failure text
                        // as a network error.
                        if (loginentity.getFlag().equals("1")) {
                            UserEntity userEntity = loginentity.getObj();
                            String mobile = userEntity.getMobile();
                            String nickName = userEntity.getNickName();
                            // These keys are read by other screens, for example user_phone_number
                            // by Activity_ModifyPwd. The password stored here is read from the
                            // field when the reply arrives, not copied from the request map.
                            PreferencesUtil.savePreference("user_phone_number",
                                    mobile);
                            PreferencesUtil
                                    .savePreference("user_nickname", nickName);
                            PreferencesUtil.savePreference("user_psw", pswtext
                                    .getText().toString());
                            PreferencesUtil.saveInt("mobileoperator",
                                    userEntity.getMobileOperator());
                            PreferencesUtil.savePreference("mobileProvince",
                                    userEntity.getMobileProvince());
                            Constant.showMsg(Activity_Login.this, "登陆成功！");
                            // Finishing returns to whichever screen started the login.
                            finish();
                        } else {
                            Constant.showMsg(Activity_Login.this, "登陆失败,请稍后再试");
                        }
                    } else {
                        Constant.showMsg(Activity_Login.this, "登陆失败,请稍后再试");
                    }
                    break;
                // Message 1 covers both a null response and the "ERROR" marker; it falls through
                // to default, which only breaks.
                case 1:
                    Constant.exitProgressDialog(dialog);
                    Constant.showMsg(Activity_Login.this, "登陆失败,请稍后再试");
                default:
                    break;
            }
        }
    };

    /**
     * Shows the progress dialog on the calling thread, then runs the request on a new thread so
     * the UI thread does not wait on the network. The url and map parameters are final so the
     * runnable can capture them.
     */
    public void login(final String url, final Map<String, String> map) {
        Constant.showProgressDialog(this, dialog);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Gives the worker thread its own message queue; loop() is not called, so the
                // thread still ends when run returns.
                Looper.prepare();
                data = HttpManger.getStringContents(Activity_Login.this, url, map);
                // A null response and the literal string "ERROR" both send message 1. Any other
                // text, including an empty string, sends message 0 to be parsed.
                if (null != data) {
                    Log.i("inff", data);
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
}
