/*
 * Robolectric tests cover the supplier's order list on the main screen and the history screen, run
 * against the Backend rule. openOrders sets a device position, logs in, opens MainActivity and
 * waits for the first page. adapter, row, ids and rowOf then read the list through freshly built
 * row views, and pull fires the pull-to-refresh listener directly. The tests cover paging, the
 * order steps, cancelling, the map link, a step the server refuses, an expired login and the
 * history list. The shared list field must be set, by openOrders or by the test itself, before any
 * helper runs.
 */
package com.calbetor.sunhome.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.calbetor.sunhome.vendor.map.CustomerLocationActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    @Rule
    public final Backend backend = new Backend();

    private PullToRefreshListView list;

    private MainActivity openOrders() throws Exception {
        // The position is set before anything loads, so distances and the step requests use 30.25,
        // 120.16.
        Backend.setDeviceFix(30.25, 120.16, "示例路9号");
        backend.login();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = (PullToRefreshListView) activity.findViewById(R.id.order_list_view);
        // Waits for at least one order row, so tests can look rows up by id straight away.
        Backend.waitFor("orders", () -> adapter().getCount() > 0);
        return activity;
    }

    private BaseAdapter adapter() {
        // The ListView's adapter is a HeaderViewListAdapter. Unwrapping it gives the app's own
        // adapter, whose positions count orders only and no header rows.
        return (BaseAdapter) ((HeaderViewListAdapter) ((ListView) list.getRefreshableView()).getAdapter()).getWrappedAdapter();
    }

    private View row(int position) {
        // A null convertView makes the adapter inflate a new row from its current data on each
        // call. A row read after a waitFor therefore shows the updated order, and clicks on it
        // reach the listeners that getView attached.
        return adapter().getView(position, null, list.getRefreshableView());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter().getCount(); i++) {
            // Order ids are read from the rows' text, in list order.
            ids.add(text(row(i), R.id.order_id));
        }
        return ids;
    }

    private int rowOf(String orderId) {
        // Returns -1 when the id is not listed, which tests use to detect a removed order.
        return ids().indexOf(orderId);
    }

    private void pull(boolean up) throws Exception {
        // The listener is a private field of the pull-to-refresh library. Reading it by reflection
        // lets a test fire a refresh without a touch gesture.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        @SuppressWarnings({"rawtypes", "unchecked"})
        PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) field.get(list);
        if (up) {
            // Pulling up asks for the next page and pulling down reloads from page 1, as the
            // paging test checks.
            listener.onPullUpToRefresh(list);
        } else {
            listener.onPullDownToRefresh(list);
        }
    }

    @Test
    public void currentOrdersPageByPullUpAndReloadByPullDown() throws Exception {
        openOrders();
        // A first page holds 15 orders, the pageSize sent in the request checked below.
        assertEquals(15, adapter().getCount());
        View first = row(0);
        assertEquals("1019", text(first, R.id.order_id));
        assertEquals("订单已下单", text(first, R.id.order_state));
        assertEquals("2015-02-12 22:11:03", text(first, R.id.create_time));
        assertEquals("王大爷", text(first, R.id.consumer_name));
        assertEquals("13700000002", text(first, R.id.consumer_phone));
        // 1471m is consistent with the straight distance from the device position to order 1019 at
        // 30.24, 120.15. 0.01° of latitude is about 1112 m and 0.01° of longitude near 30° N about
        // 961 m, which gives about 1470 m.
        assertEquals("1471m", text(first, R.id.distance));
        assertEquals("示例市示例区安康路2号", text(first, R.id.address));
        // Order 1017 shows ?m in place of a distance, and its map link below uses the device
        // position.
        assertEquals("?m", text(row(rowOf("1017")), R.id.distance));

        pull(true);
        // Page 2 adds 5 orders, 20 in all.
        Backend.waitFor("page 2", () -> adapter().getCount() == 20);
        pull(true);
        // Page 3 is empty: a toast appears and the list keeps its 20 rows.
        Backend.waitForToast("没有更多数据！");
        assertEquals(20, adapter().getCount());
        pull(true);
        // After the empty page, the next pull up asks for page 3 again rather than page 4, so
        // pageNum=3 appears in two recorded requests.
        Backend.waitFor("page 3 again", () -> countOf("pageNum=3") == 2);
        pull(false);
        Backend.waitFor("page 1", () -> adapter().getCount() == 15);
        // Pulling down replaces the list with page 1, back to 15 rows, asking for the
        // current-order states 1 to 4.
        assertTrue(backend.lastRequest("qryOrders").contains("orderStates=1,2,3,4&pageNum=1&pageSize=15"));

        backend.stop();
        pull(true);
        Backend.waitForToast("网络未连接，请检查网络设置");
        // With the Backend stopped, the failed pull up leaves the loaded rows as they were.
        assertEquals(15, adapter().getCount());
    }

    @Test
    public void pullUpAfterAFailedFirstPageShowsTheNextPage() throws Exception {
        backend.login();
        // The current proxy port is saved so that finally can restore it.
        String proxyPort = System.getProperty("http.proxyPort");
        // Opening and closing a ServerSocket on port 0 yields a port that nothing listens on after
        // this block, so the first page load fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            list = (PullToRefreshListView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.order_list_view);
            Backend.waitForToast("网络未连接，请检查网络设置");
        } finally {
            // Only the initial load is made to fail; the port is restored before the pull below.
            System.setProperty("http.proxyPort", proxyPort);
        }
        pull(true);
        // After the failed first page, pulling up shows 5 rows, the size of page 2. The page count
        // therefore advanced even though page 1 never loaded.
        Backend.waitFor("page 2", () -> adapter().getCount() == 5);
    }

    private int countOf(String part) {
        // Counts the recorded requests that contain the text, repeats included.
        return (int) backend.requests().stream().filter(r -> r.contains(part)).count();
    }

    @Test
    public void orderMovesThroughItsStepsUntilCompleteRemovesIt() throws Exception {
        openOrders();
        // Every step uses the same complete_order button. Its label names the next step, and
        // Button asserts that label before clicking.
        Button("1019", "确认");
        Backend.waitFor("confirmed", () -> "订单已接单".equals(text(row(rowOf("1019")), R.id.order_state)));
        Button("1019", "出发");
        Backend.waitFor("started", () -> "订单已出发".equals(text(row(rowOf("1019")), R.id.order_state)));
        // The start request carries the encoded street and coordinates of the device position,
        // plus waiterId 31 from the login.
        assertTrue(backend.lastRequest("supStart").contains("orderId=1019&address=" + URLEncoder.encode("示例路9号", "UTF-8") + "&lat=30.25&lng=120.16&waiterId=31"));
        Button("1019", "到达");
        Backend.waitFor("arrived", () -> "订单已到达".equals(text(row(rowOf("1019")), R.id.order_state)));
        assertTrue(backend.lastRequest("supArrive").contains("lat=30.25&lng=120.16&waiterId=31"));
        Button("1019", "完成");
        // Completing an order removes its row rather than changing its state.
        Backend.waitFor("completed", () -> rowOf("1019") < 0);
        // a type-2 order goes from 接单 straight to 完成
        Button("1006", "完成");
        Backend.waitFor("completed", () -> rowOf("1006") < 0);
    }

    private void Button(String orderId, String label) {
        // The row is looked up by order id on every call, because rows shift as orders change or
        // leave the list.
        View button = row(rowOf(orderId)).findViewById(R.id.complete_order);
        assertEquals(label, ((TextView) button).getText().toString());
        button.performClick();
    }

    @Test
    public void newOrderIsCancelledWithTheFixedReason() throws Exception {
        openOrders();
        View cancel = row(rowOf("1019")).findViewById(R.id.cancel_order);
        // Only the newly placed order 1019 offers cancel; order 1018 hides it.
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals(View.GONE, row(rowOf("1018")).findViewById(R.id.cancel_order).getVisibility());
        cancel.performClick();
        Backend.waitFor("cancelled", () -> "订单已取消".equals(text(row(rowOf("1019")), R.id.order_state)));
        // A cancelled order keeps its row but loses its whole operation bar.
        assertEquals(View.GONE, row(rowOf("1019")).findViewById(R.id.operate_ll).getVisibility());
        // The reason is fixed text, sent URL-encoded as the last parameter.
        assertTrue(backend.lastRequest("supCancel").endsWith("orderId=1019&reason=" + URLEncoder.encode("人员不足", "UTF-8")));
    }

    @Test
    public void addressOpensTheMapOnTheOrdersPlaceOrTheDevicesOwn() throws Exception {
        MainActivity activity = openOrders();
        // Order 1019 has a place of its own, so the map opens centred on it with a marker there.
        row(rowOf("1019")).findViewById(R.id.adress_ll).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        CustomerLocationActivity map = Robolectric.buildActivity(CustomerLocationActivity.class, intent).setup().get();
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.mapView)).getMap();
        assertEquals(30.24, baiduMap.getCenter().latitude, 1e-9);
        assertEquals(120.15, baiduMap.getCenter().longitude, 1e-9);
        assertEquals(30.24, baiduMap.getMarkers().get(0).getPosition().latitude, 1e-9);

        row(rowOf("1017")).findViewById(R.id.adress_ll).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        // For order 1017 the intent carries the device position instead.
        assertEquals(30.25, intent.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(120.16, intent.getDoubleExtra("longitude", 0), 1e-9);
    }

    @Test
    public void stepTheServerRefusesShowsItsDesc() throws Exception {
        openOrders();
        String authMark = RuntimeEnvironment.getApplication().getSharedPreferences("sunhome", 0).getString("authMark", "");
        // A direct request with the stored authMark confirms order 1019 outside the app. When the
        // app then confirms it, the server refuses with its own message.
        HttpURLConnection other = (HttpURLConnection) new URL("http://app-server.example/health/SupplyWork/supConfirm?authMark="
                + authMark + "&supId=7&orderId=1019").openConnection();
        try (InputStream in = other.getInputStream()) {
            // Reading the body to the end waits for that outside confirm to finish before the
            // app's click.
            in.readAllBytes();
        }
        Button("1019", "确认");
        Backend.waitForToast("订单当前状态不能确认");
        // A refused step leaves the row's state unchanged.
        assertEquals("订单已下单", text(row(rowOf("1019")), R.id.order_state));
    }

    @Test
    public void expiredLoginClearsItAndOffersTheLoginScreen() throws Exception {
        // A supplier id paired with an authMark the server does not accept stands for an expired
        // login. commit() writes it synchronously, before MainActivity is created.
        RuntimeEnvironment.getApplication().getSharedPreferences("sunhome", 0).edit()
                .putInt("supId", 7).putString("authMark", "stale").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Backend.waitFor("login dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "登录失效，请登陆后再继续".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // The stored mark has been cleared by the time the dialog shows.
        assertEquals("", activity.getSharedPreferences("sunhome", 0).getString("authMark", ""));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle() lets the dialog's click handler start the login screen before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginWithIdentifyActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void historyShowsFinishedOrdersAndBackClosesIt() throws Exception {
        MainActivity main = openOrders();
        main.findViewById(R.id.ll_history).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<HistoryOrderActivity> controller = Robolectric.buildActivity(HistoryOrderActivity.class, intent).setup();
        HistoryOrderActivity history = controller.get();
        list = (PullToRefreshListView) history.findViewById(R.id.order_list_view);
        // History lists 6 finished orders, and its request asks for states 0, 5, 6 and 7.
        Backend.waitFor("history", () -> adapter().getCount() == 6);
        assertEquals("订单已取消", text(row(0), R.id.order_state));
        assertEquals("订单已评价", text(row(1), R.id.order_state));
        assertTrue(backend.lastRequest("qryOrders").contains("orderStates=0,5,6,7&pageNum=1"));
        history.findViewById(R.id.ll_back).performClick();
        assertTrue(history.isFinishing());
        // Destroying through the controller runs the full teardown, after which the screen must no
        // longer be registered on the default EventBus.
        controller.destroy();
        assertFalse(EventBus.getDefault().isRegistered(history));
    }
}
