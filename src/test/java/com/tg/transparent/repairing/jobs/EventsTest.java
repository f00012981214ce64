/*
 * Covers creating events and the screens that feed them, under Robolectric with NATIVE graphics so
 * bitmaps hold real pixels that can be read back. A live patrol starts from the shop tab's popup.
 * The test then answers each started activity by hand in the order the app needs them: camera or
 * recorder, crop for photos, store chooser, and finally the create screen. On the create screen it
 * checks the type and handler rules before sending, and reads the stored event back from the
 * server through receptionsEvent. The other tests cover handler search, finger drawing with undo
 * and redo, and the recorder's length rules.
 */
package com.tg.transparent.repairing.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.TestSupport;
import com.tg.transparent.repairing.activity.ChooseEntranceStore;
import com.tg.transparent.repairing.activity.MainActivity;
import com.tg.transparent.repairing.activity.find.CreateVisitEventActivity;
import com.tg.transparent.repairing.activity.find.FingerDrawActivity;
import com.tg.transparent.repairing.activity.find.MediaRecoderAcitivity;
import com.tg.transparent.repairing.activity.find.SelectDealPeopleActivity;
import com.tg.transparent.repairing.entity.OrganizeInfo2;
import com.tg.transparent.repairing.entity.UserInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.GetEventListRequest;
import com.tg.transparent.repairing.utils.FileUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import webapi.WebApiServer;

/** Events: live patrol from the shop tab, handlers, finger drawing recording. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventsTest {
    private WebApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Taps an entry of the shop tab's popup, as a user opens it. */
    static void shopMenu(MainActivity home, int item) {
        // The shop tab must be selected first so the title's right icon opens that tab's popup,
        // which is then found as the application's latest PopupWindow.
        TestSupport.tap(home.findViewById(R.id.tab_shop));
        TestSupport.tap(home.findViewById(R.id.iv_title_right));
        TestSupport.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item));
    }

    /** Taps the event type cell at the position, once the grid is laid out. */
    private static void tapType(GridView types, int position) {
        // The grid only creates its cell views after layout, which idling the main looper runs.
        ShadowLooper.idleMainLooper();
        TestSupport.tap(types.getChildAt(position));
    }

    @Test
    public void livePatrolPhotoBecomesAnEvent() throws Exception {
        // The admin account is used; ll_button_1 is the dialog's photo choice, which starts the
        // camera.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, TestSupport.login(server, "admin")).setup().get();
        shopMenu(home, R.id.tv_live_patrol);
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_button_1));
        Intent camera = shadowOf(home).getNextStartedActivity();
        File temp = new File(FileUtils.getUserCachePath(home) + "/temp.jpg");
        // With no photo at the expected cache path, the camera result can only end in
        // get_photo_fail, and no further screen starts.
        temp.delete();
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(home.getString(R.string.get_photo_fail), ShadowToast.getTextOfLatestToast());

        try (FileOutputStream out = new FileOutputStream(temp)) {
            // A fresh ARGB_8888 bitmap is all zero, so the file is a small black JPEG, enough for
            // the app to accept the capture and start the crop action.
            Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, null);
        Intent choose = shadowOf(home).getNextStartedActivity();
        assertEquals(ChooseEntranceStore.class.getName(), choose.getComponent().getClassName());
        // The chooser's result carries the store id 3 and its name, which the create screen then
        // shows in tv_name.
        shadowOf(home).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("orgnId", 3).putExtra("entrance_store", "一号店"));
        Intent create = shadowOf(home).getNextStartedActivity();

        CreateVisitEventActivity screen = Robolectric.buildActivity(CreateVisitEventActivity.class, create).setup().get();
        assertEquals("一号店", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        GridView types = screen.findViewById(R.id.mGridView);
        TestSupport.waitFor(() -> types.getAdapter().getCount() == 4);
        // Sending is refused twice in turn: with no type chosen it shows create_event_tip, and
        // with a type but no handler it shows create_event_tip_2.
        TestSupport.tap(screen.findViewById(R.id.tv_send));
        assertEquals(screen.getString(R.string.create_event_tip), ShadowToast.getTextOfLatestToast());
        tapType(types, 2);
        TestSupport.tap(screen.findViewById(R.id.tv_send));
        assertEquals(screen.getString(R.string.create_event_tip_2), ShadowToast.getTextOfLatestToast());

        chooseReception(screen);
        // The handler label is the chosen nickname followed by a space.
        assertEquals("前台小王 ", ((TextView) screen.findViewById(R.id.tv_send_list)).getText().toString());
        ((TextView) screen.findViewById(R.id.et_comm)).setText("灭火器过期");
        TestSupport.tap(screen.findViewById(R.id.tv_send));
        TestSupport.waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.create_success), ShadowToast.getTextOfLatestToast());

        JSONObject event = receptionsEvent();
        assertEquals("灭火器过期", event.getString("remark"));
        assertTrue(event.getString("types").contains("设备故障"));
        // Downloading the stored fileUrl must give as many bytes as the local temp photo, tying
        // the upload to that file.
        try (InputStream in = new URL(event.getString("fileUrl")).openStream()) {
            assertEquals(temp.length(), in.readAllBytes().length);
        }
    }

    /** The recorder writes no file here: a few bytes stand at its path; they give no thumbnail, so no cover part goes up. */
    @Test
    public void recordedVideoBecomesAnEvent() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, TestSupport.login(server, "admin")).setup().get();
        shopMenu(home, R.id.tv_live_patrol);
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_button_3));
        // ll_button_3 is the dialog's video choice, which starts MediaRecoderAcitivity.
        Intent record = shadowOf(home).getNextStartedActivity();
        File video = new File(home.getCacheDir(), System.currentTimeMillis() + ".mp4");
        byte[] bytes = "short clip".getBytes();
        Files.write(video.toPath(), bytes);
        // The recorder's result passes the file path under VIDEO_PATH; the app then starts the
        // store chooser, answered here with store 3.
        shadowOf(home).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra(MediaRecoderAcitivity.VIDEO_PATH, video.getPath()));
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("orgnId", 3).putExtra("entrance_store", "一号店"));

        CreateVisitEventActivity screen = Robolectric.buildActivity(CreateVisitEventActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        GridView types = screen.findViewById(R.id.mGridView);
        TestSupport.waitFor(() -> types.getAdapter().getCount() == 4);
        tapType(types, 2);
        chooseReception(screen);
        TestSupport.tap(screen.findViewById(R.id.tv_send));
        TestSupport.waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.create_success), ShadowToast.getTextOfLatestToast());
        // After sending, the local video file is gone, and the server must hand back exactly the
        // bytes written.
        assertFalse(video.exists());

        JSONObject event = receptionsEvent();
        try (InputStream in = new URL(event.getString("fileUrl")).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    /**
     * Fakes SelectDealPeopleActivity's answer: RESULT_CODE with one UserInfo under
     * EXTRA_ALREADY_SELECT. Its id 103 is the handlerId that receptionsEvent later queries.
     */
    private static void chooseReception(CreateVisitEventActivity screen) {
        TestSupport.tap(screen.findViewById(R.id.tv_select));
        Intent select = shadowOf(screen).getNextStartedActivity();
        UserInfo reception = new UserInfo();
        reception.setId(103);
        reception.setAccName("reception");
        reception.setAccNickName("前台小王");
        ArrayList<UserInfo> chosen = new ArrayList<>();
        chosen.add(reception);
        shadowOf(screen).receiveResult(select, SelectDealPeopleActivity.RESULT_CODE, new Intent().putExtra("EXTRA_ALREADY_SELECT", chosen));
    }

    /**
     * The event is looked up by handler 103 with a page size of 10, so the new event must fall
     * within that first page; an empty recordList throws at getJSONObject(0).
     */
    private static JSONObject receptionsEvent() throws Exception {
        GetEventListRequest request = new GetEventListRequest();
        request.accountId = "0";
        request.handlerId = "103";
        request.pageSize = 10;
        // the list is newest first by time, and the seed's events may lie later today, so the new one has the highest id
        JSONArray events = new JSONObject(HttpUtil.getEventList(request)).getJSONArray("recordList");
        JSONObject newest = events.getJSONObject(0);
        for (int i = 1; i < events.length(); i++) {
            if (events.getJSONObject(i).getInt("id") > newest.getInt("id")) newest = events.getJSONObject(i);
        }
        return newest;
    }

    @Test
    public void chooseHandlersByName() {
        TestSupport.login(server, "admin");
        OrganizeInfo2 store = new OrganizeInfo2();
        store.setId(3);
        store.setOrgnName("一号店");
        Intent intent = new Intent().putExtra("EXTRA_ALREADY_SELECT", new ArrayList<UserInfo>()).putExtra("EXTRA_ORGAN", store);
        SelectDealPeopleActivity screen = Robolectric.buildActivity(SelectDealPeopleActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), SelectDealPeopleActivity.class)).setup().get();
        ListView groups = screen.findViewById(R.id.mListView);
        Dialog loading = ShadowDialog.getLatestDialog();
        // Advancing the main looper by 500 ms runs delayed posts, so the loading dialog captured
        // just before is the one whose closing is waited on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestSupport.waitFor(() -> !loading.isShowing());
        // The first group lists four users; typing a name in et_search filters it to one, and
        // confirming returns RESULT_CODE with that user, id 105.
        assertEquals(4, groupUsers(groups).getAdapter().getCount());
        ((TextView) screen.findViewById(R.id.et_search)).setText("小刘");
        ListView users = groupUsers(groups);
        assertEquals(1, users.getAdapter().getCount());
        TestSupport.tap(users.getChildAt(0));
        TestSupport.tap(screen.findViewById(R.id.tv_sure));
        ArrayList<UserInfo> result = (ArrayList<UserInfo>) shadowOf(screen).getResultIntent().getSerializableExtra("EXTRA_ALREADY_SELECT");
        assertEquals(SelectDealPeopleActivity.RESULT_CODE, shadowOf(screen).getResultCode());
        assertEquals(105, result.get(0).getId());
    }

    @Test
    public void fingerDrawingWithUndoAndRedo() throws Exception {
        // A blank 320 by 180 JPEG starts out black, so no pixel passes the green test before
        // drawing.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edit.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FingerDrawActivity.class).putExtra("edit_img", photo.getPath());
        FingerDrawActivity screen = Robolectric.buildActivity(FingerDrawActivity.class, intent).setup().get();
        ImageView image = screen.findViewById(R.id.image);
        // btn_line picks the straight-line tool; the drawable's bitmap is the one the strokes go
        // onto, so its pixels show each stroke directly.
        TestSupport.tap(screen.findViewById(R.id.btn_line));
        // the picture is drawn unscaled from the view's top left, at the screen's width
        Bitmap shown = ((BitmapDrawable) TestSupport.reachable(image).getDrawable()).getBitmap();
        int w = shown.getWidth(), x = w / 2, y = shown.getHeight() / 2;
        // The stroke runs from 1/16 to 15/16 of the width at half height, so it crosses the centre
        // pixel (x = w / 2) that undo and redo are checked against.
        touch(image, MotionEvent.ACTION_DOWN, w / 16f, y);
        touch(image, MotionEvent.ACTION_MOVE, w * 15 / 16f, y);
        touch(image, MotionEvent.ACTION_UP, w * 15 / 16f, y);
        assertTrue(green(shown.getPixel(x, y)));
        TestSupport.tap(screen.findViewById(R.id.undo));
        assertFalse(green(shown.getPixel(x, y)));
        TestSupport.tap(screen.findViewById(R.id.redo));
        assertTrue(green(shown.getPixel(x, y)));

        // The title's right button saves over the same file and finishes with edited_img set to
        // the input path; decoding it shows the stroke was written to disk.
        TestSupport.tap(screen.findViewById(R.id.iv_set_title_right));
        TestSupport.waitFor(screen::isFinishing);
        assertEquals(photo.getPath(), shadowOf(screen).getResultIntent().getStringExtra("edited_img"));
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        assertTrue(green(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)));
    }

    private static boolean green(int pixel) {
        // Strong green with little red marks the pen colour; black and the photo's other dark
        // pixels fail both tests.
        return Color.green(pixel) > 200 && Color.red(pixel) < 60;
    }

    private static void touch(View v, int action, float x, float y) {
        // Both downTime and eventTime are 0 and metaState is 0; the event goes straight to the
        // view's dispatchTouchEvent, skipping the window.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** No camera runs here: the surface is created by hand and the recorder writes no file. */
    @Test
    public void recordingShorterThanThreeSecondsIsRefused() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, TestSupport.login(server, "admin")).setup().get();
        shopMenu(home, R.id.tv_live_patrol);
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_button_3));
        Intent record = shadowOf(home).getNextStartedActivity();
        MediaRecoderAcitivity screen = Robolectric.buildActivity(MediaRecoderAcitivity.class, record).setup().get();
        SurfaceView recorder = screen.findViewById(R.id.movieRecorderView);
        // Nothing creates a real surface here, so each registered callback gets surfaceCreated by
        // hand before the record button is used.
        for (SurfaceHolder.Callback c : shadowOf(recorder).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(recorder.getHolder());
        View button = TestSupport.reachable(screen.findViewById(R.id.pg));

        // A two-second hold is refused with the too-short toast, so the minimum lies above two
        // seconds. A four-second hold dragged 200 px upward switches the tip to the
        // release-to-delete text, and releasing there discards the clip and leaves the screen
        // open.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        assertEquals("视频录制时间太短", ShadowToast.getTextOfLatestToast());
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        touch(button, MotionEvent.ACTION_MOVE, 10, -190);
        assertEquals("松开删除", ((TextView) screen.findViewById(R.id.tv_tips)).getText().toString());
        touch(button, MotionEvent.ACTION_UP, 10, -190);
        assertFalse(screen.isFinishing());

        // A four-second hold released in place is kept. Idling runs the posted finish, and the
        // result's videoPath ends with .mp4; handing it to home starts the store chooser.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        Intent video = shadowOf(screen).getResultIntent();
        assertTrue(video.getStringExtra("videoPath").endsWith(".mp4"));
        shadowOf(home).receiveResult(record, Activity.RESULT_OK, video);
        assertEquals(ChooseEntranceStore.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private static ListView groupUsers(ListView groups) {
        // After layout, the first child past the header rows is the first group, and its nested
        // mListView holds that group's users.
        ShadowLooper.idleMainLooper();
        return groups.getChildAt(groups.getHeaderViewsCount()).findViewById(R.id.mListView);
    }
}
