/*
 * JUnit rule for the app's integration tests. Before each test it starts a Python backend script
 * on PORT and waits until the port accepts connections. After the test it cancels queued Volley
 * requests, stops the process and clears the app's static singletons. In between, tests read the
 * script's logs to get SMS codes and the request targets that were sent, give the device a GPS
 * fix, and run the main looper until a condition holds. login chains these steps into a full code
 * login.
 */
package com.calbetor.sunhome.vendor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.location.LocationClient;
import com.calbetor.sunhome.vendor.entity.OrderInfo;
import com.calbetor.sunhome.vendor.utils.PreferenceHelper;
import com.calbetor.sunhome.vendor.utils.VolleyHelper;

import de.greenrobot.event.EventBus;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/**
 * Starts a fresh backend stand-in (stubs/backend/server.py) for each test, on the port the app
 * reaches as its HTTP proxy, and helps a test wait for the app's replies.
 */
public class Backend extends ExternalResource {
    public static final String PHONE = "13800000007";
    /**
     * Can be overridden with -Dbackend.port; otherwise the port is 18089.
     */
    public static final int PORT = Integer.getInteger("backend.port", 18089);
    private final File sms = new File("target/backend-sms.log");
    private final File requests = new File("target/backend-requests.log");
    private Process process;

    @Override
    protected void before() throws Throwable {
        // Old logs from an earlier test are removed so that lastCode and requests see only this
        // test's traffic.
        sms.delete();
        requests.delete();
        process = new ProcessBuilder("python3", "stubs/backend/server.py", "--port", String.valueOf(PORT),
                "--sms-file", sms.getPath(), "--request-log", requests.getPath())
                .redirectErrorStream(true).redirectOutput(new File("target/backend.out")).start();
        // Polls for up to 10 seconds, 50 ms apart. The first connect that succeeds means the
        // server is listening, and the try block closes the probe socket.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", PORT)) {
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw new IllegalStateException("backend stand-in did not start", e);
                }
                Thread.sleep(50);
            }
        }
    }

    /** Takes the backend away, as a lost network would. */
    public void stop() throws InterruptedException {
        process.destroy();
        // Waiting for the process to exit frees the port before the next test starts a new
        // process.
        process.waitFor();
    }

    @Override
    protected void after() {
        // Every queued request is cancelled first, so no reply is delivered into the next test's
        // fresh singletons.
        VolleyHelper.getInstance(SunHomeApplication.Instance).getAPIRequestQueue().cancelAll(r -> true);
        try {
            stop();
            reset(VolleyHelper.class, "instance");
            reset(PreferenceHelper.class, "instance");
            reset(OrderInfo.class, "orderInfo");
            reset(EventBus.class, "defaultInstance");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app keeps these as JVM-wide singletons; each test starts with new ones. */
    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target works because every field reset here is static.
        field.set(null, null);
    }

    /** The last code the SMS gateway's stand-in sent to phone. */
    public String lastCode(String phone) throws IOException {
        String code = null;
        // Each line is split on single spaces, with token 1 the phone and token 2 the code. The
        // last matching line wins, so a resent code replaces the first, and no match returns null.
        // A missing log file makes readAllLines throw.
        for (String line : Files.readAllLines(sms.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.split(" ");
            if (parts[1].equals(phone)) {
                code = parts[2];
            }
        }
        return code;
    }

    /** Every request target the stand-in got, in order. */
    public List<String> requests() {
        try {
            // A missing log file means no requests yet, not an error.
            return requests.exists() ? Files.readAllLines(requests.toPath(), StandardCharsets.UTF_8) : Collections.emptyList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String lastRequest(String path) {
        String found = null;
        for (String line : requests()) {
            // A plain substring match where the last match wins, so a short path also matches
            // longer targets that contain it.
            if (line.contains(path)) {
                found = line;
            }
        }
        return found;
    }

    /** Gives the device a GPS fix at that street, as the location stand-in reads it. */
    public static void setDeviceFix(double latitude, double longitude, String street) throws Exception {
        SunHomeApplication app = SunHomeApplication.Instance;
        // Reads the location client's private geocoder by reflection, so its shadow can return the
        // given street for any lookup.
        Field geocoder = LocationClient.class.getDeclaredField("geocoder");
        geocoder.setAccessible(true);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, street);
        shadowOf((Geocoder) geocoder.get(app.mLocClient)).setFromLocation(Collections.singletonList(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // The fix is fed to the shadow LocationManager, not to the location client directly.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Runs the main looper until cond holds. */
    public static void waitFor(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each round first runs everything posted to the main looper, where Volley delivers
            // replies, and then tests cond. The limit is 20 seconds with 20 ms pauses, and a
            // timeout fails the test.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void waitForToast(String text) {
        // Only the latest toast is compared, so a later toast with other text hides an earlier
        // match.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs the seed supplier in through LoginWithIdentifyActivity with the code the stand-in sent. */
    public LoginWithIdentifyActivity login() throws IOException {
        LoginWithIdentifyActivity activity = Robolectric.buildActivity(LoginWithIdentifyActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_phone)).setText(PHONE);
        activity.findViewById(R.id.bt_identify).performClick();
        waitForToast("验证码已发送");
        ((EditText) activity.findViewById(R.id.et_identify)).setText(lastCode(PHONE));
        activity.findViewById(R.id.bt_login_with_identify).performClick();
        // Login counts as done once the activity is finishing and a supplier name has been stored
        // in the sunhome preferences.
        waitFor("login", () -> activity.isFinishing()
                && !activity.getSharedPreferences("sunhome", 0).getString("supplierName", "").isEmpty());
        return activity;
    }
}
