/*
 * Tests the update flow against the Backend rule. The main screen finds a newer version, stores
 * its code and shows a dialog. Accepting starts UpdateService, which downloads the apk, posts an
 * UpdateResult on the default EventBus and starts the installer. A failed download posts -1 for a
 * bad status and -2 when the server cannot be reached.
 */
package com.calbetor.sunhome.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calbetor.sunhome.vendor.service.UpdateService;
import com.calbetor.sunhome.vendor.utils.PreferenceHelper;

import de.greenrobot.event.EventBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * EventBus 2 finds this subscriber through its public onEvent method, and got holds each
     * result in the order it was posted.
     */
    public static class Results {
        final List<UpdateService.UpdateResult> got = new ArrayList<>();

        public void onEvent(UpdateService.UpdateResult result) {
            got.add(result);
        }
    }

    /**
     * Registers before starting the service so that no result is missed. It then runs create and
     * onStartCommand with flags 0 and startId 1, and waits for the first result.
     */
    private Results download(Intent intent) {
        Results results = new Results();
        EventBus.getDefault().register(results);
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        Backend.waitFor("download", () -> !results.got.isEmpty());
        return results;
    }

    /**
     * The first shown dialog with a dialog_title view is taken as the update dialog; the method
     * gives null while none has appeared.
     */
    private static AlertDialog updateDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.dialog_title) != null) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        Backend.waitFor("update dialog", () -> updateDialog() != null);
        AlertDialog dialog = updateDialog();
        assertEquals("发现新版本,是否升级？", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("当前版本:1.0，新版本:1.1", ((TextView) dialog.findViewById(R.id.dialog_txt)).getText().toString());
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences(PreferenceHelper.PREFERENCE_NAME, 0)
                .getInt(PreferenceHelper.KEY_LAST_APK_VERSION_CODE, 0));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling first lets any work the click posted run before the started service is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("http://127.0.0.1:" + Backend.PORT + "/sunhomevendor.apk", start.getStringExtra("url"));

        // The recorded intent is fed back to the service unchanged, so the extras the dialog set
        // decide what gets downloaded.
        Results results = download(start);
        assertEquals(1, results.got.get(0).code);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The file must be over 32768 bytes, so an empty or cut-short file fails.
        assertTrue(apk.getName().endsWith(".apk") && apk.length() > 32 * 1024);
    }

    @Test
    public void badStatusAndIoErrorPostTheFailure() throws Exception {
        Intent missing = new Intent().putExtra("type", UpdateService.TYPE_DOWNLOAD)
                .putExtra("url", "http://127.0.0.1:" + Backend.PORT + "/missing.apk");
        assertEquals(-1, download(missing).got.get(0).code);
        // With the backend stopped the connection fails, which must give -2 rather than the -1 of
        // the bad status above.
        backend.stop();
        Intent unreachable = new Intent().putExtra("type", UpdateService.TYPE_DOWNLOAD)
                .putExtra("url", "http://127.0.0.1:" + Backend.PORT + "/sunhomevendor.apk");
        assertEquals(-2, download(unreachable).got.get(0).code);
    }
}
