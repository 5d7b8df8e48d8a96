/*
 * Downloads an APK from a given URL on the IntentService worker thread, shows its progress in an
 * ongoing notification, and reports the outcome through EventBus. startDownload packs the URL and
 * TYPE_DOWNLOAD into an intent. onHandleIntent fetches the NotificationManager and dispatches to
 * download, which posts progress and result messages to DownloadHandler. That handler is built in
 * onCreate, so it runs on the main thread, where it updates the notification, opens the saved file
 * on success and posts an UpdateResult. The notification field is set only by showProgress, so
 * updateProgress and notifyUser must run after it.
 */
package com.calbetor.sunhome.vendor.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.calbetor.sunhome.vendor.R;
import com.calbetor.sunhome.vendor.utils.DateUtil;
import com.calbetor.sunhome.vendor.utils.IOHelper;
import com.calbetor.sunhome.vendor.utils.LogUtil;
import com.calbetor.sunhome.vendor.utils.Utils;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class UpdateService extends IntentService {
    private static final String TAG = UpdateService.class.getSimpleName();
    public static final int TYPE_CHECK = 0;
    public static final int TYPE_DOWNLOAD = 1;
    /**
     * Shared by the progress notification and every cancel call, so all of them act on one single
     * notification.
     */
    private static final int NOTIFICATION_PROGRESS_ID = -12345;
    /**
     * Message codes for DownloadHandler. The result codes are also reused as UpdateResult.code, so
     * listeners see 1, -1 or -2.
     */
    private static final int MSG_PROGRESS = 0;
    private static final int MSG_SUCCESS = 1;
    private static final int MSG_SERVER_404 = -1;
    private static final int MSG_SERVER_IO = -2;
    private NotificationManager nm;
    private Notification notification;

    private Handler mHandler;

    private void log(String log) {
        Log.d("UpdateService", log);
    }
    public UpdateService() {
        super("UpdateService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Handler() with no looper binds to the calling thread's looper. onCreate runs on the main
        // thread, so all handleMessage work runs there rather than on the worker thread.
        mHandler = new DownloadHandler();
    }
    
    /**
     * IntentService handles intents one at a time, so calling this while a download runs queues
     * the new intent until the current one finishes.
     */
    public static void startDownload(Context context,String url){
    	Log.i("sheng","donwnload url:"+url);
    	Intent i = new Intent(context, UpdateService.class);
        i.putExtra("type", UpdateService.TYPE_DOWNLOAD);
        i.putExtra("url", url);
        context.startService(i);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	Log.i("sheng","enter onHandleIntent");
    	// Must be assigned before download calls showProgress, which uses nm.
    	nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // A missing type extra falls back to TYPE_CHECK, and any value other than the two
        // constants is ignored.
        int type = intent.getIntExtra("type", TYPE_CHECK);
        if (type == TYPE_CHECK) {
            check();
        }else if(type == TYPE_DOWNLOAD){
        	String url = intent.getStringExtra("url");
        	log("onHandleIntent TYPE_DOWNLOAD url=" + url);
        	download(url);
        }
    }

    private void check() {
    }

    private void download(String url) {
    	Log.i("sheng","enter download, and url is :"+url);
        // 显示一个进度条
        showProgress();

        InputStream is = null;
        BufferedOutputStream bos = null;
        HttpClient client = new DefaultHttpClient();
        try {

            HttpParams params = client.getParams();
            // Both the connect and socket-read timeouts are 3000 ms. A stalled read surfaces as an
            // IOException and takes the MSG_SERVER_IO path.
            HttpConnectionParams.setConnectionTimeout(params, 3000);
            HttpConnectionParams.setSoTimeout(params, 3000);

            HttpGet get = new HttpGet(url);
            HttpResponse response = client.execute(get);
            int code =response.getStatusLine().getStatusCode();
            // Any status other than 200, not only 404, sends MSG_SERVER_404 and returns. The
            // finally block still cancels the notification and shuts down the client.
            if(code != HttpStatus.SC_OK) {
            	Message msg = new Message();
            	msg.what = MSG_SERVER_404;
            	mHandler.sendMessage(msg);
            	return;
            }
            final long fileSize = response.getEntity()
                    .getContentLength();
            long cur = 0;
            is = response.getEntity().getContent();

            // The name carries the current time in yyyy_MM_dd_HH_mm_ss form, so downloads started
            // in different seconds land in separate files.
            File target = new File(IOHelper.getDownloadDir(this)
                    ,"ztesunhome_"+ DateUtil.formatDateFileName(new Date()) + ".apk");
            bos = new BufferedOutputStream(new FileOutputStream(target));
            
            byte[] buffer = new byte[8196];
            int len = 0 ;
            // Because lastTime starts at 0, the first chunk always sends a progress message. After
            // that, at most one is sent per 3000 ms.
            long lastTime = 0;
            while((len = is.read(buffer))!=-1) {
               bos.write(buffer,0,len);
               cur += len;
               // Percentage of bytes received so far. For example, 4,000,000 of 10,000,000 bytes
               // gives 40.
               int progress = (int)((cur * 100.0 ) / fileSize);
               //每隔3秒发送个进度
               if((System.currentTimeMillis() - lastTime) >= 3000) {
            	   Message msg = mHandler.obtainMessage(MSG_PROGRESS);
            	   msg.arg1 = progress;
            	   mHandler.sendMessage(msg);
            	   lastTime = System.currentTimeMillis();
               }
            }
            bos.flush();
            // Success is reported only when at least the advertised length arrived. If the stream
            // ends early, no result message is sent, and only the finally block's cancel runs.
            if(cur>=fileSize) {//下载完成
            	Message msg = new Message();
            	msg.what = MSG_SUCCESS;
            	// The absolute path travels in the message bundle so the handler can pass it to
            	// Utils.open.
            	msg.getData().putString("filename",target.getAbsolutePath());
            	mHandler.sendMessage(msg);
            }
        } catch (IOException e) {
            Message msg = new Message();
        	msg.what = MSG_SERVER_IO;
        	mHandler.sendMessage(msg);
            
            LogUtil.d(TAG,e.getMessage());
            e.printStackTrace();
        } finally {
        	// Runs on every exit path, including the early return for a non-200 status.
        	nm.cancel(NOTIFICATION_PROGRESS_ID);
        	client.getConnectionManager().shutdown();
            IOHelper.forceClose(is);
            IOHelper.forceClose(bos);
        }
    }

    private void showProgress() {
        notification = new Notification(R.drawable.ic_notify_download,
                "正在下载阳光商户新版本", System.currentTimeMillis());
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away while the download
        // runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(), 0);

        RemoteViews rv = new RemoteViews(getPackageName(),
                R.layout.download_notification);
        rv.setTextViewText(R.id.download_notification_text, "正在下载阳光商户 0%");
        rv.setProgressBar(R.id.download_notification_progress, 100, 0, false);

        notification.contentView = rv;
        nm.notify(NOTIFICATION_PROGRESS_ID, notification);
    }

    /**
     * Rebuilds the whole RemoteViews each time and re-notifies under the same ID, which replaces
     * the shown notification. Progress should stay in 0..100 to match the bar maximum set in
     * showProgress.
     */
    private void updateProgress(int progress) {
        RemoteViews rv = new RemoteViews(getPackageName(),
                R.layout.download_notification);
        rv.setTextViewText(R.id.download_notification_text, "正在下载阳光商户 "
                + progress + "%");
        rv.setInt(R.id.download_notification_progress, "setProgress", progress);
        notification.contentView = rv;
        nm.notify(NOTIFICATION_PROGRESS_ID, notification);
    }
    
    /**
     * Shows arbitrary text with the bar filled to 100, in the same notification slot.
     */
    private void notifyUser(String text) {
    	RemoteViews rv = new RemoteViews(getPackageName(),
    			 R.layout.download_notification);
    	rv.setTextViewText(R.id.download_notification_text, text);
    	rv.setInt(R.id.download_notification_progress, "setProgress", 100);
    	notification.contentView = rv;
        nm.notify(NOTIFICATION_PROGRESS_ID, notification);
    	
    }

    private class DownloadHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
        	// Runs on the main thread. Each result branch cancels the notification before posting,
        	// so subscribers see it already gone.
        	if(msg.what == MSG_PROGRESS){
                int progress = msg.arg1;
                updateProgress(progress);
        	}
        	else if(MSG_SUCCESS==msg.what){
        		nm.cancel(NOTIFICATION_PROGRESS_ID);
        		String filename = msg.getData().getString("filename");
        		// Hands the downloaded file's absolute path to Utils.open, using the service as
        		// context.
        		Utils.open(UpdateService.this, filename);
        		UpdateResult rsResult = new UpdateResult(MSG_SUCCESS, "新版本下载成功!");
				EventBus.getDefault().post(rsResult);
        	}
        	else if(MSG_SERVER_404==msg.what){
        		nm.cancel(NOTIFICATION_PROGRESS_ID);
        		UpdateResult rsResult = new UpdateResult(MSG_SERVER_404, "下载阳光商户新版本失败,服务器异常:(");
				EventBus.getDefault().post(rsResult);
        	}
        	else if(MSG_SERVER_IO==msg.what){
        		nm.cancel(NOTIFICATION_PROGRESS_ID);
        		UpdateResult rsResult = new UpdateResult(MSG_SERVER_IO, "下载阳光商户新版本失败,服务器无响应:(");
				EventBus.getDefault().post(rsResult);
        	}
        }

    }

    //更新结果,通过EventBus发送
    public class UpdateResult {
		/**
		 * One of MSG_SUCCESS, MSG_SERVER_404 or MSG_SERVER_IO.
		 */
		public int code;
		public String msg;
		
		public UpdateResult(int code, String msg) {
			super();
			this.msg = msg;
			this.code = code;
		}
		
	}

}
