/*
 * Password change screen: it takes the stored phone number and the old, new and confirmation
 * passwords, checks them locally, then posts mobile, password and newpassword to the
 * change-password address on a worker thread. The worker writes the raw reply into data and posts
 * message 0 or 1 to handler, which runs on the main thread, dismisses the dialog and parses the
 * JSON. On success every stored preference is cleared and the user is sent to Activity_Login to
 * sign in again with the new password. Otherwise the server's msg text or a generic failure is
 * shown.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvivio.freeflow.R;
import com.elvivio.freeflow.comment.BaseActivity;
import com.elvivio.freeflow.utils.Address;
import com.elvivio.freeflow.utils.Constant;
import com.elvivio.freeflow.utils.HttpManger;
import com.elvivio.freeflow.utils.PreferencesUtil;
import com.elvivio.freeflow.utils.ValidateUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Activity_ModifyPwd extends BaseActivity {
    private LinearLayout back_feedback;
    private Button submitbtn;
    private EditText oldpwd, newpwd, confirmpwd;
    private TextView lookrecord_feedback;
    /**
     * Kept in fields because onClick fills them just before submitdata; only the map carries them
     * to the request.
     */
    private String newpass, oldpass;
    /**
     * Raw reply of the latest request; written on the worker thread before the message is posted
     * and read in handler.
     */
    private String data;
    private String phone;
    private ProgressDialog progressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressdialog = new ProgressDialog(this);
        setContentView(R.layout.activity_modifypwd);
    }

    @Override
    public void onMessage(Message message) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changepwdbtn:
                // The phone comes from preferences rather than from a field, as saved under
                // user_phone_number by a successful login; a null or empty stored value is stopped
                // by the empty check below.
                phone = PreferencesUtil.getPreference("user_phone_number");
                oldpass = oldpwd.getText().toString();
                newpass = newpwd.getText().toString();
                String confirmpass = confirmpwd.getText().toString();
                // Checks run in a fixed order: any empty value first, then the new password
                // against the confirmation, then the phone format. For example, old "a", new "b"
                // and confirm "c" stops at the mismatch message and sends no request.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(newpass)
                        || TextUtils.isEmpty(oldpass) || TextUtils.isEmpty(confirmpass)) {
                    Constant.showMsg(this, "输入的手机号或密码不能为空");
                    return;
                }
                if (!newpass.equals(confirmpass)) {
                    Constant.showMsg(this, "两次输入的新密码不一致");
                    return;
                }
                if (ValidateUtil.isMobile(phone)) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("mobile", phone);
                    map.put("password", oldpass);
                    map.put("newpassword", newpass);
                    submitdata(Address.CHANGE_PSW, map);
                } else {
                    Constant.showMsg(this, "输入的手机号格式不正确,请重新输入！");
                }
                break;
            case R.id.leftback:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Binds the form after setContentView has inflated activity_modifypwd. Only the submit button
     * and leftback get click listeners, so onClick sees just those two ids.
     */
    @Override
    protected void init() {
        confirmpwd = (EditText) findViewById(R.id.confirmpwd);
        lookrecord_feedback = (TextView) findViewById(R.id.titletext);
        lookrecord_feedback.setText(getResources().getString(R.string.changpwd));
        oldpwd = (EditText) findViewById(R.id.oldpwd);
        newpwd = (EditText) findViewById(R.id.newpwd);
        submitbtn = (Button) findViewById(R.id.changepwdbtn);
        back_feedback = (LinearLayout) findViewById(R.id.leftback);
        submitbtn.setOnClickListener(this);
        back_feedback.setOnClickListener(this);
    }

    /**
     * Bound to the main thread's Looper because it is created while the activity is constructed,
     * so it may touch the dialog and start activities.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Constant.exitProgressDialog(progressdialog);
                    try {
                        // The reply must be a JSON object with a string flag. Flag "1" means the
                        // password was changed; any other value shows the server's msg field.
                        JSONObject jsonObject = new JSONObject(data);
                        if (jsonObject.getString("flag").equals("1")) {
                            Constant.showMsg(Activity_ModifyPwd.this, "修改密码成功");
                            // Clearing all preferences drops the saved phone, nickname and
                            // password, so the login screen opened next starts with nothing
                            // stored.
                            PreferencesUtil.clearPreference();
                            startActivity(new Intent(Activity_ModifyPwd.this,
                                    Activity_Login.class));
                            finish();
                        } else {
                            Constant.showMsg(Activity_ModifyPwd.this, jsonObject.getString("msg"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Constant.showMsg(Activity_ModifyPwd.this, "修改密码失败，请重试");
                    }
                    break;
                // Message 1 is posted for a null or empty reply and for the "ERROR" marker, and
                // all of them are reported as a timeout.
                case 1:
                    Constant.exitProgressDialog(progressdialog);
                    Constant.showMsg(Activity_ModifyPwd.this, "网络连接超时!");
                    break;
                default:
                    break;
            }
        }
    };

    public void submitdata(final String url, final Map<String, String> map) {
        Constant.showProgressDialog(this, progressdialog);
        new Thread(new Runnable() {

            @Override
            public void run() {
                Looper.prepare();
                data = HttpManger.getStringContents(Activity_ModifyPwd.this, url, map);
                // TextUtils.isEmpty catches both null and an empty string, so only non-empty text
                // other than "ERROR" reaches the JSON parsing in message 0.
                if (!TextUtils.isEmpty(data)) {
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
