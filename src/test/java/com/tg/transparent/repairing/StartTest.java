/*
 * Drives the app's first screens under Robolectric against a local WebApiServer that each test
 * starts in setUp and stops in tearDown. The tests cover the splash's delayed hand-off to login, a
 * successful login that stores the account and server address and opens the main tabs, and two
 * refused logins. Any login in a test therefore reaches that test's own server.
 */
package com.tg.transparent.repairing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tg.transparent.repairing.activity.GuideActivity;
import com.tg.transparent.repairing.activity.LoginActivity;
import com.tg.transparent.repairing.activity.MainActivity;
import com.tg.transparent.repairing.utils.PreferencesHelper;
import com.tg.transparent.repairing.utils.TgApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import webapi.WebApiServer;

/** The app's start: splash, login, main tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private WebApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void splashThenLoginThenMainTabs() {
        // setup() takes the splash through create, start and resume, so its one-second timer is
        // already running before the pause below.
        ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup();
        GuideActivity splash = guide.get();
        // left and come back to within its second, the splash opens login once, a second after the return
        guide.pause();
        // Advancing the main looper a full second while paused starts nothing, so the pause holds
        // back the hand-off rather than letting it fire late.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(splash).getNextStartedActivity());
        guide.resume();
        // After the resume, one more second is enough to open login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A second queued start would show here, so this proves login was launched only once and
        // not once per resume.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Logging in as admin stores account id 101 and the server's address in preferences and
        // sets a role type of 20 on the current user. The returned intent is what MainActivity is
        // built from below.
        Intent main = TestSupport.login(server, "admin");
        assertEquals(101, new PreferencesHelper(RuntimeEnvironment.getApplication()).getLong("lately_acc_id", 0));
        assertEquals(TestSupport.address(server),
                new PreferencesHelper(RuntimeEnvironment.getApplication()).getString("login_ip_addr"));
        assertEquals(20, TgApplication.getCurrentUser().getRoleType());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        assertNotNull(controller.get().findViewById(R.id.id_content));
        assertFalse(controller.get().isFinishing());
        controller.pause(); // ends the main screen's poll timers
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = TestSupport.typeLogin(server, "admin", "wrong-pw");
        // The server's rejection reaches the screen asynchronously, so the test waits for a toast
        // before reading it. The screen stays open and starts nothing.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequest() {
        // The empty account is refused with a toast that is already present, with no wait, and
        // nothing is started.
        LoginActivity login = TestSupport.typeLogin(server, "", TestSupport.PASSWORD);
        assertEquals(login.getString(R.string.tip_account_null), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
