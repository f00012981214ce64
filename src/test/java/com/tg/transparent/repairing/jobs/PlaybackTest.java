/*
 * Drives the playback screen under Robolectric against a web API server that each test starts,
 * after logging in as "reception". Every player is built through player(Intent), which records its
 * controller. tearDown then dismisses all shown dialogs and takes each player through pause, stop
 * and destroy before stopping the server. Private state is read by reflection: the ruler's blocks
 * field and the heat map's imageUrl field. Robolectric runs posted main-thread work only when the
 * main looper is idled, so the tests idle it explicitly between steps.
 */
package com.tg.transparent.repairing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.TestSupport;
import com.tg.transparent.repairing.activity.play.PlayVideoActivity3;
import com.tg.transparent.repairing.activity.play.PlayerFragment;
import com.tg.transparent.repairing.activity.play.ThermodynamicChartActivity;
import com.tg.transparent.repairing.calendar.CaldroidSampleActivity;
import com.tg.transparent.repairing.json.devicelist.DeviceInfo;
import com.tg.transparent.repairing.utils.FileUtils;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.view.TimeRulesView;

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

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import webapi.WebApiServer;

/** Recorded history on the timeline, record / snapshot / mute, heat map. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * One server per test: created in setUp and stopped as the last step of tearDown.
     */
    private WebApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // Granted before the login and before any player is built, so everything that runs later
        // already holds READ_PHONE_STATE.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TestSupport.login(server, "reception");
    }

    /** Players and their dialogs are closed after each test, so nothing of them reaches the next one. */
    @After
    public void tearDown() {
        // Dialogs are dismissed first, while the activities that own them are still alive.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
        // Every controller that player(Intent) recorded goes through pause, stop and destroy in
        // lifecycle order. JUnit makes a new test instance per test, so the list only holds this
        // test's players.
        for (ActivityController<PlayVideoActivity3> c : players) {
            c.pause().stop().destroy();
        }
        server.stop();
    }

    /**
     * Filled only by player(Intent) and read only by tearDown.
     */
    private final List<ActivityController<PlayVideoActivity3>> players = new ArrayList<>();

    /**
     * The controller is added to players before setup, so tearDown still closes it if setup
     * throws. windowFocusChanged(true) gives the resumed window focus, as a real device would.
     */
    private PlayVideoActivity3 player(Intent i) {
        ActivityController<PlayVideoActivity3> c = Robolectric.buildActivity(PlayVideoActivity3.class, i);
        players.add(c);
        return c.setup().windowFocusChanged(true).get();
    }

    /**
     * One fixed, online, switched-on camera. Every test passes this same node id, name and serial,
     * so all of them address one device on the test server.
     */
    private static DeviceInfo camera() {
        DeviceInfo d = new DeviceInfo();
        d.setNodeId("1001_0");
        d.setDeviceName("前台");
        d.setSerialNum("TG3TS0001");
        d.setOnline("yes");
        d.setDeviceStatus("on");
        return d;
    }

    /** Opened from a snapshot's "playback" with its time, as the snapshot screens do. */
    private PlayVideoActivity3 open(String startTime) {
        // The device goes in under "device_info" and the start time under EXTRA_PLAY_START_TIME.
        // historyOnTimeline later parses the same string with PlayVideoActivity3.sdf.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity3.class);
        i.putExtra("device_info", camera());
        i.putExtra(PlayVideoActivity3.EXTRA_PLAY_START_TIME, startTime);
        PlayVideoActivity3 p = player(i);
        // Waits for the SDK login flag, then runs 1.5 s of main-looper time so delayed startup
        // work has run before the test inspects the screen.
        TestSupport.waitFor(TgApplication::isSDKLogin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return p;
    }

    /**
     * The fragment held in R.id.ll_replace_surface. The tests poll its getPlayStatus() until it
     * reaches 1 before acting.
     */
    private static PlayerFragment player(PlayVideoActivity3 p) {
        return (PlayerFragment) p.getFragmentManager().findFragmentById(R.id.ll_replace_surface);
    }

    /** The recorded segments drawn on the ruler. */
    private static List<?> segments(PlayVideoActivity3 p) {
        // Reads TimeRulesView's private blocks field from the view at R.id.wheelview. A missing or
        // renamed field surfaces as IllegalStateException wrapping the reflection error.
        try {
            Field f = TimeRulesView.class.getDeclaredField("blocks");
            f.setAccessible(true);
            return (List<?>) f.get(p.findViewById(R.id.wheelview));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Subtracts 86400000 ms, one day, from the current time and keeps only the date. The given
     * time is appended after one space, giving the "yyyy-MM-dd HH:mm:ss" form that open() is
     * passed.
     */
    private static String yesterday(String time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() - 86400000L)) + " " + time;
    }

    /**
     * A one-step swipe with event time 0 and y = 10: down at x = 100, move to 100 + dx, up at the
     * same point. historyOnTimeline passes a positive dx.
     */
    private static void drag(View ruler, float dx) {
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100 + dx, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
    }

    @Test
    public void historyOnTimeline() throws ParseException {
        String start = yesterday("10:00:00");
        PlayVideoActivity3 p = open(start);
        TestSupport.waitFor(() -> !segments(p).isEmpty());
        TestSupport.waitFor(() -> player(p).getPlayStatus() == 1);
        // The ruler starts 150 s before the given time; one label spacing back is one hour earlier.
        drag(p.findViewById(R.id.wheelview), 60 * p.getResources().getDisplayMetrics().density);
        // Worked value: 10:00:00 minus 150 s is 09:57:30, and minus a further 3600 s is 08:57:30
        // on the same day. The label must therefore start with that date and "08:57:".
        Date dragged = new Date(PlayVideoActivity3.sdf.parse(start).getTime() - (150 + 3600) * 1000L);
        // Only the text up to the minute's colon is compared, so the seconds shown after the drag
        // are not checked.
        assertTrue(((TextView) p.findViewById(R.id.tv_time)).getText().toString()
                .startsWith(new SimpleDateFormat("yyyy年M月d号 - HH:mm:", Locale.CHINA).format(dragged)));
        // Two seconds of main-looper time run whatever the drag scheduled. Status must then reach
        // 1 again before the calendar is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.waitFor(() -> player(p).getPlayStatus() == 1);
        TestSupport.tap(p.findViewById(R.id.tv_all_time));
        Intent cal = TestSupport.nextStarted(p);
        assertEquals(CaldroidSampleActivity.class.getName(), cal.getComponent().getClassName());
        // The calendar is built from the exact intent the player started, so that intent can serve
        // as the request when the result is handed back.
        CaldroidSampleActivity calendar = Robolectric.buildActivity(CaldroidSampleActivity.class, cal).setup().get();
        GridView days = calendar.findViewById(R.id.gv_day);
        // Finds the first grid cell whose item equals "1", skipping any leading cells. The loop
        // relies on such a cell existing.
        int first = 0;
        while (!"1".equals(days.getAdapter().getItem(first))) {
            first++;
        }
        TestSupport.tap(item(days, first));
        assertEquals(CaldroidSampleActivity.RESULT_DATE, shadowOf(calendar).getResultCode());
        Intent chosen = shadowOf(calendar).getResultIntent();
        // Results are not delivered between activities built separately, so the calendar's result
        // code and intent are passed to the player by hand, along with the original request.
        shadowOf(p).receiveResult(cal, CaldroidSampleActivity.RESULT_DATE, chosen);
        // The chosen day is taken from the "DATE" extra and compared by date only, in the same
        // pattern that the strip items are formatted with.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format((Date) chosen.getSerializableExtra("DATE"));
        GridView strip = p.findViewById(R.id.gridView);
        boolean shown = false;
        // The strip in R.id.gridView must hold a Date on the chosen day. "|=" keeps shown true
        // once any item matches.
        for (int k = 0; k < strip.getAdapter().getCount(); k++) {
            shown |= day.equals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format((Date) strip.getAdapter().getItem(k)));
        }
        assertTrue(shown);
    }

    @Test
    public void recordSnapshotAndMute() {
        // Unlike open(), no start time is passed and no extra idling is done; the test only waits
        // for status 1.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity3.class);
        i.putExtra("device_info", camera());
        PlayVideoActivity3 p = player(i);
        TestSupport.waitFor(() -> player(p).getPlayStatus() == 1);
        // As this test uses the gallery: position 1 takes a snapshot, position 0 records when
        // tapped twice, and position 2 toggles sound.
        Gallery gallery = p.findViewById(R.id.bottomGallery);
        TestSupport.tap(item(gallery, 1));
        // The toast marks the end of the snapshot. The picture folder (getUserPath with false)
        // must then hold exactly one file, so it has to start empty.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        File[] pictures = new File(FileUtils.getUserPath(p, false)).listFiles();
        assertEquals(1, pictures.length);
        // The toast text is image_save_to followed directly by the saved file's path.
        assertEquals(p.getString(R.string.image_save_to) + pictures[0].getPath(), ShadowToast.getTextOfLatestToast());
        // Selecting the position and idling first means item() returns that position's laid-out
        // child.
        select(gallery, 0);
        // First tap on position 0 starts recording; the second ends it. The video folder
        // (getUserPath with true) must then hold exactly one file.
        TestSupport.tap(item(gallery, 0));
        TestSupport.tap(item(gallery, 0));
        TestSupport.waitFor(() -> new File(FileUtils.getUserPath(p, true)).listFiles().length == 1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(p.getString(R.string.video_save_to)));
        // icon() reads the adapter's freshly built view, so it reflects the adapter's current
        // state. Sound starts off, and one tap on position 2 turns it on.
        assertEquals(R.drawable.selector_cbx_sound_off, icon(gallery, 2));
        select(gallery, 2);
        TestSupport.tap(item(gallery, 2));
        assertEquals(R.drawable.selector_cbx_sound_on, icon(gallery, 2));
    }

    @Test
    public void heatMapRefreshAndSave() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PlayVideoActivity3.class);
        i.putExtra("device_info", camera());
        PlayVideoActivity3 p = player(i);
        // Here only the SDK login is awaited before the title's right button opens the heat map.
        TestSupport.waitFor(TgApplication::isSDKLogin);
        TestSupport.tap(p.findViewById(R.id.tv_inner_title_right));
        Intent heat = TestSupport.nextStarted(p);
        ThermodynamicChartActivity chart = Robolectric.buildActivity(ThermodynamicChartActivity.class, heat).setup().get();
        ImageView image = chart.findViewById(R.id.iv_chart);
        // The chart's URL must end in "_0_0.jpg" on first load and in "_0_1.jpg" after
        // btn_change_bg is tapped; only these suffixes are checked.
        TestSupport.waitFor(() -> url(chart).endsWith("_0_0.jpg"));
        // The image view must be laid out taller than 300 px, and its drawable must become a
        // bitmap at least 100 px wide.
        assertTrue(image.getHeight() > 300);
        TestSupport.waitFor(() -> image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() >= 100);
        TestSupport.tap(chart.findViewById(R.id.btn_change_bg));
        TestSupport.waitFor(() -> url(chart).endsWith("_0_1.jpg"));
        // A long press opens a dialog, and its tv_dialog_buttom1 button triggers the save.
        image.performLongClick();
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_buttom1));
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(chart.getString(R.string.image_save_to)));
        // The saved path is whatever follows the image_save_to prefix in the toast. The file at
        // that path must be non-empty.
        String saved = ShadowToast.getTextOfLatestToast().substring(chart.getString(R.string.image_save_to).length());
        assertTrue(new File(saved).length() > 0);
    }

    /** The heat map address the screen shows. */
    private static String url(ThermodynamicChartActivity chart) {
        // Reads the private imageUrl field. String.valueOf turns a null into "null", so the
        // endsWith polls simply keep waiting until the field is set.
        try {
            Field f = ThermodynamicChartActivity.class.getDeclaredField("imageUrl");
            f.setAccessible(true);
            return String.valueOf(f.get(chart));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The laid-out item of a list or gallery at the position. */
    private static View item(AdapterView<?> list, int position) {
        // Idles first so pending layout has run. The adapter position then becomes a child index:
        // with first visible 0, position 2 is child 2. An off-screen position gives null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * setSelection takes effect through posted work, and the idle applies it before the caller's
     * next tap.
     */
    private static void select(Gallery gallery, int position) {
        gallery.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getView with a null convertView builds a fresh item. Its first child must be an ImageView,
     * and Robolectric's shadow reports which resource id the drawable was created from.
     */
    private static int icon(Gallery gallery, int position) {
        View item = gallery.getAdapter().getView(position, null, gallery);
        ImageView image = (ImageView) ((ViewGroup) item).getChildAt(0);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }
}
