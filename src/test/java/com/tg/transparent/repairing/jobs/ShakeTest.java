/*
 * Walks the shake-to-inspect flow for "manager2". The main screen's shop menu leads to
 * ShakeActivity; tv_start plus five seconds of main-looper time lead on to AutoVisitActivity,
 * which loads pictures from the server the test starts. A picture's button must then open
 * CreateVisitEventActivity, carrying the picture's shop and a saved image file. Each screen is
 * built by hand from the intent the previous one left queued.
 */
package com.tg.transparent.repairing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.TestSupport;
import com.tg.transparent.repairing.activity.MainActivity;
import com.tg.transparent.repairing.activity.find.AutoVisitActivity;
import com.tg.transparent.repairing.activity.find.CreateVisitEventActivity;
import com.tg.transparent.repairing.activity.find.ShakeActivity;
import com.tg.transparent.repairing.entity.OrganizeInfo2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;

import webapi.WebApiServer;

/** Shake to inspect random camera pictures, and make an event of one. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {
    private WebApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void shakeShowsRandomPicturesAndOneBecomesAnEvent() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, TestSupport.login(server, "manager2")).setup().get();
        // EventsTest.shopMenu is passed the tv_shake_to_visit entry. The intent it leaves queued
        // on the main screen is what builds ShakeActivity.
        EventsTest.shopMenu(home, R.id.tv_shake_to_visit);
        ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        TestSupport.tap(shake.findViewById(R.id.tv_start));
        // The five seconds of looper time, run after the start tap, are what let ShakeActivity
        // move on to AutoVisitActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(shake).getNextStartedActivity();
        assertEquals(AutoVisitActivity.class.getName(), next.getComponent().getClassName());

        AutoVisitActivity visit = Robolectric.buildActivity(AutoVisitActivity.class, next).setup().get();
        ListView list = visit.findViewById(R.id.mListView);
        // Waits for any rows to load, then requires exactly four.
        TestSupport.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(4, list.getAdapter().getCount());
        // Idled so the rows are laid out and child 0 exists.
        ShadowLooper.idleMainLooper();
        TestSupport.tap(list.getChildAt(0).findViewById(R.id.btn_nv_pic));
        Intent create = TestSupport.nextStarted(visit);
        assertEquals(CreateVisitEventActivity.class.getName(), create.getComponent().getClassName());
        // The shop arrives as a Serializable OrganizeInfo2 under EXTRA_VISIT_SHOP, and the picture
        // as a file path under EXTRA_VISIT_SHOP_IMAGE_BITMAP; the file must be non-empty.
        assertEquals("一号店", ((OrganizeInfo2) create.getSerializableExtra("EXTRA_VISIT_SHOP")).getOrgnName());
        assertTrue(new File(create.getStringExtra("EXTRA_VISIT_SHOP_IMAGE_BITMAP")).length() > 0);
    }
}
