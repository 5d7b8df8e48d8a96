/*
 * Builds a vendor's batch schedule and posts it to the server. The start and end labels begin at
 * today, and each can be changed through one date picker, with flag choosing which label the
 * picked date goes to. The add button opens ServiceModStorageActivity; each RESULT_OK reply
 * becomes a VendorScheduling appended to mListScheduling, which MyAdapter lists with a delete
 * button per row. Submitting checks the dates, gathers the checked weekday and holiday boxes,
 * serializes the list with Gson and sends everything as query parameters of one Volley GET; on
 * success the screen returns RESULT_OK and closes.
 */
package com.calbetor.sunhome.vendor;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.calbetor.sunhome.vendor.entity.VendorScheduling;
import com.calbetor.sunhome.vendor.utils.DateUtil;
import com.calbetor.sunhome.vendor.utils.VolleyHelper;
import com.calbetor.sunhome.vendor.utils.WorldData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateSchedulingActivity extends BaseActivity {
	
	MyAdapter myAdapter;
	/**
	 * Grows only through onActivityResult and shrinks only through the row delete dialog; it is
	 * the data behind both MyAdapter and detailString.
	 */
	List<VendorScheduling> mListScheduling = new ArrayList<VendorScheduling>();
	ListView mLvScheduling = null;
	CheckBox mCheckBox1 = null;
	CheckBox mCheckBox2 = null;
	CheckBox mCheckBox3 = null;
	CheckBox mCheckBox4 = null;
	CheckBox mCheckBox5 = null;
	CheckBox mCheckBox6 = null;
	CheckBox mCheckBox7 = null;
	CheckBox mCheckBox8 = null;
	
	TextView mTvStartDate = null;
	TextView mTvEndDate = null;
	
	Button mBtCreateScheduling = null;
	Button mBtSubmitScheduling = null;
	
    /**
     * The last date picked, or today's date, shared by both labels; mMonth is zero-based as in
     * Calendar.
     */
    private int mDay;
    private int mMonth;
    private int mYear;
    private static final int DIALOG_DATE_ID = 0;
    /**
     * 0 sends the next picked date to the start label, 1 to the end label.
     */
    int flag = 0;
	private RequestQueue mQueue;
	String url = "";
	/**
	 * Index i names the day of mCheckBox(i+1), so the order here must match the checkbox array in
	 * getCheckedRepeatDays.
	 */
	String[] Days = new String[]{"星期一","星期二","星期三","星期四","星期五","星期六","星期日","节假日"};
	/**
	 * Both stay empty until the first submit builds them.
	 */
	String repeatDays = "";
	String detailString = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crud_scheduling);
		
		myAdapter = new MyAdapter(this);
		
		initTopView();
		initView();
		// initView must run first, because it reads today's date into the fields that
		// initSchedulingData writes to both labels.
		initSchedulingData();
	}
	
	private void initTopView() {
		inittopview();
        setLlBackVisibility(true);
		setTitleText("排班处理");
	}

	private void initSchedulingData(){
		
		updateDate(0);
		updateDate(1);
		
	}
	
	/**
	 * 0为开始日期，1为结束日期
	 * @param i
	 */
	private void updateDate(int i) {
		// Adds 1 to the zero-based month and pads both parts to two digits, so mMonth 2 and mDay 5
		// give "03" and "05".
		String month;
		if(mMonth + 1 <10)
		{
			month = "0"+(mMonth + 1);
		}else{
			month =(mMonth + 1)+"";
		}
		
		String day;
		if(mDay <10)
		{
			day = "0"+mDay;
		}else{
			day =(mDay)+"";
		}
		switch(i){
		case 0:
			mTvStartDate.setText(new StringBuilder().append(mYear).append("-").append(month).append("-").append(day).toString());
			break;
		case 1:
			mTvEndDate.setText(new StringBuilder().append(mYear).append("-").append(month).append("-").append(day).toString());
			break;
		default:
			break;
		}
	}
	
	/**
	 * 构造重复日期列表url格式时
	 */
	private void getCheckedRepeatDays() {
		// Reset so boxes unchecked since an earlier submit are not sent again.
		repeatDays = "";
		CheckBox[] mCbDays = new CheckBox[]{
				mCheckBox1,mCheckBox2,
				mCheckBox3,mCheckBox4,
				mCheckBox5,mCheckBox6,
				mCheckBox7,mCheckBox8};
		String mdateUTF8 = "";
		for(int i = 0;i<8;i++){

			if( mCbDays[i] != null){
				Log.i("sunhome", "the checkbox "+i+" is not null");
				if(mCbDays[i].isChecked()){
					try {
						mdateUTF8 = URLEncoder.encode(Days[i],"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Each checked day adds its encoded name plus a comma, so the string ends with
					// a comma; with no box checked it stays empty.
					repeatDays += mdateUTF8+",";
				}

			}else{
				Log.i("sunhome", "the checkbox "+i+"is null");
			}
		}

	}

	private void initView() {
		final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
		
		mLvScheduling = (ListView) findViewById(R.id.lv_scheduling);
		
		mLvScheduling.setAdapter(myAdapter);
		
		mCheckBox1 = (CheckBox) findViewById(R.id.cb_mon);
		mCheckBox2 = (CheckBox) findViewById(R.id.cb_tues);
		mCheckBox3 = (CheckBox) findViewById(R.id.cb_wed);
		mCheckBox4 = (CheckBox) findViewById(R.id.cb_thur);
		mCheckBox5 = (CheckBox) findViewById(R.id.cb_fri);
		mCheckBox6 = (CheckBox) findViewById(R.id.cb_sat);
		mCheckBox7 = (CheckBox) findViewById(R.id.cb_sun);
		mCheckBox8 = (CheckBox) findViewById(R.id.cb_holiday);
		
		mTvStartDate = (TextView) findViewById(R.id.tv_start_date);
		mTvEndDate = (TextView) findViewById(R.id.tv_end_date);
		
		// flag is set after showDialog, which is still in time because the picker callback runs
		// only once the user confirms a date.
		mTvStartDate.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_DATE_ID);
				flag = 0;
			}
			
		});
		
		mTvEndDate.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				showDialog(DIALOG_DATE_ID);
				flag = 1;
			}
			
		});
		
		mBtCreateScheduling = (Button) findViewById(R.id.bt_add_scheduling);
		
		mBtCreateScheduling.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Request code 100; the action carries this class's name, and the reply is read in
				// onActivityResult.
				intent.setClassName(CreateSchedulingActivity.this, "com.calbetor.sunhome.vendor.ServiceModStorageActivity");
				intent.setAction("com.calbetor.sunhome.vendor.CreateSchedulingActivity");
				startActivityForResult(intent, 100);				
			}
			
		});
		
		mBtSubmitScheduling = (Button) findViewById(R.id.bt_submitScheduling);
		mBtSubmitScheduling.setOnClickListener(new OnClickListener(){
			
			@Override
			public void onClick(View v) {
				Log.i("sunhome", "the detailString is "+detailString);
				// Order matters: repeatDays and detailString are rebuilt only after the dates
				// pass, and the URL reads both.
				if(checkDate()){	
					getCheckedRepeatDays();
					
					setSchedulingtoJson();
					Log.i("sunhome", "the detailString is "+detailString);
					// Gson writes an empty list as "[]", so this blocks submitting with no slots.
					if(detailString.equalsIgnoreCase("[]")){
						Log.i("sunhome", "the detailString is "+detailString);
						Toast.makeText(CreateSchedulingActivity.this, "排班不能为空", Toast.LENGTH_LONG).show();
					}else{
						// The dates are sent exactly as the labels show them, repeatDays is
						// already encoded name by name, and detailString is encoded here as a
						// whole.
						url="http://vendor-api.example/health/SupplyWork/supBatchAddDetails?";
						url += "supId="+getVendorId();
						url += "&authMark=" +getAuthMark();
						url += "&servListId="+sunHomeApplication.orderInfo.getVendorServiceListId();
						url += "&startDate="+mTvStartDate.getText();
						url += "&endDate="+mTvEndDate.getText();
						url += "&repeatDays="+repeatDays;
						url += "&detailString="+Uri.encode(detailString);	
						submitScheduling(url);
					}
				}
			}
		
		});
	}
	
	/**
	 * 日期检查
	 */
	protected boolean checkDate() {
		String startDate = mTvStartDate.getText().toString();
		String endDate = mTvEndDate.getText().toString();
		// Returns true only when all three compareDate checks pass; the first that fails shows its
		// own toast and the method returns false.
		if(!DateUtil.compareDate(startDate, endDate )){
			Toast.makeText(this, "开始日期不能大于结束日期", Toast.LENGTH_LONG).show();
		}
		else{
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based; timeNow is built without zero padding, unlike the
			// labels.
			int month = c.get(Calendar.MONTH) + 1;
			int day = c.get(Calendar.DAY_OF_MONTH);
			
			String timeNow = year+"-"+month+"-"+day;
			
			if(!DateUtil.compareDate(timeNow, startDate )){
				Toast.makeText(this, "开始日期不能选择之前的日期", Toast.LENGTH_LONG).show();
			}
			else{
				if(!DateUtil.compareDate(timeNow, endDate )){
					Toast.makeText(this, "结束日期不能选择之前的日期", Toast.LENGTH_LONG).show();
				}
				else{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 把 mListScheduling转换成json数据格式
	 */
	protected void setSchedulingtoJson() {
		Gson gson = new Gson();
		// Each VendorScheduling becomes one JSON object, in list order.
		detailString = gson.toJson(mListScheduling);
		Log.i("sunhome", "the str is "+detailString);
	}

	/**
	 * 提交排班
	 */
	protected void submitScheduling(String url) {

		mQueue = VolleyHelper.getInstance(getApplicationContext()).getAPIRequestQueue();
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						
						try {
							int ret = response.getInt("ret");
							Log.i("sunhome", "the ret is "+ret);
							Log.i("sunhome", "the response is "+response);
							// -1 is handled here with the server's desc, so checkRet below only
							// meets -2 or a success code.
							if(response.getInt("ret") == -1){
								Toast.makeText(CreateSchedulingActivity.this, response.getString("desc"), Toast.LENGTH_LONG).show();
							}else{
								if (checkRet(response.getInt("ret"),CreateSchedulingActivity.this)) {
									// Any code other than -1 and -2 counts as success and closes
									// the screen with RESULT_OK.
									setResult(RESULT_OK);
									finish();
								}
							}
						} catch (JSONException e) {
							// A reply without "ret" lands here and only prints the stack trace,
							// leaving the screen open.
							e.printStackTrace();
						}
		
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or parse failures show the shared failure hint; the list is kept
						// for another try.
						Toast.makeText(CreateSchedulingActivity.this, WorldData.loadFailHint, Toast.LENGTH_LONG).show();
					}
				});
		mQueue.add(jsonObjectRequest);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			VendorScheduling scheduling = new VendorScheduling();
			// Missing extras fall back to null times and 0 for the count and price.
			scheduling.setStartTime(data.getStringExtra("starttime"));
			scheduling.setEndTime(data.getStringExtra("endtime"));
			scheduling.setTotalNum(data.getIntExtra("totalnum", 0));
			// The cast drops the fraction, so a price of 12.9 is stored as 12.
			scheduling.setPrice((int)data.getDoubleExtra("price", 0.0));
			Log.i("sunhome", "the time is "+data.getStringExtra("starttime"));
			Log.i("sunhome", "the price is is "+data.getDoubleExtra("price", 0.0));
			mListScheduling.add(scheduling);
			myAdapter.notifyDataSetChanged();
		}
	}

	
	@Override
	protected Dialog onCreateDialog(int i) {
		switch (i) {
        case DIALOG_DATE_ID:
            // A dialog shown through showDialog is created once and then reused, so these starting
            // values apply only the first time.
            return new DatePickerDialog(this,  
                    setDateCallBack, mYear, mMonth, mDay);
            
           
        }
        return super.onCreateDialog(i);
	}
	 private OnDateSetListener setDateCallBack = new OnDateSetListener() {
	        public void onDateSet(DatePicker dataPicker, int year, int monthOfYear, int dayOfMonth)
	        {
	            mYear = year;
	            mMonth = monthOfYear;
	            mDay = dayOfMonth;
	            // Only the label chosen by flag changes, but the shared fields now hold this date
	            // for either label.
	            updateDate(flag);
	        }
	    };
	    /**
	     * Reads mListScheduling directly, so every change to it must be followed by
	     * notifyDataSetChanged.
	     */
	    public class MyAdapter extends BaseAdapter{
			Context context;
		    private LayoutInflater mInflater;
			
			public MyAdapter(Context context) {
				super();
				this.context = context;
				mInflater  = LayoutInflater.from(context);
			}

			@Override
			public int getCount() {
				return mListScheduling.size();
			}

			@Override
			public Object getItem(int position) {
				return mListScheduling.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder = null;
				// A recycled row already carries its ViewHolder in its tag, which saves the
				// findViewById lookups.
				if(convertView == null){
					holder = new ViewHolder();
					convertView = mInflater.inflate(R.layout.item_scheduling, null);
					holder.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
					holder.tv_end_time = (TextView) convertView.findViewById(R.id.tv_end_time);
					holder.tv_remaining = (TextView) convertView.findViewById(R.id.tv_remaining);
					holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
					holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_del);
					convertView.setTag(holder);
					
				}else{
					holder = (ViewHolder) convertView.getTag();
				}
				
				holder.tv_start_time.setText(mListScheduling.get(position).getStartTime());
				holder.tv_end_time.setText(mListScheduling.get(position).getEndTime());
				holder.tv_remaining.setText(mListScheduling.get(position).getTotalNum()+"");
				holder.tv_price.setText(mListScheduling.get(position).getPrice()+"");
				// A new listener is attached on every bind so the delete button always holds the
				// row's current position.
				holder.iv_del.setOnClickListener(new MyOnClickListener(position));
				Log.i("sunhome", "position "+position);
				return convertView;
			}
	    }
	    
	    public  class MyOnClickListener implements OnClickListener{
			
	    	/**
	    	 * Fixed when the row is bound; after a delete, notifyDataSetChanged rebinds the rows
	    	 * so later rows get their shifted positions.
	    	 */
	    	private int position1;

			public MyOnClickListener(int position){
				this.position1 = position;
				Log.i("sunhome", "the position1 is "+position1);
				Log.i("sunhome", "the position2 is "+position);
			}
			
			@Override
			public void onClick(View v) {
				Log.i("sunhome", "the position3 is "+position1);
				showDelDailog(CreateSchedulingActivity.this,position1);
				
			}
			protected void showDelDailog(Context context, final int position) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				builder.setTitle("确定要删除吗");

				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Removing by index moves every later slot up by one, for example deleting
						// position 1 of 3 makes the old position 2 the new position 1.
						mListScheduling.remove(position);
						myAdapter.notifyDataSetChanged();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();


			}
	    
	    }
	    

		/**
		 * Holds the child views of one item_scheduling row, stored in that row's tag.
		 */
		public final class ViewHolder {
			public TextView tv_start_time;
			public TextView tv_end_time;
			public TextView tv_remaining;
			public TextView tv_price;
			public ImageView iv_del;
		}
}
