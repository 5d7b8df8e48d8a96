/*
 * Shows toasts either with system styling or tinted with one of five fixed color resources. Each
 * colored public method only picks its color constant and delegates to showToastWithColor. That
 * method builds the standard toast, recolors its default view's background when there is one, and
 * shows it. Callers pass the duration constant straight through to Toast.makeText.
 */
package com.calbetor.sunhome.vendor.utils;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.calbetor.sunhome.vendor.R;

/**
 * Helper method for showing toasts
 *
 */
public class ToastHelper {
    /**
     * Define toast colors based on the type of the toast.
     */
    private final static int PRIMARY_COLOR = R.color.darkblue;
    /**
     * These are color resource IDs, not ARGB values, which is why showToastWithColor hands them to
     * setBackgroundResource rather than setBackgroundColor.
     */
    private final static int INFOR_COLOR = R.color.lightblue;
    private final static int SUCCESS_COLOR = R.color.lightgreen;
    private final static int WARNING_COLOR = R.color.orange;
    private final static int ERROR_COLOR = R.color.tomato;
    
    /**
     * 提供普通Toast样式
     *
     * @param context  activity
     * @param text     String message
     * @param duration display duration
     */
    public static void showToast(Activity context ,final String text,final int duration){
        // No view is touched here, so the toast keeps the platform's look.
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    /**
     * Show toast with primary color
     *
     * @param context  activity
     * @param text     String message
     * @param duration display duration
     */
    public static void showPrimaryToast(Activity context, final String text, final int duration) {
    	// Like the other colored variants, this only selects a color. All toast construction lives
    	// in showToastWithColor.
    	showToastWithColor(context, text, duration, PRIMARY_COLOR);
    }

    /**
     * Show toast with information color
     *
     * @param context  activity
     * @param text     String message
     * @param duration display duration
     */
    public static void showInfoToast(Activity context,final String text,final int duration){
    	showToastWithColor(context, text, duration, INFOR_COLOR);
    }

    /**
     * Show toast with success color
     *
     * @param context  activity
     * @param text     String message
     * @param duration display duration
     */
    public static void showSuccessToast(Activity context,final String text,final int duration){
    	showToastWithColor(context, text, duration, SUCCESS_COLOR);
    }

    /**
     * Show toast with warning color
     *
     * @param context  activity
     * @param text     String message
     * @param duration display duration
     */
    public static void showWarnToast(Activity context,final String text,final int duration){
    	showToastWithColor(context, text, duration, WARNING_COLOR);
    }

    /**
     * Show toast with error color
     *
     * @param context  activity
     * @param text     String message
     * @param duration display duration
     */
    public static void showErrorToast(Activity context,final String text,final int duration){
    	showToastWithColor(context, text, duration, ERROR_COLOR);
    }

    /**
     * Show a toast on screen
     *
     * @param context activity
     * @param text    the text to show
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     * @param colorID 配置自定义Toast样式的 ID
     */
    private static void showToastWithColor(Activity context, final String text, final int duration, final int colorID){
        Toast toast = Toast.makeText(context, text, duration);
        // Toast.makeText gives a toast without a view on Android 11 and later
        LinearLayout toastView = (LinearLayout) toast.getView();
        // When there is no view, the toast still shows, just without the color, so the method
        // degrades instead of failing.
        if (toastView != null) {
            // Replaces the view's background drawable with the color, so the toast frame takes the
            // color while the text keeps its default style.
            toastView.setBackgroundResource(colorID);
        }
        toast.show();
    }


}
