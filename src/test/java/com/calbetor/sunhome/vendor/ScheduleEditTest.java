/*
 * Robolectric tests cover a service's schedule: editing and deleting slots on
 * ServiceDetailActivity, the checks of the slot form ServiceModStorageActivity, and building and
 * submitting a schedule in CreateSchedulingActivity. Context-menu picks, date and time pickers and
 * sub-screen results are all driven by hand. longPressMenu calls onContextItemSelected with a
 * built menu info, and pickDate and addSlot set the dialogs and click their positive buttons. Each
 * sub-screen's result intent is delivered back with receiveResult, and ServiceTest supplies the
 * schedule screen and the cell reader.
 */
package com.calbetor.sunhome.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.Menu;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScheduleEditTest {
    @Rule
    public final Backend backend = new Backend();

    /** Picks menu item id on the slot at position, as a long press on it and a tap in its menu do. */
    private static void longPressMenu(ServiceDetailActivity activity, int position, int id) {
        ListView slots = (ListView) activity.findViewById(R.id.lvInfo);
        // The activity must be the list's context-menu listener, or a long press would not reach
        // its menu.
        assertSame(activity, shadowOf(slots).getOnCreateContextMenuListener());
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(
                slots.getAdapter().getView(position, null, slots), position, 0);
        activity.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    private static String slot(ServiceDetailActivity activity, int position, int id) {
        ListView slots = (ListView) activity.findViewById(R.id.lvInfo);
        // Reads one TextView cell of the slot row through ServiceTest's helper.
        return ServiceTest.text(slots.getAdapter(), position, slots, id);
    }

    private static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void editSavesTotalAndPriceAndDeleteDropsAnUnbookedSlot() throws Exception {
        backend.login();
        ServiceDetailActivity detail = ServiceTest.openSchedule("11");
        // Menu.FIRST is the edit item and Menu.FIRST + 1 the delete item, as the steps below show.
        longPressMenu(detail, 1, Menu.FIRST);
        Intent edit = shadowOf(detail).getNextStartedActivity();
        ServiceModStorageActivity form = Robolectric.buildActivity(ServiceModStorageActivity.class, edit).setup().get();
        assertEquals("14:00-15:30", ((TextView) form.findViewById(R.id.starttime)).getText().toString());
        // Slot 1 runs 14:00-15:30 and already has 2 bookings.
        assertEquals("2", ((TextView) form.findViewById(R.id.booknum)).getText().toString());
        set(form, R.id.totalNum, "6");
        set(form, R.id.price, "130");
        form.findViewById(R.id.submitBtn).performClick();
        Backend.waitFor("saved", form::isFinishing);
        // The form's result is delivered to the detail screen by hand, as the finished form would
        // return it.
        shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        assertEquals("共06场", slot(detail, 1, R.id.count));
        // The remaining count is the total less the booked slots: 6 − 2 = 4. Both counts are shown
        // with two digits.
        assertEquals("剩余04场", slot(detail, 1, R.id.remain));
        assertEquals("￥130.00", slot(detail, 1, R.id.price));

        longPressMenu(detail, 1, Menu.FIRST + 1);
        // Slot 1 has bookings, so deleting it is refused; slot 0 has none and is deleted.
        Backend.waitForToast("该排班已有预订，不能删除");
        longPressMenu(detail, 0, Menu.FIRST + 1);
        Backend.waitForToast("删除成功");
        assertEquals(1, ((ListView) detail.findViewById(R.id.lvInfo)).getAdapter().getCount());
        // The former slot 1 now sits at position 0, and the hour cell pads the range with spaces.
        assertEquals(" 14:00-15:30 ", slot(detail, 0, R.id.hour));
    }

    @Test
    public void slotFormRefusesEmptyAndMalformedFields() throws Exception {
        // The extras prefill the form for one existing slot.
        Intent edit = new Intent().putExtra("id", 101).putExtra("startTime", "2026-12-17 09:00:00")
                .putExtra("endTime", "2026-12-17 10:30:00").putExtra("price", 125.5).putExtra("count", 5).putExtra("remain", 5);
        ServiceModStorageActivity form = Robolectric.buildActivity(ServiceModStorageActivity.class, edit).setup().get();
        set(form, R.id.totalNum, " ");
        form.findViewById(R.id.submitBtn).performClick();
        // A total made of a single space gets the same refusal as an empty one.
        assertEquals("请输入库存数量！", ShadowToast.getTextOfLatestToast());
        set(form, R.id.totalNum, "5");
        set(form, R.id.price, "");
        form.findViewById(R.id.submitBtn).performClick();
        assertEquals("请输入价格！", ShadowToast.getTextOfLatestToast());
        set(form, R.id.price, "1.2.3");
        form.findViewById(R.id.submitBtn).performClick();
        // A price with two dots fails the number format check.
        assertEquals("输入格式不对！", ShadowToast.getTextOfLatestToast());
        // None of the refused submits sent a request.
        assertTrue(backend.requests().isEmpty());

        // An intent with this action opens the form for a new slot. A lone dot is still rejected
        // there, and the form stays open.
        ServiceModStorageActivity create = Robolectric.buildActivity(ServiceModStorageActivity.class,
                new Intent("com.calbetor.sunhome.vendor.CreateSchedulingActivity")).setup().get();
        set(create, R.id.totalNum, "5");
        set(create, R.id.price, ".");
        create.findViewById(R.id.submitBtn).performClick();
        assertEquals("输入格式不对！", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }

    private static void pickDate(CreateSchedulingActivity activity, int viewId, Calendar day) {
        activity.findViewById(viewId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so the picked day matches the
        // Calendar.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // idle() runs what the positive click posted before the next step reads the date.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void addSlot(CreateSchedulingActivity activity, int hour, String total) {
        activity.findViewById(R.id.bt_add_scheduling).performClick();
        Intent create = shadowOf(activity).getNextStartedActivity();
        ServiceModStorageActivity form = Robolectric.buildActivity(ServiceModStorageActivity.class, create).setup().get();
        int[] views = {R.id.starttime, R.id.stoptime};
        for (int i = 0; i < 2; i++) {
            form.findViewById(views[i]).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // The start time gets hour:00 and the stop time hour+1:00, so addSlot(activity, 9, …)
            // adds 09:00-10:00.
            picker.updateTime(hour + i, 0);
            picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        set(form, R.id.totalNum, total);
        set(form, R.id.price, "100");
        form.findViewById(R.id.submitBtn).performClick();
        // The form's result intent is delivered right after the click, without waiting for the
        // form to finish.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, shadowOf(form).getResultIntent());
    }

    @Test
    public void scheduleIsBuiltFromDatesDaysAndSlotsThenSubmitted() throws Exception {
        backend.login();
        // The service list id is set on the application's shared order info before the screen
        // opens, and it comes back as servListId=11 in the submit.
        SunHomeApplication.Instance.orderInfo.setVendorServiceListId(11);
        CreateSchedulingActivity activity = Robolectric.buildActivity(CreateSchedulingActivity.class).setup().get();
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 14);
        // Only the end date is picked, 14 days ahead; the start date keeps the screen's default.
        pickDate(activity, R.id.tv_end_date, end);
        ((CheckBox) activity.findViewById(R.id.cb_mon)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.cb_holiday)).setChecked(true);
        addSlot(activity, 9, "5");
        addSlot(activity, 14, "3");
        ListView slots = (ListView) activity.findViewById(R.id.lv_scheduling);
        assertEquals(2, slots.getAdapter().getCount());
        // Slot rows keep the order they were added in, so the 14:00 slot is second.
        assertEquals("14:00", ((TextView) slots.getAdapter().getView(1, null, slots).findViewById(R.id.tv_start_time)).getText());
        slots.getAdapter().getView(1, null, slots).findViewById(R.id.iv_del).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Deleting goes through a confirmation dialog, and its positive button removes the row.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, slots.getAdapter().getCount());

        activity.findViewById(R.id.bt_submitScheduling).performClick();
        Backend.waitFor("submitted", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String sent = backend.lastRequest("supBatchAddDetails");
        assertTrue(sent.contains("&servListId=11&"));
        // Each checked day is encoded and followed by a comma, the last one too, so the list ends
        // in a comma before the next &.
        assertTrue(sent.contains("&repeatDays=" + URLEncoder.encode("星期一", "UTF-8") + "," + URLEncoder.encode("节假日", "UTF-8") + ",&"));
        // The remaining 09:00-10:00 slot is sent as URL-encoded JSON fields.
        assertTrue(sent.contains(URLEncoder.encode("\"startTime\":\"09:00\",\"endTime\":\"10:00\"", "UTF-8")));
    }

    @Test
    public void submitChecksTheDatesAndAnEmptyList() {
        CreateSchedulingActivity activity = Robolectric.buildActivity(CreateSchedulingActivity.class).setup().get();
        activity.findViewById(R.id.bt_submitScheduling).performClick();
        // With the default dates and no slots, the empty-list message comes first.
        assertEquals("排班不能为空", ShadowToast.getTextOfLatestToast());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -1);
        pickDate(activity, R.id.tv_end_date, day);
        activity.findViewById(R.id.bt_submitScheduling).performClick();
        // The next two clicks still have no slots yet get date messages, so the date checks run
        // before the empty-list check. Here an end date of yesterday lies before the default start
        // date.
        assertEquals("开始日期不能大于结束日期", ShadowToast.getTextOfLatestToast());
        pickDate(activity, R.id.tv_start_date, day);
        activity.findViewById(R.id.bt_submitScheduling).performClick();
        // With both dates set to yesterday, the order of the dates is fine but the start lies in
        // the past.
        assertEquals("开始日期不能选择之前的日期", ShadowToast.getTextOfLatestToast());
    }
}
