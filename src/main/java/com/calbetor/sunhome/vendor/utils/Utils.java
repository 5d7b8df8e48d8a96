/*
 * Static helpers for string emptiness, great-circle distance and handing an APK to the package
 * installer.
 */
package com.calbetor.sunhome.vendor.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class Utils {
    private static final double EARTH_RADIUS = 6378137.0;

    public static boolean isEmpty(String s) {
        // Only null and zero length count as empty; a string of spaces is not empty.
        return s == null || s.length() == 0;
    }

    /**
     * Distance in metres between two points given in degrees, on the earth's sphere.
     */
    public static double GetDistance(double lat1, double lng1, double lat2, double lng2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        // Haversine formula: a and b are the latitude and longitude differences in radians, and s
        // is the central angle. From 30.25,120.16 to 30.24,120.15, s is about 0.000231 rad, and
        // times 6378137 m that gives about 1471 m.
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }

    /**
     * Hands the APK at apkPath to the package installer.
     */
    public static void open(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // NEW_TASK lets this start from a context that is not an activity, such as the
        // application.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
