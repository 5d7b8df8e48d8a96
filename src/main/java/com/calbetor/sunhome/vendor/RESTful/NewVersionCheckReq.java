/*
 * Checks the server for a newer APK and offers to download it. CheckApkUpdate builds a request on
 * the application's API queue, shows a spinner only when the caller wants feedback, and starts a
 * GET to the update-info URL. onResponse records the server's version code in preferences and
 * compares it with the installed one. When the server's code is higher, it saves the reply as Gson
 * and shows a confirm dialog whose callback starts the download. mShowNoNewVersionHint decides
 * whether any dialog or toast appears for "no update" and for errors; a failed request stores -1
 * as the last code.
 */
package com.calbetor.sunhome.vendor.RESTful;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.calbetor.sunhome.vendor.SunHomeApplication;
import com.calbetor.sunhome.vendor.entity.VersionInfo;
import com.calbetor.sunhome.vendor.service.UpdateService;
import com.calbetor.sunhome.vendor.utils.LogUtil;
import com.calbetor.sunhome.vendor.utils.UIHelper;
import com.calbetor.sunhome.vendor.utils.VolleyHelper;
import com.calbetor.sunhome.vendor.utils.WorldData;

public class NewVersionCheckReq extends SimpleVolleyReq<VersionInfo> implements UIHelper.dialogCallback{
	protected static  String TAG = "NewVersionCheckReq";
	
	private ProgressDialog pdDialog;
	Activity context;
    VersionInfo okResponse;
    boolean mShowNoNewVersionHint;
	
    public static void CheckApkUpdate(Activity context,boolean showNoNewVersionHint)
	{
		SunHomeApplication app = SunHomeApplication.Instance;
		NewVersionCheckReq req = new NewVersionCheckReq(VolleyHelper.getInstance(app).getAPIRequestQueue(),context);
		// Must be set before the request starts, because both callbacks read it to decide whether
		// to toast.
		req.mShowNoNewVersionHint =  showNoNewVersionHint;
		if(req.mShowNoNewVersionHint){
		  ProgressDialog pdDialog = req.pdDialog = new ProgressDialog(req.context);    
		  pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		  pdDialog.setMessage("正在努力加载中");    
		  pdDialog.setProgress(100);	    
		  pdDialog.setIndeterminate(false);    
		  pdDialog.setCancelable(true);
		  pdDialog.show();
		}
		req.startRequest();
	}
	public NewVersionCheckReq(RequestQueue volleyQueue,Activity context) {
		super(volleyQueue,"NewVersionCheckReq");
		this.context = context;
	}
	
	
	public void startRequest() {
		String doUrl = WorldData.GetUpdateInforURL();
		startRequest(doUrl, "cooki-none",false);
	}

	@Override
	public void onResponse(VersionInfo response) {
		// pdDialog exists only in hinted mode, so the null check covers silent checks.
		if(pdDialog!=null && pdDialog.isShowing()){
			pdDialog.dismiss();
		}
		
		LogUtil.d(TAG, response.toString());
		
		SunHomeApplication app = SunHomeApplication.Instance;
		int localVersionCode  = app.getVersionCode();
		// The server's code is stored whether or not it is newer.
		app.getAppPreferenceHelper().setLastApkVersionCode(response.versionCode);
		// Equal codes count as up to date. With local 12, a server code of 12 takes this branch
		// and a server code of 13 offers the update.
		if(localVersionCode>= response.versionCode){
			if(mShowNoNewVersionHint){
				Toast.makeText(context, "当前已是最新版本，无需更新。", Toast.LENGTH_LONG).show();
			}
		}
		else{
			// Kept for callback, which reads the APK URL from it once the user confirms.
			okResponse =  response;
			app.getAppPreferenceHelper().setGsonValue(VersionInfo.class.getName(), response);
			String content = String.format("当前版本:%s，新版本:%s", app.getVersion(),response.versionName);
			UIHelper.showConformDialog(context, "发现新版本,是否升级？",content,this);
			
		}
			
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		if(pdDialog!=null && pdDialog.isShowing()){
			pdDialog.dismiss();
		}	
		if(mShowNoNewVersionHint){
			Toast.makeText(context, "网络不给力，请稍后再试。", Toast.LENGTH_LONG).show();
		}
		LogUtil.d(TAG, error.toString());
		SunHomeApplication app = SunHomeApplication.Instance;
		// A failed check overwrites the stored code with -1 instead of a server value.
		app.getAppPreferenceHelper().setLastApkVersionCode(-1);
		
	}
	@Override
	public void callback() {
		// okResponse is assigned just before the dialog that has this object as its callback is
		// shown.
		UpdateService.startDownload(context,okResponse.getApkUrl());	
	}
}
