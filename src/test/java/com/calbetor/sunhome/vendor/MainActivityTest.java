/*
 * Robolectric tests cover the main screen's tab bar and the application's location. A tab click
 * must move the ViewPager, retitle the top bar from the main_fg_title array, switch the history
 * link and recolour the tab label. A position set with Backend.setDeviceFix must reach the
 * SunHomeApplication fields once the main looper has run.
 */
package com.calbetor.sunhome.vendor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void tabClickMovesPagerSetsTitleAndHistoryLink() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        View history = activity.findViewById(R.id.ll_history);
        TextView title = (TextView) activity.findViewById(R.id.tv_top_title);
        assertEquals(View.VISIBLE, history.getVisibility());

        activity.findViewById(R.id.ll_enter_policy).performClick();
        // idle() runs anything the click posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(activity.getResources().getStringArray(R.array.main_fg_title)[1], title.getText().toString());
        // The history link is visible on page 0 and gone on page 1, as checked here and again
        // after returning to page 0 below.
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(0xff0093d9, ((TextView) activity.findViewById(R.id.text_policy)).getCurrentTextColor());

        activity.findViewById(R.id.ll_enter_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, history.getVisibility());
    }

    @Test
    public void deviceFixLandsInApplication() throws Exception {
        SunHomeApplication app = (SunHomeApplication) RuntimeEnvironment.getApplication();
        Backend.setDeviceFix(30.25, 120.16, "示例路9号");
        app.getLocation();
        // idle() runs whatever getLocation posted before the fields are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30.25, app.mLatitude, 1e-9);
        assertEquals(120.16, app.mLongitude, 1e-9);
        assertEquals("示例路9号", app.mStreet);
    }
}
