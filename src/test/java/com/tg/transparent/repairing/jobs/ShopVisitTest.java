/*
 * Covers the inspection plan screens against a web API server started per test: list and switch,
 * add through the time, camera and cloud-type pickers, delete by swipe, a plan's picture groups,
 * and the actions on one picture. openPlans logs in as admin, opens ShopVisitActivity and waits in
 * waitLoaded until its loading dialog closes. The lists carry header and footer views, so rows()
 * reads through the wrapped adapter. Results between screens are passed back by hand with
 * receiveResult, and serverPlans() checks that the server's records match what the screens show.
 */
package com.tg.transparent.repairing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.TestSupport;
import com.tg.transparent.repairing.activity.MainActivity;
import com.tg.transparent.repairing.activity.find.AddVisitPlanActivity;
import com.tg.transparent.repairing.activity.find.CloudTypeActivity;
import com.tg.transparent.repairing.activity.find.SetVisitPlanTimeActivity;
import com.tg.transparent.repairing.activity.find.CreateVisitEventActivity;
import com.tg.transparent.repairing.activity.find.PicDetailActivity;
import com.tg.transparent.repairing.activity.find.ShopVisitActivity;
import com.tg.transparent.repairing.activity.find.ShopVisitDetailActivity;
import com.tg.transparent.repairing.activity.play.PlayVideoActivity;
import com.tg.transparent.repairing.activity.play.PlayVideoActivity3;
import com.tg.transparent.repairing.entity.OrganizeInfo2;
import com.tg.transparent.repairing.json.devicelist.DeviceInfo;
import com.tg.transparent.repairing.net.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import webapi.WebApiServer;

/** Inspection plans: list, add, switch, delete, captured pictures and their actions. */
@RunWith(RobolectricTestRunner.class)
public class ShopVisitTest {
    private WebApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Logs in as admin and opens the plan list from the shop tab's popup. */
    static ShopVisitActivity openPlans(WebApiServer server) {
        // shopMenu is passed the tv_shop_visit entry. Its queued intent builds the plan list,
        // which loads before being returned.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, TestSupport.login(server, "admin")).setup().get();
        EventsTest.shopMenu(home, R.id.tv_shop_visit);
        ShopVisitActivity plans = Robolectric.buildActivity(ShopVisitActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        waitLoaded();
        return plans;
    }

    /**
     * Idles so the request's dialog is shown, takes the most recent dialog and polls until it is
     * hidden. Some dialog must have been shown, and the wait is on whichever dialog is latest.
     */
    static void waitLoaded() {
        ShadowLooper.idleMainLooper();
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing());
    }

    /**
     * The wrapped adapter holds only data rows, so its count excludes headers and footers.
     * ListView child indexes, by contrast, include the header.
     */
    static ListAdapter rows(Activity a) {
        return ((HeaderViewListAdapter) ((ListView) a.findViewById(R.id.mListView)).getAdapter()).getWrappedAdapter();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private JSONArray serverPlans() throws Exception {
        // Reads the plans straight from HttpUtil with argument 101 and takes the recordList array;
        // its order matches the list's rows.
        return new JSONObject(HttpUtil.getVisitList(101)).getJSONArray("recordList");
    }

    @Test
    public void listPlansAndSwitchOneOn() throws Exception {
        ShopVisitActivity plans = openPlans(server);
        assertEquals(2, rows(plans).getCount());
        ShadowLooper.idleMainLooper();
        // Child 0 is the header, so child 2 is the second plan, the same record as serverPlans()
        // index 1.
        View row = ((ListView) plans.findViewById(R.id.mListView)).getChildAt(2);
        assertEquals("晚班巡店", text(row, R.id.tv_nv_plan_name));
        assertEquals("20:00", text(row, R.id.tv_nv_plan_times));
        assertEquals(plans.getString(R.string.status_close), text(row, R.id.tv_nv_plan_status));

        // The switch's request shows a loading dialog. After it closes, the toast, the row label
        // and the server record must all read open, with status 1.
        TestSupport.tap(row.findViewById(R.id.sw_nv_plan_status));
        waitLoaded();
        ShadowLooper.idleMainLooper();
        assertEquals(plans.getString(R.string.open_success), ShadowToast.getTextOfLatestToast());
        assertEquals(plans.getString(R.string.status_open), text(row, R.id.tv_nv_plan_status));
        assertEquals(1, serverPlans().getJSONObject(1).getInt("status"));
    }

    @Test
    public void addPlanRefusesIncompleteAndCloseTimes() throws Exception {
        ShopVisitActivity plans = openPlans(server);
        TestSupport.tap(plans.findViewById(R.id.tv_inner_title_right));
        Intent addIntent = shadowOf(plans).getNextStartedActivity();
        // addIntent is kept so RESULT_OK can be returned to the plan list at the end.
        ActivityController<AddVisitPlanActivity> addController = Robolectric.buildActivity(AddVisitPlanActivity.class, addIntent).setup();
        AddVisitPlanActivity add = addController.get();
        // Submitting with nothing filled in is refused with complete_plan_info_tip.
        TestSupport.tap(add.findViewById(R.id.tv_sure));
        assertEquals(add.getString(R.string.complete_plan_info_tip), ShadowToast.getTextOfLatestToast());

        TestSupport.tap(add.findViewById(R.id.tv_select_time));
        SetVisitPlanTimeActivity times = Robolectric.buildActivity(SetVisitPlanTimeActivity.class, shadowOf(add).getNextStartedActivity()).setup().get();
        ListView slots = times.findViewById(R.id.mListView);
        // Midnight in slot 1 fills the first entry with "00:00". Picking the same time in slot 2
        // is refused with select_visit_time_tip.
        pickMidnight(slots, 1);
        assertEquals("00:00", text(rows(times).getView(0, null, null), R.id.txt_name));
        pickMidnight(slots, 2);
        assertEquals(times.getString(R.string.select_visit_time_tip), ShadowToast.getTextOfLatestToast());
        TestSupport.tap(times.findViewById(R.id.tv_sure));
        // No result comes back from the times screen; after a pause and resume, the add screen
        // shows "00:00".
        addController.pause().resume();
        assertEquals("00:00", text(add.getWindow().getDecorView(), R.id.tv_select_time));

        TestSupport.tap(add.findViewById(R.id.tv_select_device));
        Intent choose = shadowOf(add).getNextStartedActivity();
        // The camera chooser is opened with choose_type true, and its result is faked below.
        assertTrue(choose.getBooleanExtra("choose_type", false));
        // a store ticked before its cameras comes first in the list
        ArrayList<OrganizeInfo2> cameras = new ArrayList<>();
        // Store id 3 is also each camera's orgn id, so both cameras belong to that store.
        OrganizeInfo2 store = new OrganizeInfo2();
        store.setId(3);
        store.setOrgnName("一号店");
        cameras.add(store);
        for (int id = 1; id <= 2; id++) {
            DeviceInfo d = new DeviceInfo();
            d.setDeviceId(id);
            d.setOrgnId(3);
            d.setDeviceName(id == 1 ? "前台" : "维修区");
            cameras.add(d);
        }
        // The mixed store-and-camera list is returned under "loi".
        shadowOf(add).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("loi", cameras));
        ((TextView) add.findViewById(R.id.et_plan_name)).setText("夜间巡店");
        TestSupport.tap(add.findViewById(R.id.tv_sure));
        // With name, time and cameras set, the missing cloud type is the next refusal.
        assertEquals(add.getString(R.string.complete_choose_cloud_type_tip), ShadowToast.getTextOfLatestToast());

        TestSupport.tap(add.findViewById(R.id.tv_select_cloud_type));
        Intent typeIntent = shadowOf(add).getNextStartedActivity();
        CloudTypeActivity type = Robolectric.buildActivity(CloudTypeActivity.class, typeIntent).setup().get();
        // Choosing video shows its tick and hides the image tick. The title's right button
        // confirms, and the type screen's own result code and intent are handed back.
        TestSupport.tap(type.findViewById(R.id.ll_cloud_type_video));
        assertTrue(type.findViewById(R.id.iv_cloud_type_video).isShown());
        assertFalse(type.findViewById(R.id.iv_cloud_type_image).isShown());
        TestSupport.tap(type.findViewById(R.id.tv_inner_title_right));
        shadowOf(add).receiveResult(typeIntent, shadowOf(type).getResultCode(), shadowOf(type).getResultIntent());
        assertEquals(add.getString(R.string.choose_cloud_type_video), text(add.getWindow().getDecorView(), R.id.tv_select_cloud_type));
        TestSupport.tap(add.findViewById(R.id.tv_sure));
        // The add screen finishes only after the create request, with create_success shown.
        TestSupport.waitFor(add::isFinishing);
        assertEquals(add.getString(R.string.create_success), ShadowToast.getTextOfLatestToast());

        // RESULT_OK with null data makes the plan list reload to three rows. The server's third
        // record holds the name, view_type 1 and the times as a JSON array of "00:00:00".
        shadowOf(plans).receiveResult(addIntent, Activity.RESULT_OK, null);
        waitLoaded();
        assertEquals(3, rows(plans).getCount());
        JSONObject added = serverPlans().getJSONObject(2);
        assertEquals("夜间巡店", added.getString("name"));
        assertEquals(1, added.getInt("view_type"));
        assertEquals("[\"00:00:00\"]", added.getString("times"));
    }

    /**
     * Idles so the slot rows exist, taps the slot, then confirms the time dialog unchanged; the
     * test expects that value to be "00:00".
     */
    private static void pickMidnight(ListView slots, int position) {
        ShadowLooper.idleMainLooper();
        TestSupport.tap(slots.getChildAt(position));
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_sure));
    }

    @Test
    public void swipeMenuDeletesAPlan() throws Exception {
        ShopVisitActivity plans = openPlans(server);
        ListView list = plans.findViewById(R.id.mListView);
        ShadowLooper.idleMainLooper();
        // Child 1 is the first plan; child 0 is the header.
        View row = list.getChildAt(1);
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A leftward swipe from x 200 to x 10 along the row's middle, within 60 ms. It opens a
        // popup whose first child is tapped to delete the plan.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, y, 0));
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TestSupport.tap(((ViewGroup) menu).getChildAt(0));
        waitLoaded();
        // Only the second plan, "晚班巡店", must remain on both the list and the server.
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rows(plans).getCount());
        assertEquals(1, serverPlans().length());
        assertEquals("晚班巡店", serverPlans().getJSONObject(0).getString("name"));
    }
    @Test
    public void planPicturesByTimeAndSwitchOff() {
        ShopVisitActivity plans = openPlans(server);
        TestSupport.tap(((ListView) plans.findViewById(R.id.mListView)).getChildAt(1));
        // The detail screen gets a marshalled copy, so the closed status checked on the list at
        // the end cannot come from a shared plan object.
        ShopVisitDetailActivity detail = Robolectric.buildActivity(ShopVisitDetailActivity.class, marshalled(shadowOf(plans).getNextStartedActivity())).setup().get();
        waitLoaded();
        assertEquals("早班巡店", text(detail.getWindow().getDecorView(), R.id.txt_name));
        ListView pictures = visibleList(detail);
        ListAdapter groups = ((HeaderViewListAdapter) pictures.getAdapter()).getWrappedAdapter();
        // The plan has two picture groups, and getView builds the first group afresh; its grid
        // holds two pictures.
        assertEquals(2, groups.getCount());
        GridView first = groups.getView(0, null, pictures).findViewById(R.id.gv_pic);
        assertEquals(2, first.getAdapter().getCount());
        // the last group scrolled up as far as it goes, to the load-more footer
        pictures.setSelectionFromTop(pictures.getCount() - 2, -10 * pictures.getHeight());
        ShadowLooper.idleMainLooper();
        // The last child is the load-more footer. Tapping it gets no_more_data, and btn_default
        // then reloads without changing the count of 2.
        TestSupport.tap(pictures.getChildAt(pictures.getChildCount() - 1));
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(detail.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());
        TestSupport.tap(detail.findViewById(R.id.btn_default));
        waitLoaded();
        assertEquals(2, ((HeaderViewListAdapter) visibleList(detail).getAdapter()).getWrappedAdapter().getCount());

        // Switching the plan off must show close_success, and the list's first plan must then read
        // closed.
        TestSupport.tap(detail.findViewById(R.id.switch_status));
        TestSupport.waitFor(() -> detail.getString(R.string.close_success).equals(ShadowToast.getTextOfLatestToast()));
        ShadowLooper.idleMainLooper();
        assertEquals(plans.getString(R.string.status_close), text(rows(plans).getView(0, null, null), R.id.tv_nv_plan_status));
    }

    @Test
    public void pictureDetailActions() {
        ShopVisitActivity plans = openPlans(server);
        TestSupport.tap(((ListView) plans.findViewById(R.id.mListView)).getChildAt(1));
        // Here the started intent is used as is, without marshalling.
        ShopVisitDetailActivity detail = Robolectric.buildActivity(ShopVisitDetailActivity.class, shadowOf(plans).getNextStartedActivity()).setup().get();
        waitLoaded();
        ListView pictures = visibleList(detail);
        ShadowLooper.idleMainLooper();
        // Child 1 is the first group after the header. The second picture in its grid opens
        // PicDetailActivity.
        GridView grid = pictures.getChildAt(1).findViewById(R.id.gv_pic);
        TestSupport.tap(grid.getChildAt(1).findViewById(R.id.iv_shop));
        PicDetailActivity pic = Robolectric.buildActivity(PicDetailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();

        // Live play opens PlayVideoActivity. Playback opens PlayVideoActivity3 with
        // EXTRA_PLAY_CLOUD_PLAY true, and capacity options only shows a toast.
        TestSupport.tap(pic.findViewById(R.id.tv_live_play));
        assertEquals(PlayVideoActivity.class.getName(), shadowOf(pic).getNextStartedActivity().getComponent().getClassName());
        TestSupport.tap(pic.findViewById(R.id.tv_look_up_playback));
        Intent playback = shadowOf(pic).getNextStartedActivity();
        assertEquals(PlayVideoActivity3.class.getName(), playback.getComponent().getClassName());
        assertTrue(playback.getBooleanExtra("EXTRA_PLAY_CLOUD_PLAY", false));
        TestSupport.tap(pic.findViewById(R.id.tv_capacity_options));
        assertEquals(pic.getString(R.string.capacity_options), ShadowToast.getTextOfLatestToast());
        TestSupport.tap(pic.findViewById(R.id.tv_create_event));
        Intent create = TestSupport.nextStarted(pic);
        assertEquals(CreateVisitEventActivity.class.getName(), create.getComponent().getClassName());
        // Download saves a file whose path follows the image_save_to prefix in the toast.
        TestSupport.tap(pic.findViewById(R.id.tv_download));
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith(pic.getString(R.string.image_save_to)));
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring(pic.getString(R.string.image_save_to).length())).exists());
    }

    /** The extras as the system hands them over: a copy, not the list's own plan. */
    private static Intent marshalled(Intent intent) {
        // Writes the intent to a Parcel, rewinds to 0 and reads a new Intent, so Serializable
        // extras come back as new objects. Without the rewind, reading would start past the
        // written data.
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    /**
     * Returns img_list from the first visible child of f_content, or null when no child is
     * visible.
     */
    private static ListView visibleList(Activity a) {
        ViewGroup content = a.findViewById(R.id.f_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) return content.getChildAt(i).findViewById(R.id.img_list);
        }
        return null;
    }
}
