/*
 * Shows one vendor service's schedule: it downloads the service's time slots with a Volley
 * GsonRequest and groups them into up to seven day buckets. A GridView shows a title for each day,
 * and a ListView shows the slots of the selected day. mListVendorSchedulingDetail is the source
 * data, and setData rebuilds schedule, gameInfoList, dates and lstDayTitle from it. selectPostion
 * records which bucket the list currently shows. A long press on a slot offers edit, which opens
 * ServiceModStorageActivity and patches the shown slot when it returns, or delete, which calls the
 * server and then rebuilds every derived list.
 */
package com.calbetor.sunhome.vendor;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.calbetor.sunhome.vendor.RESTful.GsonRequest;
import com.calbetor.sunhome.vendor.adapter.DayTitleAdapter;
import com.calbetor.sunhome.vendor.adapter.GameInfoAdapter;
import com.calbetor.sunhome.vendor.entity.VendorSchedulingDetail;
import com.calbetor.sunhome.vendor.entity.VendorSchedulingDetailWrapper;
import com.calbetor.sunhome.vendor.utils.DateUtil;
import com.calbetor.sunhome.vendor.utils.VolleyHelper;
import com.calbetor.sunhome.vendor.utils.WorldData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商家档期详情
 */
public class ServiceDetailActivity extends BaseActivity {
    /**
     * Also used as the Volley tag on both the load request and the delete request.
     */
    private final String TAG = "ServiceDetailActivity";
    /**
     * Indexed directly by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so
     * index 0 is a blank filler; for example, value 2 gives "周一".
     */
    private static String[] weekName = {"", "周日", "周一", "周二", "周三", "周四", "周五", "周六"};


    GridView gvDay;
    ListView lvInfo;
    /**
     * One slot list per displayed day, in the same order as dates and the grid columns; setData
     * always refills it with exactly seven lists.
     */
    List<List<Map<String, Object>>> gameInfoList = new ArrayList<>();
    /**
     * Day title maps with keys monthDay and weekDay, one per entry in dates, rebuilt by setData
     * and handed to each new DayTitleAdapter.
     */
    List<Map<String, Object>> lstDayTitle;
    DayTitleAdapter saDayTitle;
    GameInfoAdapter saInfo;
    /**
     * Day strings from DateUtil.getDay in the order they appear in the response; a day starts a
     * new entry whenever it differs from the slot before it, and the list may grow past seven.
     */
    ArrayList<String>schedule=new ArrayList<>();
    /**
     * Calendars for at most the first seven entries of schedule; grid click positions index into
     * this list.
     */
    List<Calendar> dates = new ArrayList<>();
    /**
     * Holds the default day to select; setData overwrites it with the first day in schedule, so
     * the initial selection becomes index 0.
     */
    String cautionDate = "2015-05-17";
    /**
     * Source of every derived list; deleteRequest removes entries from it before calling setData
     * again.
     */
    List<VendorSchedulingDetail>mListVendorSchedulingDetail=new ArrayList<>();
    //网络请求
    GsonRequest<VendorSchedulingDetailWrapper> vendorSchedulingSummaryWrapperQuest;
    //获取进度条
    ProgressDialog pdDialog;
    private ProgressDialog progressDialog;

    // 自定义ID标识
    private static final int ITEM_MODIFY = Menu.FIRST;//编辑
    /**
     * Item ids added by onCreateContextMenu and matched in onContextItemSelected.
     */
    private static final int ITEM_DELETE = Menu.FIRST+1;//删除
    /**
     * supId and authMark are read from preferences in downGameInfo, so deleteRequest depends on a
     * load having run first.
     */
    private int supId;
    private String authMark;
    private SharedPreferences settings;
    private SharedPreferences.Editor localEditor;
    private int userType;
    private String id, name;
    private String stypeRowid;
    /**
     * Index into gameInfoList of the day shown in lvInfo; grid clicks change it, a delete clamps
     * it, and onActivityResult uses it to find the edited slot.
     */
    private int selectPostion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weekinfo_pro);
        inittopview();
        // The intent extra "id" is the service id sent with the detail URL; "serviceContent"
        // becomes the title.
        stypeRowid = getIntent().getStringExtra("stypeRowid");
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("serviceContent");
        setTitleText(name);
        // 设置标题栏中右上角按钮
        setLlRightVisibility(true);
        setRightTvText("生成排班");
        // The right-hand title button only shows a toast.
        setRightTvTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(ServiceDetailActivity.this,"暂未开放排班功能！",Toast.LENGTH_LONG).show();

            }
        });

        // The "sunhome" preferences supply userType here and the login values read in
        // downGameInfo.
        settings = getSharedPreferences("sunhome",
                MODE_PRIVATE);
         userType = settings.getInt("userType", 0);
        downGameInfo();

    }

    //下载游局信息
    private void downGameInfo(){
        // Cleared so that a reload triggered from onActivityResult starts from empty lists;
        // setData also clears schedule itself.
        schedule.clear();
        dates.clear();
        supId = settings.getInt("supId", 0);
        authMark = settings.getString("authMark", "");
        // The URL combines the supplier id, the auth mark and the service id from the intent.
        String url = WorldData.GeSupServiceDetailURL(Integer.toString(supId), authMark, id);
        Log.i("zzzz", "url:"+url);
        // A new spinner is made on each load; cancelling it cancels the pending request through
        // the listener below.
        pdDialog = new ProgressDialog(this);
        pdDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pdDialog.setMessage("正在努力加载中");
        pdDialog.setProgress(100);
        pdDialog.setIndeterminate(false);
        pdDialog.setCancelable(true);

        pdDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Volley does not deliver a response for a cancelled request, so neither listener
                // runs after a cancel.
                vendorSchedulingSummaryWrapperQuest.cancel();
            }
        });
        pdDialog.show();
        vendorSchedulingSummaryWrapperQuest= new GsonRequest<VendorSchedulingDetailWrapper>(Request.Method.GET, url, VendorSchedulingDetailWrapper.class, "",
                new Response.Listener<VendorSchedulingDetailWrapper>() {
                    @Override
                    public void onResponse(VendorSchedulingDetailWrapper vendorSchedulingDetailWrapper) {
                        // The slot data is used only when checkRet accepts the return code;
                        // otherwise the spinner is just dismissed.
                        int ret=vendorSchedulingDetailWrapper.getRet();
                        if(checkRet(ret,ServiceDetailActivity.this)){
                            //解析json数据
                            mListVendorSchedulingDetail=vendorSchedulingDetailWrapper.getData();

                            // gvDay has to be looked up before setData runs, because setData sets
                            // its column count.
                            gvDay = (GridView) findViewById(R.id.gvDay);
                            // setData also dismisses pdDialog, so the spinner closes on this path
                            // too.
                            setData();


                            //设置默认设定选中状态
                            int sel = schedule.indexOf(cautionDate);
                            // sel is the position of cautionDate, which setData has just set to
                            // schedule's first day.
                            saDayTitle = new DayTitleAdapter(ServiceDetailActivity.this, lstDayTitle);
                            saDayTitle.setSeclection(sel);



                            gvDay.setAdapter(saDayTitle);
                            lvInfo = (ListView) findViewById(R.id.lvInfo);
                            // Registering lets a long press on a slot open onCreateContextMenu.
                            registerForContextMenu(lvInfo);



                            gvDay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                                    // position lines up with dates, because the grid has one
                                    // column per calendar in dates.
                                    Calendar calendar = dates.get(position);
                                    if (calendar != null) {
                                        saDayTitle.setSeclection(position);
                                        saDayTitle.notifyDataSetChanged();
                                        // selDate is only logged.
                                        String selDate = String.format("%02d-%02d-%02d", calendar.get(Calendar.YEAR), (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
                                        Log.i("hb", "selDate:" + selDate);
                                        // Swaps the list to that day's bucket, and stores the
                                        // index so that later edits and deletes act on the same
                                        // bucket.
                                        saInfo.setList(gameInfoList.get(position));
                                        selectPostion = position;
                                        saInfo.notifyDataSetChanged();
                                    }

                                }
                            });

                            // The adapter starts with an empty list and is then pointed at day 0's
                            // bucket, which always exists because setData creates seven.
                            saInfo = new GameInfoAdapter(ServiceDetailActivity.this, createEmptyGameInfo());
                            saInfo.setList(gameInfoList.get(0));
                            selectPostion=0;

                            lvInfo.setAdapter(saInfo);

                        }else if (pdDialog.isShowing()) {
                            pdDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the spinner is closed and a retry-later toast is shown.
                if (pdDialog.isShowing() && pdDialog != null) {
                    pdDialog.dismiss();
                }
                Toast.makeText(ServiceDetailActivity.this, "网络不给力，请稍后再试", Toast.LENGTH_LONG).show();
            }
        });

        vendorSchedulingSummaryWrapperQuest.setTag(TAG);
        // Volley queues the request, and both listeners run on the main thread, which is why they
        // can touch views directly.
        VolleyHelper.getInstance(getApplicationContext()).getAPIRequestQueue().add(vendorSchedulingSummaryWrapperQuest);
    }



    //删除排班
    private void deleteRequest(final String orderId){
        // This local dialog shadows the field of the same name; both listeners below dismiss it.
        final ProgressDialog progressDialog = ProgressDialog.show(ServiceDetailActivity.this, "", "正在努力加载中");
        // supId and authMark come from the fields set during the last downGameInfo call.
        String url = WorldData.GetDelStorageURL(Integer.toString(supId), authMark, orderId);
        Log.i(TAG, "url:"+url);
        //网络请求
        GsonRequest<OrderOperateResult> rawDataRequest=new GsonRequest<OrderOperateResult>(com.android.volley.Request.Method.GET, url, OrderOperateResult.class,"cookie-token",
                new com.android.volley.Response.Listener<OrderOperateResult>() {
                    @Override
                    public void onResponse(OrderOperateResult response) {

                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Log.i("zzzz", "response.desc:"+response.desc);
                        Log.i("zzzz", "response.ret:"+response.ret);
                        // A ret of -1 shows the server's desc directly; any other code goes
                        // through checkRet along with desc.
                        if (response.ret ==-1){
                            Toast.makeText(ServiceDetailActivity.this, response.desc, Toast.LENGTH_LONG).show();
                        }else if(checkRet(response.ret, ServiceDetailActivity.this,response.desc)){
                            Toast.makeText(ServiceDetailActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                            // Compares each id as a string, so orderId "42" matches a slot whose
                            // getId() is 42.
                            for (int i = 0; i < mListVendorSchedulingDetail.size(); i++)
                            {
                                Log.i("zzzz","orderId:"+orderId);
                                Log.i("zzzz", "(list.get(i).get(id):"+Integer.toString(mListVendorSchedulingDetail.get(i).getId()));
                                if (Integer.toString(mListVendorSchedulingDetail.get(i).getId()).equals(orderId)){
                                    Log.i("zzzz", "remove");
                                    mListVendorSchedulingDetail.remove(i);
                                }
                            }
                            // Rebuilds the day buckets and titles from the shortened list, then
                            // replaces the grid adapter.
                            setData();
                            saDayTitle = new DayTitleAdapter(ServiceDetailActivity.this, lstDayTitle);
                            // If deleting the last slot of the last day removes that day, the
                            // selection is clamped; for example, with three days and index 2
                            // selected, two days remain and selectPostion becomes 1.
                            if (selectPostion<lstDayTitle.size()){
                                saDayTitle.setSeclection(selectPostion);
                            }else{
                                selectPostion=lstDayTitle.size()-1;
                                saDayTitle.setSeclection(selectPostion);
                            }

                            gvDay.setAdapter(saDayTitle);
                            // gameInfoList always holds seven buckets, so any index below seven is
                            // in range.
                            saInfo.setList(gameInfoList.get(selectPostion));
                            saInfo.notifyDataSetChanged();
                        }
                    }
                },new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });

        rawDataRequest.setTag(TAG);
        rawDataRequest.setShouldCache(false);
        VolleyHelper.getInstance(getApplicationContext()).getAPIRequestQueue().add(rawDataRequest);
    }


    //请求结果类
    private class OrderOperateResult{
        /**
         * Gson fills both fields from the response; deleteRequest reads them directly because an
         * outer class can access an inner class's private members.
         */
        private int ret;
        private String desc;
    }
    /**
     * Groups mListVendorSchedulingDetail into day buckets, builds the calendar and title lists for
     * the grid, and closes the load spinner.
     */
    private void setData() {

        String lastDate = "";
        schedule.clear();
        gameInfoList.clear();
        // Seven empty buckets are made up front, so indices 0 to 6 are valid even when fewer days
        // exist.
        for (int i = 0; i < 7; i++) {
            gameInfoList.add(createEmptyGameInfo());
        }
        for (VendorSchedulingDetail vsd :mListVendorSchedulingDetail) {

            Log.i("hb", vsd.getStartTime() + "#" + vsd.getEndTime());
            String day = DateUtil.getDay(vsd.getStartTime());
            // A slot starts a new day only when its day differs from the previous slot's day, so
            // grouping follows the response order.
            if (!lastDate.endsWith(day)) {
                schedule.add(day);
                lastDate = day;
            }
            // Slots from the eighth day onward are skipped; the bucket index schedule.size()-1 is
            // the day just added or continued.
            if (schedule.size() <=7) {
                String strStartTime = vsd.getStartTime();
                // Start and end times must hold a space followed by H:M fields; for example, "…
                // 09:30:00" and "… 11:00:00" give hour "09:30-11:00".
                String[] strStartTimeArray = strStartTime.split(" ")[1].split(":");
                String strEndTime = vsd.getEndTime();
                String[] strEndTimeArray = strEndTime.split(" ")[1].split(":");
                Map<String, Object> vsdMap=new HashMap<>();
                vsdMap.put("hour",String.format("%s:%s-%s:%s", strStartTimeArray[0], strStartTimeArray[1], strEndTimeArray[0], strEndTimeArray[1]));
                vsdMap.put("count",vsd.getTotalNum());
                vsdMap.put("remain",vsd.getRemainNum());
                // The price is divided by 100 as a double, so 1550 becomes 15.5; modstorageService
                // reads it back as a double.
                vsdMap.put("price",(double) vsd.getPrice()/100);
                vsdMap.put("id",vsd.getId());
                vsdMap.put("startTime",vsd.getStartTime());
                vsdMap.put("endTime",vsd.getEndTime());
                gameInfoList.get(schedule.size()-1).add(vsdMap);
            }
        }

        for (String date : schedule){
            Log.i("zzzz", "date:"+date);
        }


        // pdDialog must already exist before this call; after a delete it is already dismissed, so
        // nothing changes.
        if (pdDialog.isShowing() && pdDialog != null) {
            pdDialog.dismiss();
        }
        if (schedule == null || schedule.size() <= 0) {
            Toast.makeText(ServiceDetailActivity.this, "没有活动信息。", Toast.LENGTH_SHORT).show();

        } else {
            // Setting cautionDate to the first day makes that day the default selection.
            cautionDate = schedule.get(0);
            int count = 0;
            // count is the smaller of schedule's size and 7, which matches the number of buckets
            // that got slots.
            if (schedule.size() < 7) {
                count = schedule.size();
            } else {
                count = 7;
            }
            dates.clear();
            for (int i = 0; i < count; i++) {
                Calendar cal = Calendar.getInstance();
                String[] ymd = schedule.get(i).split("-");
                // Each day string is split on '-' into year, month and day; Calendar months start
                // at 0, so the month value has 1 subtracted.
                cal.set(Integer.parseInt(ymd[0]), (Integer.parseInt(ymd[1]) - 1), Integer.parseInt(ymd[2]));
                dates.add(cal);
            }


            //设置Grid每行显示个数
            gvDay.setNumColumns(dates.size());
            //更新日历信息
            lstDayTitle = new ArrayList<Map<String, Object>>();

            for (Calendar calendar : dates) {
                Map<String, Object> titleMap = new HashMap<String, Object>();
                if (calendar != null) {
                    // For example, month index 4 and day 7 give "05/07".
                    titleMap.put("monthDay", String.format("%02d/%02d", (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH)));
                    titleMap.put("weekDay", weekName[calendar.get(Calendar.DAY_OF_WEEK)]);
                } else {
                    titleMap.put("monthDay", "空");
                    titleMap.put("weekDay", "空");
                }
                lstDayTitle.add(titleMap);
            }

        }

    }




    /**
     * 修改排班
     *
     * @param position
     */
    private void modstorageService(int position) {
        // Reads the selected slot's map from the current day's bucket; launching with request code
        // 0 sends the result to the in-place update branch of onActivityResult.
        Map<String, Object> map = (Map<String, Object>) saInfo.getItem(position);
        Object objRemain=map.get("remain");
        // The editor opens only when the slot map has a remain value.
        if (objRemain!=null) {
            Intent intent = new Intent();
            intent.setClass(this, ServiceModStorageActivity.class);
            intent.putExtra("id", (int)map.get("id"));
            intent.putExtra("startTime", (String)map.get("startTime"));
            intent.putExtra("endTime", (String)map.get("endTime"));
            intent.putExtra("price", (double)map.get("price"));
            intent.putExtra("count", (int)map.get("count"));
            intent.putExtra("remain", (int)map.get("remain"));
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the two choices whose ids onContextItemSelected switches on.
        menu.setHeaderTitle("请选择操作");
        menu.add(0, ITEM_MODIFY, 0, "编辑");
        menu.add(0, ITEM_DELETE, 1, "删除");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // 获得点击列表项的信息
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // 获得点击列表项中的ID
        String stId = String.valueOf(((Map<String, Object>) saInfo.getItem(menuInfo.position)).get("id"));
        // An empty id ends the handler without acting; the parsed number is not kept, and stId is
        // passed on as a string.
        if (TextUtils.isEmpty(stId))
            return false;
        else
            Integer.parseInt(stId);

        // Edit passes the list position, while delete passes the slot id string.
        switch(item.getItemId()){
            case ITEM_MODIFY:
                modstorageService(menuInfo.position);
            break;
            case ITEM_DELETE:
                deleteRequest(stId);
                break;
        }
        // Returns false whichever item was chosen.
        return false;
    }









    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from modstorageService and patches the slot in place; any other
        // code that returns RESULT_OK reloads everything through downGameInfo.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                int id = data.getIntExtra("id", 0);
                double price = data.getDoubleExtra("price", 0);
                int totalNum = data.getIntExtra("totalNum", 0);
                int remainNum = data.getIntExtra("remainNum", 0);


                Log.i("zzzz", "id:"+id);
                Log.i("zzzz", "price:"+price);
                Log.i("zzzz", "totalNum:"+totalNum);
                List<Map<String, Object>> list = gameInfoList.get(selectPostion);
                for (int i = 0; i < list.size(); i++)
                {
                    // Searches only the bucket at selectPostion and changes only those displayed
                    // maps; mListVendorSchedulingDetail keeps its old values.
                    if ((int)list.get(i).get("id")==id){
                        list.get(i).put("price",price);
                        list.get(i).put("count", totalNum);
                        list.get(i).put("remain",remainNum);
                    }
                }
                saInfo.notifyDataSetChanged();
            }
        } else {
            if (resultCode == RESULT_OK) {
                downGameInfo();
            }
        }
    }

    /**
     * Returns a new empty list, since the loop bound is 0 and its body never runs; setData then
     * fills each bucket with slot maps.
     */
    List<Map<String, Object>> createEmptyGameInfo() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 0; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("hour", String.format("%02d:00-%02d:00", i, (i + 1)));
            map.put("count", null);
            map.put("remain", null);
            map.put("price", null);
            map.put("id", null);
            map.put("supplierId", null);
            map.put("serviceListId", null);
            map.put("startTime", null);
            map.put("endTime", null);
            list.add(map);
        }
        return list;
    }
}
