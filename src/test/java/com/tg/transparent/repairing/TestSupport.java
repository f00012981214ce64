/*
 * Shared helpers that let tests drive the app as a user would. startServer must run first in each
 * test: it pauses main screens from earlier tests, clears static state by reflection and starts a
 * new server. typeLogin and login fill the login form with that server's address. waitFor is the
 * common wait, pumping the main looper while background work runs on real threads, and tap refuses
 * views a user could not reach.
 */
package com.tg.transparent.repairing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.tg.transparent.repairing.activity.LoginActivity;
import com.tg.transparent.repairing.activity.MainActivity;
import com.tg.transparent.repairing.db.DatabaseHelper;
import com.tg.transparent.repairing.db.DatabaseStore;
import com.tg.transparent.repairing.utils.LoadingDialog;
import com.tg.transparent.repairing.utils.TgApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import webapi.WebApiServer;

/** Starts the web API replacement and logs in through the login screen, as a user would. */
public final class TestSupport {
    public static final String PASSWORD = "123456";

    /**
     * Every MainActivity created since the last startServer call, recorded by the lifecycle
     * callback so that the next call can stop its timers.
     */
    private static final List<MainActivity> mainScreens = new ArrayList<>();

    private TestSupport() {
    }

    /**
     * A fresh replacement server (data from the seed) on a free 127.0.0.1 port. FileProvider, the SQLite
     * singletons, the loading dialog and the chosen store outlive a test, so they are cleared as for a new process.
     */
    public static WebApiServer startServer() {
        // main screens of earlier tests would go on polling from their timer threads
        for (MainActivity main : mainScreens) main.pauseTimer();
        mainScreens.clear();
        // Robolectric gives each test a new application, so this registration covers the current
        // test only; the static list carries its screens on to the next call.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle state) {
                if (a instanceof MainActivity) mainScreens.add((MainActivity) a);
            }
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle state) {}
            public void onActivityDestroyed(Activity a) {}
        });
        // Static fields live on from test to test in the same JVM, so each is reset as a new
        // process would find it.
        reset(FileProvider.class, "sCache");
        reset(DatabaseStore.class, "instance");
        reset(DatabaseHelper.class, "instance");
        reset(LoadingDialog.class, "currentInstance");
        TgApplication.setOrganId(0);
        TgApplication.setOrgansCount(0);
        TgApplication.setSDKLogin(false);
        // Port 0 lets the server take any free port; address reads the chosen port back.
        return WebApiServer.start(0);
    }

    private static void reset(Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            // A Map field is emptied in place and kept, and any other field is set to null. A
            // missing field name makes startServer throw IllegalStateException.
            if (f.get(null) instanceof Map) ((Map<?, ?>) f.get(null)).clear();
            else f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String address(WebApiServer server) {
        return "127.0.0.1:" + server.port();
    }

    /** Types the account, password and server address into LoginActivity and taps login. */
    public static LoginActivity typeLogin(WebApiServer server, String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        ((EditText) login.findViewById(R.id.et_ip)).setText(address(server));
        // The tap goes through tap, so a login button that is hidden or off screen fails the test
        // instead of being clicked.
        tap(login.findViewById(R.id.btn_login));
        return login;
    }

    /** Logs in and returns the intent for MainActivity that the login screen started. */
    public static Intent login(WebApiServer server, String account) {
        LoginActivity login = typeLogin(server, account, PASSWORD);
        // A successful login shows as the login screen finishing; a failed one leaves it open, so
        // waitFor times out and fails.
        waitFor(login::isFinishing);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().endsWith("MainActivity"));
        return next;
    }

    /**
     * Runs the main looper until the condition holds (background tasks finish on their own threads). Its clock
     * moves on with each pass, so the app's delayed messages run as they would on a device.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The bound is ten seconds of wall time, not looper time, so a condition that never holds
        // fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves looper time by 10 ms and sleeps 10 ms of real time, so about a
            // thousand passes fit before the timeout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits until the activity started another one, and returns that intent. */
    public static Intent nextStarted(Activity activity) {
        // peek leaves the intent queued, so the following get returns that same intent and removes
        // it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Fails unless the view is shown and, once any scrolling parent has brought it into view, has an area in its window. */
    public static <T extends View> T reachable(T view) {
        ShadowLooper.idleMainLooper(); // a view just shown or moved is laid out first
        assertTrue("not shown: " + view, view.isShown());
        // Scrolling parents are asked to bring the whole view on screen at once; true means no
        // animated scroll.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper();
        Rect visible = new Rect();
        // A view clipped away by its parents, or one of zero size, gets an empty rectangle and
        // fails here.
        assertTrue("no visible area: " + view, view.getGlobalVisibleRect(visible) && !visible.isEmpty());
        return view;
    }

    /** Taps the view as a user would, once it is reachable; a row of a list or grid without a click listener of its own is tapped as an item of it. */
    public static void tap(View view) {
        reachable(view);
        // A row's click on a list normally reaches the AdapterView's item listener, not the row
        // itself, so performClick on the row would miss it.
        if (view.getParent() instanceof AdapterView && !view.hasOnClickListeners()) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }
}
