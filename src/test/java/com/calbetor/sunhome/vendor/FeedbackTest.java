/*
 * Checks the feedback screen after a real login against the backend. An empty entry is refused on
 * the device, a filled one is sent and the screen closes, and a lost backend brings up the warning
 * dialog, whose confirm button closes the screen.
 */
package com.calbetor.sunhome.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.calbetor.sunhome.vendor.views.WarningDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void feedbackIsSentOnlyWhenNotEmpty() throws Exception {
        backend.login();
        MoreRequestActivity activity = Robolectric.buildActivity(MoreRequestActivity.class).setup().get();
        activity.findViewById(R.id.bt_ok).performClick();
        // The empty case needs no looper run, because the toast is already there when the click
        // returns.
        assertEquals("意见为空，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((EditText) activity.findViewById(R.id.et_feedback)).setText("希望增加夜间服务");
        activity.findViewById(R.id.bt_ok).performClick();
        Backend.waitForToast("意见已上传");
        assertTrue(activity.isFinishing());
        // The feedback text must reach the server URL-encoded as UTF-8, as the last query
        // parameter.
        assertTrue(backend.lastRequest("addSuggest").endsWith("&supId=7&desc=" + URLEncoder.encode("希望增加夜间服务", "UTF-8")));
    }

    @Test
    public void networkErrorShowsTheWarningDialog() throws Exception {
        backend.login();
        MoreRequestActivity activity = Robolectric.buildActivity(MoreRequestActivity.class).setup().get();
        // The backend is stopped after the screen is built but before the click, so only the
        // upload meets the dead backend.
        backend.stop();
        ((EditText) activity.findViewById(R.id.et_feedback)).setText("hello");
        activity.findViewById(R.id.bt_ok).performClick();
        Backend.waitFor("warning", () -> ShadowDialog.getLatestDialog() instanceof WarningDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_confirm).performClick();
        assertTrue(activity.isFinishing());
    }
}
