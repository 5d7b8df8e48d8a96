/*
 * Robolectric tests drive the two login screens against the Backend rule and check what a login
 * leaves in the "sunhome" SharedPreferences. The phone-code path is checked for the supplier it
 * stores, the push alias it sets and the service it starts. It is also checked for the phone and
 * code checks made before and after a code is requested, and for the countdown on the code button.
 * The password path is checked for a wrong password, the stored customer fields, result code 101
 * and how a # in a value reaches the server.
 */
package com.calbetor.sunhome.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final Backend backend = new Backend();

    @Test
    public void phoneCodeLoginStoresTheSupplier() throws Exception {
        // backend.login() returns the code-login screen once a login has completed, so every check
        // below reads the state that login left.
        LoginWithIdentifyActivity activity = backend.login();
        SharedPreferences prefs = activity.getSharedPreferences("sunhome", 0);
        assertEquals(7, prefs.getInt("supId", 0));
        assertEquals(1, prefs.getInt("userType", 0));
        assertEquals(31, prefs.getInt("waiterId", 0));
        assertNotEquals("", prefs.getString("authMark", ""));
        assertEquals("阳光家政服务部", prefs.getString("supplierName", ""));
        // The push alias is the supplier id as text, 7 here, which matches supId above.
        assertEquals("7", JPushInterface.getAlias());
        // getNextStartedService takes the oldest queued service start, so the position service
        // must be the first service the login started.
        assertEquals(PositionInfoService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void codeIsSentOnlyToAnElevenDigitPhoneAndCountsDown() {
        LoginWithIdentifyActivity activity = Robolectric.buildActivity(LoginWithIdentifyActivity.class).setup().get();
        EditText phone = (EditText) activity.findViewById(R.id.et_phone);
        Button identify = (Button) activity.findViewById(R.id.bt_identify);
        // A ten-digit phone is refused synchronously, so the toast can be read without waiting.
        phone.setText("1380000000");
        identify.performClick();
        assertEquals("输入手机号不对，请重新输入", ShadowToast.getTextOfLatestToast());
        phone.setText(Backend.PHONE);
        identify.performClick();
        Backend.waitForToast("验证码已发送");
        // The label may already have ticked once by the time it is read, so both 60 and 59 seconds
        // are accepted. During the countdown the button also stays unclickable.
        assertTrue(identify.getText().toString().matches("(60|59)秒"));
        assertFalse(identify.isClickable());
    }

    @Test
    public void emptyFieldsAndAWrongCodeAreRefused() throws Exception {
        LoginWithIdentifyActivity activity = Robolectric.buildActivity(LoginWithIdentifyActivity.class).setup().get();
        EditText code = (EditText) activity.findViewById(R.id.et_identify);
        View login = activity.findViewById(R.id.bt_login_with_identify);
        login.performClick();
        assertEquals("手机号为空，请重新输入", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_phone)).setText(Backend.PHONE);
        // With a phone but no code, the refusal comes at once, before any code has been requested.
        login.performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.bt_identify).performClick();
        Backend.waitForToast("验证码已发送");
        // Chooses a code that surely differs from the one the server issued: 111111 if it sent
        // 000000, otherwise 000000.
        code.setText(backend.lastCode(Backend.PHONE).equals("000000") ? "111111" : "000000");
        login.performClick();
        // The code field is emptied when the failed reply arrives, so waiting for it marks the end
        // of the round trip before the toast is read.
        Backend.waitFor("code cleared", () -> code.getText().length() == 0);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // supId still reads the default 0, so the failed login stored nothing.
        assertEquals(0, activity.getSharedPreferences("sunhome", 0).getInt("supId", 0));
    }

    @Test
    public void passwordLoginStoresTheAccountAndReturns101() throws Exception {
        LoginWithPasswordActivity activity = Robolectric.buildActivity(LoginWithPasswordActivity.class).setup().get();
        EditText password = (EditText) activity.findViewById(R.id.et_password);
        ((EditText) activity.findViewById(R.id.et_user)).setText("zhangsan");
        password.setText("wrong");
        activity.findViewById(R.id.bt_login_with_password).performClick();
        Backend.waitForToast("用户名或密码错误");
        // The password field is emptied after the refusal.
        assertEquals("", password.getText().toString());

        password.setText("123456");
        activity.findViewById(R.id.bt_login_with_password).performClick();
        // Finishing is the sign that the second login succeeded, and the screen reports 101 as its
        // result.
        Backend.waitFor("login", activity::isFinishing);
        assertEquals(101, shadowOf(activity).getResultCode());
        SharedPreferences prefs = activity.getSharedPreferences("sunhome", 0);
        assertEquals(9001, prefs.getInt("customerId", 0));
        assertEquals(501, prefs.getInt("customerOldId", 0));
        assertEquals("张三", prefs.getString("customerName", ""));
        assertEquals("13900000501", prefs.getString("customerPhone", ""));
        assertNotEquals("", prefs.getString("authMark", ""));

        activity.findViewById(R.id.tv_login_with_identify).performClick();
        assertEquals(LoginWithIdentifyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a # in the password and the address goes to the server encoded, not cut off as a fragment
        LoginWithPasswordActivity other = Robolectric.buildActivity(LoginWithPasswordActivity.class).setup().get();
        ((EditText) other.findViewById(R.id.et_user)).setText("lisi");
        ((EditText) other.findViewById(R.id.et_password)).setText("li#2015");
        other.findViewById(R.id.bt_login_with_password).performClick();
        Backend.waitFor("login with a # in the password", other::isFinishing);
        // The & after the encoded address shows that the whole value, # included, reached the
        // server as one parameter.
        assertTrue(backend.lastRequest("userRegist").contains("&Haddress=" + URLEncoder.encode("示例市示例区和平路3号2#楼", "UTF-8") + "&"));
    }
}
