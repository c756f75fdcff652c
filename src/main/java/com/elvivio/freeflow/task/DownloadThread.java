/*
 * Downloads one task's file over HTTP, resuming from the bytes already on disk, and reports back
 * through broadcasts. run first waits until no other process holds a lock on the file. It then
 * sends an encrypted request with a Range header and appends to or rewrites the file depending on
 * the response status, sending progress to "to_activity". Finish and error results go to both
 * "to_activity" and "to_service", where DownloadService updates the database and frees the slot.
 * The service stops a download by clearing isRunning, which the read loop checks before each
 * chunk.
 */
package com.elvivio.freeflow.task;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.elvivio.freeflow.entity.DownloadEntity;
import com.elvivio.freeflow.utils.Address;
import com.elvivio.freeflow.utils.Const;
import com.elvivio.freeflow.utils.Constant;
import com.elvivio.freeflow.utils.DesUtils;
import com.elvivio.freeflow.utils.PreferencesUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DownloadThread implements Runnable {

    /**
     * Volatile because DownloadService and InitTask write it from other threads while the read
     * loop polls it.
     */
    private volatile boolean isRunning;

    private Context context;

    private DownloadEntity entity;

    public DownloadThread(Context context,DownloadEntity entity){
        this.context = context;
        this.entity = entity;
    }

    @Override
    public void run() {
        Log.i("DownloadThread",entity.getUuid());
        String fileName = entity.getFilename();//filename
        File file = new File(fileName);
        try {
            long fileLength = 0;
            // Makes sure a file exists so the lock check and the Range length below have something
            // to read.
            if (!file.exists()) {
                file.createNewFile();
            }
            FileInputStream fis = new FileInputStream(file);
            FileChannel fc = fis.getChannel();
            FileLock fileLock;
            while(true){
                // Takes a shared lock over the whole file and releases it at once, so the loop
                // only waits, polling every 100 ms, until no other process holds an exclusive lock
                // on the file.
                fileLock = fc.tryLock(0,Long.MAX_VALUE,true);
                if(fileLock!=null){
                    fileLock.release();
                    fis.close();
                    break;
                }
                TimeUnit.MILLISECONDS.sleep(100);
            }

            HttpClient client = new DefaultHttpClient();
            String timestamp = String.valueOf(System.currentTimeMillis());

            // The request parameters are serialised to JSON, DES-encrypted and URL-encoded into
            // the single params query value; the timestamp is sent both inside it and as its own
            // parameter.
            Map<String,String> paramsMap = new HashMap<>();
            paramsMap.put("timestamp",timestamp);
            paramsMap.put("id",entity.getUuid());
            paramsMap.put("app_id",String.valueOf(entity.getAppid()));
            paramsMap.put("version_id",String.valueOf(entity.getVersionid()));
            paramsMap.put("mobile",entity.getMobile());
            // Sends "0" on Wi-Fi and "1" otherwise.
            paramsMap.put("network_type",Constant.isWifi(context)?"0":"1");
            paramsMap.put("device_id",PreferencesUtil.getPreference("device_id"));

            String json = JSON.toJSONString(paramsMap);
            Log.i("download json",json);
            String params = DesUtils.encryptDES(json,"YOUR_KEY");

            StringBuffer sb = new StringBuffer(Address.DOWNLOAD_DATA);
            sb.append("?");
            sb.append("params=").append(URLEncoder.encode(params,"utf-8"));
            sb.append("&timestamp="+timestamp);
            sb.append("&platform="+ Address.platform);
            sb.append("&source="+ Address.source);
            sb.append("&version=").append(Constant.getVersionName(context));

            Log.i("url",sb.toString());

            HttpGet request = new HttpGet(sb.toString());
            // Resumes from the current file length: a 4096-byte partial file sends "bytes=4096-",
            // and an empty one sends "bytes=0-".
            if (file.exists()) {
                fileLength = file.length();
                request.addHeader("Range", "bytes=" + fileLength + "-");
            }

            HttpResponse res = client.execute(request);
            int status = res.getStatusLine().getStatusCode();

            //不到成功返回状态码不往下走，直接返回
            if(status!=HttpStatus.SC_OK&&status!=HttpStatus.SC_PARTIAL_CONTENT){
                // The body is read for the log. The ERROR sent to "to_service" makes the service
                // record the error status and start another task.
                Log.i("DownloadThread","返回状态码："+status+",失败原因："+ EntityUtils.toString(res.getEntity()));
                Intent intent = new Intent("to_activity");
                DownloadBroadCast dbc = new DownloadBroadCast();
                dbc.setTaskId(entity.getUuid());
                dbc.setType(Const.ERROR);
                dbc.setError("下载错误，请求状态码为："+status);
                intent.putExtra("dbc", dbc);
                context.sendBroadcast(intent);

                Intent intentService = new Intent("to_service");
                intentService.putExtra("dbc", dbc);
                context.sendBroadcast(intentService);
                return;
            }
            //服务器忽略Range时返回200和完整文件，从头写起
            if(status==HttpStatus.SC_OK){
                // Resetting to zero makes the progress and the finish check count only the new
                // body.
                fileLength=0;
            }

            // getContentLength covers only this response, so the total adds the bytes already
            // kept. It is -1 when the server sends no length; the total then falls below
            // fileLength, the read is skipped and no finish is sent.
            long contentLength = res.getEntity().getContentLength();
            long totalContentLength = fileLength+contentLength;

            long downloadLen = fileLength;

            // A 206 with an empty body (content length 0) lands here with downloadLen equal to the
            // total, so it is reported as finished.
            if (fileLength >= totalContentLength){
                //没有剩余内容可读，直接判断是否完成
            }else{
                InputStream in = res.getEntity().getContent();
                // Appends only on 206; on 200 the file is overwritten from the start.
                FileOutputStream fos = new FileOutputStream(file, status==HttpStatus.SC_PARTIAL_CONTENT);

                // Progress is broadcast every 50 reads when the total is under 10 MiB, otherwise
                // every 100. With reads of at most 1 KiB, that is at most 50 KiB or 100 KiB
                // between updates.
                int sendBroadCastUnit = totalContentLength<1024*1024*10?50:100;
                byte[] tmp = new byte[1024];

                int i = 0;
                int readLen;
                // Ends when the stream is exhausted or isRunning is cleared. A stopped download
                // leaves downloadLen below the total, so no finish is sent and the partial file is
                // kept for the next Range request.
                while (isRunning && ((readLen = in.read(tmp)) > 0)) {
                    fos.write(tmp, 0, readLen);

                    i++;

                    downloadLen += readLen;
                    if (i >= sendBroadCastUnit && isRunning) {
                        i = 0;
                        fos.flush();
                        Intent intent = new Intent("to_activity");
                        DownloadBroadCast dbc = new DownloadBroadCast();
                        dbc.setTaskId(entity.getUuid());
                        dbc.setType(Const.DOWNLOADING);
                        // Percentage of the whole file, including bytes kept from earlier runs:
                        // 5,242,880 of 10,485,760 bytes gives 50.
                        dbc.setProgress((int)(100*downloadLen/totalContentLength));
                        intent.putExtra("dbc", dbc);
                        context.sendBroadcast(intent);
                    }
                }
                fos.flush();
                fos.close();
            }

            // Only a byte count that exactly matches the expected total counts as finished;
            // DownloadService then records the finish status and fills the freed slot.
            if(downloadLen==totalContentLength){
                DownloadBroadCast dbc = new DownloadBroadCast();
                dbc.setTaskId(entity.getUuid());
                dbc.setType(Const.FINISH);
                Intent intent = new Intent("to_activity");
                intent.putExtra("dbc", dbc);
                context.sendBroadcast(intent);

                Intent intentService = new Intent("to_service");
                intentService.putExtra("dbc",dbc);
                context.sendBroadcast(intentService);
            }
        } catch (Exception e) {
            // Any exception, including I/O errors and an interrupted sleep, is reported as an
            // error to both receivers so the service frees the slot.
            Log.e("DownloadThread","下载异常",e);
            //下载出错

            Intent intent = new Intent("to_activity");
            DownloadBroadCast dbc = new DownloadBroadCast();
            dbc.setTaskId(entity.getUuid());
            dbc.setType(Const.ERROR);
            dbc.setError("请求异常");
            intent.putExtra("dbc", dbc);
            context.sendBroadcast(intent);

            Intent intentService = new Intent("to_service");
            intentService.putExtra("dbc", dbc);
            context.sendBroadcast(intentService);
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    public String getFilename() {
        return entity.getFilename();
    }

    /**
     * Set to false by DownloadService to end the read loop before the next chunk is read.
     */
    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }
}
