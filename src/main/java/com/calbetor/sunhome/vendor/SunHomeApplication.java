/*
 * Process-wide setup and shared state for the app. onCreate publishes the instance in the static
 * Instance field, warms up the Volley request queue, loads the OrderInfo singleton, configures a
 * Baidu location client and starts JPush. Location is fetched on demand: getLocation starts the
 * client, and MyLocationListenner stores the street and coordinates in public fields, then stops
 * the client after one fix. The static activity map and the public scheduling lists are shared
 * state that other screens read and write directly.
 */
package com.calbetor.sunhome.vendor;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.calbetor.sunhome.vendor.entity.OrderInfo;
import com.calbetor.sunhome.vendor.entity.VendorScheduling;
import com.calbetor.sunhome.vendor.utils.PreferenceHelper;
import com.calbetor.sunhome.vendor.utils.VolleyHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SunHomeApplication extends Application{
    private final static String TAG = SunHomeApplication.class.getSimpleName();
    public static final boolean ISDEBUG = false;
    /**
     * Created by initMyLocation; getLocation creates it again if it is still null.
     */
    LocationClient mLocClient;
    ArrayList<PoiInfo> list_PoiInfo = new ArrayList<PoiInfo>();
    /**
     * These stay 0 until the first non-null fix arrives; the listener treats 0,0 as having no
     * position.
     */
    public double mLatitude = 0, mLongitude = 0;
    public String mStreet = "";
    public MyLocationListenner myListener = new MyLocationListenner();
    public OrderInfo orderInfo;
    public List<VendorScheduling> mServerListScheduling = new ArrayList<VendorScheduling>();
    public List<VendorScheduling> mLocalListScheduling = new ArrayList<VendorScheduling>();
    public static SunHomeApplication Instance;
    private VolleyHelper volleyHelper;
    /**
     * All activities registered here can be closed at once by finishSpecActivity; null entries are
     * skipped, and entries stay in the map after finishing.
     */
    public static Map<String, Activity> specAcMap = new HashMap<String, Activity>();

    public static MainActivity mainActivity = null;
    public static void finishSpecActivity() {
        for (Activity ac : specAcMap.values()) {
            if (ac != null) {
                ac.finish();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Static callers see null until the platform runs this onCreate.
        Instance = this;
        volleyHelper = VolleyHelper.getInstance(this);
        volleyHelper.getAPIRequestQueue();
        orderInfo = OrderInfo.getInstance(this);
        
        // The location client is only configured here; no fix is requested until getLocation
        // starts it.
        initMyLocation();
        JPushInterface.setDebugMode(ISDEBUG);
        JPushInterface.init(this);
        
    }

    public PreferenceHelper getAppPreferenceHelper() {
        return PreferenceHelper.getInstance(this);
    }

    public String getVersion() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Fallback when the package lookup fails; getVersionCode returns 1 in the same case.
        return "0.0.0";
    }

    public int getVersionCode() {
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return 1;
    }
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null result asks the client for another fix instead of clearing the stored values.
            if (location == null)
                mLocClient.requestLocation();
            else {
				MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius())
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
                String street = location.getAddrStr();
                Log.i("sunhome","the street is " + street);
                mStreet = street;
                mLatitude = location.getLatitude();
                mLongitude = location.getLongitude();
                Log.i("sunhome","mLatitude:" + mLatitude);
                Log.i("sunhome","mLongitude" + mLongitude);
                if ((mLatitude!=0.0) && (mLongitude!=0.0)){
                                        Log.i("sunhome","getNearAddress");
                }
                // Stopping after each fix means each getLocation call yields one update; the next
                // call restarts the client because isStarted is false again.
                mLocClient.stop();
            }
        }
        public void onReceivePoi(BDLocation poiLocation) {
        }


    }
    public void initMyLocation()
    {
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Coordinates are requested in the bd09ll system together with address text, which
        // getAddrStr supplies for mStreet.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        mLocClient.setLocOption(option);

    }

    /**
     * Creates the client if needed, then starts it only when it is idle, so a call made while a
     * fix is pending does not restart it.
     */
    public void getLocation(){
        if(mLocClient==null){
            initMyLocation();
        }
        if(!mLocClient.isStarted()){
            mLocClient.start();
        }
    }

}
