/*
 * Drives the video screens under Robolectric against a web API server started fresh for each test.
 * It covers the organisation tree with its device count, a store's camera picture grid, and the
 * player for live video and repair clips. Screens are chained the way a user reaches them: a row
 * is tapped, the intent it started is taken, and the next activity is built from that intent. The
 * grid and player therefore receive exactly the extras the previous screen put in. Login is set
 * through TestSupport before any screen is built, and the player tests read static state such as
 * PlayVideoActivity.isPlaying and TgApplication.isSDKLogin afterwards.
 */
package com.tg.transparent.repairing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.TestSupport;
import com.tg.transparent.repairing.activity.OrgnManageActivity;
import com.tg.transparent.repairing.activity.VideoManageActivity;
import com.tg.transparent.repairing.activity.play.PlayVideoActivity;
import com.tg.transparent.repairing.entity.DeviceInfo2;
import com.tg.transparent.repairing.utils.PreferencesHelper;
import com.tg.transparent.repairing.utils.TgApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import webapi.WebApiServer;

/** Video: store tree, camera grid, live video, repair clips. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    /**
     * Replaced in every setUp and stopped in tearDown; tests that stop it early expect the screen
     * to report the failed request.
     */
    private WebApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // Granted on the shadow application before each test, so screens that check
        // READ_PHONE_STATE see it as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        // Stopping after every test means the next setUp starts a newly started server.
        server.stop();
    }

    /** The row of a list at the position as it is laid out on screen. */
    static View row(android.widget.AbsListView list, int position) {
        // Idling the main looper first lets pending layout and adapter updates run, so the row
        // views exist. getChildAt counts only views on screen, hence the subtraction: for position
        // 3 with position 2 first visible, child 1 is returned.
        ShadowLooper.idleMainLooper();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The tree, 总部 → 华东区 → 一号店 opens its camera grid. */
    private Intent storeIntent(OrgnManageActivity orgn) {
        // Each level expands in place: tapping a row's name area reveals a nested ListView inside
        // that same row, so the next level is looked up again from row 0 of the list just
        // expanded.
        ListView top = orgn.findViewById(R.id.lv_orgn);
        TestSupport.tap(row(top, 0).findViewById(R.id.ll_orgn_name_num));
        ListView regions = row(top, 0).findViewById(R.id.lv_orgn_store);
        TestSupport.tap(row(regions, 0).findViewById(R.id.ll_orgn_name_num));
        ListView stores = row(regions, 0).findViewById(R.id.lv_orgn_store);
        View store = row(stores, 0);
        // The expected name starts with two full-width spaces, so this checks the exact row text
        // at the third level before it is tapped.
        assertEquals("　　一号店", ((TextView) store.findViewById(R.id.tv_orgn_name)).getText().toString());
        // A store row starts the grid instead of expanding, so the started intent is returned for
        // the caller to inspect or build from.
        TestSupport.tap(store.findViewById(R.id.ll_orgn_name_num));
        return TestSupport.nextStarted(orgn);
    }

    private OrgnManageActivity openTree() {
        // Logging in before the build means the tree's first load runs with the admin account.
        TestSupport.login(server, "admin");
        return Robolectric.buildActivity(OrgnManageActivity.class).setup().get();
    }

    @Test
    public void organisationsWithDeviceCounts() {
        OrgnManageActivity orgn = openTree();
        TextView count = orgn.findViewById(R.id.tv_inner_title_right);
        // The count is read only once its label turns visible; before that it holds nothing to
        // compare.
        TestSupport.waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("6", count.getText().toString());
        Intent grid = storeIntent(orgn);
        assertEquals(VideoManageActivity.class.getName(), grid.getComponent().getClassName());
        // The grid intent carries the store's cameras as a serializable list under the IS_SEARCH
        // key; this store has three.
        assertEquals(3, ((List<?>) grid.getSerializableExtra(VideoManageActivity.IS_SEARCH)).size());
    }

    @Test
    public void organisationTreeWithoutServer() {
        TestSupport.login(server, "admin");
        // Stopping the server after login but before the tree is built makes the tree's own
        // request fail, and the test expects the request_error toast.
        server.stop();
        Robolectric.buildActivity(OrgnManageActivity.class).setup();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.request_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storeCamerasAsPictureGrid() {
        OrgnManageActivity orgn = openTree();
        // Waiting for the top list to fill keeps storeIntent from looking for row 0 before it is
        // laid out.
        TestSupport.waitFor(() -> ((ListView) orgn.findViewById(R.id.lv_orgn)).getAdapter().getCount() > 0);
        VideoManageActivity grid = Robolectric.buildActivity(VideoManageActivity.class, storeIntent(orgn)).setup().get();
        GridView pics = grid.findViewById(R.id.lv_message_pic);
        assertEquals(3, pics.getAdapter().getCount());
        DeviceInfo2 front = (DeviceInfo2) pics.getAdapter().getItem(0);
        // The first camera's picture URL is filled after the item is already in the grid, so the
        // test waits for it before checking its path.
        TestSupport.waitFor(() -> !TextUtils.isEmpty(front.getUrl()));
        assertTrue(front.getUrl().endsWith("/TGWebAPI/files/pic3.jpg"));
        // Tapping the second cell opens the player, and the intent carries that cell's device, the
        // camera named 维修区.
        TestSupport.tap(row(pics, 1));
        Intent play = TestSupport.nextStarted(grid);
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("维修区", ((DeviceInfo2) play.getSerializableExtra(PlayVideoActivity.EXTRA_DEVICEINFO)).getDeviceName());
    }

    /**
     * Builds a camera directly instead of through the grid, so the player tests can choose online
     * and taskStatus. Online with status 0 plays, while offline, or online with status 1, is
     * refused in liveVideoRefused.
     */
    private static DeviceInfo2 camera(boolean online, int taskStatus) {
        DeviceInfo2 d = new DeviceInfo2();
        d.setDeviceName("维修区");
        d.setDeviceNodeid("1001_1");
        d.setIpcId(1001);
        d.setcId(1);
        d.setOnline(online);
        d.setTaskStatus(taskStatus);
        return d;
    }

    /**
     * The plate extra is null in the live tests and set in repairClips, where the player lists
     * clips for that plate.
     */
    private PlayVideoActivity play(DeviceInfo2 device, String plate) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity.class);
        i.putExtra(PlayVideoActivity.EXTRA_DEVICEINFO, device);
        i.putExtra(PlayVideoActivity.EXTRA_PLATE_NO, plate);
        return Robolectric.buildActivity(PlayVideoActivity.class, i).setup().get();
    }

    @Test
    public void liveVideo() {
        TestSupport.login(server, "reception");
        PlayVideoActivity p = play(camera(true, 0), null);
        TextView loading = p.findViewById(R.id.tv_player_loadText);
        // The loading label going GONE is the signal waited for before checking that the SDK is
        // logged in and playback started.
        TestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
        assertTrue(TgApplication.isSDKLogin());
        assertTrue(PlayVideoActivity.isPlaying);
        assertEquals(p.getString(R.string.play_real), ((TextView) p.findViewById(R.id.tv_play_type)).getText().toString());
        // In portrait only the normal title is shown and the landscape title stays hidden.
        assertTrue(p.findViewById(R.id.tv_inner_title_center).isShown());
        assertFalse(p.findViewById(R.id.tv_inner_title_center_landscape).isShown());
    }

    @Test
    public void liveVideoRefused() {
        TestSupport.login(server, "reception");
        PlayVideoActivity offline = play(camera(false, 0), null);
        // An offline camera's refusal is already in the loading label once setup returns, with no
        // wait, and so is the refusal for taskStatus 1.
        assertEquals(offline.getString(R.string.errcode_camera_offline),
                ((TextView) offline.findViewById(R.id.tv_player_loadText)).getText().toString());
        PlayVideoActivity ended = play(camera(true, 1), null);
        assertEquals(ended.getString(R.string.errcode_repair_end),
                ((TextView) ended.findViewById(R.id.tv_player_loadText)).getText().toString());
        // Storing an unusable address under login_ip_addr makes a third camera that would
        // otherwise play fail on the address instead, reported as a toast.
        new PreferencesHelper(RuntimeEnvironment.getApplication()).put("login_ip_addr", "bad address!");
        play(camera(true, 0), null);
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The offline activity is used only to resolve the string resource.
        assertEquals(offline.getString(R.string.family_erroripaddr), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void repairClips() {
        TestSupport.login(server, "reception");
        PlayVideoActivity p = play(camera(true, 0), "沪A12345");
        ListView clips = p.findViewById(R.id.lv_repair_video);
        // The plate's clip list fills after the activity is set up; this plate has three clips.
        TestSupport.waitFor(() -> clips.getAdapter().getCount() == 3);
        TestSupport.tap(row(clips, 0));
        TextView type = p.findViewById(R.id.tv_play_type);
        // Tapping a clip switches the type label to short play and shows video_view.
        assertEquals(p.getString(R.string.play_short), type.getText().toString());
        assertEquals(View.VISIBLE, p.findViewById(R.id.video_view).getVisibility());
        TextView mode = p.findViewById(R.id.btn_repair_video);
        // The mode button names the other mode: while a short clip plays it offers the long video,
        // and tapping it switches the type to long play and loading starts again.
        assertEquals(p.getString(R.string.long_video), mode.getText().toString());
        TestSupport.tap(mode);
        assertEquals(p.getString(R.string.play_long), type.getText().toString());
        TextView loading = p.findViewById(R.id.tv_player_loadText);
        TestSupport.waitFor(() -> loading.getVisibility() == View.GONE);
        assertTrue(PlayVideoActivity.isPlaying);
    }
}
