package com.baidu.location;

/**
 * Stand-in for Baidu's location SDK: receives each fix of a started LocationClient.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
