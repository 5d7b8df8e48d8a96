/*
 * Robolectric tests cover the profile tab of MainActivity and MoreSettingActivity, logged out and
 * logged in through the Backend rule. The logged-out profile must offer the login, answer feedback
 * with a login dialog and redraw once a login result is delivered to it. The logged-in profile
 * must open feedback and settings, and must log out both on screen and on the server. Settings
 * must show the version, report a failed update check and clear the stored login.
 */
package com.calbetor.sunhome.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calbetor.sunhome.vendor.utils.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public final Backend backend = new Backend();

    private static String started(MainActivity activity) {
        // getNextStartedActivity removes the start it returns, so each call yields the screen that
        // the preceding click opened.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void profileOffersTheLoginUntilLoggedInAndRedrawsAfterTheFeedbackLogin() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.ll_enter_myprofile).performClick();
        TextView name = (TextView) activity.findViewById(R.id.login_txt);
        // With no stored login, the name row shows the login prompt and the logout row is hidden.
        assertEquals("立即登陆", name.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_log_out).getVisibility());
        activity.findViewById(R.id.ll_login).performClick();
        assertEquals(LoginWithIdentifyActivity.class.getName(), started(activity));
        activity.findViewById(R.id.ll_feedback).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("未登陆，请登陆后再继续", shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button starts the code login. The intent is kept so that a result
        // can be answered to it.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginWithIdentifyActivity.class.getName(), request.getComponent().getClassName());
        // backend.login() logs in on its own code-login screen. That screen's result code and
        // intent are then delivered to MainActivity as the reply to the request above.
        LoginWithIdentifyActivity login = backend.login();
        shadowOf(activity).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // The result alone redraws the profile with the supplier name and shows the logout row.
        assertEquals("阳光家政服务部", name.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_log_out).getVisibility());
    }

    @Test
    public void loggedInProfileOpensFeedbackAndSettingsAndLogsOut() throws Exception {
        backend.login();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.ll_enter_myprofile).performClick();
        TextView name = (TextView) activity.findViewById(R.id.login_txt);
        assertEquals("阳光家政服务部", name.getText().toString());
        activity.findViewById(R.id.ll_feedback).performClick();
        assertEquals(MoreRequestActivity.class.getName(), started(activity));
        activity.findViewById(R.id.layout_more_setting).performClick();
        assertEquals(MoreSettingActivity.class.getName(), started(activity));

        // The mark is read before logging out, so it can be compared with the one sent to the
        // server.
        String authMark = activity.getSharedPreferences("sunhome", 0).getString("authMark", "");
        activity.findViewById(R.id.layout_log_out).performClick();
        // The screen resets at once; the server request comes later and is waited for below.
        assertEquals("立即登陆", name.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_log_out).getVisibility());
        Backend.waitFor("logout", () -> backend.lastRequest("supLoginOut") != null);
        // The logout request ends with the mark that was in force before the click.
        assertTrue(backend.lastRequest("supLoginOut").endsWith("authMark=" + authMark));
    }

    @Test
    public void settingsShowTheVersionCheckWithItsHintAndLogOut() throws Exception {
        backend.login();
        MoreSettingActivity settings = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
        assertEquals("1.0", ((TextView) settings.findViewById(R.id.txt_version_name)).getText().toString());
        // Stopping the Backend makes the update check fail, which is shown as a network toast.
        backend.stop();
        settings.findViewById(R.id.update_new_version).performClick();
        Backend.waitForToast("网络不给力，请稍后再试。");

        settings.findViewById(R.id.bt_log_out).performClick();
        assertTrue(settings.isFinishing());
        // Logging out finishes the screen with Constants.logout as its result, resets supId to 0
        // and empties authMark.
        assertEquals(Constants.logout, shadowOf(settings).getResultCode());
        assertEquals(0, settings.getSharedPreferences("sunhome", 0).getInt("supId", 0));
        assertEquals("", settings.getSharedPreferences("sunhome", 0).getString("authMark", ""));
    }
}
