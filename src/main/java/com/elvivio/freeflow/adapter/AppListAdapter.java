/*
 * Lists apps with icon, name, rating, size and download count, plus a button that either opens the
 * download manager or starts a download. A click reads the stored phone number and, if it is set,
 * passes the app to startdownload. startdownload checks storage, warns about traffic charges off
 * Wi-Fi, writes a waiting row to the database, marks the app and broadcasts a start request. The
 * operator and province used for the warning are read once, when the adapter is built.
 */
package com.elvivio.freeflow.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvivio.freeflow.R;
import com.elvivio.freeflow.activity.Activity_Downloadmanger;
import com.elvivio.freeflow.activity.Activity_Login;
import com.elvivio.freeflow.database.DataSet;
import com.elvivio.freeflow.entity.Appdata;
import com.elvivio.freeflow.entity.DownloadEntity;
import com.elvivio.freeflow.task.DownloadBroadCast;
import com.elvivio.freeflow.utils.Const;
import com.elvivio.freeflow.utils.Constant;
import com.elvivio.freeflow.utils.FileUtil;
import com.elvivio.freeflow.utils.PreferencesUtil;
import com.elvivio.freeflow.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.UUID;

public class AppListAdapter extends BaseAdapter {
    private List<Appdata> list;
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options=null;
    private DataSet dataSet;
    private int MOBILEOPERATOR;
    private String mobilepo;
    private String mobile;
    private String uuid;

    public AppListAdapter(Context context, List<Appdata> list,String mobile) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        imageLoader = ImageLoader.getInstance();
        dataSet=new DataSet(context);
        // Operators 0 and 1 select the first two province lists in startdownload, and any other
        // value selects the third; 0 is the default when nothing is stored.
        MOBILEOPERATOR= PreferencesUtil.getInt("mobileoperator", 0);
        mobilepo=PreferencesUtil.getPreference("mobileProvince");
        options=new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.nopic)
        .showImageForEmptyUri(R.drawable.nopic)
        .showImageOnFail(R.drawable.nopic)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .build();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_item, null);
            holder = new ViewHolder();
            holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBaritem);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.downloadnum = (TextView) convertView.findViewById(R.id.content);
            holder.downloadbtn = (Button) convertView.findViewById(R.id.download);
            holder.logo = (ImageView) convertView.findViewById(R.id.apklogo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Appdata app = list.get(position);
        // The label depends only on the download flag: one text for apps already queued or
        // downloaded, another for apps not yet started.
        if(app.isIsdownlad()){
			holder.downloadbtn.setText("查看");
		}else{
			holder.downloadbtn.setText("下载");
		}
        if (app != null) {
        	holder.ratingBar.setRating(app.getGrade() / 2f);
        	if (!TextUtils.isEmpty(app.getAppName())) {
        		// The name is parsed as HTML, so any markup in it is rendered rather than shown
        		// literally.
        		holder.title.setText(Html.fromHtml(app.getAppName()));
        	} else {
        		holder.title.setText("");
        	}
        	holder.downloadnum.setText(StringUtil.FormetFileSize(app.getFileSize())+" / "+
        			app.getDownloadCount()+" 次下载");
        	String logo = app.getLogo();
        	if (!TextUtils.isEmpty(logo)) {
				imageLoader.displayImage(logo, holder.logo,options);
			}
        	
            // A fresh listener is attached on every bind, so a recycled button acts on the app now
            // shown in its row.
            holder.downloadbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The number is read on each click, so a login made after the list was built
					// still counts; an empty value sends the user to the login screen.
					mobile=PreferencesUtil.getPreference("user_phone_number");
					// Apps already marked open the download manager, which is told whether that
					// download has finished.
					if(app.isIsdownlad()){
						Intent intent=new Intent(context,Activity_Downloadmanger.class);
						intent.putExtra("isfinished", app.isFinished());
						context.startActivity(intent);
					}else if(!TextUtils.isEmpty(mobile)){
						startdownload(app);
					}else{
						context.startActivity(new Intent(context, Activity_Login.class));
						Constant.showMsg(context, "请先登陆！");
					}
					
				}
			});
        }
        return convertView;
    }
    
    private void startdownload(Appdata app){
    	int time=(int)(System.currentTimeMillis()/1000);
		String path = FileUtil.getDirPath(context, "download");
		String cmProvinces=app.getCmProvinces();
		String cuProvinces=app.getCuProvinces();
		String ctProvinces=app.getCtProvinces();
		// A null directory and too little free space both show the storage message and stop before
		// any row is written; free space exactly equal to the file size also counts as too little.
		if (path == null) {
			Toast.makeText(context, "内存不足！", Toast.LENGTH_SHORT).show();
		} else {
			long availableSize = FileUtil.getAvailableBytesByPath(path);
			if (availableSize <= app.getFileSize()) {
				Toast.makeText(context, "内存不足！", Toast.LENGTH_SHORT).show();
			}else{
				// Off Wi-Fi the traffic checks only show messages; the download still goes ahead
				// after each of them.
				if(!Constant.isWifi(context)){
					if(app.isFree()){
						if(MOBILEOPERATOR==0){
							// contains is a substring test of the user's province against the
							// province string for the user's operator.
							if(!cmProvinces.contains(mobilepo)){
								Toast.makeText(context, "您的账号不在该应用的投放省份，所以不免流量！", Toast.LENGTH_SHORT).show();
							}
						}else if(MOBILEOPERATOR==1){
							if(!cuProvinces.contains(mobilepo)){
								Toast.makeText(context, "您的账号不在该应用的投放省份，所以不免流量！", Toast.LENGTH_SHORT).show();
							}
						}else{
							if(!ctProvinces.contains(mobilepo)){
								Toast.makeText(context, "您的账号不在该应用的投放省份，所以不免流量！", Toast.LENGTH_SHORT).show();
							}
						}
					}else{
						Constant.showMsg(context, "该应用不免流量");
					}
				}
		    	DownloadEntity downloadEntity=new DownloadEntity();
		    	downloadEntity.setAppid(app.getId());
				downloadEntity.setAppname(app.getAppName());
				downloadEntity.setApptitle(app.getTitle());
				downloadEntity.setFilesize(StringUtil.FormetFileSize(app.getFileSize()));
				downloadEntity.setLogo(app.getLogo());
				downloadEntity.setProgress(0);
				downloadEntity.setProgressText("0");
				downloadEntity.setVersion(app.getVersion());
				downloadEntity.setVersionid(app.getVersionId());
				// A new random UUID names both the file, path/uuid.apk, and the task, so repeated
				// downloads of one app get separate files.
				uuid=UUID.randomUUID().toString();
				downloadEntity.setFilename(path+"/"+uuid+".apk");
				downloadEntity.setUuid(uuid);
			    downloadEntity.setMobile(mobile);
			    downloadEntity.setStatus(Const.DOWNLOAD_STATUS_WAIT);
			    DownloadBroadCast dbc=new DownloadBroadCast();
				dbc.setType(Const.START);
				dbc.setTaskId(uuid);
				downloadEntity.setTime(time);
				// The row is inserted before the broadcast, so it already exists when the start
				// request carrying the same uuid as its task id goes out.
				dataSet.instTab("downloadinfo", downloadEntity);
				// Marking the app and refreshing redraws its button with the other label and sends
				// the next click to the download manager.
				app.setIsdownlad(true);
				notifyDataSetChanged();
				startServices(dbc);
			}
		}
    }
    
    /**
     * The request travels as a broadcast with action to_service, carrying the DownloadBroadCast as
     * the dbc extra.
     */
    public void startServices(DownloadBroadCast dbc) {
    	Intent intent = new Intent("to_service");
		intent.putExtra("dbc", dbc);
		context.sendBroadcast(intent);
	}

    @Override
    public int getCount() {
        return list.size();
    }

    class ViewHolder {
        private RatingBar ratingBar;
        private TextView title;
        private TextView downloadnum;
        private Button downloadbtn;
        private ImageView logo;
    }

}
