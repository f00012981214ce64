/*
 * Exercises PersonManager under Robolectric with a plain Application. Every test initialises the
 * singleton in setUp with READ_PHONE_STATE granted, then logs in through loginAndWait where a
 * session is needed. The login result reaches the request's own RequestCallback, while later
 * replies and errors reach the MainCallbackImp set on the manager, so that callback is set before
 * the request is sent. Each callback stores its value in an AtomicReference, and the test waits
 * until the reference is set.
 */
package com.zentalix.yuanjian.family.Utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import com.zentalix.yuanjian.family.Utils.constant.TGLoginType;
import com.zentalix.yuanjian.family.Utils.constant.VideoType;
import com.zentalix.yuanjian.family.Utils.req.DelDeviceRequest;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;
import com.zentalix.yuanjian.family.Utils.req.SendVideoListRequest;
import com.zentalix.yuanjian.family.Utils.service.MainCallbackImp;

import org.json.JSONArray;
import org.json.JSONObject;
import com.tg.transparent.repairing.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersonManagerTest {
    private Application app;
    private PersonManager pm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // init must run before getPersonManager so the singleton exists and is bound to this
        // application.
        PersonManager.init(app);
        pm = PersonManager.getPersonManager();
    }

    /**
     * Builds a company-type login for the given user with a fixed password, so the tests differ
     * only in account and callback; the port is passed as a short.
     */
    private static LoginRequest login(String user, RequestCallback callback) {
        LoginRequest request = new LoginRequest();
        request.setServerIP("localhost");
        request.setServerPort((short) 13000);
        request.setUser(user);
        request.setPwd("123456");
        request.setLoginType(TGLoginType.TGLOGIN_Company.getType());
        request.setRequestCallback(callback);
        return request;
    }

    private static void await(BooleanSupplier done) {
        TestSupport.waitFor(done);
    }

    private int loginAndWait(String user) throws InterruptedException {
        // Carries the handle from the callback to the test; null means no reply has arrived yet.
        final AtomicReference<Integer> handle = new AtomicReference<>();
        pm.doLogin(login(user, new RequestCallback() {
            @Override
            public void onPostExecute(int result) {
                handle.set(result);
            }
        }));
        await(() -> handle.get() != null);
        // Unboxes the reply as the int handle.
        return handle.get();
    }

    @Test
    public void loginGivesHandle() throws Exception {
        int handle = loginAndWait("owner");
        // A successful login gives a positive handle, which the manager also keeps as its login
        // handle.
        assertTrue(handle > 0);
        assertEquals(handle, pm.getLoginHandle());
    }

    @Test
    public void loginWithoutPhoneStatePermissionIsDenied() {
        // Revokes the permission granted in setUp. The assertion runs without waiting, so the
        // denial must reach onPermissionDenied during doLogin itself, listing exactly
        // READ_PHONE_STATE.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        final AtomicReference<String[]> denied = new AtomicReference<>();
        pm.doLogin(login("owner", new RequestCallback() {
            @Override
            public void onPermissionDenied(String[] permissions) {
                denied.set(permissions);
            }
        }));
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, denied.get());
    }

    @Test
    public void videoListReachesCallback() throws Exception {
        loginAndWait("manager");
        final AtomicReference<JSONObject> list = new AtomicReference<>();
        pm.setCallback(new MainCallbackImp() {
            @Override
            public void onGetASQuery(JSONObject data) {
                list.set(data);
            }
        });
        SendVideoListRequest request = new SendVideoListRequest();
        request.setDeviceid(1001L);
        request.setCid(1);
        request.setStarttime("2024-05-01 00:00:00");
        request.setEndtime("2024-05-01 23:59:59");
        request.setType(VideoType.VIDEO_TYPE_FORMAT.getType());
        request.setPageIndex(1);
        // The day is requested as one page of up to 70 files. The reply totals 24, and the last
        // file, at index 23, starts at 23:00:00 and ends at 23:59:59.
        request.setPageSize(70);
        pm.doSendVideoListReq(request);
        await(() -> list.get() != null);
        JSONArray files = list.get().getJSONArray("fileList");
        assertEquals(24, list.get().getInt("total"));
        assertEquals("2024-05-01 23:00:00", files.getJSONObject(23).getString("starttime"));
        assertEquals("2024-05-01 23:59:59", files.getJSONObject(23).getString("endtime"));
    }

    @Test
    public void errorMessageReachesOnError() throws Exception {
        loginAndWait("receptionist");
        final AtomicReference<int[]> error = new AtomicReference<>();
        pm.setCallback(new MainCallbackImp() {
            @Override
            public void onError(int errCode, int msgType) {
                error.set(new int[]{errCode, msgType});
            }
        });
        // An empty delete request is answered through onError with message type 4098 and a
        // negative error code.
        pm.doDelUserDevice(new DelDeviceRequest());
        await(() -> error.get() != null);
        assertEquals(4098, error.get()[1]);
        assertTrue(error.get()[0] < 0);
    }

    @Test
    public void loginElsewhereSendsBroadcast() throws Exception {
        // ANDROID_ID is switched between two logins of the same account so the second comes from
        // another device id. The wait ends at the first broadcast with the other-place action, and
        // succeeds only if its package_name extra is this app's package.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-a");
        loginAndWait("boss");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-b");
        loginAndWait("boss");
        await(() -> {
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if ("action_account_login_in_other_place".equals(intent.getAction())) {
                    return app.getPackageName().equals(intent.getStringExtra("package_name"));
                }
            }
            return false;
        });
    }
}
