/*
 * Provides the shared base for the vendor app's screens: on creation every subclass gets the
 * "sunhome" preferences, an editor for them and the application object, and is registered by class
 * name in SunHomeApplication.specAcMap until destroyed. The stored supId and authMark form the
 * login session; server calls pass their "ret" code through checkRet, which on -2 wipes that
 * session and offers to open the login screen. Subclasses call inittopview after setContentView
 * and then adjust the title bar through the setter methods. The loading and warning dialog helpers
 * are independent of that flow.
 */
package com.calbetor.sunhome.vendor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.calbetor.sunhome.vendor.views.WarningDialog;

public class BaseActivity extends Activity{
	
	protected ProgressDialog mLoadingDialog;
	/**
	 * Opened in onCreate before any subclass code runs; localEditor is one editor kept for
	 * clearPrefence and clearCookie.
	 */
	SharedPreferences settings;
	SharedPreferences.Editor localEditor;
	LocationClient mLocClient;
	String terminalMark="";
	public SunHomeApplication sunHomeApplication;
	
	TextView mTvTitle;
	LinearLayout mLlRight;
	LinearLayout mLlBack;
	
	ImageView mIvBack;
	TextView mTvRight;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		sunHomeApplication=(SunHomeApplication) getApplication();
		settings = getSharedPreferences("sunhome",Activity.MODE_PRIVATE);
		localEditor = settings.edit();
            
		initData();
		// activity管理
        String acName = this.getClass().getName();
        Log.i("hb",  "ac create:" + acName);
        // Keyed by class name, so a second live instance of the same class replaces the first
        // entry.
        SunHomeApplication.specAcMap.put(acName, this);
	}
	 
	@Override
    protected void onDestroy() {
        String acName = this.getClass().getName();
        Log.i("hb",  "ac destory:" + acName);
        // Stores null rather than removing the key, so the class name stays in the map with no
        // activity.
        SunHomeApplication.specAcMap.put(acName, null);
        super.onDestroy();
    }
	
	private void initData() {
	}
		
	
	public String getIMEI(){
		TelephonyManager tm=(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	/**
	 * Returns 0 both when no supId was ever saved and after clearCookie.
	 */
	public int getVendorId(){
		Log.i("sunhome", "the supId is " + settings.getInt("supId", 0));
		return settings.getInt("supId", 0);
	}
	
	public String getAuthMark(){
		return settings.getString("authMark", "");
	}
	
	
	/**
	 * Clears every key in "sunhome", not only supId and authMark.
	 */
	public void clearPrefence(){
		localEditor.clear();
		localEditor.commit();
	}

	/**
	 * Must run after setContentView with a layout that has these ids; the title and right text set
	 * here are defaults that callers override.
	 */
	public void inittopview() {
		mTvTitle = (TextView) findViewById(R.id.tv_top_title);
		mTvTitle.setText("添加服务地址");
		
		mTvRight = (TextView) findViewById(R.id.tv_refresh);
		mTvRight.setText("取消");
		
		mLlRight = (LinearLayout) findViewById(R.id.ll_refresh);
		
		mLlBack = (LinearLayout) findViewById(R.id.ll_back);
		mLlBack.setOnClickListener(mOnClickListener);
		mIvBack = (ImageView) findViewById(R.id.img_top_back_back);
		mIvBack.setOnClickListener(mOnClickListener);
	}
	
	private OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_back:
				BaseActivity.this.finish();
				break;
			case R.id.img_top_back_back:
				BaseActivity.this.finish();
				break;
			}
		}
	};
	
	/**
	 * mLlRight is null until inittopview has run, so this and the other listener setters throw if
	 * called earlier; only the two text setters check for null.
	 */
	public void setLlRightClickListener(OnClickListener onClickListener){
		mLlRight.setOnClickListener(onClickListener);
	}
	public void setTitleText(String titel){
		if(mTvTitle != null){
			mTvTitle.setText(titel);
		}
		
	}
	public void setTitleClickListener(OnClickListener onClickListener){
		mTvTitle.setOnClickListener(onClickListener);
	}
	public void setRightTvText(String titel){
		if(mTvRight != null){
			mTvRight.setText(titel);
		}
	}
	public void setRightTvTextClickListener(OnClickListener onClickListener){
		mTvRight.setOnClickListener(onClickListener);
	}
	/**
	 * Makes the view clickable whether it is being shown or hidden.
	 */
	public void setLlRightVisibility(boolean visibility){
		mLlRight.setClickable(true);
		if(visibility){
			mLlRight.setVisibility(View.VISIBLE);
		}else{
			mLlRight.setVisibility(View.GONE);
		}
	}
	public void setLlBackVisibility(boolean visibility){
		mLlBack.setClickable(true);
		if(visibility){
			mLlBack.setVisibility(View.VISIBLE);
		}else{
			mLlBack.setVisibility(View.GONE);
		}
	}
	protected void startLoadingWait() {
		startLoadingWait("Loading...");
	}
	/**
	 * Builds a new dialog on every call and keeps only the latest one; it cannot be cancelled, so
	 * only endLoadingWait removes it.
	 */
	protected void startLoadingWait(String msg) {
		mLoadingDialog = new ProgressDialog(this);
		mLoadingDialog.setMessage(msg);
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.show();
	}

	protected void endLoadingWait() {
		if (mLoadingDialog != null) {
			mLoadingDialog.dismiss();
		}

		// Reset so a second endLoadingWait does nothing.
		mLoadingDialog = null;
	}

	/**
	 * Example: ret 0 returns true; -1 returns false silently; -2 clears the session, shows the
	 * login dialog and returns false.
	 */
	protected boolean checkRet(int ret ,Context context) {
		boolean retFlag = false;
		/*
		 * -1：请求发生错误 -2：登录超时
		 */
		switch (ret) {
		case -1:
			break;
		case -2:

			Log.i("sunhome", "the ret is -2");
			clearCookie();
			showLoginDailog(context);
			break;
		default:
			retFlag = true;
			break;
		}
		return retFlag;
	}
	/**
	 * Same as the two-argument form except that -1 also toasts desc, and a null desc shows as
	 * "null" through the string concatenation.
	 */
	protected boolean checkRet(int ret ,Context context ,String desc) {
		boolean retFlag = false;
		/*
		 * -1：请求发生错误 -2：登录超时
		 */
		switch (ret) {
		case -1:
			Toast.makeText(getApplicationContext(), ""+desc, Toast.LENGTH_SHORT).show();
			break;
		case -2:

			Log.i("sunhome", "the ret is -2");
			clearCookie();
			showLoginDailog(context);
			break;
		default:
			retFlag = true;
			break;
		}
		return retFlag;
	}
	/**
	 * Writes back the defaults getVendorId and getAuthMark fall back to, and commit saves them
	 * before returning.
	 */
	public void clearCookie() {
		localEditor.putInt("supId", 0);
		localEditor.putString("authMark", "");
		localEditor.commit();
		Log.i("hb", "going to jpush setAlias");
	}
	/**
	 * 显示登录失效的对话框，点登陆按钮，跳转到登陆界面
	 * 
	 * @param context
	 */
	protected void showLoginDailog(final Context context) {
		Log.i("sunhome", "the  ret is -2"+"  showLoginDailog ");
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle("登录失效，请登陆后再继续");

		builder.setPositiveButton("登陆", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent it = new Intent();
				it.setClassName(getApplicationContext(), "com.calbetor.sunhome.vendor.LoginWithIdentifyActivity");
				// Request code 101 delivers the login result to the onActivityResult of the
				// activity that showed this dialog.
				startActivityForResult(it, 101);

				dialog.dismiss();

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();


	}
	
	public void showWarningDialog(Context context) {
		final WarningDialog warningDialog = new WarningDialog(context, "警告",
				"当前网络不给力，请稍后再试", "确定", "取消");
		
		warningDialog.show();
		
		warningDialog.setClicklistener(new WarningDialog.ClickListenerInterface() {
			
			@Override
			public void doConfirm() {
				// Confirm closes the whole activity, not just the dialog.
				finish();
			}
			
			@Override
			public void doCancel() {
				warningDialog.dismiss();
			}
		});
	}
}
