/*
 * Resets a password using the phone number, a new password and an SMS verification code. getcode
 * triggers getraomd to request the code, and submitbtn triggers submitdata to send the reset. Both
 * run on background threads, write the raw response into the shared data field and post to
 * handler: 3 for a code answer, 0 for a reset answer, and 2 for null or "ERROR". A successful code
 * answer starts a Timer that posts message 1 every second. That countdown keeps getcode
 * unclickable until it runs out, and onDestroy cancels the timer.
 */
package com.elvivio.freeflow.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import com.elvivio.freeflow.utils.ValidateUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Activity_ResetPwd extends BaseActivity {

    private EditText userphone, userpwd, codeedittext;
    private ImageView lefttext;
    private Map<String, String> map;
    private Button submitbtn, getcode;
    /**
     * Seconds left in the countdown: set to 60 by getVerificationCode and decremented by each tick
     * in handler case 1.
     */
    private int vcodenum;
    private String data;
    private String phone, password, verificaioncode;
    /**
     * Stays null until the first successful code answer, and each later success assigns a new
     * Timer here. onDestroy checks for null before cancelling.
     */
    private Timer timer = null;
    private LinearLayout back;
    private TextView title;
    private ProgressDialog progressdialog;
    // Starts a 60 second countdown, ticking once per second
    private void getVerificationCode() {
        // Delay 0 means the first tick arrives at once and shows 59. Ticks then show 59 down to 0,
        // and the tick at about 60 seconds brings vcodenum to -1, which cancels the timer and
        // re-enables the button.
        timer = new Timer();
        vcodenum = 60;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The TimerTask runs on the timer's own thread, so it only posts to handler and
                // the button is changed on the main thread.
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            }
        }, 0, 1000);
    }
    // 0: reset answered, 1: countdown tick, 2: network failure, 3: verification code answered
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Constant.exitProgressDialog(progressdialog);
                    // The reset answer is parsed as BaseEntity. Unlike the code answer, a null
                    // parse result shows a failure toast asking the user to retry.
                    BaseEntity entity = HttpManger.getData(data, BaseEntity.class);
                    if (entity != null) {
                        // Flag "1" shows a success toast and closes the screen. Other flags show
                        // the server's message.
                        if (entity.getFlag().equals("1")) {
                            Constant.showMsg(Activity_ResetPwd.this,"密码重置成功");
                            finish();
                        } else {
                            Constant.showMsg(Activity_ResetPwd.this, entity.getMsg());
                        }
                    }else {
                        Constant.showMsg(Activity_ResetPwd.this, "密码重置失败，请重试");
                    }
                    break;
                case 1:
                    vcodenum = vcodenum - 1;
                    // The first tick disables getcode, so it cannot request another code while the
                    // countdown runs.
                    if (getcode.isClickable()) {
                        getcode.setClickable(false);
                    }
                    // Example: after 60 ticks vcodenum is 0 and shows "(0S)". The next tick makes
                    // it -1 and takes the else branch.
                    if (vcodenum >= 0) {
                        getcode.setText(" (" + vcodenum + "S)");
                    } else {
                        // Stops further ticks, then restores the button with R.string.again text
                        // so a new code can be requested.
                        timer.cancel();
                        getcode.setClickable(true);
                        getcode.setText(
                                getResources().getString(R.string.again));
                    }
                    break;
                case 2:
                    Constant.exitProgressDialog(progressdialog);
                    Constant.showMsg(Activity_ResetPwd.this, "网络连接超时!");
                    break;
                case 3:
                    Constant.exitProgressDialog(progressdialog);
                    // The code answer is parsed as RegistEntity, and the countdown starts only on
                    // flag "1". A failed request therefore leaves getcode clickable.
                    RegistEntity registEntity = HttpManger.getData(data, RegistEntity.class);
                    if (registEntity != null) {
                        if (registEntity.getFlag().equals("1")) {
                            getVerificationCode();
                            Constant.showMsg(Activity_ResetPwd.this,
                                    "验证码已经发到您的手机，请注意查收");
                        } else {
                            Constant.showMsg(Activity_ResetPwd.this, registEntity.getMsg());
                        }
                    }
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressdialog = new ProgressDialog(this);
        setContentView(R.layout.activity_reset_pwd);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this the timer thread would keep posting ticks to handler after the screen is
        // gone. The null check covers the case where no code was ever requested.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submitbtn:
                phone = userphone.getText().toString();
                password = userpwd.getText().toString();
                verificaioncode = codeedittext.getText().toString();
                // All three fields must be non-empty. Only the phone is then checked for format.
                if(TextUtils.isEmpty(phone)||TextUtils.isEmpty(password)||TextUtils.isEmpty(verificaioncode)){
                    Constant.showMsg(this,
                            "输入的手机号、验证码和密码不能为空");
                    return;
                }
                if(!ValidateUtil.isMobile(phone)){
                    Constant.showMsg(this,
                            "输入的手机号不规范");
                    return;
                }

                // map is replaced on each click. The reset body carries mobile, password and
                // randcode.
                map = new HashMap<String, String>();
                map.put("mobile", phone);
                map.put("password", password);
                map.put("randcode", verificaioncode);
                submitdata(Address.RESET_PSW,map);
                break;
            case R.id.getcode:
                phone = userphone.getText().toString();
                // The code request checks only that the phone is non-empty, without ValidateUtil.
                // Its body holds just mobile, with no oper_type as registration sends.
                map = new HashMap<String,String>();
                if(!TextUtils.isEmpty(phone)) {
                    map.put("mobile",phone);
                    getraomd(Address.GET_VERIFICATION_CODE, map);
                }else {
                    Constant.showMsg(this, "请输入要接收短信的手机号码");
                }
                break;
            case R.id.leftback:
                finish();
                break;
        }
    }
    /**
     * Shows progressdialog, then fetches on a new thread. Null or "ERROR" posts 2, and anything
     * else posts 0.
     */
    public void submitdata(final String url, final Map<String, String> map) {
        Constant.showProgressDialog(this, progressdialog);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                data = HttpManger.getStringContents(Activity_ResetPwd.this, url, map);
                if (data != null) {
                    Log.i("inff", data);
                    if (data.equals("ERROR")) {
                        handler.obtainMessage(2).sendToTarget();
                    } else {
                        handler.obtainMessage(0).sendToTarget();
                    }
                } else {
                    handler.obtainMessage(2).sendToTarget();
                }
            }
        }).start();
    }
    /**
     * Same flow as submitdata except that a usable response posts 3, so handler treats it as a
     * code answer.
     */
    public void getraomd(final String url, final Map<String, String> map) {
        Constant.showProgressDialog(this, progressdialog);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                data = HttpManger.getStringContents(Activity_ResetPwd.this, url, map);
                if (data != null) {
                    Log.i("inff", data);
                    if (data.equals("ERROR")) {
                        handler.obtainMessage(2).sendToTarget();
                    } else {
                        handler.obtainMessage(3).sendToTarget();
                    }
                } else {
                    handler.obtainMessage(2).sendToTarget();
                }
            }
        }).start();
    }
    /**
     * Looks up the views and routes clicks from back, submitbtn and getcode to onClick. Only the
     * title text is set here.
     */
    @Override
    protected void init() {
        userphone = (EditText) findViewById(R.id.userphone);
        userpwd = (EditText) findViewById(R.id.userpwd);
        codeedittext = (EditText) findViewById(R.id.codeedittext);
        submitbtn = (Button) findViewById(R.id.submitbtn);
        getcode=(Button) findViewById(R.id.getcode);
        lefttext = (ImageView)findViewById(R.id.lefttext);
        back = (LinearLayout)findViewById(R.id.leftback);
        title = (TextView)findViewById(R.id.titletext);
        title.setText(getResources().getString(R.string.resetpwd));
        back.setOnClickListener(this);
        submitbtn.setOnClickListener(this);
        getcode.setOnClickListener(this);

    }


}
