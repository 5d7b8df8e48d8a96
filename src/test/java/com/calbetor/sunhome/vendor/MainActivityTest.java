package com.calbetor.sunhome.vendor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void tabClickMovesPagerSetsTitleAndHistoryLink() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        View history = activity.findViewById(R.id.ll_history);
        TextView title = (TextView) activity.findViewById(R.id.tv_top_title);
        assertEquals(View.VISIBLE, history.getVisibility());

        activity.findViewById(R.id.ll_enter_policy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(activity.getResources().getStringArray(R.array.main_fg_title)[1], title.getText().toString());
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(0xff0093d9, ((TextView) activity.findViewById(R.id.text_policy)).getCurrentTextColor());

        activity.findViewById(R.id.ll_enter_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, history.getVisibility());
    }

    @Test
    public void deviceFixLandsInApplication() {
        SunHomeApplication app = (SunHomeApplication) RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.25);
        fix.setLongitude(120.16);
        LocationManager lm = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        app.getLocation();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30.25, app.mLatitude, 1e-9);
        assertEquals(120.16, app.mLongitude, 1e-9);
    }
}
