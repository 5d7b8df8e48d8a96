/*
 * Checks two flows that need a logged-in supplier. Confirming exit from the main screen logs out
 * on the server, clears the local login state and exits the process. The position service, once
 * started, runs in the foreground and reports the device's fix to the server each time its
 * 15-minute alarm fires.
 */
package com.calbetor.sunhome.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class LeaveAndPositionTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * Thrown in place of letting System.exit end the test JVM, so the test can catch it.
     */
    static class ExitTrap extends SecurityException {
    }

    /**
     * The removal warning is suppressed because SecurityManager is deprecated for removal in newer
     * JDKs.
     */
    @Test
    @SuppressWarnings("removal")
    public void leavingLogsOutOnTheServerThenExits() throws Exception {
        backend.login();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String authMark = activity.getSharedPreferences("sunhome", 0).getString("authMark", "");
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您确定要退出吗？", shadowOf(dialog).getMessage().toString());
        System.setSecurityManager(new SecurityManager() {
            // An empty checkPermission lets every other check pass, including the reset of the
            // manager in the finally block.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrap();
            }
        });
        try {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The condition never holds, so this keeps running the main looper until the exit is
            // trapped from inside it; reaching the timeout fails the test.
            Backend.waitFor("exit", () -> false);
            fail("the app did not exit");
        } catch (ExitTrap expected) {
            // System.exit was called
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(backend.lastRequest("supLoginOut").endsWith("authMark=" + authMark));
        assertEquals("", JPushInterface.getAlias());
        assertNull(MainActivity.psPisIntent);
        assertEquals("", activity.getSharedPreferences("sunhome", 0).getString("authMark", ""));
    }

    @Test
    public void positionServiceReportsTheDevicePositionOnItsAlarm() throws Exception {
        backend.login();
        Backend.setDeviceFix(30.25, 120.16, "示例路9号");
        PositionInfoService service = Robolectric.buildService(PositionInfoService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The interval is 15 minutes, which is 900000 ms.
        assertEquals(15 * 60 * 1000, alarm.getIntervalMs());
        // Sending the alarm's PendingIntent by hand triggers the report without waiting out the
        // interval.
        alarm.operation.send();
        Backend.waitFor("position report", () -> backend.lastRequest("updWaiterLocation") != null);
        assertTrue(backend.lastRequest("updWaiterLocation").endsWith(
                "&address=" + URLEncoder.encode("示例路9号", "UTF-8").replace("+", "%20") + "&lat=30.250000&lng=120.160000"));
    }
}
