/*
 * Robolectric tests of the services tab and the schedule screen against the Backend rule. Each
 * test logs in and opens its screen. It then blocks in Backend.waitFor until the reply has filled
 * an adapter, because rows exist only after that.
 */
package com.calbetor.sunhome.vendor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * Inflates a fresh row for the position rather than reading a laid-out child. The cast throws
     * if id is not a TextView in that row.
     */
    static String text(ListAdapter adapter, int position, AdapterView<?> parent, int id) {
        return ((TextView) adapter.getView(position, null, parent).findViewById(id)).getText().toString();
    }

    @Test
    public void servicesTabListsScheduledServicesAndATapOpensTheSchedule() throws Exception {
        backend.login();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.ll_enter_policy).performClick();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.server_list_view)).getRefreshableView();
        // getAdapter returns a HeaderViewListAdapter because the list carries header views, so the
        // count and rows come from the wrapped adapter, which leaves the headers out.
        Backend.waitFor("services", () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 2);
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals("上门保洁", text(adapter, 0, list, R.id.service_name));
        assertEquals("助浴服务", text(adapter, 1, list, R.id.service_name));

        // The click goes to a new row view, so the handler must be bound in getView and not only
        // on rows already laid out.
        adapter.getView(1, null, list).findViewById(R.id.ll_service).performClick();
        assertEquals(12, SunHomeApplication.Instance.orderInfo.getVendorServiceListId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ServiceDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("12", next.getStringExtra("id"));
        assertEquals("助浴服务", next.getStringExtra("serviceContent"));
    }

    /**
     * Starts the schedule for a service id with the extras the services tab passes, plus
     * stypeRowid. Returns only once the day grid has an adapter.
     */
    static ServiceDetailActivity openSchedule(String id) {
        Intent intent = new Intent().putExtra("id", id).putExtra("serviceContent", "上门保洁").putExtra("stypeRowid", "3");
        ServiceDetailActivity activity = Robolectric.buildActivity(ServiceDetailActivity.class, intent).setup().get();
        Backend.waitFor("schedule", () -> ((GridView) activity.findViewById(R.id.gvDay)).getAdapter() != null);
        return activity;
    }

    @Test
    public void scheduleGroupsSlotsIntoDayColumns() throws Exception {
        backend.login();
        ServiceDetailActivity activity = openSchedule("11");
        GridView days = (GridView) activity.findViewById(R.id.gvDay);
        ListView slots = (ListView) activity.findViewById(R.id.lvInfo);
        assertEquals(3, days.getAdapter().getCount());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        // Calendar months start at 0, hence the +1. DAY_OF_WEEK runs from 1 for Sunday, so minus 1
        // indexes 日一二三四五六; for example, a Monday is 2 and gives 一.
        assertEquals(String.format("%02d/%02d", day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH)),
                text(days.getAdapter(), 0, days, R.id.monthDay));
        assertEquals("日一二三四五六".charAt(day.get(Calendar.DAY_OF_WEEK) - 1),
                text(days.getAdapter(), 0, days, R.id.weekDay).charAt(1));
        assertEquals(2, slots.getAdapter().getCount());
        // Row 1 is the first day's second slot. The hour is padded with a space on each side, the
        // counts are zero-padded to two digits (4 gives 04) and the price has two decimals.
        assertEquals(" 14:00-15:30 ", text(slots.getAdapter(), 1, slots, R.id.hour));
        assertEquals("共04场", text(slots.getAdapter(), 1, slots, R.id.count));
        assertEquals("剩余02场", text(slots.getAdapter(), 1, slots, R.id.remain));
        assertEquals("￥125.50", text(slots.getAdapter(), 1, slots, R.id.price));

        // With no view and id 0, the click picks the second day, whose single slot replaces the
        // first day's two.
        days.performItemClick(null, 1, 0);
        assertEquals(1, slots.getAdapter().getCount());
        assertEquals("￥100.00", text(slots.getAdapter(), 0, slots, R.id.price));

        activity.findViewById(R.id.tv_refresh).performClick();
        assertEquals("暂未开放排班功能！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_refresh).getVisibility());
    }
}
