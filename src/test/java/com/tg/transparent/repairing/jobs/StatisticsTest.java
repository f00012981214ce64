/*
 * Covers the statistics screens against a seeded local server, and every test logs in first
 * because the screens act for the logged-in account. home builds MainActivity from a login and
 * waits until the home tab's repair count is filled. chooseStore answers the store chooser's
 * request as if a store had been picked and waits for the counts to reload; the data tab,
 * device-exception and passenger-flow screens then follow that choice. Later screens are built
 * from the intents the previous screen started, through open, which checks the target class first.
 * Some tests stop the server midway to check error toasts, and one checks that the dashboards'
 * Timer threads end with their host.
 */
package com.tg.transparent.repairing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.activity.ChooseEntranceStore;
import com.tg.transparent.repairing.activity.DevExceptionListActivity;
import com.tg.transparent.repairing.activity.DevExecptoinActivity;
import com.tg.transparent.repairing.activity.MainActivity;
import com.tg.transparent.repairing.activity.OrgnManageActivity;
import com.tg.transparent.repairing.activity.OrgnProcessRateActivity;
import com.tg.transparent.repairing.activity.PassengerFlowActivity;
import com.tg.transparent.repairing.activity.PassengerFlowActivity2;
import com.tg.transparent.repairing.activity.StationManageRateActivity;
import com.tg.transparent.repairing.activity.StationUseRateActivity;
import com.tg.transparent.repairing.activity.StoreEvaluationActivity;
import com.tg.transparent.repairing.TestSupport;
import com.tg.transparent.repairing.calendar.CaldroidSampleActivity;
import com.tg.transparent.repairing.entity.DevException;
import com.tg.transparent.repairing.fragment.ReceptionistFragment;
import com.tg.transparent.repairing.net.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import webapi.WebApiServer;

/** Statistics: data tab, station use, device exceptions, passenger flow, repair pies, dashboards, store rank. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private WebApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in and waits until the home tab shows the server's counts. */
    private MainActivity home(String account) {
        // The repairing count stays empty until the home request answers, so non-empty text marks
        // the home data as loaded.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(server, account)).setup().get();
        TextView repairing = main.findViewById(R.id.tv_repairing_num);
        TestSupport.waitFor(() -> repairing.getText().length() > 0);
        return main;
    }

    /** Picks a store in the home tab's store chooser. */
    private void chooseStore(MainActivity main, int id, String name) {
        TestSupport.tap(main.findViewById(R.id.tv_choosed_store));
        // peek leaves the request queued. The result is fed straight back with the chosen orgnId
        // and name, in the extras the chooser returns.
        Intent chooser = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(ChooseEntranceStore.class.getName(), chooser.getComponent().getClassName());
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("orgnId", id).putExtra("entrance_store", name));
        TextView repairing = main.findViewById(R.id.tv_repairing_num);
        // The count is blanked first so the wait below ends only once the reload for the new store
        // writes it again; otherwise it would pass at once on the old value.
        repairing.setText("");
        TestSupport.waitFor(() -> repairing.getText().length() > 0);
    }

    private <T extends Activity> T open(Intent intent, Class<T> type) {
        // A wrong navigation fails here, on the class name, before any activity is built.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built afresh from the adapter rather than read from laid-out children,
            // so rows off screen are read too; id picks the TextView inside the row.
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static List<Float> values(LineData data, int set) {
        List<Float> out = new ArrayList<>();
        ((LineDataSet) data.getDataSets().get(set)).getEntries().forEach(e -> out.add(e.getVal()));
        return out;
    }

    @Test
    public void dataTabShowsTheServersPageAndDoubleTapReloads() throws Exception {
        MainActivity main = home("admin");
        TestSupport.tap(main.findViewById(R.id.tab_data));
        // The WebView is not in the view tree until the tab is shown, so the test waits for it to
        // appear.
        TestSupport.waitFor(() -> main.findViewById(R.id.webview) != null);
        WebView web = main.findViewById(R.id.webview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL is built from the server's address, the admin's account id 101, queryType 0,
        // factoryId 0 for all stores, and the account name.
        assertEquals("http://" + TestSupport.address(server) + "/TGWebAPI/updatecar81.html?accountId=101&queryType=0&factoryId=0&accName=admin", url);
        // Fetching the same URL directly checks that the server answers with an HTML page holding
        // the per-store table rows.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertTrue(c.getContentType().startsWith("text/html"));
        try (InputStream in = c.getInputStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page.contains("<td>一号店</td><td>2</td><td>1</td><td>1</td>"));
            assertTrue(page.contains("三号店"));
        }
        Thread.sleep(300); // a tap more than 200 ms after the last one is not a double tap
        TestSupport.tap(main.findViewById(R.id.tab_data));
        // Two taps within 200 ms count as a double tap, which reloads the page exactly once.
        TestSupport.tap(main.findViewById(R.id.tab_data));
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void dataTabFollowsTheStoreChosenBeforeAndAfterIt() throws Exception {
        MainActivity main = home("admin");
        chooseStore(main, 5, "三号店");
        TestSupport.tap(main.findViewById(R.id.tab_data));
        TestSupport.waitFor(() -> main.findViewById(R.id.webview) != null);
        // Choosing store 5 before the tab is first shown puts factoryId=5 into the first URL
        // loaded.
        assertTrue(shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl().contains("&factoryId=5&"));
        TestSupport.tap(main.findViewById(R.id.tab_home));
        // Choosing all stores (id 0) and going back to the data tab must load a URL with
        // factoryId=0. The wait checks both that the view exists and that the URL has changed.
        chooseStore(main, 0, main.getString(R.string.all_store));
        Thread.sleep(300); // not a double tap
        TestSupport.tap(main.findViewById(R.id.tab_data));
        TestSupport.waitFor(() -> main.findViewById(R.id.webview) != null
                && shadowOf((WebView) main.findViewById(R.id.webview)).getLastLoadedUrl().contains("&factoryId=0&"));
    }

    @Test
    public void stationUseRateFromTheHomeGridThroughTheStoreTree() {
        MainActivity main = home("admin");
        AdapterView<?> grid = main.findViewById(R.id.gv_item);
        // The grid cell at index 5 opens the organisation tree for station use, which loads a
        // single root node.
        TestSupport.tap(grid.getChildAt(5).findViewById(R.id.grid_item_ll));
        OrgnProcessRateActivity tree = open(shadowOf(main).getNextStartedActivity(), OrgnProcessRateActivity.class);
        ListView orgs = tree.findViewById(R.id.lv_orgn);
        TestSupport.waitFor(() -> orgs.getAdapter().getCount() == 1);
        ShadowLooper.idleMainLooper();
        View top = orgs.getChildAt(0);
        assertEquals("总部", ((TextView) top.findViewById(R.id.tv_orgn_name)).getText().toString());
        // Tapping the root expands its children into a nested list. The child names carry a
        // full-width space as an indent, so the expected strings include it.
        TestSupport.tap(top.findViewById(R.id.ll_orgn_name_num));
        ShadowLooper.idleMainLooper();
        ListView children = orgs.getChildAt(0).findViewById(R.id.lv_orgn_store);
        assertEquals(Arrays.asList("　华东区", "　三号店"), texts(children, R.id.tv_orgn_name));
        // Row 1 is the store. Its screen lists one station at 20.0, and the store's own figure is
        // the same 20.0.
        TestSupport.tap(children.getChildAt(1));

        StationManageRateActivity rate = open(shadowOf(tree).getNextStartedActivity(), StationManageRateActivity.class);
        ListView stations = rate.findViewById(R.id.lv_station);
        assertEquals(Arrays.asList("洗车位"), texts(stations, R.id.tv_name));
        assertEquals(Arrays.asList("20.0"), texts(stations, R.id.tv_rate));
        assertEquals("20.0", ((TextView) rate.findViewById(R.id.tv_station_num)).getText().toString());
    }

    @Test
    public void deviceExceptionsTreeForAllStoresAndNoDataForAStoreWithoutOfflineCameras() {
        MainActivity main = home("admin");
        TestSupport.tap(main.findViewById(R.id.ll_camera_error));
        DevExecptoinActivity tree = open(shadowOf(main).getNextStartedActivity(), DevExecptoinActivity.class);
        ListView orgs = tree.findViewById(R.id.lv_orgn);
        // With all stores chosen, the camera-error entry opens the tree. Its root item is a
        // DevException summary with 2 devices.
        assertEquals(1, orgs.getAdapter().getCount());
        DevException top = (DevException) orgs.getAdapter().getItem(0);
        assertEquals("总部", top.getOrgnName());
        assertEquals(2, top.getDevCount());
        ShadowLooper.idleMainLooper();
        ListView stores = orgs.getChildAt(0).findViewById(R.id.lv_orgn_store);
        TestSupport.tap(stores.getChildAt(1)); // 三号店, one camera offline
        assertEquals(DevExceptionListActivity.class.getName(), shadowOf(tree).getNextStartedActivity().getComponent().getClassName());

        // With store 4 chosen, the same entry opens the list screen directly instead of the tree.
        // Store 4 has no offline camera, so the list is empty and shows no_data.
        chooseStore(main, 4, "二号店");
        TestSupport.tap(main.findViewById(R.id.ll_camera_error));
        DevExceptionListActivity list = open(shadowOf(main).getNextStartedActivity(), DevExceptionListActivity.class);
        assertEquals(0, ((ListView) list.findViewById(R.id.lv_message)).getAdapter().getCount());
        assertEquals(list.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void passengerFlowChartsForTheChosenStore() {
        MainActivity main = home("admin");
        chooseStore(main, 3, "一号店");
        // The flow screen is built from a plain intent rather than a tap, after store 3 has been
        // chosen on the home tab.
        PassengerFlowActivity flow = Robolectric.buildActivity(PassengerFlowActivity.class,
                new Intent(main, PassengerFlowActivity.class)).setup().get();
        LineChart week = flow.findViewById(R.id.data_line_chart);
        LineChart average = flow.findViewById(R.id.data_line_chart2);
        LineChart day = flow.findViewById(R.id.line_chart_day_flow);
        // The three charts load separately, so all must have data before any is read.
        TestSupport.waitFor(() -> week.getData() != null && average.getData() != null && day.getData() != null);

        // the seed counts 272 visitors today and a week ago, 136 yesterday (15 at 10:00), none on other days
        assertEquals("星期一", week.getData().getXVals().get(0));
        // Calendar numbers Sunday 1 and Monday 2, so this week's series holds one value per day
        // from Monday to today. For example, a Wednesday (4) gives 3 values and a Sunday gives 7.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        List<Float> thisWeek = values(week.getData(), 1), lastWeek = values(week.getData(), 0);
        assertEquals(today == Calendar.SUNDAY ? 7 : today - 1, thisWeek.size());
        assertEquals(272f, thisWeek.get(thisWeek.size() - 1), 0);
        assertEquals(7, lastWeek.size());
        // Last week's series always has all 7 days. The entry at today's weekday reads 272, like
        // today.
        assertEquals(272f, lastWeek.get(thisWeek.size() - 1), 0);
        // The average chart has 24 hourly points, and index 10 is labelled 10:00.
        assertEquals(24, values(average.getData(), 0).size());
        assertEquals("10:00", average.getData().getXVals().get(10));
        assertEquals(9f, values(average.getData(), 0).get(10), 0); // (30 + 15 + 30) / 8 days
        // The single-day chart has 25 points, and its highest value is today's 30 at 10:00.
        assertEquals(25, values(day.getData(), 0).size());
        assertEquals(30f, day.getData().getYMax(), 0);

        LineData before = day.getData();
        TestSupport.tap(flow.findViewById(R.id.iv_day));
        Intent pick = shadowOf(flow).peekNextStartedActivityForResult().intent;
        CaldroidSampleActivity calendar = open(pick, CaldroidSampleActivity.class);
        AdapterView<?> days = calendar.findViewById(R.id.gv_day);
        // The month grid starts with filler cells, so subtracting the month's length from the cell
        // count gives the index of day 1. For example, 35 cells and 31 days give index 4.
        int first = days.getAdapter().getCount() - Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        TestSupport.tap(days.getChildAt(first));
        // The calendar's own result code and intent are passed back unchanged, so the flow screen
        // reloads the day chart for the first of the month.
        shadowOf(flow).receiveResult(pick, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        // Each reload installs a new LineData object, so the identity comparison detects it.
        TestSupport.waitFor(() -> day.getData() != before);
        assertEquals(25, values(day.getData(), 0).size());

        LineData firstOfMonth = day.getData();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A RESULT_DATE for yesterday is posted directly, skipping the calendar. Yesterday's
        // busiest hour counted 15.
        shadowOf(flow).receiveResult(pick, CaldroidSampleActivity.RESULT_DATE, new Intent().putExtra("DATE", yesterday.getTime()));
        TestSupport.waitFor(() -> day.getData() != firstOfMonth);
        assertEquals(15f, day.getData().getYMax(), 0);
    }

    @Test
    public void passengerFlowWithoutTheServerShowsLoadingError() {
        MainActivity main = home("admin");
        chooseStore(main, 3, "一号店");
        // The server is stopped after the store is chosen but before the screen is built, so the
        // screen's first load fails.
        server.stop();
        PassengerFlowActivity flow = Robolectric.buildActivity(PassengerFlowActivity.class,
                new Intent(main, PassengerFlowActivity.class)).setup().get();
        TestSupport.waitFor(() -> flow.getString(R.string.loading_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void repairTaskPiesForTodayThenYesterday() {
        MainActivity main = home("admin");
        PassengerFlowActivity2 pies = Robolectric.buildActivity(PassengerFlowActivity2.class,
                new Intent(main, PassengerFlowActivity2.class)).setup().get();
        PieChart status = pies.findViewById(R.id.chart1);
        PieChart score = pies.findViewById(R.id.chart2);
        TestSupport.waitFor(() -> status.getData() != null && score.getData() != null);
        // Each slice label carries its share. Today every repair is in progress and every rating
        // is good; yesterday splits half in progress and half finished, with all ratings middling.
        assertEquals(Arrays.asList("维修中 100.0%", "已出厂 0.0%", "已完工 0.0%"), status.getData().getXVals());
        assertEquals(Arrays.asList("好评 100.0%", "中评 0.0%", "差评 0.0%"), score.getData().getXVals());

        // Both charts must be laid out with a non-zero height.
        assertTrue(status.getHeight() > 0 && score.getHeight() > 0);
        TestSupport.tap(pies.findViewById(R.id.iv_day));
        Intent pick = shadowOf(pies).peekNextStartedActivityForResult().intent;
        assertEquals(CaldroidSampleActivity.class.getName(), pick.getComponent().getClassName());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        shadowOf(pies).receiveResult(pick, CaldroidSampleActivity.RESULT_DATE, new Intent().putExtra("DATE", yesterday.getTime()));
        // The first label changing to the 50% value marks the reload for yesterday as done.
        TestSupport.waitFor(() -> status.getData().getXVals().get(0).equals("维修中 50.0%"));
        assertEquals(Arrays.asList("维修中 50.0%", "已出厂 0.0%", "已完工 50.0%"), status.getData().getXVals());
        assertEquals(Arrays.asList("好评 0.0%", "中评 100.0%", "差评 0.0%"), score.getData().getXVals());
        // The date label is compared against the activity's own static sdf, so the test does not
        // depend on its pattern.
        assertEquals(PassengerFlowActivity2.sdf.format(yesterday.getTime()), ((TextView) pies.findViewById(R.id.tv_time)).getText().toString());
    }

    /** Hosts the receptionist dashboards where the home tab's fragments go. */
    private MainActivity dashboards(String account) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(server, account)).setup().get();
        // commitNow attaches the fragment straight into MainActivity's content frame so its views
        // exist at once. Its store count fills only after its request answers.
        main.getSupportFragmentManager().beginTransaction().add(R.id.id_content, new ReceptionistFragment()).commitNow();
        TestSupport.waitFor(() -> main.findViewById(R.id.tv_store_num) != null
                && ((TextView) main.findViewById(R.id.tv_store_num)).getText().length() > 0);
        return main;
    }

    @Test
    public void receptionistDashboardOpensStationUseAndVideoManagement() {
        MainActivity main = dashboards("reception");
        // reception's dashboard shows one store, an online rate of 66.67%, two repairs and three
        // cars.
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_store_num)).getText().toString());
        assertEquals("66.67%", ((TextView) main.findViewById(R.id.tv_online_rate)).getText().toString());
        assertEquals("2", ((TextView) main.findViewById(R.id.tv_repair)).getText().toString());
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_car_num)).getText().toString());

        TestSupport.tap(main.findViewById(R.id.tv_use_rate));
        Intent next = shadowOf(main).getNextStartedActivity();
        // The station-use entry passes organId 3 to the next screen.
        assertEquals(3, next.getIntExtra("organId", 0));
        StationUseRateActivity rate = open(next, StationUseRateActivity.class);
        ListView stations = rate.findViewById(R.id.lv_station);
        TestSupport.waitFor(() -> stations.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("75.0", "40.0"), texts(stations, R.id.tv_rate));
        // The two stations' rates of 75.0 and 40.0 average to 57.5 for the store.
        assertEquals("57.5", ((TextView) rate.findViewById(R.id.tv_station_num)).getText().toString());
        // the last month: 21 and 5.2 hours used in it, of 8 hours a day
        TestSupport.tap(rate.findViewById(R.id.btn_month_30));
        // days counts both ends of the span from a month ago to today. For example, 31 days apart
        // gives 32, so 2100 / (8 × 32) formats as 8.2 and 520 / 256 as 2.0.
        long days = ChronoUnit.DAYS.between(LocalDate.now().minusMonths(1), LocalDate.now()) + 1;
        List<String> month = Arrays.asList(String.format("%.1f", 2100 / (8.0 * days)), String.format("%.1f", 520 / (8.0 * days)));
        TestSupport.waitFor(() -> texts(stations, R.id.tv_rate).equals(month));

        // For reception, the video entry opens organisation management.
        TestSupport.tap(main.findViewById(R.id.tv_video_num));
        assertEquals(OrgnManageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dashboardPagesKeepTheirAreaWhenRecreatedAndStopTheirClocksWhenClosed() {
        // Threads alive before the test are recorded, so only Timer threads started during it are
        // checked below.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        TestSupport.login(server, "reception");
        // a host that keeps its fragments' state, unlike MainActivity
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ReceptionistFragment()).commitNow();
        TestSupport.waitFor(() -> controller.get().findViewById(R.id.tv_store_num) != null
                && ((TextView) controller.get().findViewById(R.id.tv_store_num)).getText().length() > 0);
        // Recreation rebuilds the fragments from saved state. Each page's child fragments must
        // come back with their own background, bg_own first, then bg_all.
        controller.recreate();
        List<Integer> backgrounds = new ArrayList<>();
        for (Fragment page : controller.get().getSupportFragmentManager().getFragments()) {
            if (!(page instanceof ReceptionistFragment)) continue;
            for (Fragment data : page.getChildFragmentManager().getFragments()) {
                backgrounds.add(shadowOf(data.getView().findViewById(R.id.ll_data).getBackground()).getCreatedFromResId());
            }
        }
        assertEquals(Arrays.asList(R.drawable.bg_own, R.drawable.bg_all), backgrounds);

        // After the host is destroyed, the wait holds until no thread named Timer-,
        // java.util.Timer's default thread name, that was started during the test is still alive.
        controller.pause().stop().destroy();
        TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().startsWith("Timer-") && !before.contains(t)));
    }

    @Test
    public void dashboardVideoEntryWithoutVideoAuthority() {
        TestSupport.login(server, "admin");
        // Logged in as admin, the test rewrites account 105's profile and rights. After that,
        // reception2's dashboard refuses the video entry with hint_no_auto and starts nothing.
        HttpUtil.updateUserCenter(105, "", "前台小刘", "13600000014", "3,5,6,7");
        MainActivity main = dashboards("reception2");
        TestSupport.tap(main.findViewById(R.id.tv_video_num));
        assertEquals(main.getString(R.string.hint_no_auto), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void storeRankPerPeriodAndTemplate() {
        TestSupport.login(server, "admin");
        StoreEvaluationActivity rank = Robolectric.buildActivity(StoreEvaluationActivity.class).setup().get();
        ListView list = rank.findViewById(R.id.lv_appraisal);
        // Three stores load in rank order with this week's scores of 90, 82 and 76.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("门店综合评分", ((TextView) rank.findViewById(R.id.tv_inner_title_right)).getText().toString());
        assertEquals(Arrays.asList("一号店", "二号店", "三号店"), texts(list, R.id.tv_appraisal_name));
        assertEquals(Arrays.asList("90", "82", "76"), texts(list, R.id.tv_appraisal_score));

        TestSupport.tap(rank.findViewById(R.id.tv_last_week));
        // Last week's scores are each three lower, in the same order.
        TestSupport.waitFor(() -> texts(list, R.id.tv_appraisal_score).equals(Arrays.asList("87", "79", "73")));

        TestSupport.tap(rank.findViewById(R.id.tv_inner_title_right));
        // The template picker is a popup window, reached through the application's latest popup.
        // Idling lays out its rows, and row 1 picks the second template.
        ListView templates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_right_pop);
        ShadowLooper.idleMainLooper();
        TestSupport.tap(templates.getChildAt(1));
        // Switching template reloads the report with that template's scores and puts the
        // template's name in the title.
        TestSupport.waitFor(() -> texts(list, R.id.tv_appraisal_score).equals(Arrays.asList("82", "74", "68")));
        assertEquals("服务规范", ((TextView) rank.findViewById(R.id.tv_inner_title_right)).getText().toString());

        // without the server, the report and the templates say loading_error
        server.stop();
        String error = rank.getString(R.string.loading_error);
        TestSupport.tap(rank.findViewById(R.id.tv_this_week));
        TestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        // Toasts are cleared so the wait below passes only on a new error from the freshly built
        // screen.
        ShadowToast.reset();
        Robolectric.buildActivity(StoreEvaluationActivity.class).setup();
        TestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
    }
}
