/*
 * Lets a vendor either define a new scheduling slot or edit the stock count and price of an
 * existing one. onCreate picks the mode from the launching intent's action and reads the stored
 * supplier id and auth mark. initView then fills the views for that mode and wires the submit
 * button. In create mode, submit hands the entered times, price and count straight back to the
 * caller as an activity result. In edit mode, storageService sends the values to the server and
 * returns the server's updated counts.
 */
package com.calbetor.sunhome.vendor;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calbetor.sunhome.vendor.utils.DateUtil;
import com.calbetor.sunhome.vendor.utils.VolleyHelper;

import java.text.DecimalFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceModStorageActivity extends BaseActivity {
    private final String TAG = ServiceModStorageActivity.class.getSimpleName();
	private TextView timeTv;
	private EditText mTotalNumTv;
	private EditText mPriceTv;
	private Button mSubmitBtn;
	private TextView mStartTimeTv;
	private TextView mStopTimeTv;
	private TextView mBookNumTv;
    private SharedPreferences settings;
    private String authMark; 
    private int supId;
    private Editor localEditor;
    private RequestQueue mQueue;
    /**
     * True only when the launching intent carries the create action; for the whole life of the
     * screen it decides which views are shown and whether submit talks to the server.
     */
    private Boolean createSchedule = false;
    /**
     * Server id of the edited schedule detail, read from the "id" extra in edit mode and sent as
     * detailId; stays 0 in create mode.
     */
    private int detailId;
    /**
     * In edit mode these start as the intent's values; storageService overwrites price and
     * totalNum with the parsed input, so the success handler returns the edited price.
     */
    private int totalNum;
    private int remain;
    private double price;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_modstorage);
        inittopview();
		// Any other action, or no action at all, falls into edit mode.
		if(getIntent().getAction()!=null&&getIntent().getAction().equals("com.calbetor.sunhome.vendor.CreateSchedulingActivity")){
			createSchedule = true;
			setTitleText("新增排班");
		}else{
			setTitleText("排班修改");
		}
		// Missing preferences give supId 0 and an empty authMark, which storageService sends
		// unchanged.
		settings = getSharedPreferences("sunhome", MODE_PRIVATE);
        supId = settings.getInt("supId", 0);
        authMark = settings.getString("authMark", "");
        initView();
    }

	private void initView() {

		mSubmitBtn = (Button) findViewById(R.id.submitBtn);
		mStartTimeTv = (TextView) findViewById(R.id.starttime);
		mStopTimeTv = (TextView) findViewById(R.id.stoptime);
		mTotalNumTv = (EditText) findViewById(R.id.totalNum);
		mPriceTv = (EditText) findViewById(R.id.price);
		mBookNumTv = (TextView)findViewById(R.id.booknum);
		LinearLayout ll_booknum = (LinearLayout)findViewById(R.id.ll_booknum);
		
		
		if(createSchedule){
			ll_booknum.setVisibility(View.GONE);
			mPriceTv.setText("0.0");
			mTotalNumTv.setText("");
			// The default slot runs from now to thirty minutes later; Calendar.add rolls over the
			// hour and day, so a start of 23:45 gives a stop time of 00:15.
			Calendar calendar = Calendar.getInstance();
        	int hour = calendar.get(Calendar.HOUR_OF_DAY);
        	int minute = calendar.get(Calendar.MINUTE);
        	mStartTimeTv.setText(String.format("%02d", hour) + ":" + String.format("%02d", minute));
        	
        	calendar.add(Calendar.MINUTE, 30);
        	int hourEnd = calendar.get(Calendar.HOUR_OF_DAY);
        	int minuteEnd = calendar.get(Calendar.MINUTE);
        	
        	mStopTimeTv.setText(String.format("%02d", hourEnd) + ":" + String.format("%02d", minuteEnd));
        	
        	mStartTimeTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
		        	// The picker opens at the time currently shown, parsed back out of the HH:mm
		        	// text by DateUtil, and writes the choice back in the same zero-padded 24-hour
		        	// form.
		        	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		                @Override
		                public void onTimeSet(TimePicker timerPicker, int hourOfDay, int minute) {
		                	mStartTimeTv.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
		            	}
		            };
		            TimePickerDialog dialog = new TimePickerDialog(ServiceModStorageActivity.this, timeListener,
		            		DateUtil.getHourTime(mStartTimeTv.getText().toString()), DateUtil.getMinuteTime(mStartTimeTv.getText().toString()), true );
		            dialog.show();
				}
			});
        	
        	mStopTimeTv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
		        	TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
		                @Override
		                public void onTimeSet(TimePicker timerPicker, int hourOfDay, int minute) {
		                	mStopTimeTv.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
		            	}
		            };
		            TimePickerDialog dialog = new TimePickerDialog(ServiceModStorageActivity.this, timeListener,
		            		DateUtil.getHourTime(mStopTimeTv.getText().toString()), DateUtil.getMinuteTime(mStopTimeTv.getText().toString()), true );
		            dialog.show();
				}
			});
			
		}else{
			// Edit mode shows one combined start-end label instead of two pickers, so the end row
			// and its divider are hidden and no time listener is attached.
			findViewById(R.id.ll_endtime).setVisibility(View.GONE);
			findViewById(R.id.view_divider).setVisibility(View.GONE);
			((TextView)findViewById(R.id.starttime_textview)).setText("时间:");
			detailId = getIntent().getIntExtra("id", 0);
			String startTime = getIntent().getStringExtra("startTime");
			String endTime = getIntent().getStringExtra("endTime");
			price = getIntent().getDoubleExtra("price", 0);
			totalNum = getIntent().getIntExtra("count", 0);
			remain = getIntent().getIntExtra("remain", 0);
			
			mStartTimeTv.setText(DateUtil.getHour(startTime) + "-" + DateUtil.getHour(endTime));
			mTotalNumTv.setText(Integer.toString(totalNum));
			mPriceTv.setText(Double.toString(price));
			// The booked count is derived from the extras: count 10 with remain 3 shows 7 booked.
			int bookNum = totalNum - remain;
			mBookNumTv.setText(Integer.toString(bookNum));
		}
		
		mSubmitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The empty checks run first, count before price, so each tap shows at most one
            	// toast; number format errors are caught later.
            	if(mTotalNumTv.getText().toString().trim().equals("")){
            		Toast.makeText(ServiceModStorageActivity.this, "请输入库存数量！", Toast.LENGTH_LONG).show();
            	}else if(mPriceTv.getText().toString().trim().equals("")){
            		Toast.makeText(ServiceModStorageActivity.this, "请输入价格！", Toast.LENGTH_LONG).show();
            	}else if(createSchedule){
            		try{
            			// Used only for the log line; the pattern "#.0" prints 5 as 5.0 and 0.5 as
            			// .5, while the intent carries the unformatted double.
            			DecimalFormat df = new DecimalFormat( "#.0");
            			Intent intent = new Intent();
            			// The times go back as the label text, for example 09:30, not as numbers.
            			intent.putExtra("starttime", mStartTimeTv.getText());
            			intent.putExtra("endtime", mStopTimeTv.getText());
            			intent.putExtra("price", Double.parseDouble(mPriceTv.getText().toString()));
            			Log.i("sunhome", "the price is " + df.format(Double.parseDouble(mPriceTv.getText().toString())));
            			intent.putExtra("totalnum", Integer.parseInt(mTotalNumTv.getText().toString()));
            			// The result must be set before finish so the caller receives it; if
            			// either number fails to parse, both steps are skipped and the screen
            			// stays open.
            			setResult(Activity.RESULT_OK, intent);
            			ServiceModStorageActivity.this.finish();
            		}catch(NumberFormatException e){
            			Toast.makeText(ServiceModStorageActivity.this,"输入格式不对！", Toast.LENGTH_SHORT).show();
            		}
            	}else{
            		storageService();
            	}
            }
        });
	}

	/**
	 * Parses the edited price and count into the fields and builds a GET query with the supplier
	 * credentials and detailId. It then queues the request on the shared Volley queue; the screen
	 * closes only from the success callback.
	 */
	private void storageService() {
		try{
		   // A parse failure returns before any request is built; if the price parsed but the
		   // count did not, the price field already holds the new value.
		   price = Double.parseDouble(mPriceTv.getText().toString());
		   totalNum = Integer.parseInt(mTotalNumTv.getText().toString());
		}catch(Exception e){
			Toast.makeText(ServiceModStorageActivity.this,"输入格式不对！", Toast.LENGTH_SHORT).show();
			return;
		}
		String url = "http://api.example/health/SupplyWork/modStorageAndPriceByDetailId?";
		
		url = url + "authMark=" + authMark + "&supId=" + supId + "&price=" + price + "&totalNum=" + totalNum + "&detailId=" + detailId;
		// the auth token is masked before logging
		Log.i("zzzz", "the url is " + url.replaceFirst("authMark=[^&]*", "authMark=***"));
        // The queue comes from the application-wide VolleyHelper rather than one owned by this
        // screen.
        mQueue = VolleyHelper.getInstance(getApplicationContext()).getAPIRequestQueue();
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
        		url, 
                null, 
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                        	int ret = response.getInt("ret");
                            Log.i("sunhome","the ret is " + ret);
                            // Only when checkRet accepts the ret code is the data object read and
                            // the screen closed; otherwise the activity stays open.
                            boolean result = checkRet(response.getInt("ret"), ServiceModStorageActivity.this);
                            if (result){
                                JSONObject jsonobject = response.getJSONObject("data");
                                Log.i("zzzz","jsonobject:" + jsonobject);
                                Intent intent = new Intent();
                                intent.putExtra("id", jsonobject.getInt("id"));
                                // The price comes from the parsed input rather than the response,
                                // while the id and both counts come from the server's data object.
                                intent.putExtra("price", price);
                                intent.putExtra("totalNum", jsonobject.getInt("totalNum"));
                                intent.putExtra("remainNum", jsonobject.getInt("remainNum"));
                                setResult(Activity.RESULT_OK, intent);
                                ServiceModStorageActivity.this.finish();
                            }
                        } catch (JSONException e) {
                        	e.printStackTrace();
                        	showWarningDialog(ServiceModStorageActivity.this);
                        }
                    }
                }, 
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("sunhome", "login" + error.getMessage(), error);
                        showWarningDialog(ServiceModStorageActivity.this);
                    }
                }
                );
        mQueue.add(jsonObjectRequest);
	}

}
