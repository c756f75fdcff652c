/*
 * Backs a list of finished downloads, binding each DownloadEntity to a recycled row that shows
 * name, version, size and logo. One ischeck flag switches every row between install mode and
 * delete mode. In install mode a tap opens the file through openFile and getMIMEType; in delete
 * mode it removes the file, the downloadinfo row and the list entry. The list given to the
 * constructor is held and changed in place, so the caller's list shrinks on delete.
 */
package com.elvivio.freeflow.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvivio.freeflow.R;
import com.elvivio.freeflow.database.DataSet;
import com.elvivio.freeflow.entity.DownloadEntity;
import com.elvivio.freeflow.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class DownloadedAdapter extends BaseAdapter{
	private Context context;
	private List<DownloadEntity> downloadinfos;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Delete-mode flag, false until setcheck is called.
	 */
	private boolean ischeck;
	private DataSet dataSet;
	public DownloadedAdapter(Context context ,List<DownloadEntity> downlist) {
		this.context=context;
		this.downloadinfos=downlist;
		inflater=LayoutInflater.from(context);
		imageLoader=ImageLoader.getInstance();
		dataSet=new DataSet(context);
	};
	
	/**
	 * Only stores the flag; rows already on screen keep their old button label until they are
	 * rebound, for example by notifyDataSetChanged.
	 */
	public void setcheck(boolean isc){
		this.ischeck=isc;
	}
	@Override
	public int getCount() {
		return downloadinfos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the entity, so callers must index the list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 
		ViewHolder holder;
		// Child views are looked up only for a freshly inflated row; a recycled row reuses the
		// holder stored in its tag.
		if(null==convertView){
			convertView=inflater.inflate(R.layout.downloadeditem, null);
			holder=new ViewHolder();		
			holder.apptext=(TextView)convertView.findViewById(R.id.apptext);
			holder.apptitle=(TextView)convertView.findViewById(R.id.apptitle);
			holder.delitiapp=(TextView)convertView.findViewById(R.id.delitiapp);
			holder.downbtn=(Button)convertView.findViewById(R.id.downbtn);
			holder.downloadimage=(ImageView)convertView.findViewById(R.id.downloadimage);		
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		final DownloadEntity entity=downloadinfos.get(position);
		// The label reads delete in delete mode, otherwise installed or install depending on
		// isIsexist.
		if(ischeck){
			holder.downbtn.setText("删除");
		}else{
			if(entity.isIsexist()){
				holder.downbtn.setText("已安装");
			}else{
				holder.downbtn.setText("安装");
			}
		}
		if(null!=entity){        
			final String filename=entity.getFilename();
			final File file=new File(filename);
			// The listener reads ischeck at click time, but position and entity are fixed at bind
			// time; after a removal notifyDataSetChanged rebinds every row, so positions line up
			// with the list again.
			holder.downbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					if(ischeck){
						// The file is deleted on a background thread, while the database row and
						// list entry are removed at once on the calling thread.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								Looper.prepare();
								file.delete();
							}
						}).start();
						dataSet.delete("downloadinfo", entity.getUuid());
						downloadinfos.remove(position);
						notifyDataSetChanged();
					}else{
						// In install mode, taps on entries already marked installed do nothing.
						if(!entity.isIsexist()){
							openFile(file);
						}
					}
				}
			});
			String logo=entity.getLogo();
			String appname=entity.getAppname();
			holder.apptitle.setText(appname);
			String version=entity.getVersion();
			// Versions longer than 8 characters keep only their first 9, then lose any
			// underscores, so "1.2.3_beta4x" becomes "1.2.3bet".
			if(version.length()>8){
				version=version.substring(0, 9);
				if(version.contains("_")){
					version=version.replaceAll("_", "");					
				}
			}
			holder.delitiapp.setText("版本 "+version);
			holder.apptext.setText(entity.getFilesize()+"");
			imageLoader.displayImage(logo, holder.downloadimage,BitmapUtils.getDisPlay() );
		}		
	return convertView;
	}
	
    /**
     * Launches a viewer for the file; FLAG_ACTIVITY_NEW_TASK lets startActivity work when the
     * context is not an Activity.
     */
    private void openFile(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // 执行的数据类型
        String type = getMIMEType(file); 
        intent.setDataAndType(Uri.fromFile(file), type);
        context.startActivity(intent);
    }

    // 获取文件类型
    private String getMIMEType(File f) { 
        String type = "";
        String fName = f.getName();
        // 取得扩展名
        String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
                .toLowerCase();

        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
                || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg") || end.equals("bmp")) {
            type = "image";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else {
            type = "*";
        }
        // Only the apk type is already complete; every other branch gets the wildcard subtype
        // appended.
        if (!end.equals("apk")) {
            type += "/*";
        }
        return type;
    }
	/**
	 * Holds a row's child views so a recycled row skips findViewById.
	 */
	class ViewHolder{
		private Button downbtn;
		private TextView apptitle;
		private TextView delitiapp;
		private TextView apptext;
		private ImageView downloadimage;
		
	}

}
