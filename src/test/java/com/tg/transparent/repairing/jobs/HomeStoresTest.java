/*
 * Exercises the home dashboard and the store screens end to end under Robolectric, against a web
 * API server that is started fresh for every test. Each test logs an account in through
 * TestSupport, drives the real activities by tapping views, and checks text, toasts, dialogs and
 * the intents that activities start or return. Screens that another activity would launch are
 * built by hand from the captured intent, and results are fed back with receiveResult. The private
 * helpers find rows by their visible text and wait for background loads, because lists and counts
 * fill in asynchronously.
 */
package com.tg.transparent.repairing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.TestSupport;
import com.tg.transparent.repairing.activity.ChooseEntranceStore;
import com.tg.transparent.repairing.activity.DevExecptoinActivity;
import com.tg.transparent.repairing.activity.MainActivity;
import com.tg.transparent.repairing.activity.play.PlayVideoActivity;
import com.tg.transparent.repairing.activity.store.DeviceListActivity;
import com.tg.transparent.repairing.activity.store.FavoriteActivity;
import com.tg.transparent.repairing.activity.store.RecentActivity;
import com.tg.transparent.repairing.activity.store.SearchStoreActivity;
import com.tg.transparent.repairing.db.DatabaseStore;
import com.tg.transparent.repairing.entity.DeviceInfo2;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.view.PullToRefreshView;
import com.tg.transparent.repairing.view.dialog.MoreDataDialog;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;

import webapi.WebApiServer;

/** Home and stores. */
@RunWith(RobolectricTestRunner.class)
public class HomeStoresTest {
    /**
     * A new server is started in setUp and stopped in tearDown, so each test gets its own. Several
     * tests also stop it part-way through to force the network-failure paths.
     */
    private WebApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds MainActivity from the intent that TestSupport.login returns for the account. setup()
     * carries it through create, start and resume, so its views exist and its first requests have
     * been issued.
     */
    private MainActivity main(String account) {
        return Robolectric.buildActivity(MainActivity.class, TestSupport.login(server, account)).setup().get();
    }

    /**
     * Used for screens the app would open itself; the test passes in the captured intent so the
     * extras match what the caller sent.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Throws ClassCastException if the id is not a TextView; a missing id gives a
     * NullPointerException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Blocks by wall-clock time, not looper time: the condition turns true only once the current
     * time reaches end.
     */
    private static void pause(long ms) {
        long end = System.currentTimeMillis() + ms;
        TestSupport.waitFor(() -> System.currentTimeMillis() >= end);
    }

    /**
     * Advances the paused main looper by ms of virtual time and runs every task due in that span;
     * idle(0) runs only the tasks that are already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Depth-first search for an exact, whole-text match in any TextView of the subtree, buttons
     * and edit fields included; it stops at the first hit.
     */
    private static boolean hasText(View v, String s) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(s)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), s)) return true;
        }
        return false;
    }

    /** The row of the laid-out list that shows the name, waiting until the list shows it. */
    private static View row(AdapterView<?> list, String name) {
        // A one-slot array, because the lambda may only capture effectively final locals; it
        // carries the match back out.
        View[] found = new View[1];
        TestSupport.waitFor(() -> {
            // Only laid-out children are scanned, so a row that has scrolled off screen is never
            // found, and the wait lasts until it appears.
            for (int i = 0; i < list.getChildCount(); i++) {
                if (hasText(list.getChildAt(i), name)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static void click(AdapterView<?> list, String name) {
        TestSupport.tap(row(list, name));
    }

    /**
     * Compares only the latest toast, so a later toast replaces an earlier one before it can
     * match.
     */
    private static void toast(Activity a, int id) {
        TestSupport.waitFor(() -> a.getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Depth-first and returns the first view of the type, or null if the subtree has none.
     */
    private static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Taps the time field and picks the day (days from today) and hour in the date-time dialog. */
    private static void pick(Activity a, int field, int days, int hour) {
        // Tapping the field is expected to open the date-time dialog; the newest dialog is taken
        // as that dialog.
        TestSupport.tap(a.findViewById(field));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        // Calendar rolls across month and year edges, so for example days = -3 on the 2nd of a
        // month lands in the previous month.
        c.add(Calendar.DATE, days);
        // Calendar.MONTH is zero-based and so is updateDate's month, so it is passed through
        // unchanged.
        find(d.getWindow().getDecorView(), DatePicker.class).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TimePicker t = find(d.getWindow().getDecorView(), TimePicker.class);
        t.setHour(hour);
        // The minute is fixed at 0 so the chosen time reads as hh:00, which lets the end of
        // homeDashboardCounts check for " 08:00".
        t.setMinute(0);
        TestSupport.tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
        // Runs the work posted by the positive button, such as the validation toast, before the
        // caller checks it.
        idle(0);
    }

    private static DeviceInfo2 played(Activity a) {
        // Fails the test unless the next started activity is the video player; the camera travels
        // in the serialized "deviceInfo" extra.
        Intent next = TestSupport.nextStarted(a);
        assertEquals(PlayVideoActivity.class.getName(), next.getComponent().getClassName());
        return (DeviceInfo2) next.getSerializableExtra("deviceInfo");
    }

    @Test
    public void homeDashboardCounts() {
        MainActivity main = main("admin");
        // The count is empty until the first statistics reply arrives, so every assertion waits
        // for it.
        TestSupport.waitFor(() -> !text(main, R.id.tv_repairing_num).isEmpty());
        assertEquals("4", text(main, R.id.tv_repairing_num));
        assertEquals("1", text(main, R.id.tv_finished_num));
        assertEquals("1", text(main, R.id.tv_out_factory_num));
        assertTrue(hasText(main.findViewById(R.id.ll_repairing), main.getString(R.string.repairing)));
        assertEquals(main.getString(R.string.all_store), text(main, R.id.tv_choosed_store));
        assertEquals(main.getString(R.string.type_all_store), text(main, R.id.tv_store_name));
        assertFalse(main.findViewById(R.id.tv_tab3_message).isShown());

        // The custom range is validated in order: a missing begin, a begin after now, a missing
        // end, and a begin later than the end.
        TestSupport.tap(main.findViewById(R.id.tv_type_30_day));
        TestSupport.tap(main.findViewById(R.id.btn_begin_search));
        toast(main, R.string.choose_begin_time);
        // A begin one day ahead is rejected as later than now.
        pick(main, R.id.et_choose_begin_time, 1, 8);
        toast(main, R.string.time_former_now);
        // This begin, three days back at 08:00, is accepted and stays the begin used by the
        // search.
        pick(main, R.id.et_choose_begin_time, -3, 8);
        TestSupport.tap(main.findViewById(R.id.btn_begin_search));
        toast(main, R.string.choose_end_time);
        pick(main, R.id.et_choose_end_time, -1, 8);
        // Yesterday 09:00 is later than the end, yesterday 08:00, so this begin is rejected and
        // the earlier one is kept.
        pick(main, R.id.et_choose_begin_time, -1, 9);
        toast(main, R.string.start_less_end);
        TestSupport.tap(main.findViewById(R.id.btn_begin_search));
        // The custom-range search returns a different out-of-factory count, and the begin field is
        // then replaced by a read-only label ending in 08:00.
        TestSupport.waitFor(() -> text(main, R.id.tv_out_factory_num).equals("0"));
        assertTrue(text(main, R.id.tv_custom_begin_time).endsWith(" 08:00"));
        assertTrue(main.findViewById(R.id.tv_custom_begin_time).isShown());
        assertFalse(main.findViewById(R.id.et_choose_begin_time).isShown());
    }

    // the replies the replacement's data never gives, from a small server of its own
    @Test
    public void homeShowsLargeNumberDialogAndServerErrors() throws Exception {
        MainActivity main = main("admin");
        TestSupport.waitFor(() -> !text(main, R.id.tv_repairing_num).isEmpty());
        // Held in an array so the handler reads whichever reply the test has set most recently.
        String[] reply = {"{\"result\":0,\"datas\":{\"repairingCount\":1000000}}"};
        // Port 0 lets the operating system choose a free port, which is read back through
        // getAddress.
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", ex -> {
            byte[] b = reply[0].getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent as Content-Length, and close ends the exchange.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        fake.start();
        try {
            // Redirects the app's requests to the fake server; later requests keep using this
            // address even after the server stops.
            HttpUtil.setWebIP("127.0.0.1:" + fake.getAddress().getPort());
            TestSupport.tap(main.findViewById(R.id.tv_type_month));
            // A count of 1000000 makes the home screen open a MoreDataDialog, and the number is
            // still shown in full.
            TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MoreDataDialog);
            assertEquals("1000000", text(main, R.id.tv_repairing_num));
            // A non-zero result with a message should surface that message as a toast.
            reply[0] = "{\"result\":1,\"message\":\"统计失败\"}";
            TestSupport.tap(main.findViewById(R.id.tv_type_day));
            TestSupport.waitFor(() -> "统计失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            fake.stop(0);
        }
        // The address now points at a stopped server, so this request fails and the generic
        // request error is shown.
        TestSupport.tap(main.findViewById(R.id.tv_type_day));
        toast(main, R.string.request_error);
    }

    // the device-exception screen opens from home
    @Test
    public void homeOpensDeviceExceptions() {
        MainActivity main = main("admin");
        TestSupport.waitFor(() -> !text(main, R.id.tv_repairing_num).isEmpty());
        TestSupport.tap(main.findViewById(R.id.ll_camera_error));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(DevExecptoinActivity.class.getName(), next.getComponent().getClassName());
        // The list of exception devices is handed over as a serializable extra; this account's
        // data holds one.
        assertEquals(1, ((java.util.List<?>) next.getSerializableExtra(DevExecptoinActivity.DEV_LIST)).size());
    }

    @Test
    public void chooseStoreIsSavedAndHomeFollows() {
        MainActivity main = main("admin");
        TestSupport.waitFor(() -> text(main, R.id.tv_repairing_num).equals("4"));
        TestSupport.tap(main.findViewById(R.id.tv_choosed_store));
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseEntranceStore.class.getName(), request.getComponent().getClassName());
        ChooseEntranceStore choose = open(ChooseEntranceStore.class, request);
        AdapterView<?> list = choose.findViewById(R.id.lv_camera_list);
        // The head office node is tapped first to expand it, so the third store's row gets laid
        // out.
        click(list, "总部");
        click(list, "三号店");
        TestSupport.tap(choose.findViewById(R.id.tv_inner_title_right));
        // The title's right button confirms the choice, so the screen finishes with the chosen
        // organization id in its result.
        assertTrue(choose.isFinishing());
        Intent result = shadowOf(choose).getResultIntent();
        assertEquals(5, result.getIntExtra("orgnId", 0));

        // Delivers the result as if the chooser had returned, so MainActivity reloads the counts
        // for the chosen store.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
        TestSupport.waitFor(() -> text(main, R.id.tv_repairing_num).equals("1"));
        assertEquals("三号店", text(main, R.id.tv_choosed_store));
        // The choice is stored per account in DatabaseStore, so it outlasts this activity.
        assertEquals(5, DatabaseStore.getInstance(main).getChooseStoreId("admin").getId());
        assertTrue(main.findViewById(R.id.tab_message).isEnabled());

        // With the server stopped, the chooser cannot load its list and shows the
        // network-exception toast.
        server.stop();
        ChooseEntranceStore again = open(ChooseEntranceStore.class, request);
        toast(again, R.string.network_exception);
        TestSupport.tap(again.findViewById(R.id.iv_inner_title_left));
        // Backing out without a choice returns organization id 0 with the all-stores label.
        assertEquals(0, shadowOf(again).getResultIntent().getIntExtra("orgnId", -1));
        assertEquals(again.getString(R.string.all_store), shadowOf(again).getResultIntent().getStringExtra("entrance_store"));
    }
    /**
     * The store tab's list is created only when the tab is shown, so the list is looked up after
     * the tab is tapped.
     */
    private static AdapterView<?> shopTree(MainActivity main) {
        TestSupport.tap(main.findViewById(R.id.tab_shop));
        TestSupport.waitFor(() -> main.findViewById(R.id.lv_camera_list) != null);
        return main.findViewById(R.id.lv_camera_list);
    }

    private static void search(SearchStoreActivity s, String name) {
        ((EditText) s.findViewById(R.id.et_search_store)).setText(name);
        TestSupport.tap(s.findViewById(R.id.btn_search_store));
    }

    private static boolean favorited(View row, int star) {
        // Checks which resource the star's drawable came from, since the star image is the only
        // sign of the favourite state.
        return shadowOf(((ImageView) row.findViewById(star)).getDrawable()).getCreatedFromResId() == R.drawable.favorited;
    }

    @Test
    public void storeOverview() {
        MainActivity main = main("admin");
        TestSupport.tap(main.findViewById(R.id.tab_shop));
        TestSupport.waitFor(() -> {
            // Each check first advances the looper by 200 ms so that delayed UI posts can run
            // between checks.
            idle(200);
            return text(main, R.id.tv_online_rate).equals("66.67");
        });
        assertEquals("3", text(main, R.id.tv_store_count));
        assertTrue(hasText((View) main.findViewById(R.id.tv_store_count).getParent(), main.getString(R.string.lbl_tv_store_count)));
        assertEquals("6", text(main, R.id.tv_monitory_point));
        // The pull-to-refresh fails once the server is gone, which brings up the get_fail toast.
        server.stop();
        ((PullToRefreshView) main.findViewById(R.id.ptrv_store_status)).headerRefreshing();
        toast(main, R.string.get_fail);
    }

    @Test
    public void treeDownToCameraOpensPlayerAndSavesRecent() {
        MainActivity main = main("admin");
        AdapterView<?> tree = shopTree(main);
        // Each tap expands one level of the tree, from head office to region to store; the last
        // tap is on a camera, which opens the player.
        click(tree, "总部");
        click(tree, "华东区");
        click(tree, "一号店");
        click(tree, "维修区");
        DeviceInfo2 camera = played(main);
        assertEquals("维修区", camera.getDeviceName());
        assertEquals(1001, camera.getIpcId());
        assertEquals(1, camera.getcId());
        // Opening the camera recorded it, so the recent list holds exactly that one entry.
        TestSupport.tap(main.findViewById(R.id.tv_recent));
        RecentActivity recent = open(RecentActivity.class, shadowOf(main).getNextStartedActivity());
        AdapterView<?> list = recent.findViewById(R.id.lv_recent);
        assertEquals(1, list.getAdapter().getCount());
        row(list, "维修区");
    }

    @Test
    public void searchStore() {
        MainActivity main = main("admin");
        shopTree(main);
        TestSupport.tap(main.findViewById(R.id.tv_search_store));
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchStoreActivity.class.getName(), request.getComponent().getClassName());
        SearchStoreActivity s = open(SearchStoreActivity.class, request);
        search(s, "二");
        AdapterView<?> list = s.findViewById(R.id.lv_search_store);
        // The tap goes to the row's content area; the favourite and phone controls in the same row
        // do different things.
        TestSupport.tap(row(list, "二号店").findViewById(R.id.ll_nv_content));
        assertEquals(1, list.getAdapter().getCount());
        Intent devices = shadowOf(s).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), devices.getComponent().getClassName());
        // The store is opened in a device list with its organization id.
        assertEquals(4, devices.getIntExtra(DeviceListActivity.EXTRA_ORGAN_ID, 0));

        // A name with no match empties the list, shows a toast and reveals the empty view.
        search(s, "无此店");
        toast(s, R.string.search_store_none);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, s.findViewById(R.id.view_empty).getVisibility());
    }

    @Test
    public void addFavoritesFromTreeAndSearch() {
        MainActivity main = main("admin");
        AdapterView<?> tree = shopTree(main);
        click(tree, "总部");
        row(tree, "三号店");
        pause(500); // the tree's favourite marks load in the background; a late load would undo the click
        // The row is looked up again each time because the list may rebind its row views after a
        // change.
        TestSupport.tap(row(tree, "三号店").findViewById(R.id.li_cb_favorite));
        TestSupport.waitFor(() -> favorited(row(tree, "三号店"), R.id.li_cb_favorite));

        SearchStoreActivity s = open(SearchStoreActivity.class, new Intent(main, SearchStoreActivity.class));
        search(s, "号店");
        AdapterView<?> list = s.findViewById(R.id.lv_search_store);
        // The star set in the tree also shows as checked in the search results.
        assertTrue(((CheckBox) row(list, "三号店").findViewById(R.id.cb_nv_favorite)).isChecked());
        TestSupport.tap(row(list, "二号店").findViewById(R.id.cb_nv_favorite));
        TestSupport.waitFor(() -> ((CheckBox) row(list, "二号店").findViewById(R.id.cb_nv_favorite)).isChecked());
        TestSupport.tap(row(list, "三号店").findViewById(R.id.cb_nv_favorite));
        TestSupport.waitFor(() -> !((CheckBox) row(list, "三号店").findViewById(R.id.cb_nv_favorite)).isChecked());
        TestSupport.tap(s.findViewById(R.id.iv_inner_title_left));
        // On back, the search screen returns the "favoriteList" marker, which lets the caller know
        // that favourites may have changed.
        assertEquals("favoriteList", shadowOf(s).getResultIntent().getStringExtra("favoriteList"));

        FavoriteActivity favorites = open(FavoriteActivity.class, new Intent(main, FavoriteActivity.class));
        AdapterView<?> saved = favorites.findViewById(R.id.lv_favorite);
        row(saved, "二号店");
        // Two favourites remain: the second store just added and the first store, which this
        // account already had; the third was added and then removed.
        assertEquals(2, saved.getAdapter().getCount());
        row(saved, "一号店");
    }

    @Test
    public void favoriteStores() {
        MainActivity main = main("admin");
        shopTree(main);
        // The title's right icon opens a popup menu, which is found as the application's latest
        // popup window.
        TestSupport.tap(main.findViewById(R.id.iv_title_right));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TestSupport.tap(menu.getContentView().findViewById(R.id.tv_favorite));
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(FavoriteActivity.class.getName(), request.getComponent().getClassName());
        FavoriteActivity favorites = open(FavoriteActivity.class, request);
        AdapterView<?> list = favorites.findViewById(R.id.lv_favorite);
        click(list, "一号店");
        Intent devices = shadowOf(favorites).getNextStartedActivity();
        // A favourite opens the device list with its organization id and the favourites title.
        assertEquals(3, devices.getIntExtra(DeviceListActivity.EXTRA_ORGAN_ID, 0));
        assertEquals(favorites.getString(R.string.favorites), devices.getStringExtra(DeviceListActivity.EXTRA_TITLE));

        // Unstarring inside the favourites screen removes the row at once, leaving the empty view
        // with its tip.
        TestSupport.tap(row(list, "一号店").findViewById(R.id.li_cb_favorite));
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.view_empty).getVisibility());
        assertEquals(favorites.getString(R.string.no_data_tip_1), text(favorites, R.id.tv_tip));
        TestSupport.tap(favorites.findViewById(R.id.iv_inner_title_left));
        assertEquals("favoriteList", shadowOf(favorites).getResultIntent().getStringExtra("favoriteList"));
        // Reopening with the same intent is still empty, so the removal was saved and not kept
        // only in the list.
        FavoriteActivity again = open(FavoriteActivity.class, request);
        TestSupport.waitFor(() -> again.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE);
    }

    // a store un-starred in the favourites loses its star in the store tree
    @Test
    public void unstarredFavoriteLeavesTheTree() {
        // The controller is kept so that MainActivity can be paused and resumed around the
        // favourites screen, as happens when another screen covers it.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, TestSupport.login(server, "admin")).setup();
        MainActivity main = home.get();
        AdapterView<?> tree = shopTree(main);
        click(tree, "总部");
        click(tree, "华东区");
        TestSupport.waitFor(() -> favorited(row(tree, "一号店"), R.id.li_cb_favorite));
        TestSupport.tap(main.findViewById(R.id.iv_title_right));
        TestSupport.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_favorite));
        home.pause();
        Intent request = shadowOf(main).getNextStartedActivity();
        FavoriteActivity favorites = open(FavoriteActivity.class, request);
        AdapterView<?> list = favorites.findViewById(R.id.lv_favorite);
        TestSupport.waitFor(() -> list.getChildCount() == 1);
        TestSupport.tap(list.getChildAt(0).findViewById(R.id.li_cb_favorite));
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 0);
        TestSupport.tap(favorites.findViewById(R.id.iv_inner_title_left));
        // The result is delivered before resume, so MainActivity can refresh its tree stars when
        // it comes back.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(favorites).getResultIntent());
        home.resume();
        TestSupport.waitFor(() -> !favorited(row(tree, "一号店"), R.id.li_cb_favorite));
    }

    @Test
    public void recentCamerasAndClearing() {
        MainActivity main = main("admin");
        shopTree(main);
        TestSupport.tap(main.findViewById(R.id.tv_recent));
        Intent request = shadowOf(main).getNextStartedActivity();
        // With nothing played yet, the recent screen shows its empty view and the recent-specific
        // tip.
        RecentActivity empty = open(RecentActivity.class, request);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.view_empty).getVisibility());
        assertEquals(empty.getString(R.string.no_data_recent), text(empty, R.id.tv_tip));

        DeviceListActivity devices = open(DeviceListActivity.class, new Intent(main, DeviceListActivity.class)
                .putExtra(DeviceListActivity.EXTRA_ORGAN_ID, 4));
        click(devices.findViewById(R.id.mListView), "车间");
        // Playing a camera from the device list adds it to the recent list.
        played(devices);

        RecentActivity recent = open(RecentActivity.class, request);
        AdapterView<?> list = recent.findViewById(R.id.lv_recent);
        click(list, "车间");
        DeviceInfo2 camera = played(recent);
        assertEquals(2001, camera.getIpcId());
        assertEquals(1, camera.getcId());
        // Clearing asks for confirmation first; confirming empties the list and reveals the empty
        // view.
        TestSupport.tap(recent.findViewById(R.id.tv_inner_title_right));
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_prompt_ensure));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, recent.findViewById(R.id.view_empty).getVisibility());
    }

    @Test
    public void storeCameraList() {
        MainActivity main = main("admin");
        DeviceListActivity devices = open(DeviceListActivity.class, new Intent(main, DeviceListActivity.class)
                .putExtra(DeviceListActivity.EXTRA_ORGAN_ID, 3).putExtra(DeviceListActivity.EXTRA_TITLE, "收藏"));
        AdapterView<?> list = devices.findViewById(R.id.mListView);
        // This camera is offline, so tapping it only shows a toast; the next tap shows that an
        // online camera opens the player.
        click(list, "门口");
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(devices.getString(R.string.camera_offline), ShadowToast.getTextOfLatestToast());
        click(list, "前台");
        assertEquals("前台", played(devices).getDeviceName());

        server.stop();
        ((PullToRefreshView) devices.findViewById(R.id.pullView)).headerRefreshing();
        TestSupport.waitFor(() -> devices.findViewById(R.id.view_empty).getVisibility() == View.VISIBLE);
        assertEquals(devices.getString(R.string.no_data_tip_2), text(devices, R.id.tv_tip));
    }

    @Test
    public void callStoreContact() {
        MainActivity main = main("admin");
        AdapterView<?> tree = shopTree(main);
        click(tree, "总部");
        // The phone icon opens a confirmation dialog, and only confirming starts the dial intent
        // with the store's number.
        TestSupport.tap(row(tree, "三号店").findViewById(R.id.li_cb_tel));
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_prompt_ensure));
        Intent dial = shadowOf(main).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13600000005", dial.getDataString());

        SearchStoreActivity s = open(SearchStoreActivity.class, new Intent(main, SearchStoreActivity.class));
        search(s, "一号");
        TestSupport.tap(row(s.findViewById(R.id.lv_search_store), "一号店").findViewById(R.id.iv_nv_tel));
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_prompt_ensure));
        dial = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13600000003", dial.getDataString());
    }

    @Test
    public void shopTabForOneStore() {
        // This account sees a single store, so its shop tab shows a picture grid of cameras
        // instead of the store tree.
        MainActivity main = main("reception");
        TestSupport.waitFor(() -> !text(main, R.id.tv_repairing_num).isEmpty());
        TestSupport.tap(main.findViewById(R.id.tab_shop));
        TestSupport.waitFor(() -> main.findViewById(R.id.lv_message_pic) != null);
        AdapterView<?> grid = main.findViewById(R.id.lv_message_pic);
        // The camera items arrive before their picture URLs, so the wait covers both the count and
        // the first URL.
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 3 && !TextUtils.isEmpty(((DeviceInfo2) grid.getAdapter().getItem(0)).getUrl()));
        assertTrue(((DeviceInfo2) grid.getAdapter().getItem(0)).getUrl().endsWith(".jpg"));
        click(grid, "维修区");
        DeviceInfo2 camera = played(main);
        assertEquals("维修区", camera.getDeviceName());
        assertEquals(1001, camera.getIpcId());
    }

    // each camera shows its newest picture, and a video record its picture (imageUrl)
    @Test
    public void shopTabShowsNewestPictures() {
        // Each pair is an account and the path its first camera's picture URL should end with;
        // each pass builds a new MainActivity for that account.
        for (String[] c : new String[][]{{"reception", "/pic1.jpg"}, {"reception2", "/pic4.jpg"}}) {
            MainActivity main = main(c[0]);
            TestSupport.waitFor(() -> !text(main, R.id.tv_repairing_num).isEmpty());
            TestSupport.tap(main.findViewById(R.id.tab_shop));
            TestSupport.waitFor(() -> main.findViewById(R.id.lv_message_pic) != null);
            AdapterView<?> grid = main.findViewById(R.id.lv_message_pic);
            // getItemAtPosition reads through the grid's adapter, and the URL is filled in only
            // after the newest pictures have loaded.
            TestSupport.waitFor(() -> grid.getCount() > 0 && !TextUtils.isEmpty(((DeviceInfo2) grid.getItemAtPosition(0)).getUrl()));
            assertTrue(((DeviceInfo2) grid.getItemAtPosition(0)).getUrl().endsWith(c[1]));
        }
    }
}
