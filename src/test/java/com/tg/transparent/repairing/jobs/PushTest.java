/*
 * Checks how the app handles push broadcasts and a forced sign-out, against a web API server
 * started per test. push() imitates the push host: it broadcasts an intent carrying id, title,
 * alert and an extra string, then idles the main looper so the receivers have run by the next
 * line. Outcomes depend on which activity is on top, so onTop() fakes the running task list before
 * a push. stored() reads the saved message count for "reception" directly from the database. The
 * main screen's controller is kept in home so tearDown can pause it.
 */
package com.tg.transparent.repairing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.TestSupport;
import com.tg.transparent.repairing.activity.LoginActivity;
import com.tg.transparent.repairing.activity.MainActivity;
import com.tg.transparent.repairing.activity.SystemMessageActivity;
import com.tg.transparent.repairing.db.DatabaseStore;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;
import com.zentalix.yuanjian.family.Utils.constant.TGLoginType;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;

import java.util.List;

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

import cn.jpush.android.api.JPushInterface;
import webapi.WebApiServer;

/** Push notifications and being signed out elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private WebApiServer server;
    /**
     * Set only by receivedPushIsStoredAndScreensRefresh; it stays null in the other tests, which
     * is what tearDown checks.
     */
    private ActivityController<MainActivity> home;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // a paused main screen ends its poll timers, which would otherwise tick on into later tests
        if (home != null) home.pause();
        // Stopped after the pause, so the main screen has already stopped polling when the server
        // goes away.
        server.stop();
    }

    /** What the push service's host broadcasts for a notification. */
    private void push(String action, int id, String extra) {
        // Title and alert are built from the id (id 2 gives "通知2" and "内容2"), so a list row can be
        // matched to its push.
        Intent intent = new Intent(action);
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id);
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "通知" + id);
        intent.putExtra(JPushInterface.EXTRA_ALERT, "内容" + id);
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private void onTop(Class<?> activity) {
        // Replaces the whole task list with a single task whose top activity is the given class;
        // each call overrides the previous one.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, activity);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
    }

    private int stored() {
        // Counts from DatabaseStore rather than a screen, so it also covers pushes that no open
        // screen shows.
        return DatabaseStore.getInstance(app).getMessageList("reception").size();
    }

    @Test
    public void receivedPushIsStoredAndScreensRefresh() {
        // TestSupport.login returns the intent that the main screen is built from.
        home = Robolectric.buildActivity(MainActivity.class, TestSupport.login(server, "reception")).setup();
        MainActivity main = home.get();
        onTop(MainActivity.class);
        // While MainActivity is on top, a push must raise the badge to "1" and make it visible.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 1, "{\"msgType\":8}");
        TextView badge = main.findViewById(R.id.tv_system_message_num);
        TestSupport.waitFor(() -> "1".equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, badge.getVisibility());

        TestSupport.tap(main.findViewById(R.id.iv_title_right));
        // The message screen is built from the intent that iv_title_right started; its list must
        // show the one stored message.
        SystemMessageActivity screen = Robolectric.buildActivity(SystemMessageActivity.class, TestSupport.nextStarted(main)).setup().get();
        ListView list = screen.findViewById(R.id.lv_message);
        TestSupport.waitFor(() -> list.getCount() == 1);
        onTop(SystemMessageActivity.class);
        // With SystemMessageActivity on top, a second push refreshes the open list to two rows,
        // newest first, so child 0 has title "通知2".
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 2, "{\"msgType\":4,\"eventId\":2}");
        TestSupport.waitFor(() -> list.getCount() == 2);
        // Idled so the list lays out its children before getChildAt.
        ShadowLooper.idleMainLooper();
        assertEquals("通知2", ((TextView) list.getChildAt(0).findViewById(R.id.tv_nv_msg_title)).getText().toString());

        // An extra that is not JSON is not stored; the count stays at 2.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 3, "not json");
        assertEquals(2, stored());
    }

    @Test
    public void openedPushGoesToMessagesOrLogin() {
        // With nobody logged in and an empty task list, opening a notification starts
        // LoginActivity.
        Robolectric.buildActivity(LoginActivity.class).setup();
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, 1, "{\"msgType\":8}");
        // getNextStartedActivity consumes the queued intent, so the assertNull below sees only
        // what the second push starts.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Once LoginActivity is on top, the same push starts nothing.
        onTop(LoginActivity.class);
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, 1, "{\"msgType\":8}");
        assertNull(shadowOf(app).getNextStartedActivity());

        // After login, opening a notification starts SystemMessageActivity with
        // FLAG_ACTIVITY_NEW_TASK, which a start from outside an activity context requires.
        TestSupport.login(server, "reception");
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, 1, "{\"msgType\":8}");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SystemMessageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void signedOutWhenTheAccountLogsInElsewhere() {
        TestSupport.login(server, "reception");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginRequest login = new LoginRequest();
        login.setServerIP("127.0.0.1");
        login.setServerPort((short) 13000);
        login.setUser("reception");
        login.setPwd(TestSupport.PASSWORD);
        // A direct SDK login using this device's unique id, so the later login under "other-phone"
        // is a second session for the same account.
        login.setNodeID(ToolUtils.getUniqueId(app));
        login.setLoginType(TGLoginType.TGLOGIN_Company.getType());
        PersonManager.getPersonManager().doLogin(login);
        // A handle above 0 means this login is done. The handle later dropping to 0 or below shows
        // the sign-out took effect.
        TestSupport.waitFor(() -> PersonManager.getPersonManager().getLoginHandle() > 0);

        // A sign-out broadcast naming another package must be ignored, so no activity may start.
        Intent other = new Intent("action_account_login_in_other_place").putExtra("package_name", "com.example.other");
        app.sendBroadcast(other);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedActivity());

        // the same account logs in on another phone
        TGClientSDK.getInstance().TGClient_AsyncLogin("127.0.0.1", (short) 13000, "reception", TestSupport.PASSWORD, "other-phone", (json, handle) -> { }, 0);
        // peek waits without consuming, so the next line still receives the LoginActivity intent.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        TestSupport.waitFor(() -> PersonManager.getPersonManager().getLoginHandle() <= 0);
        // The login_in_other_place toast appears only once LoginActivity is built from the intent
        // it was sent, after the handle has dropped.
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        assertEquals(app.getString(R.string.login_in_other_place), ShadowToast.getTextOfLatestToast());
    }
}
