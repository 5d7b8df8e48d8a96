package com.calbetor.sunhome.vendor.RESTful;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.calbetor.sunhome.vendor.entity.LoginInfoV2;
import com.calbetor.sunhome.vendor.utils.LogUtil;

public class LoginReq extends SimpleVolleyReq<LoginInfoV2>{
  protected static  String TAG = "LoginReq";
  protected static String stageLoginURL = "http://203.0.113.10/index.php/interface/do_login/";
  
  public LoginReq(RequestQueue volleyQueue) {
		super(volleyQueue,TAG);
	}

	public void Login(String userName,String pwd) {
		String doUrl = new StringBuilder(String.valueOf(stageLoginURL)).append("username/").append(Uri.encode(userName)).append("/password/").append(Uri.encode(pwd)).toString();
		startRequest(doUrl, "cooki-none",false);
	}

	@Override
	public void onResponse(LoginInfoV2 response) {
		LogUtil.d(TAG, response.toString());
		if(response.loginStatus != 1){
			LogUtil.i(TAG, response.rawMessageJsonObject.toString());
			}
		else{
			LogUtil.i(TAG, response.rawMessageJsonObject.toString());
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		String string = error.toString();
		LogUtil.d(TAG, string);
	}
	
	
}
