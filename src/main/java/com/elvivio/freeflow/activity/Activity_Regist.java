/*
 * Collects a phone number and requests a registration verification code for it. Three checks on
 * the number and the agreement checkbox run before the request. getraomd runs the request on a
 * background thread, stores the raw response in the shared data field and posts message 0 or 1 to
 * handler. handler then runs on the main thread, parses data into a RegistEntity and, on flag "1",
 * opens Activity_IdentifyingCode with the phone and closes this screen. Tapping servicetext opens
 * WebViewActivity with flagview 3 to show the service agreement.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.freeflow.R;
import com.elvivio.freeflow.comment.BaseActivity;
import com.elvivio.freeflow.entity.RegistEntity;
import com.elvivio.freeflow.utils.Address;
import com.elvivio.freeflow.utils.Constant;
import com.elvivio.freeflow.utils.HttpManger;
import com.elvivio.freeflow.utils.ValidateUtil;

import java.util.HashMap;
import java.util.Map;

public class Activity_Regist extends BaseActivity {

    private Button next_step;
    private EditText register_phone;
    /**
     * data is written by the worker thread in getraomd and read by handler case 0. phone is kept
     * so the success branch can pass it on as the "phone" extra.
     */
    private String data,phone;
    /**
     * Created once in onCreate, shown by getraomd before each request and dismissed in both
     * handler cases.
     */
    private ProgressDialog dialog;
    private LinearLayout back;
    private TextView titletext,servicetext;
    private CheckBox servicebox;
    /**
     * Mirrors servicebox and starts false, so next_step sends nothing until the box has been
     * ticked.
     */
    private boolean ischeck;
    // 0: verification code request answered, 1: network failure
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Constant.exitProgressDialog(dialog);
                    // The worker assigns data before posting the message, so the parse here sees
                    // that response. A null parse result shows nothing, and only the dialog
                    // closes.
                    RegistEntity entity = HttpManger.getData(data, RegistEntity.class);
                    if(entity != null){
                        // Flag "1" means the code was sent. Any other flag shows the server's own
                        // message and keeps the user here to retry.
                        if (entity.getFlag().equals("1")) {
                            Constant.showMsg(Activity_Regist.this,
                                    "验证码已经发到您的手机，请注意查收");
                            Intent intent = new Intent(Activity_Regist.this,Activity_IdentifyingCode.class);
                            intent.putExtra("phone",phone);
                            startActivity(intent);
                            finish();
                        }else {
                            Constant.showMsg(Activity_Regist.this,entity.getMsg());
                        }
                    }
                    break;
                case 1:
                    Constant.exitProgressDialog(dialog);
                    Constant.showMsg(Activity_Regist.this, "网络连接超时!");
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new ProgressDialog(this);
        setContentView(R.layout.activity_regist);
    }

    @Override
    protected void init() {
        servicetext = (TextView)findViewById(R.id.servicetext);
        servicebox = (CheckBox)findViewById(R.id.servicebox);
        titletext = (TextView) findViewById(R.id.titletext);
        titletext.setText(getResources().getString(R.string.registname));
        back = (LinearLayout) findViewById(R.id.leftback);
        register_phone = (EditText) findViewById(R.id.register_phone);
        next_step = (Button) findViewById(R.id.next_step);
        back.setOnClickListener(this);
        next_step.setOnClickListener(this);
        servicetext.setOnClickListener(this);
        // Keeps ischeck in step with the box, so unticking it again blocks the request.
        servicebox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    ischeck = true;
                }else {
                    ischeck = false;
                }
            }
        });
    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.servicetext:
                Intent in = new Intent(this,WebViewActivity.class);
                in.putExtra("flagview",3);
                in.putExtra("name","服务协议");
                startActivity(in);
                break;
            case R.id.next_step:
                // Checks run in order: empty, then format via ValidateUtil.isMobile, then
                // agreement. Each failure shows a toast and returns before any request is made.
                phone = register_phone.getText().toString();
                if(TextUtils.isEmpty(phone)){
                    Constant.showMsg(this,
                            "输入的手机号不能为空");
                    return;
                }
                if(!ValidateUtil.isMobile(phone)){
                    Constant.showMsg(this,
                            "输入的手机号不规范");
                    return;
                }

                if(!ischeck){
                    Constant.showMsg(this,
                            "请阅读服务协议");
                    return;
                }

                // Request body is mobile plus oper_type "regist".
                Map<String,String> map = new HashMap<String,String>();
                map.put("mobile",phone);
                map.put("oper_type","regist");
                getraomd(Address.GET_VERIFICATION_CODE,map);
                break;
            case R.id.leftback:
                finish();
                break;
        }
    }
    /**
     * Shows the dialog first, then does the network call off the main thread. Results reach the UI
     * only through handler messages.
     */
    public void getraomd(final String url, final Map<String, String> map) {
        Constant.showProgressDialog(this, dialog);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                data = HttpManger.getStringContents(Activity_Regist.this, url, map);
                // A null response and the literal "ERROR" both become message 1, the timeout
                // toast. Any other text goes to message 0 for parsing.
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
}
