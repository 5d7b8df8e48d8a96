/*
 * Hosts the vendor app's three-page main screen and its exit flow. onCreate reads supId and
 * authMark from the "sunhome" preferences, asks the application for a location, wires the tab bar,
 * then the pager, registers itself in SunHomeApplication, starts PositionInfoService when an
 * authMark is stored and runs an update check. Tab clicks and page swipes both end in
 * selectTabView, so the highlighted tab, the title and the history link follow the current page.
 * Pressing back asks for confirmation. For a logged-in vendor it then calls the logout endpoint
 * before stopping the location service and ending the process.
 */
package com.calbetor.sunhome.vendor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.calbetor.sunhome.vendor.RESTful.NewVersionCheckReq;
import com.calbetor.sunhome.vendor.fragment.MyProfileFragment;
import com.calbetor.sunhome.vendor.fragment.OrderFragment;
import com.calbetor.sunhome.vendor.fragment.ServerManagerFramgent;
import com.calbetor.sunhome.vendor.utils.Constants;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity{

	private LinearLayout view1,view2,view3;
	private ViewPager mPager;
	private View preSelectView;
	private TextView mTvOrder,mTvPolicy,mTvMyprofile,mTvPre;
	private LinearLayout llHistoryOrder;
	private ArrayList<Fragment> fragmentList;
	private TextView mTitle;
	private RequestQueue mQueue;
	private int currIndex;
	String authMark;
	int supId;
	/**
	 * Static so that logout and onDestroy stop the same service instance; it is null when the
	 * service was never started or has already been stopped.
	 */
	public static Intent psPisIntent;
	
	SharedPreferences settings ;
	SharedPreferences.Editor localEditor ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		 // The same preference file is wiped by clearPrefence; supId defaults to 0 and authMark to
		 // an empty string, which the back-press handler treats as not logged in.
		 settings = getSharedPreferences("sunhome", MODE_PRIVATE);
		 localEditor = settings.edit();
		 supId = settings.getInt("supId", 0);
		 authMark = settings.getString("authMark", "");
		
		getLocation();
		// initTextView must run before initViewpager, which sets the visibility of the
		// llHistoryOrder view found in initTextView.
		initTextView();
		initViewpager();
	
		SunHomeApplication.mainActivity = this;
		
		//添加定位上传信息服务
		String strAuthMark = getSharedPreferences("sunhome", MODE_PRIVATE).getString("authMark", "");
		// An empty authMark means no stored login, so no position reports are started.
		if(!strAuthMark.equalsIgnoreCase("")){
			psPisIntent = new Intent(getApplicationContext(),PositionInfoService.class);
			startService(psPisIntent);
		
		}

		//更新版本检测
		NewVersionCheckReq.CheckApkUpdate(this,false);
		
	}
	
	//监听返回并提示,提示按钮事件
	@Override
	public void onBackPressed() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setMessage("您确定要退出吗？");

		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String url = "http://care-app.example/health/MyRegistion/supLoginOut?";
				Log.i("sunhome", "the url is "+url);
				// authMark is read fresh from preferences here, while the check below uses the
				// values cached in onCreate.
				url += "authMark="+settings.getString("authMark", "");
				// With no stored vendor id or authMark there is no server session to end, so the
				// app exits without sending a request.
				if(supId ==0||authMark.equalsIgnoreCase("")){
					dialog.dismiss();
					MainActivity.this.onDestroy();
					System.exit(0);
				}else{
					// Kept so the asynchronous callbacks in logout can dismiss the dialog.
					mDialog = dialog;
					logout(url);
				}
			}
		});

		ab.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		Dialog dlg = ab.create();
		dlg.show();

	}
	
	DialogInterface mDialog = null;

	/**
	 * Sends a GET (null body) to the logout URL and ends the process in every outcome. A nonzero
	 * ret, a parse failure or a network error exits at once. ret 0 first clears the push alias,
	 * stops the location service and wipes the stored preferences.
	 */
	protected void logout(String url) {
		mQueue = Volley.newRequestQueue(getApplicationContext());
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,  

				new Response.Listener<JSONObject>() {  
					@Override  
					public void onResponse(JSONObject response) {
						// 解析回传回来的json数据
						try {
							
							Log.i("sunhome", "message "+response);
							int ret = response.getInt("ret");
							if (ret != 0) {
								mDialog.dismiss();
								MainActivity.this.onDestroy();
								System.exit(0);
						
								String desc = response.getString("desc");
								Toast.makeText(getApplicationContext(), ""+desc,
										Toast.LENGTH_SHORT).show();
							} else {
								
								// An empty alias detaches this device from the vendor's push
								// alias.
								JPushInterface.setAlias(getApplicationContext(), "", null);
								
								if(psPisIntent!=null){
									stopService(psPisIntent);
									psPisIntent = null;
								}
								
								// After the wipe, the next launch reads supId 0 and an empty
								// authMark, so the location service is not started again.
								clearPrefence();
								mDialog.dismiss();
								MainActivity.this.onDestroy();
								System.exit(0);
							
								Intent data = new Intent();
								setResult(Constants.logout, data);
							
							}
									
						} catch (JSONException e) {

							e.printStackTrace();
									mDialog.dismiss();
									MainActivity.this.onDestroy();
									System.exit(0);
						

						}
					}
				}, new Response.ErrorListener() {  
					@Override  
					public void onErrorResponse(VolleyError error) {  
						Log.e("sunhome" , "certifyAccount" +error.getMessage(),error);					
						mDialog.dismiss();
						MainActivity.this.onDestroy();
						System.exit(0);
					}  
				});  
		mQueue.add(jsonObjectRequest);
		mQueue.start();
	
	}
	
	/**
	 * Removes every key in the "sunhome" file, not only the login values; commit writes
	 * synchronously, before the process exits.
	 */
	public void clearPrefence(){
		localEditor.clear(); 
	    localEditor.commit(); 
	}
	
	
	@Override
	protected void onDestroy() {
		// Called directly before System.exit as well as by the framework, so it releases the
		// static references itself.
		SunHomeApplication.mainActivity = null;
		if(psPisIntent!=null){
			stopService(psPisIntent);
			psPisIntent = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * Accepts only 0 to 2, the three pages added in initViewpager; any other value is ignored.
	 */
	public void setCurrentPage(int index){
		if(index>=0 && index<=2){
			mPager.setCurrentItem(index);
		}
	}
	
	public void setOrderReLoad(){
	}

	private void getLocation(){
		
		SunHomeApplication sunHomeApplication = (SunHomeApplication)this.getApplication();
		sunHomeApplication.getLocation();
	}
	
	/**
	 * select the tab view.
	 */
	private void selectTabView(int index){
		// index must be 0 to 2, because it indexes both arrays, whose order matches the tags set
		// in initTextView and the fragment order. The previous tab is cleared first, so exactly
		// one tab stays selected.
		preSelectView.setSelected(false);
		View[] ac = {view1,view2,view3};
		preSelectView = ac[index];
		preSelectView.setSelected(true);
		// The previous label goes back to the unselected colour before the new label gets the
		// highlight colour.
		mTvPre.setTextColor(0xff333333);
		TextView [] tv = {mTvOrder,mTvPolicy,mTvMyprofile};
		mTvPre = tv[index];
		mTvPre.setTextColor(0xff0093d9);
		
	}
	
	public void initViewpager(){
		mPager = (ViewPager) findViewById(R.id.viewpager);
		
		fragmentList = new ArrayList<Fragment>();
		OrderFragment orderFragment = new OrderFragment();
		ServerManagerFramgent policyFragment  = new ServerManagerFramgent();
		MyProfileFragment myProfileFragment = new MyProfileFragment();
		
		fragmentList.add(orderFragment);
		fragmentList.add(policyFragment);
		fragmentList.add(myProfileFragment);
		MyFragmentPagerAdapter myFragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList);
		mPager.setAdapter(myFragmentPagerAdapter);
		// The page is set before the listener is attached, so onPageSelected does not run for page
		// 0. The history link visibility is set here instead.
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		if(mPager.getCurrentItem()==0){
			llHistoryOrder.setVisibility(View.VISIBLE);
		}else{
			llHistoryOrder.setVisibility(View.GONE);
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag holds the page index. Changing the page also fires onPageSelected, which
			// selects the same tab again.
			selectTabView((Integer)v.getTag());
			mPager.setCurrentItem((Integer)v.getTag());
		}
	};

	public void initTextView(){
		
		view1 = (LinearLayout) findViewById(R.id.ll_enter_order);
		view2 = (LinearLayout) findViewById(R.id.ll_enter_policy);
		view3 = (LinearLayout) findViewById(R.id.ll_enter_myprofile);
		
		view1.setOnClickListener(mOnClickListener);
		view2.setOnClickListener(mOnClickListener);
		view3.setOnClickListener(mOnClickListener);
		
		// These tags are the indices used by mOnClickListener and selectTabView.
		view1.setTag(0);
		view2.setTag(1);
		view3.setTag(2);
		
		mTvOrder = (TextView) findViewById(R.id.text_order);
		mTvPolicy = (TextView) findViewById(R.id.text_policy);
		mTvMyprofile = (TextView) findViewById(R.id.text_myprofile);
		
		// Starts the selection state on the order tab to match page 0.
		mTvPre = mTvOrder;
		

		mTitle = (TextView) findViewById(R.id.tv_top_title);
		
		llHistoryOrder = (LinearLayout) findViewById(R.id.ll_history);
		llHistoryOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent  = new Intent();
				intent.setClass(MainActivity.this, HistoryOrderActivity.class);
				startActivity(intent);
			}
		});
		
		preSelectView = view1;
		view1.setSelected(true);
	}

	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
		
			currIndex = position;
			// R.array.main_fg_title needs one entry per page, indexed by position.
			String title = getResources().getStringArray(R.array.main_fg_title)[position];
			
			// The fixed URL shown has no "test" in it, so find() is false and no suffix is added.
			Pattern pattern = Pattern.compile("test");
			Matcher matcher = pattern.matcher("http://care-app.example/health");
			if(matcher.find()){
				title += "-测试版本";
			}
			
			mTitle.setText(title);
			
			// The history-order link belongs only to the order page.
			if(position==0){
				llHistoryOrder.setVisibility(View.VISIBLE);
			}else{
				llHistoryOrder.setVisibility(View.GONE);
			}
			
			selectTabView(position);
			
		}
	}
}
