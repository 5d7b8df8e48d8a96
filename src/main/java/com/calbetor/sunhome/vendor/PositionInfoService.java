/*
 * Foreground service that reports the vendor's location to the server every 15 minutes.
 * onStartCommand schedules a repeating broadcast alarm and registers the receiver for that action.
 * On each broadcast with a stored authMark, the receiver clears the application's location fields
 * and requests a new fix. After ten seconds on a worker thread, it sends whatever those fields
 * then hold. onDestroy cancels the alarm and unregisters the receiver.
 */
package com.calbetor.sunhome.vendor;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.calbetor.sunhome.vendor.utils.VolleyHelper;

import java.util.Locale;

public class PositionInfoService extends Service {
	/**
	 * 15 * 60 * 1000 = 900000 ms between alarms.
	 */
	private final static long mInterval = 15 * 60 * 1000;
	private SharedPreferences mSettings;
	private String mAuthMark;
	private SunHomeApplication mApplication;
	private AlarmManager mAlarmManager;
	private Intent mIntent;
	private PendingIntent mPendingIntent;
	private RequestQueue mQueue;
	
	// 接收闹钟时间 向服务器汇报位置
	private BroadcastReceiver mPositionInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取authmark
			mAuthMark = mSettings.getString("authMark", "");
			if (!mAuthMark.equalsIgnoreCase("")) {
				// 先把平台中的地址置空
				mApplication.mStreet = "unknown";
				mApplication.mLatitude = 0.0;
				mApplication.mLongitude = 0.0;
				// 获取当前位置	
				mApplication.getLocation();

				// 开启一个子线程，等待获取当前位置
				new Thread() {
					public void run() {
						try {
							// The wait runs on a separate thread so the receiver returns at once;
							// an interrupt only shortens the wait.
							Thread.sleep(10 * 1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// 向服务器汇报当前位置
						updWaiterLocation(mAuthMark, mApplication.mStreet,
								mApplication.mLatitude, mApplication.mLongitude);
					}
				}.start();
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		// 设置service为前台服务
		super.onCreate();  
		Notification notification = new Notification();
		notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
		startForeground(1, notification);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mApplication = (SunHomeApplication) getApplication();
		mAlarmManager =  (AlarmManager)getSystemService(ALARM_SERVICE);		
		mIntent = new Intent("com.calbetor.sunhome.vendor.position.info");
		// ELAPSED_REALTIME does not wake the device. The first broadcast comes 5 seconds after
		// start, then one every mInterval.
		mPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, mIntent, 0);	
		
		// 设定一个闹钟，进行唤醒类型选择，启动时间，间隔时间，启动PendingIntent
		mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 5*1000, mInterval, mPendingIntent);	

		registerReceiver(mPositionInfoReceiver, new IntentFilter(
				"com.calbetor.sunhome.vendor.position.info"));
		// Set before the first alarm fires 5 seconds later, because the receiver reads it.
		mSettings = getSharedPreferences("sunhome", MODE_PRIVATE);	
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onDestroy() {
		if(mAlarmManager != null){
			mAlarmManager.cancel(mPendingIntent);
		}
		unregisterReceiver(mPositionInfoReceiver);
		stopForeground(true); 
		super.onDestroy();
	}

	private void updWaiterLocation(String authMark, String address, double lat, double lng) {
		// Locale.US keeps '.' as the decimal separator, and %f prints six decimals, so 0.0 becomes
		// 0.000000. Only the address is URI-encoded.
		String reqString = String.format(Locale.US, "http://care-app.example/health/SupplyWork/updWaiterLocation?authMark=%s&address=%s&lat=%f&lng=%f", authMark, Uri.encode(address), lat, lng);
		// Logs only the part before '?', leaving the authMark out of the log.
		Log.i("hb", "updWaiterLocation reqString:" + reqString.substring(0, reqString.indexOf('?')));
		mQueue = VolleyHelper.getInstance(getApplicationContext()).getAPIRequestQueue();
		
		// Responses and errors are only logged; nothing is resent before the next alarm.
		StringRequest stringRequest = new StringRequest(reqString, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d("hb", "updWaiterLocation response:" + response);						
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("hb", "updWaiterLocation " + error.getMessage(), error);
			}
		});
		mQueue.add(stringRequest);
	}
	
}
