/*
 * Tests the messaging features against a web API test server that is started fresh for each test.
 * Covers owner feedback in the main screen's message tab and in OwnerMessageActivity, replying to
 * feedback, unread badges on the main screen, and system messages stored locally through
 * DatabaseStore. `main` logs in with the chosen account and keeps the main screen's controller in
 * `home`, so tearDown can pause it. `list` and `rows` read the message list only after the main
 * looper has gone idle, so changes the adapter posted are visible first.
 */
package com.tg.transparent.repairing.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.TestSupport;
import com.tg.transparent.repairing.activity.MainActivity;
import com.tg.transparent.repairing.activity.OwnerMessageActivity;
import com.tg.transparent.repairing.activity.SystemMessageActivity;
import com.tg.transparent.repairing.db.DatabaseStore;
import com.tg.transparent.repairing.entity.MessageEntity;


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

import webapi.WebApiServer;

/** Owner feedback, replies, badges and system messages. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    private WebApiServer server;
    /**
     * Holds only the most recent main screen's controller. It stays null in tests that never build
     * a main screen, and tearDown skips the pause in that case.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() throws Exception {
        // No login here, because each test logs in with the account it needs.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // a paused main screen ends its poll timers, which would otherwise tick on into later tests
        if (home != null) home.pause();
        server.stop();
    }

    private MainActivity main(String account) {
        // The intent returned by login is the one the main screen is built from, so the screen
        // starts as that account.
        home = Robolectric.buildActivity(MainActivity.class, TestSupport.login(server, account)).setup();
        MainActivity main = home.get();
        // Tests tap the message tab, so they first wait until the tab is enabled.
        TestSupport.waitFor(() -> main.findViewById(R.id.tab_message).isEnabled());
        return main;
    }

    /** The message list, laid out as the screen shows it. */
    private static ListView list(View root) {
        ShadowLooper.idleMainLooper();
        return root.findViewById(R.id.lv_message);
    }

    private static int rows(View root) {
        // Returns -1 while the list is not yet in the view tree. Conditions like "== 2" then keep
        // waiting instead of failing on a null list.
        return list(root) == null ? -1 : list(root).getCount();
    }

    /**
     * Inserts straight into the local database, with no server involved. Each message's time is
     * the current millis plus its index, so later messages sort as newer. With n = 2, the message
     * titled with index 1 is the newer one.
     */
    private static void addSystemMessages(String account, int n) {
        for (int i = 0; i < n; i++) {
            MessageEntity m = new MessageEntity();
            m.account = account;
            m.title = "系统通知" + i;
            m.content = "内容" + i;
            m.time = String.valueOf(System.currentTimeMillis() + i);
            DatabaseStore.getInstance(RuntimeEnvironment.getApplication()).addMessage(m);
        }
    }

    @Test
    public void ownerMessagesTabListsTheStoresFeedback() {
        MainActivity main = main("reception");
        TestSupport.tap(main.findViewById(R.id.tab_message));
        // The "reception" account's store has two feedback entries on the server.
        TestSupport.waitFor(() -> rows(main.findViewById(R.id.id_content)) == 2);
        View row = list(main.findViewById(R.id.id_content)).getChildAt(1);
        assertEquals("沪C34567 王五", ((TextView) row.findViewById(R.id.tv_message_name)).getText().toString());
        // The second row already has replies, so its reply section is shown.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_reply_show).getVisibility());

        // The standalone feedback screen loads the same two rows without going through the main
        // screen.
        OwnerMessageActivity old = Robolectric.buildActivity(OwnerMessageActivity.class).setup().get();
        TestSupport.waitFor(() -> rows(old.getWindow().getDecorView()) == 2);
    }

    @Test
    public void receptionRepliesToFeedback() {
        MainActivity main = main("reception");
        TestSupport.tap(main.findViewById(R.id.tab_message));
        View content = main.findViewById(R.id.id_content);
        TestSupport.waitFor(() -> rows(content) == 2);
        // Tapping the reply icon opens the row's reply input, so the row is looked up again
        // afterwards.
        TestSupport.tap(list(content).getChildAt(0).findViewById(R.id.iv_reply));
        View row = list(content).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_reply).getVisibility());
        TestSupport.tap(row.findViewById(R.id.btn_reply));
        // An empty reply is refused with a toast before anything is sent.
        assertEquals(main.getString(R.string.tip_reply_null), ShadowToast.getTextOfLatestToast());

        ((EditText) row.findViewById(R.id.et_reply)).setText("谢谢您的好评");
        TestSupport.tap(row.findViewById(R.id.btn_reply));
        TestSupport.waitFor(() -> main.getString(R.string.tip_reply_success).equals(ShadowToast.getTextOfLatestToast()));
        TestSupport.waitFor(() -> list(content).getChildAt(0).findViewById(R.id.ll_reply_show).getVisibility() == View.VISIBLE);
        ListView replies = list(content).getChildAt(0).findViewById(R.id.lv_reply_message);
        // The posted reply appears in the row's own reply list, prefixed by the sender's name and
        // a full-width colon.
        assertEquals("前台小王：谢谢您的好评",
                ((TextView) replies.getChildAt(0).findViewById(R.id.tv_nv_reply_content)).getText().toString());
        // After a successful send, the input section closes again.
        assertEquals(View.GONE, list(content).getChildAt(0).findViewById(R.id.ll_reply).getVisibility());
    }

    @Test
    public void mainScreenShowsUnreadBadges() {
        // Added before login so the unread count already includes them when the main screen first
        // reads it.
        addSystemMessages("reception", 6);
        MainActivity main = main("reception");
        TextView owner = main.findViewById(R.id.tv_new_message);
        // The owner badge counts the two feedback entries.
        TestSupport.waitFor(() -> owner.getVisibility() == View.VISIBLE && "2".equals(owner.getText().toString()));
        TextView system = main.findViewById(R.id.tv_system_message_num);
        TestSupport.waitFor(() -> system.getVisibility() == View.VISIBLE);
        // With six unread system messages, the badge shows three middle dots instead of a number.
        assertEquals("\u00b7\u00b7\u00b7", system.getText().toString());
        GridView grid = main.findViewById(R.id.gv_item);
        // getView is called with no view to reuse, so grid item 3 is built fresh and reflects the
        // current count.
        TestSupport.waitFor(() -> "3".equals(((TextView) grid.getAdapter().getView(3, null, grid).findViewById(R.id.tv_message_num)).getText().toString()));
    }

    @Test
    public void systemMessagesShowReadAndUnread() {
        MainActivity main = main("reception");
        // The right title button starts the system message screen. The same intent is used to open
        // it three times below.
        TestSupport.tap(main.findViewById(R.id.iv_title_right));
        Intent open = TestSupport.nextStarted(main);
        var controller = Robolectric.buildActivity(SystemMessageActivity.class, open).setup();
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        // With no stored messages, the screen shows a no_data toast.
        assertEquals(main.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
        // The screen is torn down completely, so the next build starts over and loads again from
        // the database.
        controller.pause().stop().destroy();

        addSystemMessages("reception", 2);
        controller = Robolectric.buildActivity(SystemMessageActivity.class, open).setup();
        SystemMessageActivity screen = controller.get();
        TestSupport.waitFor(() -> rows(screen.getWindow().getDecorView()) == 2);
        // Rows are newest first: the message with the larger time, index 1, is row 0.
        assertEquals("系统通知1", ((TextView) list(screen.getWindow().getDecorView()).getChildAt(0).findViewById(R.id.tv_nv_msg_title)).getText().toString());
        assertEquals("您有2条未读消息，请及时处理，谢谢!", ((TextView) screen.findViewById(R.id.tv_unread_num)).getText().toString());
        controller.pause().stop().destroy();

        SystemMessageActivity again = Robolectric.buildActivity(SystemMessageActivity.class, open).setup().get();
        TestSupport.waitFor(() -> rows(again.getWindow().getDecorView()) == 2);
        // On the third opening the unread banner is hidden, so having shown the list earlier
        // marked both messages read.
        assertEquals(View.GONE, again.findViewById(R.id.ll_unread).getVisibility());
    }
}
