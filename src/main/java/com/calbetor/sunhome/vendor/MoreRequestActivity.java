/*
 * Feedback screen: the vendor types a suggestion and the button sends it to the server. Empty
 * input only shows a toast. Otherwise the text is URL-encoded and sent with the authMark and
 * vendor id as a GET request on the shared Volley queue. A successful reply shows a toast and
 * closes the screen. Failed checks, bad JSON or network errors leave the screen open.
 */
package com.calbetor.sunhome.vendor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calbetor.sunhome.vendor.utils.VolleyHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreRequestActivity extends BaseActivity {

	Button mBtRequest;
	EditText mEtRequest;
	private RequestQueue mQueue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_morerequest);
		initview();
		
	}

	private void initview() {
		inittopview();  
		setTitleText("意见反馈");
		
		mEtRequest = (EditText) findViewById(R.id.et_feedback);
		mBtRequest = (Button) findViewById(R.id.bt_ok);
		mBtRequest.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String strrequest=mEtRequest.getText().toString();
				Intent data=new Intent();
				data.putExtra("request", strrequest);
				// The result is set before validation, so the caller receives the typed text even
				// when it is empty or the upload fails.
				setResult(RESULT_OK, data);
			
				// 点击将意见反馈提交给服务器
				if(strrequest.equalsIgnoreCase("")){
					Toast.makeText(MoreRequestActivity.this, "意见为空，请重新输入", Toast.LENGTH_LONG).show();
				}else{
					String strRequestUTF8 = "";
					try {
						// Encoding keeps spaces, '&' and non-ASCII text from breaking the query
						// string; if encoding failed, desc would be sent empty.
						strRequestUTF8 = URLEncoder.encode(strrequest, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					String url = "http://care-app.example/health/SupplyWork/addSuggest?";
					Log.i("sunhome", "the url is "+url);
					url += "authMark="+getAuthMark();
					url += "&supId="+getVendorId();
					url += "&desc="+strRequestUTF8;
					feedback(url);
				}
			}
		});
		
	}
	
	/**
	 * Only a response that passes checkRet reaches the success toast and finish. Each failure path
	 * either returns or shows a warning dialog instead.
	 */
	protected void feedback(String url) {
		mQueue = VolleyHelper.getInstance(getApplicationContext()).getAPIRequestQueue();
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,  // 请求的服务器地址
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// 解析回传回来的json数据
						try {
							Log.i("sunhome", "response:"+response);
							int ret = response.getInt("ret");
							// For ret -1 the server's desc is passed on to checkRet, while other
							// codes use the two-argument form; a false result stops here.
							if(ret == -1){
								String desc = response.getString("desc");
								if(!checkRet(ret,MoreRequestActivity.this,desc)) return;
							}else if (!checkRet(ret,MoreRequestActivity.this)) return;
							
							Toast.makeText(MoreRequestActivity.this, "意见已上传", Toast.LENGTH_SHORT).show();
							MoreRequestActivity.this.finish();
						} catch (JSONException e) {
							e.printStackTrace();
							showWarningDialog(MoreRequestActivity.this);
						}
					}
					
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("sunhome" , "login" +error.getMessage(),error);
						showWarningDialog(MoreRequestActivity.this);
					}
				});
		
		mQueue.add(jsonObjectRequest);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

}
