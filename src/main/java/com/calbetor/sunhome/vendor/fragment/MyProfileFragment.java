/*
 * Shows the vendor's profile screen: a login header, a logout row, and entries for settings and
 * feedback. The login state lives in the private "sunhome" preferences. setUserInformation copies
 * supId and supplierName from them into userCID and the header, and isLogined then tests userCID.
 * Login, settings and the feedback dialog's login open activities for result, and onActivityResult
 * redraws the header from the preferences whatever came back. Logout sends a server request,
 * clears every preference key and redraws the header.
 */
package com.calbetor.sunhome.vendor.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calbetor.sunhome.vendor.R;
import com.calbetor.sunhome.vendor.utils.Constants;
import com.calbetor.sunhome.vendor.utils.Utils;
import com.calbetor.sunhome.vendor.utils.VolleyHelper;

import org.json.JSONObject;

public class MyProfileFragment extends Fragment {

    private TextView moreSetting;
    private View rootView;
    private View normalFrame;
    /**
     * Created once per view build, and placed only by showMoreSettingOld, into the my_profile_more
     * container.
     */
    private MoreSettingFragment moreSettingFragment;
    SharedPreferences settings;
    /**
     * Shared editor for settings; the logout handler uses it to clear and commit every key in the
     * file, not just the login ones.
     */
    SharedPreferences.Editor localEditor;
    private String userCID;
    private TextView loginTxt;
    private LinearLayout login;
    private LinearLayout logout;
    private RequestQueue mQueue;
    private final String TAG = "MyProfileFragment";
    /**
     * Request code for the login activity; onActivityResult does not check it, so every returned
     * result refreshes the header.
     */
    private final int LOG_ID = 101;
    LinearLayout mFeedBack=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initialView must run first, because it assigns login, logout, mFeedBack and the other
        // views that initialListener attaches handlers to.
        initialView(inflater, container, savedInstanceState);
        initialListener();
        return rootView;
    }

    private void initialView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.myprofilefragment, container, false);
        moreSetting = (TextView) rootView.findViewById(R.id.pro_more_setting);
        loginTxt = (TextView) rootView.findViewById(R.id.login_txt);
        normalFrame = rootView.findViewById(R.id.my_profile_normal);
        moreSettingFragment = new MoreSettingFragment();
        login = (LinearLayout) rootView.findViewById(R.id.ll_login);
        logout = (LinearLayout) rootView.findViewById(R.id.layout_log_out);
        // The same "sunhome" file holds the supId and supplierName read by
        // setUserInformation.
        settings = getActivity().getSharedPreferences("sunhome", Context.MODE_PRIVATE);
        localEditor = settings.edit();
        mFeedBack = (LinearLayout)rootView.findViewById(R.id.ll_feedback);
        // Runs after loginTxt, logout and settings are assigned, since it writes to the first two
        // and reads the third.
        setUserInformation();
    }

    private void initialListener() {
        LinearLayout ly = (LinearLayout)rootView.findViewById(R.id.layout_more_setting);
        ly.setClickable(true);
        ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreSetting();
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the header while logged in does nothing; it opens login only when
                // userCID is empty.
                if(!isLogined()) {
                    Intent it = new Intent();
                    it.setClassName(getActivity(), "com.calbetor.sunhome.vendor.LoginWithIdentifyActivity");
                    startActivityForResult(it, LOG_ID);
                }

            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isLogined()) {
                    // logout() must come before clear(), because it reads authMark from settings
                    // to build the request URL and after the clear that key would read as empty.
                    // The request is asynchronous, so local state is cleared whatever the server
                    // answers.
                    logout();
                    localEditor.clear();
                    // commit() writes synchronously, so the setUserInformation call below already
                    // reads the cleared file.
                    localEditor.commit();

                    // With supId gone, this sets userCID to "" and hides the logout row.
                    setUserInformation();
                }
            }
        });
        mFeedBack.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                checkLogin();
            }
            
        });

    }
    private void checkLogin()
    {
        // Reads the preferences directly rather than userCID, so it reflects a login made since
        // the header was last redrawn.
        int customerid = getActivity().getSharedPreferences("sunhome", Context.MODE_PRIVATE).getInt("supId", 0);
        
        // 0 is the default for a missing key, so a user who never logged in or has logged out gets
        // the dialog.
        if(customerid == 0){
            
            showLoginDialog();
            
        }else{
            //吐个槽
            Intent it = new Intent();
            it.setClassName(getActivity(), "com.calbetor.sunhome.vendor.MoreRequestActivity");
            startActivity(it);
        }
    }
    
    protected void showLoginDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("未登陆，请登陆后再继续");
        builder.setPositiveButton("登陆", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent it = new Intent();
                it.setClassName(getActivity(), "com.calbetor.sunhome.vendor.LoginWithIdentifyActivity");
                // Uses the same request code as the header login, so onActivityResult redraws the
                // header once login returns.
                startActivityForResult(it, LOG_ID);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    
    
}

    protected void logout() {
        // authMark is passed as a query parameter; a missing key gives an empty value.
        String url = "http://care-app.example/health/MyRegistion/supLoginOut?authMark=" + settings.getString("authMark", "");
        mQueue = VolleyHelper.getInstance(getActivity().getApplicationContext()).getAPIRequestQueue();
        // The listeners only log the outcome; nothing in the fragment waits on the result or
        // retries.
        mQueue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "supLoginOut " + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "supLoginOut " + error.getMessage(), error);
            }
        }));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are ignored, so the header is rebuilt from the preferences
        // after login, settings or any other activity started for result.
        setUserInformation();
    }

    /**
     * 设置我的戳页面上的用户信息
     */
    private void setUserInformation() {
        if(settings!= null) {
            int id = settings.getInt("supId",0);
            String supplierName = settings.getString("supplierName","");
            //登录的用户有id:0？
            userCID = id <= 0 ? "" : id+"";
            if(Utils.isEmpty(userCID)) {
                loginTxt.setText("立即登陆");
                logout.setVisibility(View.GONE);
            } else {
                loginTxt.setText(supplierName);
                logout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Depends on userCID being current, so it lags the preferences until setUserInformation runs
     * again.
     */
    private Boolean isLogined() {
        return !Utils.isEmpty(userCID);
    }


    /**
     * 老的设置页面的显示方法
     */
    private void showMoreSettingOld() {
        // Hides the normal profile view and swaps moreSettingFragment into the container with id
        // my_profile_more.
        normalFrame.setVisibility(View.INVISIBLE);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.my_profile_more, moreSettingFragment);
        transaction.commit();
    }

    /**
     * 启动设置的Activity
     */
    private void showMoreSetting() {
        Intent intent = new Intent();
        intent.setClassName(super.getActivity(), "com.calbetor.sunhome.vendor.MoreSettingActivity");
        // Started for result with Constants.logout as the code, so returning from settings
        // triggers onActivityResult and a header refresh.
        startActivityForResult(intent, Constants.logout);
    }


}
