/*
 * Opens the customer location screen with its back button. It reads the latitude and longitude
 * extras, centres the map on that point and places a marker there.
 */
package com.calbetor.sunhome.vendor.map;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.calbetor.sunhome.vendor.BaseActivity;
import com.calbetor.sunhome.vendor.R;

/**
 * Shows a customer's place on the map: centred on the extras latitude and longitude, and marked.
 */
public class CustomerLocationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vendor_location);
        inittopview();
        setTitleText("客户位置");
        setLlBackVisibility(true);
        // Missing extras default to 0. A caller that passes neither gets the centre and the marker
        // at latitude 0, longitude 0 rather than an error.
        LatLng point = new LatLng(getIntent().getDoubleExtra("latitude", 0), getIntent().getDoubleExtra("longitude", 0));
        BaiduMap map = ((MapView) findViewById(R.id.mapView)).getMap();
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(point));
        map.addOverlay(new MarkerOptions().position(point));
    }
}
