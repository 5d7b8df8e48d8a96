/*
 * Keeps one Volley request queue for the whole process, created on first use from the application
 * context. It also maps each kind of VolleyError to a string resource for the user.
 */
package com.calbetor.sunhome.vendor.utils;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.calbetor.sunhome.vendor.R;

/**
 * Holds the app-wide Volley queue and turns Volley errors into text for the user.
 */
public class VolleyHelper {
    private static VolleyHelper instance;
    private final Context context;
    private RequestQueue apiRequestQueue;

    private VolleyHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized VolleyHelper getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyHelper(context);
        }
        return instance;
    }

    /**
     * Synchronized, so concurrent first calls build a single queue and start its network threads
     * only once.
     */
    public synchronized RequestQueue getAPIRequestQueue() {
        if (apiRequestQueue == null) {
            apiRequestQueue = Volley.newRequestQueue(context);
        }
        return apiRequestQueue;
    }

    /**
     * A timeout reads as server down. A server or auth error reads as no results when its status
     * is 404, and as server down for any other status, such as 500. Any other network error reads
     * as no connection. Everything else, such as a ParseError, gets the generic message.
     */
    public static String getMessage(VolleyError error, Context context) {
        int id = R.string.generic_error;
        if (error instanceof TimeoutError) {
            id = R.string.generic_server_down;
        } else if (error instanceof ServerError || error instanceof AuthFailureError) {
            boolean notFound = error.networkResponse != null && error.networkResponse.statusCode == 404;
            id = notFound ? R.string.no_results_found : R.string.generic_server_down;
        } else if (error instanceof NetworkError) {
            id = R.string.no_data_connection;
        }
        return context.getString(id);
    }
}
