package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's map SDK, whose renderer can't be had here: the map of a MapView. It keeps
 * its centre and markers so that they can be read back.
 */
public class BaiduMap {
    private LatLng center;
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

    public void setMapStatus(MapStatusUpdate update) {
        // Only the target is kept and nothing is drawn, while Baidu's map moves its view.
        center = update.target;
    }

    public void addOverlay(MarkerOptions marker) {
        markers.add(marker);
    }

    public LatLng getCenter() {
        return center;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }
}
