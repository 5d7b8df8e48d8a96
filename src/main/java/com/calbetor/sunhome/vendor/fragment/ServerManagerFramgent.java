/*
 * Lists the logged-in supplier's services whose isSchedule flag is 1 and opens a detail screen for
 * the one tapped. onCreateView reads supId and authMark from the "sunhome" preferences, builds or
 * reuses the view, and starts a GET request through the shared Volley queue. The response is
 * filtered into serviceList, which the inner adapter reads directly from the fragment. A static
 * Refresh flag, set through setRefresh, makes the next onResume reload once. Pending requests
 * carry TAG so that onDestroy can cancel them.
 */
package com.calbetor.sunhome.vendor.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calbetor.sunhome.vendor.R;
import com.calbetor.sunhome.vendor.RESTful.GsonRequest;
import com.calbetor.sunhome.vendor.ServiceDetailActivity;
import com.calbetor.sunhome.vendor.SunHomeApplication;
import com.calbetor.sunhome.vendor.entity.ServiceEntity;
import com.calbetor.sunhome.vendor.utils.VolleyHelper;
import com.calbetor.sunhome.vendor.utils.WorldData;

import java.util.ArrayList;
import java.util.List;

public class ServerManagerFramgent extends Fragment {

    private final String TAG = "ServerManagerFramgent";
    private View currentView;
    private PullToRefreshListView serverListView;
    /**
     * Read directly by ServerManagerAdapter; it is null before the first response, which the
     * adapter counts as zero rows.
     */
    private ArrayList<ServiceEntity> serviceList;
    private ServerManagerAdapter adapter;
    private VolleyHelper volleyHelper;
    private SharedPreferences settings;
    private int supId;
    private String authMark;
    /**
     * Static, so it is shared by every instance of this fragment, and whichever instance resumes
     * first consumes it.
     */
    private static Boolean Refresh = false;
    
    /**
     * Set in onCreateView; row clicks store the chosen service id in its orderInfo.
     */
    private SunHomeApplication sunHomeApplication = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        settings = this.getActivity().getSharedPreferences("sunhome", Context.MODE_PRIVATE);
        settings.edit();
        supId = settings.getInt("supId", 0);
        authMark = settings.getString("authMark", "");
        // initialView assigns volleyHelper, so it must run before loadListData, whose null check
        // would otherwise skip the request.
        initialView(inflater, container);
        
        sunHomeApplication = (SunHomeApplication)getActivity().getApplication();
        loadListData();
        return currentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (volleyHelper != null)
            volleyHelper.getAPIRequestQueue().cancelAll(TAG);
    }

    @Override
    public void onResume() {
        // Reloads at most once per setRefresh call; the flag is cleared as soon as the request
        // starts, not when it finishes.
        if (Refresh) {
            loadListData();
            Refresh = false;
        }
        super.onResume();
    }

    public static void setRefresh() {
        Refresh = true;
    }

    private void initialView(LayoutInflater inflater, ViewGroup container) {
        // The inflated view is kept across onCreateView calls on the same instance, so the list
        // view is built only once.
        if (currentView == null) {
            currentView = inflater.inflate(R.layout.framgent_server_manager, container, false);
            serverListView = (PullToRefreshListView) currentView.findViewById(R.id.server_list_view);
            serverListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }

        ViewGroup parent = (ViewGroup) currentView.getParent();
        // A view can have only one parent. The cached view may still sit in its previous
        // container, and the framework throws if it is added to a new one without being detached
        // first.
        if (parent != null) {
            parent.removeView(currentView);
        }
        // A fresh adapter, bound to the current activity, each time the view is created.
        adapter = new ServerManagerAdapter(getActivity());
        serverListView.setAdapter(adapter);
        volleyHelper = VolleyHelper.getInstance(getActivity());
    }

    private void loadListData() {
        // False only if initialView has not run.
        if (volleyHelper != null) {
            startRequest();
        }
    }


    /**
     * 访问请求，获取当前登录人ID下的所有服务类型
     */
    private void startRequest() {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "",
                "正在努力加载中");

        // Re-read for each request, so a login or logout since onCreateView is used instead of the
        // values cached then.
        supId = settings.getInt("supId", 0);
        authMark = settings.getString("authMark", "");

        //url拼接参数
        String url = WorldData.GetSupServices(Integer.toString(supId), authMark);
        Log.i(TAG, "url:" + url);
        // Gson parses the response JSON into ServiceListEntity, and only its data list is used.
        GsonRequest<ServiceListEntity> rawDataRequest = new GsonRequest<ServiceListEntity>(Request.Method.GET, url,
                ServiceListEntity.class, "cookie-token", new Response.Listener<ServiceListEntity>() {
            @Override
            public void onResponse(ServiceListEntity response) {
                // 处理返回数据
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Replaces the whole list and binds a new adapter instead of notifying the old
                // one. A null or empty response.data gives an empty list.
                serviceList = getScheduleService(response.data);
                adapter = new ServerManagerAdapter(getActivity());
                serverListView.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 错误处理
                if (progressDialog.isShowing() && progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        // This tag is what cancelAll in onDestroy matches.
        rawDataRequest.setTag(TAG);
        // Turns off Volley's cache, so every load, including Refresh reloads, goes to the server.
        rawDataRequest.setShouldCache(false);
        volleyHelper.getAPIRequestQueue().add(rawDataRequest);
    }

    /**
     * 获取当前登录人ID下时间单位为schedule的服务
     */
    private ArrayList<ServiceEntity> getScheduleService(List<ServiceEntity> serviceList) {
        ArrayList<ServiceEntity> scheduleServiceList = new ArrayList<ServiceEntity>();

        // Example: entries with isSchedule 1, 0, 1 yield a two-item list in the same order. Null
        // or empty input yields an empty list, never null.
        if (serviceList != null && serviceList.size() > 0) {
            for (int i = 0; i < serviceList.size(); i++) {
                if (serviceList.get(i).isSchedule == 1)
                    scheduleServiceList.add(serviceList.get(i));
            }
            return scheduleServiceList;
        }
        return scheduleServiceList; //返回一个空的scheduleServiceList
    }

    /**
     * 服务管理适配器
     */
    public class ServerManagerAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;

        public ServerManagerAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            // Reads the enclosing fragment's serviceList, so the count follows whichever list the
            // last response stored.
            return serviceList == null ? 0 : serviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused; the text and click listener are set again below, so a
            // reused row reflects its new position.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.listitem_servermanger, null);
            final ServiceEntity entity = serviceList.get(position);
            final TextView serviceName = (TextView) convertView
                    .findViewById(R.id.service_name);
            serviceName.setText(serviceList.get(position).serviceContent);
            LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll_service);
            /**
             * 给每一个服务添加一个点击事件
             */
            ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //将选中的ID作为全局的supService ID
                    Log.i("zzzz", entity.id + ":id");
                    // entity.id is a string and must hold a decimal integer, or parseInt throws
                    // NumberFormatException before the detail screen opens.
                    sunHomeApplication.orderInfo.setVendorServiceListId(Integer.parseInt(entity.id));
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ServiceDetailActivity.class);
                    // Besides the global id set above, the detail screen receives stypeRowid,
                    // serviceContent and id as extras.
                    intent.putExtra("stypeRowid", entity.stypeRowid);
                    intent.putExtra("serviceContent", entity.serviceContent);
                    intent.putExtra("id", entity.id);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    //service list 新的实体类，仅此类使用
    private class ServiceListEntity {
        /**
         * Gson fills these fields by JSON key name, and only data is read in this fragment.
         */
        private int ret;
        private String desc;
        public List<ServiceEntity> data;
    }
}
