/*
 * Tests the workshop screens against a web API test server started fresh for each test: the store
 * tree of order boards, a store's board page in a WebView together with its JavaScript bridge, the
 * invalid-reservation list and station management. `open` builds a screen and waits until its
 * loading dialog has closed, so assertions see the loaded data. `callBridge` calls the page's
 * bridge object by reflection, as the board page's script would. Some tests build MainActivity
 * only so that TgApplication's store id or store count gets filled before the screen under test
 * opens.
 */
package com.tg.transparent.repairing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.TestSupport;
import com.tg.transparent.repairing.activity.InvalidOrderActivity;
import com.tg.transparent.repairing.activity.MainActivity;
import com.tg.transparent.repairing.activity.OrderBoardActivity;
import com.tg.transparent.repairing.activity.OrderBoardDetailActivity;
import com.tg.transparent.repairing.activity.OrgnProcessActivity;
import com.tg.transparent.repairing.activity.SetActivity;
import com.tg.transparent.repairing.activity.StationManageActivity;
import com.tg.transparent.repairing.activity.getCar.GetCarActivity;
import com.tg.transparent.repairing.utils.TgApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import webapi.WebApiServer;

/** Workshop: the order boards, invalid reservations and station management. */
@RunWith(RobolectricTestRunner.class)
public class OrderBoardStationTest {
    private WebApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        // The wait ends when no dialog was ever shown or when the latest one has been dismissed.
        // The screen's data is expected to have arrived by then.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    /** Calls the page's JavaScript bridge "repairing" as the order-board page does. */
    private static void callBridge(Activity board, String method, String... args) throws Exception {
        // Takes the object that the screen registered on its WebView under the name "repairing".
        Object bridge = shadowOf((WebView) board.findViewById(R.id.webview)).getJavascriptInterface("repairing");
        // Only bridge methods with no argument or with one String argument can be reached, chosen
        // by how many arguments are passed.
        Method m = args.length == 0 ? bridge.getClass().getMethod(method) : bridge.getClass().getMethod(method, String.class);
        // setAccessible lets the call go through even when the bridge's class is not public.
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
        // Main-looper work queued by the bridge method, such as toasts and starting screens, runs
        // before the test checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void orderBoardAcrossStoresOpensAStoresBoard() throws Exception {
        TestSupport.login(server, "admin");
        Activity boards = open(OrderBoardActivity.class, new Intent().putExtra("extra_time", 0));
        ListView tree = boards.findViewById(R.id.lv_orgn);
        View top = WorkshopTest.row(tree, 0);
        assertEquals("总部", ((TextView) top.findViewById(R.id.tv_orgn_name)).getText().toString().trim());
        ListView stores = top.findViewById(R.id.lv_orgn_store);
        // A top node's store list stays hidden until its name row is tapped.
        assertFalse(stores.isShown());
        TestSupport.tap(top.findViewById(R.id.ll_orgn_name_num));
        View store = WorkshopTest.row(stores, 1);
        assertEquals("三号店", ((TextView) store.findViewById(R.id.tv_orgn_name)).getText().toString().strip());
        TestSupport.tap(store.findViewById(R.id.ll_orgn_name_num));
        Intent board = shadowOf(boards).getNextStartedActivity();
        // Tapping the store starts that store's board with its id, 5, as "factoryId".
        assertEquals(5, board.getIntExtra("factoryId", 0));

        Activity detail = open(OrderBoardDetailActivity.class, board);
        // The board page URL is built from the server address plus the factoryId query parameter.
        assertEquals("http://" + TestSupport.address(server) + "/TGWebAPI/cardate.html?factoryId=5",
                shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl());
        callBridge(detail, "getCarInfo", "{\"plateNo\":\"浙B12345\"}");
        // In this admin session, the bridge answers car info with the hint_no_orgnid toast instead
        // of opening a form.
        assertEquals(detail.getString(R.string.hint_no_orgnid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeBoardPageAndItsBridge() throws Exception {
        Intent main = TestSupport.login(server, "reception");
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // Building the main screen for "reception" sets the app-wide store id. The wait for it to
        // become 3 comes before the board screen that reads it.
        TestSupport.waitFor(() -> TgApplication.getOrganId() == 3);
        Activity detail = open(OrderBoardDetailActivity.class, new Intent().putExtra("factoryId", 3).putExtra("name", "一号店"));
        String url = shadowOf((WebView) detail.findViewById(R.id.webview)).getLastLoadedUrl();
        String page;
        // The page is fetched over HTTP from the test server, because the shadow WebView records
        // URLs but does not load content.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The page itself is the failure message, so a mismatch shows what was actually served.
        assertTrue(page, page.contains("沪D45678") && page.contains("repairing.getCarInfo"));

        callBridge(detail, "toInfo");
        // The toInfo bridge call swaps the screen to its info view, which is visible through the
        // title.
        assertEquals(detail.getString(R.string.order_board_info), ((TextView) detail.findViewById(R.id.tv_inner_title_center)).getText().toString());
        callBridge(detail, "toInvalidOrder");
        Intent invalid = shadowOf(detail).getNextStartedActivity();
        assertEquals(InvalidOrderActivity.class.getName(), invalid.getComponent().getClassName());
        // The invalid-order screen receives the board's store id, 3, as "extra_orgn".
        assertEquals(3, invalid.getIntExtra("extra_orgn", 0));

        // A full car record passed from the page opens the pick-up form instead of a toast.
        callBridge(detail, "getCarInfo", "{\"id\":1,\"plateNo\":\"沪D45678\",\"phone\":\"13700000001\",\"name\":\"周九\",\"serviceItems\":\"小保养\"}");
        Intent take = shadowOf(detail).getNextStartedActivity();
        assertEquals(GetCarActivity.class.getName(), take.getComponent().getClassName());
        Activity form = open(GetCarActivity.class, take);
        assertEquals("周九", ((EditText) form.findViewById(R.id.et_name)).getText().toString());
        assertEquals("13700000001", ((EditText) form.findViewById(R.id.et_phone_num)).getText().toString());
        assertEquals("小保养", ((EditText) form.findViewById(R.id.et_problem_desc)).getText().toString());
        // The plate text is split across fields. From the plate in the record above, the letter
        // after the province character fills the second field ("D") and the rest, "45678", fills
        // the number field.
        assertEquals("D", ((EditText) form.findViewById(R.id.sp_plate_number_2).findViewById(R.id.et_custom)).getText().toString());
        assertEquals("45678", ((EditText) form.findViewById(R.id.et_num)).getText().toString());
    }

    @Test
    public void invalidReservations() {
        TestSupport.login(server, "reception");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long now = System.currentTimeMillis();
        // The search window runs from seven days ago (7 × 86,400,000 ms) up to now, formatted as
        // the screen expects.
        Activity list = open(InvalidOrderActivity.class, new Intent().putExtra("extra_orgn", 3)
                .putExtra("extra_time_begin", f.format(new Date(now - 7 * 86400000L))).putExtra("extra_time_end", f.format(new Date(now))));
        ListView rows = list.findViewById(R.id.lv_message);
        // One invalid reservation for store 3 falls inside the window.
        assertEquals(1, rows.getAdapter().getCount());

        ((EditText) list.findViewById(R.id.sp_plate_number_1).findViewById(R.id.et_custom)).setText("沪");
        ((EditText) list.findViewById(R.id.sp_plate_number_2).findViewById(R.id.et_custom)).setText("Z");
        ((EditText) list.findViewById(R.id.et_num)).setText("99999");
        // The plate typed above matches no reservation.
        TestSupport.tap(list.findViewById(R.id.tv_search));
        TestSupport.waitFor(() -> list.getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));
        // A search with no results also empties the list already shown, not just shows the toast.
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void stationManagementSavesAChange() {
        TestSupport.login(server, "reception");
        // The store id is set directly, without building the main screen.
        TgApplication.setOrganId(3);
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        TestSupport.tap(settings.findViewById(R.id.ll_station_manage));
        Intent stations = shadowOf(settings).getNextStartedActivity();
        // Built from the intent that settings started, so the station screen gets the same extras.
        Activity manage = open(StationManageActivity.class, stations);
        ListView rows = manage.findViewById(R.id.lv_station);
        assertEquals(2, rows.getAdapter().getCount());
        View row = WorkshopTest.row(rows, 0);
        assertEquals("1号工位", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        ((EditText) row.findViewById(R.id.et_hours)).setText("6");
        CheckBox visible = row.findViewById(R.id.cb_html);
        // The checkbox's starting state is recorded, so the check after reloading does not depend
        // on the server's initial value.
        boolean wasVisible = visible.isChecked();
        TestSupport.tap(visible);
        TestSupport.tap(row.findViewById(R.id.tv_save));
        TestSupport.waitFor(() -> manage.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
        // The screen also reports RESULT_OK to whatever opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());

        // A second screen is opened with the same intent and loads from the server again, so the
        // asserts below check what was saved.
        Activity again = open(StationManageActivity.class, stations);
        ListView reread = again.findViewById(R.id.lv_station);
        // Row 0 is built straight from the adapter, without waiting for layout, to read the saved
        // values.
        View saved = reread.getAdapter().getView(0, null, reread);
        assertEquals("6", ((EditText) saved.findViewById(R.id.et_hours)).getText().toString());
        // The hours read back as 6, and the checkbox is the opposite of its starting state.
        assertEquals(!wasVisible, ((CheckBox) saved.findViewById(R.id.cb_html)).isChecked());
    }
    @Test
    public void stationsOfAStoreChosenInTheTree() {
        Robolectric.buildActivity(MainActivity.class, TestSupport.login(server, "manager")).setup();
        // A manager sees several stores, so the test waits for the store count before opening
        // settings.
        TestSupport.waitFor(() -> TgApplication.getOrgansCount() > 1);
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        TestSupport.tap(settings.findViewById(R.id.ll_station_manage));
        // For this session, the settings entry leads first to the store tree.
        Activity tree = open(OrgnProcessActivity.class, shadowOf(settings).getNextStartedActivity());
        ListView orgns = tree.findViewById(R.id.lv_orgn);
        View top = WorkshopTest.row(orgns, 0);
        TestSupport.tap(top.findViewById(R.id.ll_orgn_name_num));
        ListView stores = top.findViewById(R.id.lv_orgn_store);
        // The row at index 1 of the expanded store list is chosen. Its station list has a single
        // entry.
        TestSupport.tap(WorkshopTest.row(stores, 1).findViewById(R.id.ll_orgn_name_num));
        Activity manage = open(StationManageActivity.class, shadowOf(tree).getNextStartedActivity());
        ListView rows = manage.findViewById(R.id.lv_station);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("洗车位", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_name)).getText().toString());
    }
}
