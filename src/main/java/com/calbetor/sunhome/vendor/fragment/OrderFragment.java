/*
 * Shows a paged, pull-to-refresh list of the supplier's orders and lets the user move each order
 * through its states from buttons on each row. startRequest builds the list URL from credentials
 * in shared preferences and the current page. Its Volley callbacks post a ServerOrderLoadEvent,
 * which onEventMainThread merges into orderList before ServerOrderAdapter redraws. Row buttons
 * choose one of the operate requests from the order's opType and type; on success changeState
 * rewrites orderList in place of a reload, and network failures arrive as an
 * OrderOperateResultEvent. The fragment must be on EventBus (initialEvent) before responses come
 * back, and checkRet treats ret -2 as a lost login that wipes the stored preferences.
 */
package com.calbetor.sunhome.vendor.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calbetor.sunhome.vendor.R;
import com.calbetor.sunhome.vendor.RESTful.GsonRequest;
import com.calbetor.sunhome.vendor.RESTful.HttpResponseEvent;
import com.calbetor.sunhome.vendor.SunHomeApplication;
import com.calbetor.sunhome.vendor.entity.ServerOrderEntity;
import com.calbetor.sunhome.vendor.utils.DateUtil;
import com.calbetor.sunhome.vendor.utils.ToastHelper;
import com.calbetor.sunhome.vendor.utils.Utils;
import com.calbetor.sunhome.vendor.utils.VolleyHelper;
import com.calbetor.sunhome.vendor.utils.WorldData;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends Fragment {

    /**
     * Indexed directly by an order's opType, so position 0 is the cancelled label and position 7
     * the last; setOrderState reads it only for values below its length of 8, which is why state
     * 17 needs its own label.
     */
    public static String[] order_state_list=new String[]{"订单已取消","订单已下单","订单已接单","订单已出发","订单已到达","订单已完成","订单已付费","订单已评价"};
    private final String TAG = "OrderFragment";
    private View currentView;
    private List<ServerOrderEntity> orderList;
    private ServerOrderAdapter adapter;
    private VolleyHelper volleyHelper;
    /**
     * Static, so setRefresh can flag it from anywhere without an instance; the next onResume of
     * this fragment reloads page data once and clears it.
     */
    private static Boolean Refresh = false;
    private PullToRefreshListView orderListView;
    public SunHomeApplication sunHomeApplication;
    private ProgressDialog progressDialog;
    /**
     * Guards the main action button: a click sets it and the callbacks of the confirm, start,
     * arrive and complete requests clear it, so further taps are ignored while one of those
     * requests is in flight.
     */
    private Boolean isOperateRunning = false;
    private SharedPreferences settings;
    private SharedPreferences.Editor localEditor;
    private String authMark;
    private int supId;
    private int waiterId;
    /**
     * One-based page sent with each list request: pull-down resets it to 1, pull-up adds one, and
     * a failed or empty load above page 1 steps it back so the next pull-up asks for the same page
     * again.
     */
    private int page = 1;
    private String operate_order_id;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        sunHomeApplication = (SunHomeApplication) getActivity().getApplication();
        settings = getActivity().getSharedPreferences("sunhome", Context.MODE_PRIVATE);
        localEditor = settings.edit();
        // Missing keys read as 0 and an empty string; startRequest reads these again before every
        // list call, so credentials saved after this point are still picked up.
        supId = settings.getInt("supId", 0);
        authMark = settings.getString("authMark", "");
        waiterId = settings.getInt("waiterId",0);
        // initialView must come before loadListData, because loadListData only sends a request
        // once volleyHelper is set, and initialView is where it gets assigned.
        initialView(inflater, container);
        initialEvent();
        loadListData();
        return currentView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from late responses reaching a destroyed fragment; every
        // request in this class is tagged with TAG, so cancelAll drops the list and operate
        // requests still queued.
        EventBus.getDefault().unregister(this);
        if (volleyHelper != null)
            volleyHelper.getAPIRequestQueue().cancelAll(TAG);
    }

    private void initialView(LayoutInflater inflater, ViewGroup container) {
        // The layout and its refresh listener are built once per fragment instance; when the view
        // is created again the same currentView is reused.
        if (currentView == null) {
            currentView = inflater.inflate(R.layout.framgent_order, container, false);
            orderListView = (PullToRefreshListView) currentView.findViewById(R.id.order_list_view);
            // BOTH turns on pull-down (reload from page 1) and pull-up (load the next page).
            orderListView.setMode(PullToRefreshBase.Mode.BOTH);
            orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                    page = 1;
                    startRequest();

                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                    page++;
                    startRequest();
                }
            });
        }
        // A reused view can still be attached to its old container; detaching it lets onCreateView
        // return it again, since a view that already has a parent cannot be added to another.
        ViewGroup p = (ViewGroup) currentView.getParent();
        if (p != null) {
            p.removeView(currentView);
        }
        // A fresh adapter is made on every view creation, but it reads the fragment's orderList
        // field, so loaded orders survive the rebuild.
        adapter = new ServerOrderAdapter(getActivity());
        orderListView.setAdapter(adapter);
        volleyHelper = VolleyHelper.getInstance(getActivity());
    }

    private void initialEvent() {
        // The check keeps a recreated view from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * EventBus delivers this on the main thread because of the method name. Page 1 replaces the
     * list; later pages append. Example: with 20 rows shown and page 2 returning 10, the list
     * grows to 30; if page 2 comes back empty, a toast shows and page drops back to 1.
     */
    public void onEventMainThread(ServerOrderLoadEvent event) {
        Log.i(TAG, "onEventMainThread");
        VolleyError error = event.getVolleyError();
        ServerOrderListEntity response = event.getResponse();
        if (error == null) {
            if(page>1)
            {
                if (response.data != null && response.data.size() != 0) {
                    // The list may still be null if an earlier page-1 response carried no data, so
                    // it is created before appending.
                    if (orderList == null) orderList = new ArrayList<>();
                    for (int i = 0; i < response.data.size(); i++) {
                        orderList.add(response.data.get(i));
                    }
                } else {
                    ToastHelper.showWarnToast(getActivity(), "没有更多数据！", 1000);
                    page--;
                }
            }
            else
            {
                // Replaces the list with the server's reference, even when data is null; getCount
                // then reports zero rows.
                orderList = response.data;
            }
            adapter.notifyDataSetChanged();

        } else {
            // Only paged loads roll back; a failed page-1 load keeps page at 1 and leaves the
            // current rows on screen.
            if(page>1)
            {
                page--;
            }
            ToastHelper.showWarnToast(getActivity(), VolleyHelper.getMessage(error, getActivity()), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onResume() {
        // setRefresh only flips the flag; the reload happens here, once, the next time this
        // fragment resumes.
        if (Refresh == true) {
            loadListData();
            Refresh = false;
        }
        super.onResume();
    }

    public static void setRefresh() {
        Refresh = true;
    }

    /**
     * Handles results of the operate requests that end in a Volley error; it closes the shared
     * progressDialog, then shows either the server's desc for ret -1 or a message derived from the
     * error.
     */
    public void onEventMainThread(OrderOperateResultEvent event) {
        VolleyError error = event.getVolleyError();
        OrderOperateResult response = event.getResponse();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (error == null) {
            if (response.ret == -1) {
                ToastHelper.showWarnToast(getActivity(), response.desc, Toast.LENGTH_SHORT);
            } else {
                Log.i("zzzz","response.desc:"+response.desc);
            }
        } else {
            ToastHelper.showWarnToast(getActivity(), VolleyHelper.getMessage(error, getActivity()), Toast.LENGTH_SHORT);
        }
    }

    private void loadListData() {
        // Clearing the flag here stops a pending setRefresh from causing a second reload on the
        // next onResume.
        Refresh = false;
          /* load wait list data*/
        if (volleyHelper != null)
            startRequest();
    }

    private void startRequest() {
        // This dialog is local to the call and closed in both callbacks of this request; it is
        // separate from the progressDialog field used by the row actions.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", "正在努力加载中");
        // Reread on every request so a list load after a new login or a cleared preference uses
        // the current values.
        supId = settings.getInt("supId", 0);
        authMark = settings.getString("authMark", "");
        waiterId = settings.getInt("waiterId", 0);
        String url = WorldData.GetOrderURL(Integer.toString(supId), authMark, "1,2,3,4",page);
        GsonRequest<ServerOrderListEntity> rawDataRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                ServerOrderListEntity.class,
                "cookie-token",
                new Response.Listener<ServerOrderListEntity>() {
                    @Override
                    public void onResponse(ServerOrderListEntity response) {
                        // Ends the pull animation on both success and error; without it the header
                        // or footer keeps spinning.
                        orderListView.onRefreshComplete();
                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // checkRet has already shown the toast or login prompt when it returns
                        // false, so the only thing left to do here is roll the page back.
                        if (checkRet(response.ret, response.desc, getActivity())) {
                            // Posting rather than merging here keeps the merge logic in
                            // onEventMainThread, shared with the error path below.
                            EventBus.getDefault().post(new ServerOrderLoadEvent().setResponse(response));
                        }
                        else
                        {
                            if(page>1)
                            {
                                page--;
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        orderListView.onRefreshComplete();
                        if (progressDialog.isShowing() && progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        EventBus.getDefault().post(new ServerOrderLoadEvent().setVolleyError(error));
                    }
                }
        );
        // The tag lets onDestroy cancel this request; turning caching off makes every pull go to
        // the network instead of reusing an earlier response.
        rawDataRequest.setTag(TAG);
        rawDataRequest.setShouldCache(false);
        volleyHelper.getAPIRequestQueue().add(rawDataRequest);
    }

    /**
     * Returns true for every ret except -2 and -1. With -2 it wipes preferences and asks the user
     * to log in again; with -1 it shows desc as a toast. Example: ret 0 returns true with no UI,
     * and ret -1 with desc set returns false after one toast.
     */
    protected boolean checkRet(int ret, String desc, Context context) {

        boolean result = true;
        Log.i("zzzz","ret:"+ret);
        switch (ret) {
            case -2:
                Log.i("sunhome", "the ret is -2");
                // Clears every key in the "sunhome" preferences, so supId, waiterId and authMark
                // read as 0 and an empty string until a login stores them again.
                clearPrefence();
                showLoginDailog(context);
                result = false;
                break;
            case -1:
                ToastHelper.showWarnToast(getActivity(), desc, Toast.LENGTH_SHORT);
                result = false;
                break;
        }
        return result;
    }

    public void clearPrefence() {
        localEditor.clear();
        // commit writes synchronously, so the cleared values are on disk before the login dialog
        // appears.
        localEditor.commit();
    }

    /**
     * The positive button opens the login activity by its class name string and the negative one
     * only closes the dialog; nothing is reloaded afterwards.
     */
    protected void showLoginDailog(Context context) {
        Log.i("sunhome", "the  ret is -2  showLoginDailog ");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("登录失效，请登陆后再继续");
        builder.setPositiveButton("登陆", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent it = new Intent();
                it.setClassName(getActivity().getApplicationContext(), "com.calbetor.sunhome.vendor.LoginWithIdentifyActivity");
                startActivity(it);
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();

            }
        });
        builder.create().show();
    }

    /**
     * Confirms an order that is in state 1; on success the row is moved to state 2 locally rather
     * than reloading the list.
     */
    private void orderSupConfirmRequest(final String orderId) {
        String url = WorldData.GetsupConfirmOrderURL(Integer.toString(supId), authMark, orderId);
        GsonRequest<OrderOperateResult> rawDataRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                OrderOperateResult.class,
                "cookie-token",
                new Response.Listener<OrderOperateResult>() {
                    @Override
                    public void onResponse(OrderOperateResult response) {
                        isOperateRunning = false;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (checkRet(response.ret, response.desc, getActivity())) {
                            // changeState returns a new list, so orderList is reassigned before
                            // the adapter is told to redraw.
                            orderList = changeState(orderList, orderId, 2);
                            adapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isOperateRunning = false;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        EventBus.getDefault().post(new OrderFragment.OrderOperateResultEvent().setVolleyError(error));
                    }
                }
        );
        rawDataRequest.setTag(TAG);
        rawDataRequest.setShouldCache(false);
        volleyHelper.getAPIRequestQueue().add(rawDataRequest);
    }

    /**
     * Cancels an order with a fixed reason string sent to the server; on success the row moves to
     * state 0, which hides all its buttons.
     */
    private void orderSupCancelRequest(final String orderId) {
        String url = WorldData.GetsupCancelOrderURL(Integer.toString(supId), authMark, orderId, "人员不足");
        GsonRequest<OrderOperateResult> rawDataRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                OrderOperateResult.class,
                "cookie-token",
                new Response.Listener<OrderOperateResult>() {
                    @Override
                    public void onResponse(OrderOperateResult response) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (checkRet(response.ret, response.desc, getActivity())) {
                            orderList = changeState(orderList, orderId, 0);
                            adapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        EventBus.getDefault().post(new OrderFragment.OrderOperateResultEvent().setVolleyError(error));
                    }
                }
        );
        rawDataRequest.setTag(TAG);
        rawDataRequest.setShouldCache(false);
        volleyHelper.getAPIRequestQueue().add(rawDataRequest);
    }

    /**
     * Copies list, setting opType on every entry whose order_id equals orderId (the same entry
     * object is changed, not a copy); with opType 5 matching entries are dropped instead. Example:
     * for [A, B, C] and B's id, opType 3 gives [A, B(3), C] and opType 5 gives [A, C]. list must
     * not be null because size() is called on it.
     */
    private List<ServerOrderEntity> changeState(List<ServerOrderEntity> list, String orderId, int opType) {
        List<ServerOrderEntity> newList = new ArrayList<>();
        Log.i("zzzz", "orderId:" + orderId);
        Log.i("zzzz", "opType:" + opType);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).order_id.equals(orderId)) {
                if (opType != 5) {
                    ServerOrderEntity entity = list.get(i);
                    entity.opType=opType;
                    newList.add(entity);
                    Log.i("zzzz", "list.get(i).order_id:" + list.get(i).order_id);
                }
            } else {
                newList.add(list.get(i));
            }

        }
        return newList;
    }

    /**
     * Starts travel for an order, sending the app's current street and coordinates with waiterId;
     * on success the row moves to state 3.
     */
    private void orderStartRequest(final String orderId,String opAddress,double opLatitude,double opLongitude) {
        String url = WorldData.GetStartOrderURL(Integer.toString(supId), authMark, orderId,opAddress,opLatitude,opLongitude,Integer.toString(waiterId));
        GsonRequest<OrderOperateResult> rawDataRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                OrderOperateResult.class,
                "cookie-token",
                new Response.Listener<OrderOperateResult>() {
                    @Override
                    public void onResponse(OrderOperateResult response) {
                        isOperateRunning = false;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        if (checkRet(response.ret, response.desc, getActivity())) {
                            orderList = changeState(orderList, orderId, 3);
                            adapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isOperateRunning = false;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        EventBus.getDefault().post(new OrderFragment.OrderOperateResultEvent().setVolleyError(error));
                    }
                }
        );
        rawDataRequest.setTag(TAG);
        rawDataRequest.setShouldCache(false);
        volleyHelper.getAPIRequestQueue().add(rawDataRequest);
    }

    /**
     * Reports arrival with the same location fields as the start request; on success the row moves
     * to state 4.
     */
    private void orderArriveRequest(final String orderId,String opAddress,double opLatitude,double opLongitude) {
        String url = WorldData.GetArriveOrderURL(Integer.toString(supId), authMark, orderId,opAddress,opLatitude,opLongitude,Integer.toString(waiterId));
        GsonRequest<OrderOperateResult> rawDataRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                OrderOperateResult.class,
                "cookie-token",
                new Response.Listener<OrderOperateResult>() {
                    @Override
                    public void onResponse(OrderOperateResult response) {
                        isOperateRunning = false;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Log.i("zzzz","response.desc:"+response.desc);
                        if (checkRet(response.ret, response.desc, getActivity())) {
                            orderList = changeState(orderList, orderId, 4);
                            adapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isOperateRunning = false;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        EventBus.getDefault().post(new OrderFragment.OrderOperateResultEvent().setVolleyError(error));
                    }
                }
        );
        rawDataRequest.setTag(TAG);
        rawDataRequest.setShouldCache(false);
        volleyHelper.getAPIRequestQueue().add(rawDataRequest);
    }
    /**
     * Completes an order; success calls changeState with 5, which removes the row from the list
     * instead of relabelling it.
     */
    private void orderCompleteRequest(final String orderId,String opAddress) {
        String url = WorldData.GetCompleteOrderURL(Integer.toString(supId), authMark, orderId);
        GsonRequest<OrderOperateResult> rawDataRequest = new GsonRequest<>(
                Request.Method.GET,
                url,
                OrderOperateResult.class,
                "cookie-token",
                new Response.Listener<OrderOperateResult>() {
                    @Override
                    public void onResponse(OrderOperateResult response) {
                        isOperateRunning = false;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Log.i("zzzz","desc:"+response.desc);
                        if (checkRet(response.ret, response.desc, getActivity())) {
                            orderList = changeState(orderList, orderId, 5);
                            adapter.notifyDataSetChanged();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        isOperateRunning = false;
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        EventBus.getDefault().post(new OrderFragment.OrderOperateResultEvent().setVolleyError(error));
                    }
                }
        );
        rawDataRequest.setTag(TAG);
        rawDataRequest.setShouldCache(false);
        volleyHelper.getAPIRequestQueue().add(rawDataRequest);
    }

    /**
     * Gson fills these fields by name from the list response, including the private ret and desc,
     * which the success listener passes to checkRet.
     */
    private class ServerOrderListEntity {
        public List<ServerOrderEntity> data;
        private int ret;
        private String desc;
    }

    /**
     * Distinct event subclasses let EventBus pick the matching onEventMainThread overload by the
     * event's class.
     */
    private class ServerOrderLoadEvent extends HttpResponseEvent<ServerOrderListEntity> {
    }

    private class OrderOperateResult {
        private int ret;
        private String desc;
    }

    private class OrderOperateResultEvent extends HttpResponseEvent<OrderOperateResult> {
    }

    /**
     * Reads the enclosing fragment's orderList on every call, so reassigning that field and
     * calling notifyDataSetChanged is enough to refresh the rows.
     */
    public class ServerOrderAdapter extends BaseAdapter {


        private Context context;
        private LayoutInflater inflater;

        public ServerOrderAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, covering the time before the first load and a response
            // without data.
            return orderList == null ? 0 : orderList.size();
        }

        @Override
        public Object getItem(int position) {
            return orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids do not stay with an order when rows are added
            // or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Views are found once per inflated row and kept in a ViewHolder on the tag; recycled
            // rows reuse it to avoid repeated lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_order, null);
                holder = new ViewHolder();
                holder.order_id = (TextView) convertView.findViewById(R.id.order_id);
                holder.order_state = (TextView) convertView.findViewById(R.id.order_state);
                holder.order_time = (TextView) convertView.findViewById(R.id.create_time);
                holder.consumer_name = (TextView) convertView.findViewById(R.id.consumer_name);
                holder.consumer_phone = (TextView) convertView.findViewById(R.id.consumer_phone);
                holder.distance = (TextView) convertView.findViewById(R.id.distance);
                holder.order_req_address = (TextView) convertView.findViewById(R.id.address);
                holder.service_content = (TextView) convertView.findViewById(R.id.service_content);
                holder.service_type = (TextView) convertView.findViewById(R.id.service_type);
                holder.service_time = (TextView) convertView.findViewById(R.id.service_time);
                holder.remarks = (TextView) convertView.findViewById(R.id.remarks);
                holder.cancel_order = (Button) convertView.findViewById(R.id.cancel_order);
                holder.complete_order = (Button) convertView.findViewById(R.id.complete_order);
                holder.adress_ll = (LinearLayout) convertView.findViewById(R.id.adress_ll);
                holder.operate_ll = (LinearLayout) convertView.findViewById(R.id.operate_ll);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            final ServerOrderEntity ety = orderList.get(position);
            holder.order_id.setText(ety.order_id);
            // Listeners are set again on every bind so a recycled row acts on the order now at
            // this position, not the one it first showed.
            holder.complete_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isOperateRunning == false) {
                        isOperateRunning = true;
                        progressDialog = ProgressDialog.show(getActivity(), "", "正在努力加载中");
                        operate_order_id = ety.order_id;
                        // Chooses the action from the current state: 1 confirms; below 3 (mainly
                        // 2) starts for type 1 or completes otherwise; 3 arrives for type 1 or
                        // completes otherwise; anything else completes. Example: a type 1 order
                        // goes 1 confirm, 2 start, 3 arrive, 4 complete, while a type 2 order at
                        // state 2 jumps straight to complete.
                        if(ety.opType==1){
                            orderSupConfirmRequest(ety.order_id);
                        }else if(ety.opType<3){
                            if(ety.type==1){
                                orderStartRequest(ety.order_id,sunHomeApplication.mStreet,sunHomeApplication.mLatitude,sunHomeApplication.mLongitude);
                            }else{
                                orderCompleteRequest(ety.order_id,sunHomeApplication.mStreet);
                            }
                        }else if(ety.opType==3){
                            if(ety.type==1){
                                orderArriveRequest(ety.order_id,sunHomeApplication.mStreet,sunHomeApplication.mLatitude,sunHomeApplication.mLongitude);
                            }else{
                                orderCompleteRequest(ety.order_id,sunHomeApplication.mStreet);
                            }
                        }else{
                            orderCompleteRequest(ety.order_id,sunHomeApplication.mStreet);
                        }
                    }
                }
            });
            holder.cancel_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reuses the shared progressDialog field, which the cancel success callback
                    // later dismisses.
                    progressDialog = ProgressDialog.show(getActivity(), "", "正在努力加载中");
                    operate_order_id = ety.order_id;
                    orderSupCancelRequest(ety.order_id);
                }
            });

            // Sets the state label and which buttons show, so the button text matches the branch
            // chosen in the click handler above.
            setOrderState(holder, ety.opType,ety.type);
            holder.order_time.setText(DateUtil.formatEndateToChStrDate(ety.createDate));
            holder.consumer_name.setText(ety.consumerName);
            holder.consumer_phone.setText(ety.callInNumber);
            // -1 marks a distance that could not be computed; Double.parseDouble throws on a null
            // or non-numeric coordinate and the catch leaves the marker in place.
            double distance = -1;
            try{
                distance = Utils.GetDistance(SunHomeApplication.Instance.mLatitude,SunHomeApplication.Instance.mLongitude,
                        Double.parseDouble(ety.receiverLat),Double.parseDouble(ety.receiverLong));
            }catch (Exception e)
            {

            }


            // The "0" pattern drops the fraction with rounding, so 1234.6 is shown as "1235m".
            DecimalFormat df=new DecimalFormat("0");
            String distanceString;
            // Any computed distance, zero included, passes this test; only the -1 marker turns
            // into "?m".
            if(distance>-1)
            {
                distanceString =df.format(distance)+"m";
            }else
            {
                distanceString = "?m";
            }
            holder.distance.setText(distanceString);
            holder.order_req_address.setText(ety.contactAddress);
            holder.service_content.setText(ety.serviceContent);
            holder.service_type.setText(ety.serviceType);
            holder.service_time.setText(ety.serviceTime);
            holder.remarks.setText(ety.remarks);
            // Computed once per bind and captured by the click listener, so the map opens at the
            // coordinates of the order shown in this row.
            final double mLatitude = getLat(ety);
            final double mLongitude = getLon(ety);
            holder.adress_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it=new Intent();
                    it.setClassName(context, "com.calbetor.sunhome.vendor.map.CustomerLocationActivity");
                    it.putExtra("latitude", mLatitude);
                    it.putExtra("longitude", mLongitude);
                    it.setAction("com.calbetor.sunhome.map.HealthTimeLineActivity");
                    context.startActivity(it);
                }
            });

            return convertView;
        }

        /**
         * Parses the order's latitude, falling back to the app's own current latitude when the
         * string is null or not a number, so the map still gets a usable point.
         */
        private double getLat(ServerOrderEntity entity)
        {
            double lat;
            try
            {
                lat = Double.parseDouble(entity.receiverLat);
            }catch (Exception e)
            {
                lat = SunHomeApplication.Instance.mLatitude;
            }
            return lat;
        }

        /**
         * Same as getLat for longitude, with the app's current longitude as the fallback.
         */
        private double getLon(ServerOrderEntity entity)
        {
            double lon;
            try
            {
                lon = Double.parseDouble(entity.receiverLong);
            }catch (Exception e)
            {
                lon = SunHomeApplication.Instance.mLongitude;
            }
            return lon;
        }

        /**
         * Sets the label from order_state_list for 0 to 7 and a separate label for 17, then sets
         * button visibility per state; states other than 0 to 7 and 17 match no case, so the row
         * keeps whatever visibility it had before.
         */
        @SuppressLint("NewApi")
        private void setOrderState(ViewHolder holder, int order_state,int order_type) {
            if(order_state<order_state_list.length)
            {
                holder.order_state.setText(order_state_list[order_state]);
            }
            else if(order_state==17)
            {
                holder.order_state.setText("订单未咨询");

            }
            switch (order_state) {
                // Cancelled orders show no action area at all.
                case 0:
                    holder.operate_ll.setVisibility(View.GONE);
                    holder.cancel_order.setVisibility(View.GONE);
                    holder.complete_order.setVisibility(View.GONE);
		            break;
                case 1:
                    // A new order is the only state that offers both cancel and confirm.
                    holder.operate_ll.setVisibility(View.VISIBLE);
    		        holder.cancel_order.setVisibility(View.VISIBLE);
                    holder.complete_order.setVisibility(View.VISIBLE);
                    holder.complete_order.setText("确认");
                    break;
                case 2:
                    holder.operate_ll.setVisibility(View.VISIBLE);
                    holder.complete_order.setVisibility(View.VISIBLE);
                    holder.cancel_order.setVisibility(View.GONE);
                    // Type 1 orders go through travel steps, so the button reads as a departure;
                    // other types finish directly from here.
                    if(order_type==1)
                    {
                        holder.complete_order.setText("出发");
                    }else
                    {
                        holder.complete_order.setText("完成");
                    }
    		        break;
                case 3:
                    holder.operate_ll.setVisibility(View.VISIBLE);
                    holder.complete_order.setVisibility(View.VISIBLE);
                    holder.cancel_order.setVisibility(View.GONE);
                    // Type 1 orders report arrival next; other types finish from this state as
                    // well.
                    if(order_type==1)
                    {
                        holder.complete_order.setText("到达");
                    }else
                    {
                        holder.complete_order.setText("完成");
                    }
		            break;
                case 4:
                    holder.operate_ll.setVisibility(View.VISIBLE);
                    holder.complete_order.setVisibility(View.VISIBLE);
                    holder.cancel_order.setVisibility(View.GONE);
                    holder.complete_order.setText("完成");
                    break;
                // Finished, paid, reviewed and state 17 orders take no further action, so every
                // button is hidden.
                case 5:
                case 6:
                case 7:
                case 17:
                    holder.complete_order.setVisibility(View.GONE);
                    holder.cancel_order.setVisibility(View.GONE);
                    holder.operate_ll.setVisibility(View.GONE);
                    break;

            }
        }


        /**
         * Maps a state number to a short label, using the fallback label for any value without a
         * case, including 0.
         */
        public  String getOrderState(int order_state) {
            Log.i("zzzz","order_state:"+order_state);
            String order_state_text;
            switch (order_state) {
                case 1:
                    order_state_text= "已下单";
		            break;
                case 2:
                    order_state_text= "已接单";
    		        break;
                case 3:
                    order_state_text= "已出发";
		            break;
                case 4:
                    order_state_text= "已到达";
                    break;
                case 5:
                    order_state_text= "已完成";
                    break;
                case 6:
                    order_state_text= "已付费";
                    break;
                case 7:
                    order_state_text= "已评价";
                    break;
                case 17:
                    order_state_text= "未咨询";
                    break;

                default:
                    order_state_text = "其他";
            }
            return order_state_text;
        }

        /**
         * Caches a row's views; one instance is stored as each inflated row's tag and reused when
         * that row is recycled.
         */
        public class ViewHolder {
            public TextView order_id;
            public TextView order_state;
            public TextView order_time;
            public TextView consumer_name;
            public TextView consumer_phone;
            public TextView distance;
            public TextView order_req_address;
            public TextView service_content;
            public TextView service_type;
            public TextView service_time;
            public TextView remarks;
            public Button cancel_order;
            public Button complete_order;
            public LinearLayout adress_ll;
            public LinearLayout operate_ll;
        }
    }
}
