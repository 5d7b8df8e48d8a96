/*
 * Shows the vendor's history orders as a paged list with pull-to-refresh. Pulling down reloads
 * from page 1, and pulling up asks for the next page. Each GET response is posted on the default
 * EventBus and handled on the main thread by onEventMainThread(ServerOrderLoadEvent), which
 * replaces or extends listOrder. ServerOrderAdapter reads that shared list to draw each row. The
 * user id and auth mark come from the "sunhome" preferences and go into every request URL.
 */
package com.calbetor.sunhome.vendor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.calbetor.sunhome.vendor.RESTful.GsonRequest;
import com.calbetor.sunhome.vendor.RESTful.HttpResponseEvent;
import com.calbetor.sunhome.vendor.entity.ServerOrderEntity;
import com.calbetor.sunhome.vendor.utils.DateUtil;
import com.calbetor.sunhome.vendor.utils.LogUtil;
import com.calbetor.sunhome.vendor.utils.ToastHelper;
import com.calbetor.sunhome.vendor.utils.Utils;
import com.calbetor.sunhome.vendor.utils.VolleyHelper;
import com.calbetor.sunhome.vendor.utils.WorldData;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.List;

public class HistoryOrderActivity extends BaseActivity {
	private final String TAG = "HistoryOrderActivity";
	TextView mTvTitle;
	private PullToRefreshListView orderListView;
	private VolleyHelper volleyHelper;
	/**
	 * Stays null until the first successful response is handled; the adapter's getCount treats
	 * null as an empty list, so the empty list view can be shown before any data arrives.
	 */
	private List<ServerOrderEntity> listOrder;
	private SharedPreferences settings;
	private SharedPreferences.Editor localEditor;
	private int customerId;
	private String authMark;
	/**
	 * One-based page for the next request. Pull-down sets it to 1 and pull-up adds 1 before
	 * asking; a failed or empty follow-up page takes it back down by one so the next pull-up asks
	 * for the same page again.
	 */
	private int page = 1;
	private ServerOrderAdapter adapter;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_order);
		initTopView();
		orderListView = (PullToRefreshListView)findViewById(R.id.order_list_view);
		// BOTH turns on both gestures, so the listener below receives pull-down and pull-up
		// callbacks.
		orderListView.setMode(PullToRefreshBase.Mode.BOTH);
		orderListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				Log.i("zzzz", "onPullDownToRefresh");
				page = 1;
				startRequest();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page++;
				startRequest();
			}
		});
		adapter = new ServerOrderAdapter(this);
		orderListView.setAdapter(adapter);
		
		volleyHelper = VolleyHelper.getInstance(this);
		// EventBus registration must happen before the first request, or a fast response could be
		// posted while nothing is subscribed.
		initialEvent();
		setListener();
		settings = getSharedPreferences("sunhome", Context.MODE_PRIVATE);
		localEditor = settings.edit();
		// A missing preference gives id 0 and an empty auth mark; both are still put into the URL
		// as they are.
		customerId = settings.getInt("supId", 0);
		authMark = settings.getString("authMark", "");
		
		// Runs last, because startRequest builds its URL from customerId, authMark and page, which
		// are set just above.
		loadListData();
	}
	
	private void initTopView(){
		inittopview();
		setLlBackVisibility(true);
		setTitleText("历史订单");
	}
	
	public void onEventMainThread(ServerOrderEntity event) {
		
	}

	public class ServerOrderLoadEvent extends HttpResponseEvent<ServerOrderListEntity> {
	}

	/**
	 * Delivered on the main thread by EventBus's onEventMainThread naming rule, so the list and
	 * adapter can be touched here. A null error means the response passed checkRet in
	 * startRequest.
	 */
	public void onEventMainThread(ServerOrderLoadEvent event) {
		VolleyError error = event.getVolleyError();
		ServerOrderListEntity response = event.getResponse();
		if(error==null){
			// Example: the list shows pages 1 and 2, and a pull-up sets page to 3. An empty page 3
			// shows the "no more data" toast and sets page back to 2; a non-empty one is appended
			// row by row to the existing list.
			if(page>1){
				if(response.data==null || response.data.size()==0){
					ToastHelper.showWarnToast(this, "没有更多数据！", 1000);
					page--;
				}
				else if(listOrder==null){
					listOrder = response.data;
				}
				else{
					for(int i=0,size=response.data.size();i<size;i++){
						listOrder.add(response.data.get(i));
					}
				}
			}else{
				// Page 1 replaces the whole list, so a pull-down drops every row loaded earlier.
				listOrder = response.data;
			}
			adapter.notifyDataSetChanged();
		}else{
			// Undoes the pull-up increment so the failed page is retried on the next pull-up.
			if(page>1){
					page--;
			}
			ToastHelper.showWarnToast(this, VolleyHelper.getMessage(error, this), Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initialEvent() {
		// Checked first so that a second call does not try to register the same subscriber again.
		if (!EventBus.getDefault().isRegistered(this)) {
			LogUtil.d(TAG, "EVENT REGISTER OK");
			EventBus.getDefault().register(this);
		}
	}
	
	private void setListener() {
		orderListView.setClickable(true);
		orderListView.setFocusable(true);
		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}

	private void loadListData(){
		if(volleyHelper!=null){
			startRequest();
		}
	}
	
	private void startRequest(){
		// The int id is turned into a string by concatenation, and the status list "0,5,6,7" is
		// passed through unchanged.
		String url = WorldData.GetOrderURL(customerId + "", authMark,"0,5,6,7", page);
		Log.i("zzzz", "url:"+url);
		GsonRequest<ServerOrderListEntity> rawDataRequest = new GsonRequest<ServerOrderListEntity>(Request.Method.GET, 
					url, ServerOrderListEntity.class,"cookie-token", new Response.Listener<ServerOrderListEntity>() {
					@Override
					public void onResponse(ServerOrderListEntity response) {
						// Called on both the success and the error path so the pull indicator
						// never stays spinning.
						orderListView.onRefreshComplete();
						if(checkRet(response.ret,HistoryOrderActivity.this)){
							EventBus.getDefault().post(new ServerOrderLoadEvent().setResponse(response));
						}else{
							// When checkRet rejects the ret code, no event is posted and the list
							// is left alone; only the page counter is rolled back.
							if(page>1)page--;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						orderListView.onRefreshComplete();
						EventBus.getDefault().post(new ServerOrderLoadEvent().setVolleyError(error));
					}
				});
		rawDataRequest.setTag(TAG);
		// With caching off, every pull goes to the network instead of returning an earlier page
		// from Volley's cache.
		rawDataRequest.setShouldCache(false);
		volleyHelper.getAPIRequestQueue().add(rawDataRequest);
	}
	
	public void setHistory() {
		
	}
	
	public class ServerOrderListEntity {
		/**
		 * Result code passed to checkRet; data holds the orders of one page and may be null or
		 * empty.
		 */
		public int ret;
		public List<ServerOrderEntity> data;
	}
	
	/**
	 * Draws one row per entry of the outer listOrder. Row buttons report clicks to this adapter,
	 * which posts them on the default EventBus.
	 */
	public class ServerOrderAdapter extends BaseAdapter implements View.OnClickListener {
		/**
		 * Indexed by the order's opType, so position 0 is the label for code 0, and so on up to
		 * code 7.
		 */
		public String[] order_state_list = { "订单已取消", "订单已下单", "订单已接单", 
				"订单已出发", "订单已到达", "订单已完成", "订单已付费", "订单已评价" };
		private LayoutInflater inflater;
		private Context context;

		public ServerOrderAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row already carries its ViewHolder in its tag, so the findViewById
			// lookups happen once per inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_order, null);
				holder = new ViewHolder();
				holder.order_id = (TextView) convertView
						.findViewById(R.id.order_id);
				holder.order_state = (TextView) convertView
						.findViewById(R.id.order_state);
				holder.order_time = (TextView) convertView
						.findViewById(R.id.create_time);
				holder.consumer_name = (TextView) convertView
						.findViewById(R.id.consumer_name);
				holder.consumer_phone = (TextView) convertView
						.findViewById(R.id.consumer_phone);
				holder.distance = (TextView) convertView
						.findViewById(R.id.distance);
				holder.order_req_address = (TextView) convertView
						.findViewById(R.id.address);
				holder.service_content = (TextView) convertView
						.findViewById(R.id.service_content);
				holder.service_type = (TextView) convertView
						.findViewById(R.id.service_type);
				holder.service_time = (TextView) convertView
						.findViewById(R.id.service_time);
				holder.remarks = (TextView) convertView
						.findViewById(R.id.remarks);
				
				holder.cancel_order = (Button) convertView
						.findViewById(R.id.cancel_order);
				holder.complete_order = (Button) convertView
						.findViewById(R.id.complete_order);
				holder.adress_ll = (LinearLayout) convertView
						.findViewById(R.id.adress_ll);

				holder.operate_ll = (LinearLayout) convertView
						.findViewById(R.id.operate_ll);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ServerOrderEntity ety = listOrder.get(position);

			holder.order_id.setText(ety.order_id);
			// The row position is kept in each button's tag, because one listener serves every row
			// and reads the position back in onClick.
			holder.complete_order.setOnClickListener(this);
			holder.complete_order.setTag(position);
			holder.cancel_order.setOnClickListener(this);
			holder.cancel_order.setTag(position);

			setOrderState(holder, ety.opType);

			holder.consumer_phone.setText(ety.callInNumber);
			holder.order_time.setText(DateUtil.formatEndateToChStrDate(ety.createDate));
			holder.consumer_name.setText(ety.consumerName);

			// Starts at -1 as a marker. If either receiver coordinate is missing or not a number,
			// parseDouble throws and the marker stays.
			double distance = -1;
			try {
				distance = Utils.GetDistance(
						SunHomeApplication.Instance.mLatitude,
						SunHomeApplication.Instance.mLongitude,
						Double.parseDouble(ety.receiverLat),
						Double.parseDouble(ety.receiverLong));
			} catch (Exception ex) {
				// unknown coordinates: distance stays -1 and is shown as "?m"
			}
			// Pattern "0" prints no decimals. For example, a distance of 1234.6 becomes "1235m",
			// while the marker -1 fails the check below and shows "?m".
			DecimalFormat df = new DecimalFormat("0");

			String distanceString = "?m";
			if (distance > -1.0) {
				distanceString = "" + df.format(distance) + "m";
			}
			holder.distance.setText(distanceString);
			holder.order_req_address.setText(ety.contactAddress);
			holder.service_content.setText(ety.serviceContent);
			holder.service_type.setText(ety.serviceType);
			holder.service_time.setText(ety.serviceTime);
			holder.remarks.setText(ety.remarks);

			// Falls back to the application's own coordinates when the order's coordinates do not
			// parse, so the map still has a point to open at.
			final double mLatitude = getLat(ety);
			final double mLongitude = getLon(ety);

			holder.adress_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					// setClassName makes the intent explicit, so this activity is started whatever
					// action is set below.
					it.setClassName(context,"com.calbetor.sunhome.vendor.map.CustomerLocationActivity");
					it.putExtra("latitude", mLatitude);
					it.putExtra("longitude", mLongitude);
					it.setAction("com.calbetor.sunhome.map.HealthTimeLineActivity");
					context.startActivity(it);
				}
			});

			return convertView;
		}

		@Override
		public int getCount() {
			// Returns 0 while listOrder is still null, so getView is not called before data
			// exists.
			return (listOrder == null ? 0 : listOrder.size());
		}

		@Override
		public Object getItem(int position) {
			return listOrder.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public void onClick(View v) {
			Button bt = (Button) v;
			// The tag was set to the row position in getView.
			final int position = (Integer) bt.getTag();
			switch(v.getId()){
			case R.id.cancel_order:
				//订单作废
				EventBus.getDefault().post(listOrder.get(position).order_id);
				break;
			case R.id.complete_order:
				// Posts the whole entity; this activity is registered for ServerOrderEntity events
				// through its own onEventMainThread overload.
				EventBus.getDefault().post(listOrder.get(position));
				break;
			}
			
		}
		
		/**
		 * Holds one row's views, found once when the row is inflated.
		 */
		public class ViewHolder{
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
			public Button complete_order;
			public Button cancel_order;
			public LinearLayout adress_ll;
			public LinearLayout operate_ll;
		}
		
		@SuppressLint("NewApi")
		private void setOrderState(ViewHolder holder, int order_state) {

			// Codes 0 to 7 take their label from order_state_list; code 17 has its own label.
			if (order_state < order_state_list.length) {
				holder.order_state.setText(order_state_list[order_state]);
			} else if (order_state == 17) {
				holder.order_state.setText("未咨询");
			}
			// Decides which action buttons the row shows. Codes 1 to 4 show the complete button
			// with the next step's label, and only code 1 also shows cancel. Codes 0, 5, 6, 7 and
			// 17 hide the whole operate area.
			switch (order_state) {
//订单已取消，则不显示控件

			case 0:
				holder.operate_ll.setVisibility(View.GONE);
				holder.cancel_order.setVisibility(View.GONE);
				holder.complete_order.setVisibility(View.GONE);

				break;
			// 已下单，操作是确认
			case 1:
				holder.operate_ll.setVisibility(View.VISIBLE);
				holder.cancel_order.setVisibility(View.VISIBLE);
				holder.complete_order.setVisibility(View.VISIBLE);
				holder.complete_order.setText("确认");


				break;
			// 已接单，操作可以是出发
			case 2:

				holder.operate_ll.setVisibility(View.VISIBLE);
				holder.complete_order.setVisibility(View.VISIBLE);
				holder.cancel_order.setVisibility(View.GONE);
				holder.complete_order.setText("出发");

				break;
			// 已出发，状态是到达
			case 3:
				holder.operate_ll.setVisibility(View.VISIBLE);
				holder.complete_order.setVisibility(View.VISIBLE);
				holder.cancel_order.setVisibility(View.GONE);
				holder.complete_order.setText("到达");


				break;
			// 已到达，状态是完成
			case 4:
				holder.operate_ll.setVisibility(View.VISIBLE);
				holder.complete_order.setVisibility(View.VISIBLE);
				holder.cancel_order.setVisibility(View.GONE);
				holder.complete_order.setText("完成");
				break;

			// 已完成，已付费，已评价，操作隐藏
			case 5:
			case 6:
			case 7:
			case 17:
				holder.complete_order.setVisibility(View.GONE);
				holder.cancel_order.setVisibility(View.GONE);
				holder.operate_ll.setVisibility(View.GONE);

				break;
			default:
				break;

			}
			
		}

		/**
		 * Maps codes 1 to 7 and 17 to short labels without the "订单" prefix; any other code,
		 * including 0, falls to the default label.
		 */
		public String getOrderState(int order_state) {
			Log.i("zzzz", "order_state:"+order_state);
			String state;
			switch (order_state) {
			case 1:
				state = "已下单";
				break;
			case 2:
				state = "已接单";
				break;
			case 3:
				state = "已出发";
				break;
			case 4:
				state = "已到达";
				break;
			case 5:
				state = "已完成";
				break;
			case 6:
				state = "已付费";
				break;
			case 7:
				state = "已评价";
				break;
			case 17:
				state = "未咨询";
				break;

			default:
				state = "其他";
			}
			return state;

		}

	}

	/**
	 * Returns the parsed receiver latitude, or the application-wide mLatitude if the field is
	 * missing or not a number.
	 */
	private double getLat(ServerOrderEntity ety) {
		try {
			return Double.parseDouble(ety.receiverLat);
		} catch (Exception ex) {
			return SunHomeApplication.Instance.mLatitude;
		}
	}

	/**
	 * Same fallback as getLat, using the receiver longitude and mLongitude.
	 */
	private double getLon(ServerOrderEntity ety) {
		try {
			return Double.parseDouble(ety.receiverLong);
		} catch (Exception ex) {
			return SunHomeApplication.Instance.mLongitude;
		}

	}
}
