/*
 * Shows the "personal center" tab: a fragment whose rows open login, user info, feedback, download
 * management, password change and about screens, and which also handles logout, app exit and a
 * version check. Login state is the stored phone number, reread in onResume into phonenumb; that
 * field decides which screen the avatar and password rows open and whether the logout row is
 * shown. The version check runs the HTTP request on a worker thread, keeps the reply in data and
 * posts message 0 or 1 to handler. The handler closes the progress dialog and either opens the
 * update screen or shows a message.
 */
package com.elvivio.freeflow.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvivio.freeflow.R;
import com.elvivio.freeflow.entity.ObjEntity;
import com.elvivio.freeflow.entity.UpgradeInfo;
import com.elvivio.freeflow.utils.Address;
import com.elvivio.freeflow.utils.Constant;
import com.elvivio.freeflow.utils.HttpManger;
import com.elvivio.freeflow.utils.PreferencesUtil;
import com.elvivio.freeflow.utils.ScreenUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心
 *
 */
public class Activity_Center extends BaseFragment implements View.OnClickListener {


    /**
     * Root of the inflated layout; initview looks up every row inside it, so it must be set before
     * initview runs.
     */
    private View view;
    private TextView title;
    private LinearLayout exitlayout;//退出登陆
    private LinearLayout aboutlayout;//关于我们
    private LinearLayout outloadlayout;//下载管理
    private LinearLayout feedbacklayout;// 意见反馈
    private LinearLayout changpwd;// 修改密码
    private LinearLayout newsofware;// 软件更新
    private RelativeLayout gologinlayout;// 登录，用户信息
    private LinearLayout leftImage;
    private LinearLayout rightImage;
    private LinearLayout exitapp; // 退出App
    private String nickname;
    /**
     * Progress dialog built once per onCreateView and reused by each version check, which shows it
     * and then closes it in the handler.
     */
    private ProgressDialog dialog;
    /**
     * Cached login state: empty or null means logged out. It is set in onResume and set to null by
     * the logout dialog, and onClick branches on it.
     */
    private String phonenumb;
    private TextView user_nickname;
    /**
     * Raw server reply; the worker thread writes it before posting message 0, and handler case 0
     * parses it.
     */
    private String data;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Created before initview so the dialog exists before any click can start a version check.
        dialog=new ProgressDialog(getActivity());
        view = inflater.inflate(R.layout.fragment_center, null);
        initview();
        return view;
    }



    /**
     * Hides both title-bar buttons, sets the tab title, and makes this fragment the click listener
     * of all eight rows, which onClick tells apart by view id.
     */
    private void initview() {
        leftImage = (LinearLayout) view.findViewById(R.id.leftImage); // 左边按钮
        leftImage.setVisibility(View.GONE);
        rightImage = (LinearLayout) view.findViewById(R.id.rightImage);
        rightImage.setVisibility(View.GONE);

        title = (TextView) view.findViewById(R.id.titletext);
        user_nickname = (TextView) view.findViewById(R.id.user_nickname);
        title.setText(getResources().getString(R.string.tabnamefour));

        exitlayout = (LinearLayout) view.findViewById(R.id.exitlayout);
        aboutlayout = (LinearLayout) view.findViewById(R.id.aboutlayout);
        outloadlayout = (LinearLayout) view.findViewById(R.id.outloadlayout);
        feedbacklayout = (LinearLayout) view.findViewById(R.id.feedbacklayout);
        changpwd = (LinearLayout) view.findViewById(R.id.changpwd); // 修改密码
        newsofware = (LinearLayout) view.findViewById(R.id.newsofware); // 软件更新
        exitapp = (LinearLayout) view.findViewById(R.id.exitapp);
        gologinlayout = (RelativeLayout) view.findViewById(R.id.gologinlayout);
        exitlayout.setOnClickListener(this);
        aboutlayout.setOnClickListener(this);
        outloadlayout.setOnClickListener(this);
        feedbacklayout.setOnClickListener(this);
        newsofware.setOnClickListener(this);
        gologinlayout.setOnClickListener(this);
        changpwd.setOnClickListener(this);
        exitapp.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking begins here and ends in onPause, so each visit to the tab is counted once.
        MobclickAgent.onPageStart("个人中心");
        // Reread on every resume so a login or logout made on another screen shows here on return;
        // an empty number puts the login prompt in the name label and hides the logout row.
        phonenumb = PreferencesUtil.getPreference("user_phone_number");
        nickname = PreferencesUtil.getPreference("user_nickname");
        if (!TextUtils.isEmpty(phonenumb)) {
        	user_nickname.setText(phonenumb);
            exitlayout.setVisibility(View.VISIBLE);
        } else {
        	user_nickname.setText(getResources().getString(R.string.loginname));
            exitlayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("个人中心");
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.newsofware:
            	Map<String,String> map=new HashMap<String, String>();
            	// The version request is sent with no parameters.
            	getUpgradeInfo(Address.VERSION_UPDATA,map);
                break;
            case R.id.gologinlayout: // 点击头像或是昵称
                // Logged out opens the login screen; logged in opens user info and passes the
                // phone number as "userphone".
                if (TextUtils.isEmpty(phonenumb)) {
                    intent = new Intent(getActivity(), Activity_Login.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), Activity_UserInfo.class);
                    intent.putExtra("userphone", phonenumb);
                    startActivity(intent);
                }

                break;
            case R.id.feedbacklayout: // 点击头意见反馈
                intent = new Intent(getActivity(), Activity_FreeBack.class);
                startActivity(intent);
                break;

            case R.id.outloadlayout: // 点击下载管理
                intent = new Intent(getActivity(), Activity_Downloadmanger.class);
                startActivity(intent);
                break;

            case R.id.changpwd: // 点击修改密码
                if (TextUtils.isEmpty(phonenumb)) {
                    Constant.showMsg(getActivity(),"请先登陆");
                    intent = new Intent(getActivity(), Activity_Login.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), Activity_ModifyPwd.class);
                    startActivity(intent);
                }
                break;

            case R.id.aboutlayout: // 点击关于我们
                intent = new Intent(getActivity(), Activity_About.class);
                startActivity(intent);
                break;

            case R.id.exitlayout: // 点击退出登陆
                // The logout dialog only opens while a phone number is cached, even though the row
                // is hidden when logged out.
                if (!TextUtils.isEmpty(phonenumb)) {
                    showDiaolod(getActivity(), "提示", "确定退出当前账号?");
                }
                break;

            case R.id.exitapp:// 退出App
                // App exit is confirmed through a shared dialog helper with the warning that all
                // downloads will stop.
                ScreenUtil.showDiaolod(2, getActivity(), "退出提示","如退出，将停止所有下载任务");
                break;
            default:
                break;
        }


    }

    @Override
    public void load() {

    }

    
    //软件更新
    private void getUpgradeInfo(final String url,final Map<String,String> map){
    	 // Shows the progress dialog on the calling thread, then the network call runs off it;
    	 // both outcomes arrive at handler, which closes the dialog.
    	 Constant.showProgressDialog(getActivity(),dialog);
	    new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives the worker thread a message queue; on Android, creating a Handler on a
				// thread without a Looper throws.
				Looper.prepare();
				// 获取版本信息
				data = HttpManger.getStringContents(getActivity(), url,
						map);
				// A null reply and the literal "ERROR" both become message 1; any other string is
				// treated as a reply to parse.
				if (data != null) {
					if(data.equals("ERROR")){
						handler.obtainMessage(1).sendToTarget();
					}else{
						handler.obtainMessage(0).sendToTarget();
					}
				} else {
					handler.obtainMessage(1).sendToTarget();
				}
			}
		}).start();
    }
    /**
     * Receives the worker's result: 0 means data holds a reply, 1 means the request failed.
     */
    Handler handler=new Handler(){
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 0:
				Constant.exitProgressDialog(dialog);
				// If parsing fails or the reply has no obj, the dialog still closes but no message
				// is shown.
				UpgradeInfo upgradeInfo=HttpManger.getData(data, UpgradeInfo.class);
				if(upgradeInfo!=null&&upgradeInfo.getObj()!=null){
					ObjEntity obj=upgradeInfo.getObj();
					// The server version must be an integer string comparable to the installed
					// versionCode. A missing or non-numeric value counts as no data.
					int version;
					try {
						version=Integer.parseInt(obj.getVersion());
					} catch (NumberFormatException e) {
						Constant.showMsg(getActivity(),"未加载到相关数据");
						break;
					}
					String url=obj.getUrl();
					// Only a strictly higher server version opens the update screen: server 12
					// against installed 11 opens it, and 11 against 11 shows the "already latest"
					// toast.
					if(version>Constant.getVersionCode(getActivity())){
						Intent intent=new Intent();
						intent.setClass(getActivity(), UpdateEditionActivity.class);
						intent.putExtra("name",obj.getName());
						intent.putExtra("url", url);
						intent.putExtra("flag", 2);
						startActivity(intent);
					}else{
						Toast.makeText(getActivity(), "您的已经是最新版本！", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			// Failure path: the dialog closes and the "no data loaded" message is shown.
			case 1:
				Constant.exitProgressDialog(dialog);
				Constant.showMsg(getActivity(),"未加载到相关数据");
				break;
			default:
				break;
			}
    		
    	};
    };
    
    

    // 退出登陆弹出框
    public void showDiaolod(Context context, String title, String message) {
        // Builds a confirm dialog from the exit layout with the given title and message; the local
        // view and dialog hide the fields of the same names.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_exit, null);
        final Dialog dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(view);
        dialog.show();

        Button btnsure = (Button) view.findViewById(R.id.dialogbtnsure); // 确定按钮
        btnsure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logout clears both stored keys, resets the label and hides the logout row, so
                // the screen matches logged-out state without waiting for onResume.
                PreferencesUtil.remove("user_phone_number");
                PreferencesUtil.remove("user_nickname");
                user_nickname.setText(getResources().getString(R.string.loginname));// 退出登陆，还原
                // Setting the field to null makes the next avatar or password click go to the
                // login screen.
                phonenumb = null;
                nickname = null;
                dialog.cancel();
                exitlayout.setVisibility(View.GONE);
            }
        });
        Button btncancle = (Button) view.findViewById(R.id.dialogbtncancle);// 取消
        btncancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        TextView textView = (TextView) view.findViewById(R.id.textmessage);
        textView.setText(message);
        TextView titles = (TextView) view.findViewById(R.id.texttitles);
        titles.setText(title);
    }


}
