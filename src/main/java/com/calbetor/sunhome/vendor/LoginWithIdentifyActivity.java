/*
 * Runs a phone-number and SMS-code login. Typing an 11-character phone enables a code request
 * through requestIdentify, which also starts a 60-second countdown that keeps the code button
 * unclickable. Submitting the phone and code calls login. On success, login stores the supplier
 * id, user type and auth mark in the "sunhome" preferences, fires qrySupplierInfoById to cache the
 * supplier name, sets the push alias, starts PositionInfoService, flags two fragments to refresh
 * and finishes. All requests share the Volley queue from VolleyHelper, and both response handlers
 * write through the one editor created in onCreate.
 */
package com.calbetor.sunhome.vendor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbetor.sunhome.vendor.entity.DisabledInfo;
import com.calbetor.sunhome.vendor.fragment.OrderFragment;
import com.calbetor.sunhome.vendor.fragment.ServerManagerFramgent;
import com.calbetor.sunhome.vendor.utils.VolleyHelper;

import java.lang.reflect.Type;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginWithIdentifyActivity extends BaseActivity {

	Button mBtIdentify = null;
	Button mBtLoginWithIdentify = null;
	EditText mEtPhone = null;
	EditText mEtIdentify = null;
	private RequestQueue mQueue;
	String mName;
	String mPhone;
	String mHaddress;
	String mCard;
	final String TAG = "LoginWithIdentifyActivity";
	/**
	 * Set to 1 only while the phone field holds exactly 11 characters, otherwise 0; the code
	 * button checks it before sending a request.
	 */
	int checkPhone = 0;
	SharedPreferences settings;
	/**
	 * Shared by login and qrySupplierInfoById, and each commits on its own, so writes from either
	 * response reach the same preferences file.
	 */
	SharedPreferences.Editor localEditor;
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_identify);
		// 60000 ms total with 1000 ms ticks; each tick shows the whole seconds left, so 45300 ms
		// remaining displays as 45.
		time = new TimeCount(60000, 1000);
		initview();
		// Created after initview, which is safe only because the listeners touch the editor inside
		// network responses, never at click time.
		settings = getSharedPreferences("sunhome", Context.MODE_PRIVATE);
		localEditor = settings.edit();
	}

	private void initview() {
		inittopview();
		setTitleText("登录");
		setLlBackVisibility(true);
		mBtIdentify = (Button) findViewById(R.id.bt_identify);
		mBtLoginWithIdentify = (Button) findViewById(R.id.bt_login_with_identify);
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mEtPhone.setHint("请输入手机号码");
		mEtPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		// The length filter caps input at 11 characters, so the length check in onTextChanged
		// means the field is full.
		mEtPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		mEtPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mBtIdentify.setEnabled(true);
				// only an 11-digit number may request a code
				if (s.length() == 11) {
					checkPhone = 1;
				} else {
					checkPhone = 0;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		mEtIdentify = (EditText) findViewById(R.id.et_identify);

		mBtIdentify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String phone = mEtPhone.getText().toString();
				// Any other length shows a toast and sends nothing, and the countdown does not
				// start.
				if (checkPhone == 1) {
					String url = "http://api.example/health/MyRegistion/sendCode?";
					url += "phone=" + phone;
					requestIdentify(url);
					// The countdown starts as soon as the request is queued, whether or not the
					// send later succeeds.
					time.start();
				} else {
					Toast.makeText(LoginWithIdentifyActivity.this,
							"输入手机号不对，请重新输入", Toast.LENGTH_SHORT).show();
				}
			}
		});

		mBtLoginWithIdentify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only emptiness is checked here; a phone shorter than 11 characters can still be
				// submitted with a code.
				if (mEtPhone.getText().toString().equalsIgnoreCase("")) {
					Toast.makeText(LoginWithIdentifyActivity.this,
							"手机号为空，请重新输入", Toast.LENGTH_SHORT).show();
				} else if (mEtIdentify.getText().toString()
						.equalsIgnoreCase("")) {
					Toast.makeText(LoginWithIdentifyActivity.this, "验证码错误",
							Toast.LENGTH_SHORT).show();
				} else {
					Log.i("sunhome", "mEtPhone&&mEtIdentify are not null");
					String url = "http://api.example/health/MyRegistion/supRegist?";
					// groupId is fixed at 3, and terminalMark is whatever getIMEI() returns; phone
					// and code are appended unencoded.
					url += "phone=" + mEtPhone.getText().toString() + "&" + "regCode="
							+ mEtIdentify.getText().toString() + "&" + "groupId=3"
							+"&terminalMark=" + getIMEI();
					login(url);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from updating the button after the activity is
		// gone.
		time.cancel();
		super.onDestroy();
	}

	protected void requestIdentify(String url) {
		// The queue is fetched again on each call and kept in mQueue, which every request method
		// overwrites.
		mQueue = VolleyHelper.getInstance(getApplicationContext()).getAPIRequestQueue();
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// A ret of -1 comes with a desc that is passed to checkRet; other
							// values use the form without desc, and a false result ends handling.
							int ret = response.getInt("ret");
							if(ret == -1){
								String desc = response.getString("desc");
								if(!checkRet(ret,LoginWithIdentifyActivity.this,desc)){
									return;
								}
							}else{
								if(!checkRet(ret,LoginWithIdentifyActivity.this)){
									return;
								}
							}
							String msg = response.getString("data");
							// Success is recognised only by the exact data text, in either
							// language, ignoring case; any other text shows the send-failed toast.
							if (msg.equalsIgnoreCase("Send success!")||msg.equalsIgnoreCase("发送成功!")) {
								Toast.makeText(LoginWithIdentifyActivity.this,
										"验证码已发送", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(LoginWithIdentifyActivity.this,
										"验证码发送失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("sunhome", "login" + error.getMessage(), error);
						// The toast text comes from VolleyHelper.getMessage for the error.
						Toast.makeText(LoginWithIdentifyActivity.this, VolleyHelper.getMessage(error, LoginWithIdentifyActivity.this), Toast.LENGTH_SHORT).show();
					}
				});
		mQueue.add(jsonObjectRequest);
	}

	protected void login(String url) {
		mQueue = VolleyHelper.getInstance(getApplicationContext()).getAPIRequestQueue();
		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(url, null, new Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					Log.i("sunhome", "login response received");
					try {
						int ret = response.getInt("ret");
						// desc is read before ret is checked, because it feeds both the -1 branch
						// and the final toast; a response without desc goes straight to the catch.
						String desc = response.getString("desc");
						if(ret == -1){
							if(!checkRet(ret,LoginWithIdentifyActivity.this,desc)){
								// Clearing the code field on rejection makes the user enter the
								// code again.
								mEtIdentify.setText("");
								return;
							}
						}else {
							if(!checkRet(ret,LoginWithIdentifyActivity.this)){
								mEtIdentify.setText("");
								return;
							}
						}
						JSONObject jsonObject = response.getJSONObject("data");
						int supId = jsonObject.getInt("supId");
						String authMark = jsonObject.getString("authMark");
						// Queued before the remaining fields are read; it runs independently and
						// commits supplierName on its own.
						qrySupplierInfoById(authMark, supId);
						int userType = jsonObject.getInt("userType");
						// waiterId is read and stored only when userType is 1.
						if(userType == 1){
							int waiterId = jsonObject.getInt("waiterId");
							localEditor.putInt("waiterId", waiterId);
						}
						Log.i("sunhome","certifyAccount supId:"	+ supId);
						Log.i("sunhome", "certifyAccount authMark received");
						Log.i("sunhome", "certifyAccount UserType:" + userType);
						localEditor.putInt("supId", supId);
						localEditor.putInt("userType", userType);
						// The supplier id becomes the push alias as text, so 42 becomes "42".
						JPushInterface.setAlias(getApplicationContext(), supId +"", null);
						// The service intent is kept in MainActivity's static field before the
						// service starts.
						MainActivity.psPisIntent = new Intent(getApplicationContext(), PositionInfoService.class);
						startService(MainActivity.psPisIntent);
						localEditor.putString("authMark", authMark);
						// One commit writes supId, userType, authMark and any waiterId together.
						localEditor.commit();
						Toast.makeText(LoginWithIdentifyActivity.this, desc + "", Toast.LENGTH_SHORT).show();
						// Both fragments are flagged through static methods, since neither is
						// reachable from this activity.
						OrderFragment.setRefresh();
						ServerManagerFramgent.setRefresh();
						LoginWithIdentifyActivity.this.finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			},  new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("sunhome", "login"+error.getMessage(),error);
					Toast.makeText(LoginWithIdentifyActivity.this, VolleyHelper.getMessage(error, LoginWithIdentifyActivity.this), Toast.LENGTH_SHORT).show();
				}
			});
		mQueue.add(jsonObjectRequest);
	}
	
	protected void qrySupplierInfoById(String authMark,int supId) {
		String url = "http://api.example/health/SupplyWork/qrySupplierInfoById?";
		// authMark and supId are appended without encoding.
		url += "authMark=" + authMark + "&" + "supId=" + supId;
		mQueue = VolleyHelper.getInstance(getApplicationContext()).getAPIRequestQueue();
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Log.i("sunhome", "qrySupplierInfoById:" + response.toString());
				try {
					int ret = response.getInt("ret");
					// Only the ret-based checkRet form is used here; a false result leaves
					// supplierName unchanged.
					if (!checkRet(ret,LoginWithIdentifyActivity.this)) {
						return;
					}
					JSONObject jsonObject = response.getJSONObject("data");
					String supplierName = jsonObject.getString("supplierName");
					localEditor.putString("supplierName", supplierName);
					localEditor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Failures are only logged, and the previously stored supplierName stays.
				Log.e("sunhome", "qrySupplierInfoById:" + error.getMessage(),error);
			}
		});
		mQueue.add(jsonObjectRequest);
	}
	
	protected void getDisabledInfo(String info) {
		// Parses a JSON array into DisabledInfo objects and keeps the first; an empty array makes
		// get(0) throw.
		Type listType = new TypeToken<LinkedList<DisabledInfo>>(){}.getType();
		Gson gson = new Gson(); 
		DisabledInfo disinfo = ((LinkedList<DisabledInfo>) gson.fromJson(info, listType)).get(0);
		mName = disinfo.getName();
		mPhone = disinfo.getPhone();
		mHaddress = disinfo.getHaddress();
		mCard = disinfo.getCard();
	}

	/**
	 * Drives the code button's label and clickability over the wait period.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			mBtIdentify.setText("获取验证码");
			mBtIdentify.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is cleared on every tick and restored only by onFinish, which also
			// resets the label.
			mBtIdentify.setClickable(false);
			mBtIdentify.setText(millisUntilFinished / 1000 + "秒");
		}
	}

}
