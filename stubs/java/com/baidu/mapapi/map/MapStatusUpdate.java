package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for Baidu's map SDK: a change of the map's view, here a new centre.
 */
public class MapStatusUpdate {
    public final LatLng target;

    MapStatusUpdate(LatLng target) {
        this.target = target;
    }
}
