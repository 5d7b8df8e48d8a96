/*
 * Finds the launcher activity through the package manager rather than by name and starts it
 * through setup. It then pumps the main looper for three seconds and prints the title, the three
 * tab labels and the title of any showing alert dialog.
 */
package com.calbetor.sunhome.vendor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start in its host, Robolectric, against the backend stand-in: the Application and the
 * manifest's launcher activity, the main looper left to run for a while, then what the first
 * screen shows. Not a test: it is
 * run by name only (README), and its name is outside surefire's test patterns.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) throws if the manifest has no launcher activity, and takes the first one when
        // there are several.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        // The activity is loaded by its class name, so asSubclass throws ClassCastException if the
        // resolved class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // idle runs what is already queued on the main looper, and the 50 ms sleep lets other
        // threads post more, giving about 60 rounds in the 3000 ms.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("== " + info.activityInfo.name + " of " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("title: " + text(activity, R.id.tv_top_title));
        System.out.println("tabs: " + text(activity, R.id.text_order) + " | " + text(activity, R.id.text_policy)
                + " | " + text(activity, R.id.text_myprofile));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog) {
                TextView title = (TextView) dialog.findViewById(R.id.dialog_title);
                // A dialog built on the app's layout has its own dialog_title view; otherwise the
                // standard AlertDialog title is read from the shadow.
                System.out.println("dialog: " + (title != null ? title.getText() : shadowOf((AlertDialog) dialog).getTitle()));
            }
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
