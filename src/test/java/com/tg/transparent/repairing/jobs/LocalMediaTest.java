/*
 * Exercises the phone-side media screens under Robolectric against a web API test server that is
 * started and logged into as "manager" before each test and stopped after it. The `file` helper
 * writes placeholder files into the app's video or photo directory so the list screens have
 * entries to show. `fromSettings` reaches a screen the way a settings tap does, `popup` finds a
 * floating window by a view it contains, and `item` lays a grid out before reading a child from
 * it. The tests cover the recorded-video grid (play, select, delete), the snapshot pager (share,
 * create event, delete), MP4 playback and the full-screen image.
 */
package com.tg.transparent.repairing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.TestSupport;
import com.tg.transparent.repairing.activity.ChooseEntranceStore;
import com.tg.transparent.repairing.activity.ImageDetailActivity;
import com.tg.transparent.repairing.activity.ImageListActivity;
import com.tg.transparent.repairing.activity.SetActivity;
import com.tg.transparent.repairing.activity.VideoListActivity;
import com.tg.transparent.repairing.activity.ViewPagerActivity;
import com.tg.transparent.repairing.activity.play.PlayMP4VideoActivity;
import com.tg.transparent.repairing.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import webapi.WebApiServer;

/** Videos and snapshots on the phone, an MP4 clip, an image full screen. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {
    /**
     * Created fresh in setUp and stopped in tearDown, so no test sees another test's server state.
     */
    private WebApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.login(server, "manager");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The `video` flag chooses between the video and the snapshot directory given by
     * FileUtils.getUserPath. The 16 zero bytes are not real media, so only the file's name and
     * existence matter to the screens. A file with the same name is overwritten.
     */
    private static File file(boolean video, String name) throws IOException {
        File f = new File(FileUtils.getUserPath(RuntimeEnvironment.getApplication(), video), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[16]);
        }
        return f;
    }

    /** Settings → the given entry, as the user opens it. */
    private static <T extends Activity> T fromSettings(int entry, Class<T> screen) {
        // setup() runs the activity through create, start and resume, so its click listeners are
        // in place before the tap.
        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        TestSupport.tap(set.findViewById(entry));
        // The target is built from the intent that SetActivity actually started, so it receives
        // the same extras the app would pass.
        return Robolectric.buildActivity(screen, TestSupport.nextStarted(set)).setup().get();
    }

    /** The shown popup window holding the given view. */
    private static View popup(int id) {
        // Popup windows are attached to the window manager and not to the activity's view tree, so
        // every registered root is searched for the id.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root.findViewById(id) != null) {
                return root;
            }
        }
        // Reached only when no shown window contains the id, so the test fails at this point
        // rather than later with a null view.
        throw new AssertionError("no popup");
    }

    /** The laid-out item of a grid at the position. */
    private static View item(GridView grid, int position) {
        // Pending layout on the main looper must run first, otherwise the grid may not have
        // created its child views yet.
        ShadowLooper.idleMainLooper();
        // Child indexes start at the first visible row, so the position is shifted by
        // getFirstVisiblePosition. A position that is scrolled off screen gives null.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }

    private static void confirm() {
        // Takes the most recently shown dialog and presses its confirm button. A delete that never
        // opened a dialog makes this step fail.
        Dialog d = ShadowDialog.getLatestDialog();
        TestSupport.tap(d.findViewById(R.id.dialog_btn_prompt_ensure));
    }

    @Test
    public void recordedVideosBrowsePlayDelete() throws IOException {
        // Kept so the test can check later that this particular file is the one deleted.
        File first = file(true, "20260101090000000前台.mp4");
        file(true, "20260101100000000维修区.mp4");
        VideoListActivity list = fromSettings(R.id.ll_video, VideoListActivity.class);
        GridView grid = list.findViewById(R.id.gv_video_list);
        assertEquals(2, grid.getAdapter().getCount());
        // Playing a clip hands it to an external player: the started intent is a plain ACTION_VIEW
        // with a video MIME type and not an in-app screen.
        TestSupport.tap(item(grid, 0));
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());

        // The long-click handler is called directly with a null view, which switches the grid into
        // selection mode and shows the delete bar popup.
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        View bar = popup(R.id.tv_nv_delete);
        TestSupport.tap(bar.findViewById(R.id.tv_nv_delete));
        // Deleting with no selection is refused with a toast, and no file is touched.
        assertEquals(list.getString(R.string.select_cannot_none), ShadowToast.getTextOfLatestToast());
        // The grid order is not fixed here, so the path of the clip played from item 0 shows where
        // `first` sits. If item 0 played `first`, its index is 0; otherwise it is 1.
        int index = new File(play.getData().getPath()).equals(first) ? 0 : 1;
        TestSupport.tap(item(grid, index));
        TestSupport.tap(bar.findViewById(R.id.tv_nv_delete));
        // Removal waits on the confirm dialog. After confirming, both the file on disk and the
        // adapter's count (2 down to 1) change.
        confirm();
        assertFalse(first.exists());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void savedSnapshotsShareDeleteCreateEvent() throws IOException {
        file(false, "shot1.jpg");
        file(false, "shot2.jpg");
        ImageListActivity list = fromSettings(R.id.ll_photo, ImageListActivity.class);
        GridView grid = list.findViewById(R.id.gv_image_list);
        assertEquals(2, grid.getAdapter().getCount());
        TestSupport.tap(item(grid, 0));
        // The pager receives the whole snapshot list under "filelist", not just the tapped file,
        // so it can page through both.
        Intent pager = TestSupport.nextStarted(list);
        assertEquals(2, pager.getStringArrayListExtra("filelist").size());
        String path = pager.getStringArrayListExtra("filelist").get(0);

        // Built from the very intent the list started, so the pager shows the same files in the
        // same order.
        ViewPagerActivity view = Robolectric.buildActivity(ViewPagerActivity.class, pager).setup().get();
        TestSupport.tap(view.findViewById(R.id.iv_picture_share));
        Intent share = shadowOf(view).getNextStartedActivity();
        // Sharing goes through the system chooser rather than straight to one app.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        TestSupport.tap(view.findViewById(R.id.tv_inner_title_right));
        // The button on the right of the title starts ChooseEntranceStore, the first step of
        // creating an event from the picture.
        assertEquals(ChooseEntranceStore.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());

        TestSupport.tap(view.findViewById(R.id.iv_picture_delete));
        confirm();
        // The deleted file is the first list entry, the one the pager shows when it opens.
        assertFalse(new File(path).exists());
        assertTrue(view.isFinishing());

        // A second pager is built from the same intent. Its first listed file is then removed from
        // disk after the screen has loaded, so the title button finds no file and toasts
        // get_photo_fail instead of starting a screen.
        ViewPagerActivity again = Robolectric.buildActivity(ViewPagerActivity.class, pager).setup().get();
        assertTrue(new File(pager.getStringArrayListExtra("filelist").get(0)).delete());
        TestSupport.tap(again.findViewById(R.id.tv_inner_title_right));
        assertEquals(again.getString(R.string.get_photo_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playMp4Clip() {
        // The clip's address points at the running test server, so the path stored in the
        // VideoView can be compared exactly.
        String url = "http://" + TestSupport.address(server) + "/TGWebAPI/files/clip1.mp4";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayMP4VideoActivity.class).putExtra("videoPath", url);
        PlayMP4VideoActivity p = Robolectric.buildActivity(PlayMP4VideoActivity.class, i).setup().get();
        VideoView video = p.findViewById(R.id.videoView);
        assertEquals(url, shadowOf(video).getVideoPath());
        TestSupport.tap(p.findViewById(R.id.button1));
        // Pressing button1 moves the shadow VideoView into the START state, which shows that
        // playback was requested.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void imageFullScreen() throws IOException {
        File shot = file(false, "detail.jpg");
        // The screen receives a plain file path in "image_path", not a content URI.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ImageDetailActivity.class).putExtra("image_path", shot.getPath());
        ImageDetailActivity d = Robolectric.buildActivity(ImageDetailActivity.class, i).setup().get();
        assertEquals(View.VISIBLE, ((ImageView) d.findViewById(R.id.pv_image)).getVisibility());
        TestSupport.tap(d.findViewById(R.id.iv_inner_title_left));
        // The left title button closes the screen.
        assertTrue(d.isFinishing());
    }
}
