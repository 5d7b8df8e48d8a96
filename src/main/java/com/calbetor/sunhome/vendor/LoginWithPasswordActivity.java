/*
 * Runs a username and password login, followed by an account registration request. login puts the
 * encoded credentials into path segments of the login URL. On status 1, the first entry of the
 * returned "message" array is unpacked by getDisabledInfo into fields, then certifyAccount sends
 * them to the registration endpoint. That step saves the customer id, auth mark and profile fields
 * in "sunhome" preferences, returns result 101 and finishes. A text link opens
 * LoginWithIdentifyActivity, and test() replays the stored customerId and authMark through
 * GsonRequest.
 */
package com.calbetor.sunhome.vendor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calbetor.sunhome.vendor.RESTful.GsonRequest;
import com.calbetor.sunhome.vendor.entity.CertifyInfo;
import com.calbetor.sunhome.vendor.entity.DisabledInfo;
import com.calbetor.sunhome.vendor.utils.VolleyHelper;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginWithPasswordActivity extends BaseActivity {

	TextView mTvLoginWithIdentify = null;
	Button mBtLogin = null;
	EditText mEtUser = null;
	EditText mEtPassword = null;
	/**
	 * Rebuilt on every click from the current field contents.
	 */
	String url = null;
	private RequestQueue mQueue;
	/**
	 * Id of the first DisabledInfo entry, stored later as customerOldId.
	 */
	int mOldId;
	String mName;
	String mPhone;
	String mHaddress;
	String mCard;
	final String TAG = "LoginWithPasswordActivity";
	SharedPreferences settings;
	SharedPreferences.Editor localEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_password);
		initview();
		settings = getSharedPreferences("sunhome", Context.MODE_PRIVATE);
		localEditor = settings.edit();
	}

	private void initview() {
		inittopview();
		setTitleText("登录");
		setLlBackVisibility(true);
		mBtLogin = (Button) findViewById(R.id.bt_login_with_password);
		mEtUser = (EditText) findViewById(R.id.et_user);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mBtLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				url = "http://203.0.113.10/index.php/interface/do_login/username/";
				// Encoding keeps a slash in a credential from splitting the path, so "a/b" is sent
				// as "a%2Fb".
				url += Uri.encode(mEtUser.getText().toString()) + "/password/"
						+ Uri.encode(mEtPassword.getText().toString());
				login(url);
			}
		});
		mTvLoginWithIdentify = (TextView) findViewById(R.id.tv_login_with_identify);
		mTvLoginWithIdentify.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The target is named by a string, so renaming that class breaks this only at
				// runtime.
				intent.setClassName(LoginWithPasswordActivity.this,
						"com.calbetor.sunhome.vendor.LoginWithIdentifyActivity");
				startActivity(intent);
			}
		});
	}

	protected void login(String url) {
		mQueue = VolleyHelper.getInstance(getApplicationContext()).getAPIRequestQueue();
		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(url, null, new Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						// status, msg and the message array are all read before branching; if any
						// is missing, the catch is reached and no toast appears.
						int status = response.getInt("status");
						String msg = response.getString("msg");
						String message = response.getJSONArray("message")
								.toString();
						Log.i("sunhome", "the disableinfo is " + message);
						switch (status) {
						// 0 clears the password field, 1 continues to registration, and any other
						// status only shows msg.
						case 0:
							mEtPassword.setText("");
							break;
						case 1:
							getDisabledInfo(message);
							certifyAccount();
							break;
						default:
							break;
						}
						// msg is shown for every status, including after certifyAccount has been
						// queued.
						Toast.makeText(LoginWithPasswordActivity.this,
								msg + "", Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			},  new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// Network errors are only logged, with no message to the user.
					Log.e("sunhome", "login"+error.getMessage(),error);
				}
			});
		mQueue.add(jsonObjectRequest);
	}

	protected void getDisabledInfo(String info) {
		Type listType = new TypeToken<LinkedList<DisabledInfo>>() {
		}.getType();
		Gson gson = new Gson();
		// Only the first element is used; an empty array throws, and a null info string makes the
		// cast result null.
		DisabledInfo disinfo = ((LinkedList<DisabledInfo>) gson.fromJson(info, listType)).get(0);
		mOldId = disinfo.getId();
		mName = disinfo.getName();
		mPhone = disinfo.getPhone();
		mHaddress = disinfo.getHaddress();
		mCard = disinfo.getCard();
	}

	protected void certifyAccount() {
		String url = "http://api.example/health/MyRegistion/userRegist?";
		// Each profile field is encoded, groupId is fixed at 3, and terminalMark comes from
		// getIMEI().
		url += "idNumber=" + Uri.encode(mCard) + "&" + "name=" + Uri.encode(mName) + "&" + "phone="
				+ Uri.encode(mPhone) + "&" + "Haddress=" + Uri.encode(mHaddress) + "&" + "groupId=3"
				+ "&" + "terminalMark=" + getIMEI();
		Log.i("sunhome", "the url is " + url);
		mQueue = VolleyHelper.getInstance(getApplicationContext()).getAPIRequestQueue();
		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(url, null, new Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					try {
						// No ret check is made here; the data object is mapped by Gson straight
						// into CertifyInfo.
						JSONObject jsonObject = response.getJSONObject("data");
						Gson gson = new Gson();
						CertifyInfo cerinfo = gson.fromJson(jsonObject
								.toString(), CertifyInfo.class);
						int customerId = cerinfo.getCustomerId();
						String authId = cerinfo.getAuthMark();
						Log.i("sunhome", "certifyAccount customerId:"
								+ customerId);
						Log.i("sunhome", "certifyAccount authMark received");
						localEditor.putInt("customerId", customerId);
						localEditor.putString("authMark", authId);
						localEditor.putString("customerName", mName);
						localEditor.putInt("customerOldId", mOldId);
						localEditor.putString("customerPhone", mPhone);
						localEditor.putString("customerAddress", mHaddress);
						// The id, auth mark and profile fields are committed together before the
						// activity closes.
						localEditor.commit();
						Intent data = new Intent();
						data.putExtra("status", "true");
						// Result code 101 with status "true" tells the calling activity the login
						// completed.
						setResult(101, data);
						LoginWithPasswordActivity.this.finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			},  new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("sunhome", "certifyAccount"+error.getMessage(),error);
				}
			});
		mQueue.add(jsonObjectRequest);
	}

	protected void test() {
		String url = "http://api.example/health/MyRegistion/comfirmLogin";
		Map<String, String> map = new HashMap<String, String>();
		// Falls back to 0 and an empty auth mark when nothing has been stored yet.
		String customerId = settings.getInt("customerId", 0) + "";
		String authMark = settings.getString("authMark", "");
		Log.i("sunhome", "test customerId:"+customerId);
		map.put("customerId", customerId);
		map.put("authMark", authMark);
		// The map is handed to GsonRequest along with a URL that carries no query string of its
		// own.
		GsonRequest<CertifyInfo> certifyInfoQuest = new GsonRequest<CertifyInfo>(
				Method.GET, url, CertifyInfo.class, map,
				new Response.Listener<CertifyInfo>() {

					@Override
					public void onResponse(CertifyInfo certifyInfo) {
						Log.i("sunhome",
								"test:" + certifyInfo.getCustomerId());
						Log.i("sunhome", "test: authMark received");
						LoginWithPasswordActivity.this.finish();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("sunhome", "test onResponse" + error);
					}
				});
		// The tag lets the queue cancel this request along with others sharing TAG.
		certifyInfoQuest.setTag(TAG);
		VolleyHelper.getInstance(this.getApplicationContext())
				.getAPIRequestQueue().add(certifyInfoQuest);
	}
}
