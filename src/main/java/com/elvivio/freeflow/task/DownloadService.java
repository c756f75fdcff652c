/*
 * Runs queued downloads as a background service. It listens for "to_service" broadcasts that carry
 * a DownloadBroadCast. Each command (start, stop, finish, remove, error) changes the shared
 * taskPool, may write the row's status through DataSet, and then refills free slots. A refill
 * reads rows with status 0 from downloadinfo and starts a DownloadThread on a new Thread for each
 * one, keeping at most taskCount running. DownloadThread reports back over the same broadcast, so
 * a finished or failed download gives up its slot and the next queued row starts.
 */
package com.elvivio.freeflow.task;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.elvivio.freeflow.database.DataSet;
import com.elvivio.freeflow.entity.DownloadEntity;
import com.elvivio.freeflow.utils.Const;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadService extends Service {

    /**
     * Running downloads keyed by task uuid. It is static so InitTask can register the threads it
     * resumes, and concurrent because InitTask writes to it from its background thread while the
     * receiver also changes it.
     */
    public static Map<String,DownloadThread> taskPool = new ConcurrentHashMap<>();

    private DataSet ds = null;

    /**
     * Upper bound on the number of entries in taskPool during a refill; it stays 0 until onCreate
     * sets it.
     */
    private int taskCount = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate(){
        Log.i("DownloadService","onCreate");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("to_service");
        // Only senders holding the DOWNLOAD permission can deliver to this receiver, and it is
        // unregistered again in onDestroy.
        registerReceiver(broadcastReceiver,intentFilter,"com.elvivio.freeflow.permission.DOWNLOAD",null);
        ds = new DataSet(DownloadService.this);
        InitTask initTask = new InitTask();
        // Resumes saved downloads off the main thread; InitTask fills taskPool directly rather
        // than going through updateDownloadPool.
        initTask.execute(this);
        taskCount=Const.DOWNLOAD_TASK_COUNT;
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("DownloadService","onStart");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy(){
        Log.i("DownloadService","onDestroy");
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Relies on the "dbc" extra being present; types other than the five handled here are
            // ignored.
            if(intent.getAction().equals("to_service")){
                DownloadBroadCast dbc = intent.getParcelableExtra("dbc");
                int type = dbc.getType();
                String uuid = dbc.getTaskId();
                if(type==Const.START){
                    Log.i("DownloadService","收到开始下载广播");
                    start();
                }else if(type==Const.STOP){
                    stop(uuid);
                }else if(type==Const.FINISH){
                    finish(uuid);
                }else if(type==Const.REMOVE){
                    remove(uuid,dbc.getFilename());
                }else if(type==Const.ERROR){
                    error(uuid);
                }
            }
        }
    };


    /**
     * Synchronized so that two refills cannot both claim the same free slots. The SQL limit is the
     * number of free slots: with taskCount 3 and one running task it asks for 2 rows, lowest id
     * first.
     */
    private synchronized void updateDownloadPool(){
        if(taskPool.size()<taskCount){
            String sql = "select * from downloadinfo where (status=0) order by id limit "+(taskCount-taskPool.size());
            List<DownloadEntity> downloadEntityList = ds.selectDownloadby(sql);
            if(downloadEntityList!=null){
                for(DownloadEntity downloadEntity:downloadEntityList){
                    DownloadThread dt = null;
                    // A pooled thread with the same uuid is told to stop and is replaced, so the
                    // pool holds at most one thread per uuid.
                    if((dt=taskPool.get(downloadEntity.getUuid()))!=null){
                        dt.setRunning(false);
                        taskPool.remove(downloadEntity.getUuid());
                    }
                    dt = new DownloadThread(DownloadService.this,downloadEntity);
                    dt.setRunning(true);
                    taskPool.put(downloadEntity.getUuid(),dt);
                    Thread t =new Thread(dt);
                    t.start();
                    ds.updatastatus("downloadinfo",Const.DOWNLOAD_STATUS_DOWNLOADING,downloadEntity.getUuid());
                }
            }
        }
    }

    private void start(){
        updateDownloadPool();
    }

    /**
     * Only a task that was running frees a slot and triggers a refill. The database status is left
     * unchanged, and the partial file stays on disk for a later Range resume.
     */
    private void stop(String uuid){
        DownloadThread dt = null;
        if((dt=taskPool.get(uuid))!=null){
            dt.setRunning(false);
            taskPool.remove(uuid);
            updateDownloadPool();
        }
    }

    /**
     * Sent by a DownloadThread once the byte count matches the total; the slot is freed before the
     * refill so the next queued row can take it.
     */
    private void finish(String uuid){
        taskPool.remove(uuid);
        ds.updatastatus("downloadinfo",Const.DOWNLOAD_STATUS_FINISH,uuid);
        updateDownloadPool();
    }

    /**
     * Works like finish but records the error status, so a failed download gives up its slot
     * instead of holding the queue.
     */
    private void error(String uuid){
        taskPool.remove(uuid);
        ds.updatastatus("downloadinfo",Const.DOWNLOAD_STATUS_ERROR,uuid);
        updateDownloadPool();
    }

    /**
     * A filename that does not exist skips the deletion but still stops the task and refills the
     * pool.
     */
    private void remove(String uuid,String filename){
        DownloadThread dt = null;
        if((dt=taskPool.get(uuid))!=null){
            dt.setRunning(false);
            taskPool.remove(uuid);
        }
        final File file = new File(filename);
        if(file.exists()){
            AsyncTask<File, String, String> asyncTask = new AsyncTask<File, String, String>(){
                @Override
                protected String doInBackground(File... files) {
                    try {
                        // The 2 s wait gives the stopped thread time to leave its read loop and
                        // close the file before it is deleted; if the sleep is interrupted, the
                        // file is kept.
                        Thread.sleep(2000);
                        files[0].delete();
                    } catch (InterruptedException e) {
                    }
                    return "";
                }
            };
            asyncTask.execute(file);
        }
        updateDownloadPool();
    }
}
