/*
 * Holds the custom permission names for location service access and push messages as string
 * constants.
 */
package com.calbetor.sunhome.vendor;

public final class Manifest {
    public static final class permission {
        public static final String BAIDU_LOCATION_SERVICE="android.permission.BAIDU_LOCATION_SERVICE";
        public static final String JPUSH_MESSAGE="com.calbetor.sunhome.vendor.permission.JPUSH_MESSAGE";
    }
}
