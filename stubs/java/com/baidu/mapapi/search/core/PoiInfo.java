package com.baidu.mapapi.search.core;

/**
 * Stand-in for Baidu's search SDK: a point of interest. The app only keeps a list of them.
 */
public class PoiInfo {
}
