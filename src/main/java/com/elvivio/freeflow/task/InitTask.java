/*
 * Resumes saved downloads when DownloadService is created. It runs on an AsyncTask background
 * thread with the service as its Context.
 */
package com.elvivio.freeflow.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elvivio.freeflow.database.DataSet;
import com.elvivio.freeflow.entity.DownloadEntity;
import com.elvivio.freeflow.utils.Const;

import java.util.List;

public class InitTask extends AsyncTask<Context,Integer,Integer> {
    @Override
    protected Integer doInBackground(Context... params) {
        Log.i("InitTask","初始化任务，加载下载数据");
        DataSet ds = new DataSet(params[0]);

        // Takes at most 5 rows with status 0 or 1, status-1 rows first and then by id. It starts a
        // DownloadThread for each row, registers it in DownloadService.taskPool under its uuid and
        // marks the row as downloading.
        String sql = "select * from downloadinfo where (status=0 or status=1) order by status desc,id limit 5";
        List<DownloadEntity> downloadEntityList = ds.selectDownloadby(sql);
        if(downloadEntityList!=null){
            for(DownloadEntity downloadEntity:downloadEntityList){

                DownloadThread dt = new DownloadThread(params[0],downloadEntity);
                dt.setRunning(true);
                DownloadService.taskPool.put(downloadEntity.getUuid(),dt);
                Thread t = new Thread(dt);
                t.start();
                ds.updatastatus("downloadinfo",Const.DOWNLOAD_STATUS_DOWNLOADING,downloadEntity.getUuid());
            }
        }
        return 0;
    }
}
