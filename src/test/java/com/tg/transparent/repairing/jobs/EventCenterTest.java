/*
 * Exercises the event centre against a seeded local server: which events each account sees in its
 * to-handle and created-by-me lists, the footer's no-more-data toast, and dealing an event from
 * its detail screen. After a deal the centre reloads, the row reads as dealt, and the reopened
 * detail no longer offers the action. The helpers locate whichever of the content frame's lists is
 * currently visible and allow for the pull-to-refresh header that wraps its adapter. openCenter
 * logs in first, so each test picks its account before the activity is built.
 */
package com.tg.transparent.repairing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.TestSupport;
import com.tg.transparent.repairing.activity.find.EventCenterActivity;
import com.tg.transparent.repairing.activity.find.EventDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import webapi.WebApiServer;

/** The event centre's two lists and an event's detail. */
@RunWith(RobolectricTestRunner.class)
public class EventCenterTest {
    private WebApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static EventCenterActivity openCenter(WebApiServer server, String account) {
        TestSupport.login(server, account);
        EventCenterActivity center = Robolectric.buildActivity(EventCenterActivity.class).setup().get();
        // Returns only after the first load's progress dialog has closed, so callers see filled
        // rows.
        waitLoaded();
        return center;
    }

    private static void waitLoaded() {
        // Idling first lets the load post its progress dialog, so the latest dialog is the one to
        // wait on.
        ShadowLooper.idleMainLooper();
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor(() -> !loading.isShowing());
    }

    /** The visible list's rows (the pull-to-refresh header and footer left out). */
    private static ListAdapter rows(Activity a) {
        ListView list = visibleList(a.findViewById(R.id.f_content));
        // The ListView wraps the real adapter in a HeaderViewListAdapter because of the refresh
        // header and footer; unwrapping gives counts and rows of data only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Taps the visible list's row as laid out (the pull-to-refresh header comes first). */
    private static void tapRow(Activity a, int row) {
        ShadowLooper.idleMainLooper();
        // Child 0 is the refresh header, so data row n is child n + 1. Idling first lets the list
        // lay out its children.
        TestSupport.tap(visibleList(a.findViewById(R.id.f_content)).getChildAt(1 + row).findViewById(R.id.ll_root));
    }

    private static ListView visibleList(View content) {
        // The content frame holds one list per tab and shows one; the first VISIBLE child's
        // img_list is returned, or null when none is visible.
        android.view.ViewGroup g = (android.view.ViewGroup) content;
        for (int i = 0; i < g.getChildCount(); i++) {
            View child = g.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) return child.findViewById(R.id.img_list);
        }
        return null;
    }

    @Test
    public void eventsToHandleAndEventsICreated() {
        EventCenterActivity center = openCenter(server, "manager2");
        ListAdapter toHandle = rows(center);
        // manager2 has one event to handle. The last laid-out child is the footer; tapping it asks
        // for another page, and the server has none, giving the no_more_data toast.
        assertEquals(1, toHandle.getCount());
        ListView list = visibleList(center.findViewById(R.id.f_content));
        ShadowLooper.idleMainLooper();
        TestSupport.tap(list.getChildAt(list.getChildCount() - 1));
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(center.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());

        // Switching to the created-by-me tab starts a new load, so the test waits again before
        // reading its one row, whose status is un_deal_2.
        TestSupport.tap(center.findViewById(R.id.btn_my_event));
        waitLoaded();
        ListAdapter mine = rows(center);
        assertEquals(1, mine.getCount());
        assertEquals(center.getString(R.string.un_deal_2),
                ((TextView) mine.getView(0, null, null).findViewById(R.id.txt_status)).getText().toString());
    }

    @Test
    public void handleAnEventThenItIsGreyed() {
        EventCenterActivity center = openCenter(server, "reception");
        // reception has no created-by-me tab (the button is gone) and three events to handle.
        assertEquals(View.GONE, center.findViewById(R.id.btn_my_event).getVisibility());
        ListAdapter rows = rows(center);
        assertEquals(3, rows.getCount());
        tapRow(center, 0);
        Intent open = shadowOf(center).getNextStartedActivity();
        // The started intent is only recorded, so the detail screen is built from it by hand.
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, open).setup().get();
        assertEquals("前台桌面杂乱", ((TextView) detail.findViewById(R.id.tv_question_desc)).getText().toString());
        TextView deal = detail.findViewById(R.id.tv_deal);
        assertEquals(detail.getString(R.string.deal), deal.getText().toString());
        // A successful deal finishes the detail screen and shows deal_event_success.
        TestSupport.tap(deal);
        TestSupport.waitFor(detail::isFinishing);
        assertEquals(detail.getString(R.string.deal_event_success), ShadowToast.getTextOfLatestToast());

        // Handing the detail's result code back to the centre triggers its reload; afterwards row
        // 0 reads already_deal.
        shadowOf(center).receiveResult(open, shadowOf(detail).getResultCode(), null);
        waitLoaded();
        assertEquals(center.getString(R.string.already_deal),
                ((TextView) rows(center).getView(0, null, null).findViewById(R.id.txt_status)).getText().toString());
        tapRow(center, 0);
        EventDetailActivity again = Robolectric.buildActivity(EventDetailActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
        // A dealt event reopens with deal_1 on the action and no click listener, so tapping it
        // does nothing.
        assertEquals(again.getString(R.string.deal_1), ((TextView) again.findViewById(R.id.tv_deal)).getText().toString());
        assertFalse(again.findViewById(R.id.tv_deal).hasOnClickListeners());

        // with the server gone, dealing another event shows a network error and keeps its screen
        tapRow(center, 1);
        EventDetailActivity second = Robolectric.buildActivity(EventDetailActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
        // The server is stopped only after the second detail has been built, so only the deal
        // request fails.
        server.stop();
        TestSupport.tap(second.findViewById(R.id.tv_deal));
        TestSupport.waitFor(() -> second.getString(R.string.network_exception).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(second.isFinishing());
    }
}
