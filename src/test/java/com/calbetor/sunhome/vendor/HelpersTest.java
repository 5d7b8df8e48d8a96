/*
 * Exercises the app's static helpers against fixed inputs and the local backend. It covers date
 * parsing and comparison, distance and URL building, plain HTTP fetches, the password login
 * request, and the toast, confirm dialog and call helpers. Every test gets a fresh backend from
 * the Backend rule, even tests that never contact it.
 */
package com.calbetor.sunhome.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.calbetor.sunhome.vendor.RESTful.LoginReq;
import com.calbetor.sunhome.vendor.entity.LoginInfoV2;
import com.calbetor.sunhome.vendor.utils.DateUtil;
import com.calbetor.sunhome.vendor.utils.HttpUtil;
import com.calbetor.sunhome.vendor.utils.ToastHelper;
import com.calbetor.sunhome.vendor.utils.UIHelper;
import com.calbetor.sunhome.vendor.utils.Utils;
import com.calbetor.sunhome.vendor.utils.VolleyHelper;
import com.calbetor.sunhome.vendor.utils.WorldData;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void dateUtilReadsAndComparesTheServersDates() {
        assertEquals("2015-02-12 03:11:03", DateUtil.formatEndateToChStrDate("Feb 12, 2015 3:11:03 AM"));
        // The server's English 12-hour form becomes a 24-hour string: 3:11:03 PM gives 15:11:03,
        // while the AM case keeps 03.
        assertEquals("2015-02-12 15:11:03", DateUtil.formatEndateToChStrDate("Feb 12, 2015 3:11:03 PM"));
        // Input that does not parse is returned unchanged rather than throwing.
        assertEquals("not a date", DateUtil.formatEndateToChStrDate("not a date"));
        // compareDate is true when the first day is not after the second, equal days included. It
        // is false when either side does not parse.
        assertTrue(DateUtil.compareDate("2015-05-17", "2015-05-18"));
        assertTrue(DateUtil.compareDate("2015-05-17", "2015-05-17"));
        assertFalse(DateUtil.compareDate("2015-05-18", "2015-05-17"));
        assertFalse(DateUtil.compareDate("2015-05-18", "someday"));
        assertEquals("2015-05-17", DateUtil.getDay("2015-05-17 09:30:00"));
        assertEquals("09:30", DateUtil.getHour("2015-05-17 09:30:00"));
        assertEquals(9, DateUtil.getHourTime("09:45"));
        assertEquals(45, DateUtil.getMinuteTime("09:45"));
        assertEquals("星期日", DateUtil.getWeek("2015-05-17"));
        // A day that does not exist gives an empty string instead of rolling over into the next
        // month.
        assertEquals("", DateUtil.getWeek("2015-02-30"));
    }

    @Test
    public void distanceAndUrls() {
        // Points 0.01 degrees apart in both latitude and longitude near latitude 30 are about 1471
        // m apart, checked to within 1 m; identical points give 0.
        assertEquals(1471, Utils.GetDistance(30.25, 120.16, 30.24, 120.15), 1);
        assertEquals(0, Utils.GetDistance(30.25, 120.16, 30.25, 120.16), 1e-9);
        assertTrue(Utils.isEmpty("") && Utils.isEmpty(null) && !Utils.isEmpty(" "));
        // Query values are URL-encoded in UTF-8, with a space becoming +. The coordinates appear
        // in Double's shortest form, 30.5 and 120.25.
        assertTrue(WorldData.GetStartOrderURL("7", "a", "9", "示例 路", 30.5, 120.25, "31")
                .endsWith("/SupplyWork/supStart?authMark=a&supId=7&orderId=9&address=%E7%A4%BA%E4%BE%8B+%E8%B7%AF&lat=30.5&lng=120.25&waiterId=31"));
        // The page size in this URL is 15, although the caller passes only the page number.
        assertTrue(WorldData.GetOrderURL("7", "a", "0,5", 2).endsWith("qryOrders?authMark=a&supId=7&orderStates=0,5&pageNum=2&pageSize=15"));
    }

    @Test
    public void httpUtilGetsTheBodyOnlyForStatus200() throws Exception {
        String base = "http://127.0.0.1:" + Backend.PORT;
        // getHttpData returns the body only on status 200; a 404 and a refused connection both
        // give null.
        assertTrue(HttpUtil.getHttpData(base + "/SunHomeVendorApk.info").contains("\"versionCode\": 2"));
        assertNull(HttpUtil.getHttpData(base + "/nothing"));
        backend.stop();
        assertNull(HttpUtil.getHttpData(base + "/SunHomeVendorApk.info"));
    }

    @Test
    public void loginReqSendsThePasswordLogin() throws Exception {
        new LoginReq(VolleyHelper.getInstance(SunHomeApplication.Instance).getAPIRequestQueue()).Login("zhangsan", "123456");
        Backend.waitFor("do_login", () -> backend.lastRequest("do_login") != null);
        // The password login puts both values in the path, not in the query.
        assertTrue(backend.lastRequest("do_login").endsWith("/index.php/interface/do_login/username/zhangsan/password/123456"));
        new LoginReq(VolleyHelper.getInstance(SunHomeApplication.Instance).getAPIRequestQueue()).Login("lisi", "li#2015");
        Backend.waitFor("do_login of lisi", () -> backend.lastRequest("do_login").contains("lisi"));
        // The # in the password travels as %23. Sent raw, it would start a URL fragment and cut
        // the path short.
        assertTrue(backend.lastRequest("do_login").endsWith("/username/lisi/password/li%232015"));
        // the reply's user record, address with a # in it, is read back whole
        String reply = HttpUtil.getHttpData("http://127.0.0.1:" + Backend.PORT + "/index.php/interface/do_login/username/lisi/password/li%232015");
        assertEquals("示例市示例区和平路3号2#楼", new Gson().fromJson(reply, LoginInfoV2.class).getUserInfos().get(0).getHaddress());
    }

    @Test
    public void dialogsToastsAndCalls() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ToastHelper.showWarnToast(activity, "没有更多数据！", 1000);
        assertEquals("没有更多数据！", ShadowToast.getTextOfLatestToast());

        final boolean[] called = {false};
        UIHelper.showConformDialog(activity, "标题", "内容", () -> called[0] = true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("标题", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("内容", ((TextView) dialog.findViewById(R.id.dialog_txt)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs whatever the button click posted to the main looper before the callback is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(called[0]);

        UIHelper.showCallPhone(activity, "");
        // An empty number starts no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
        UIHelper.showCallPhone(activity, "13700000001");
        Intent call = shadowOf(activity).getNextStartedActivity();
        // A non-empty number is dialled directly, with ACTION_CALL and a tel: URI.
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13700000001", call.getDataString());
    }
}
