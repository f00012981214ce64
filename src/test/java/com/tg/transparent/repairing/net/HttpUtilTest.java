/*
 * Checks the web API client against a local WebApiServer. It confirms that the application is
 * TgApplication with its image loader initialised, and that HttpUtil.login returns the user's id
 * and role and saves them to preferences, or carries the server's message. It also checks that a
 * raw post without a matching signature is refused. setUp points HttpUtil at this server's address
 * before every test, so all calls here reach it.
 */
package com.tg.transparent.repairing.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tg.transparent.repairing.TestSupport;
import com.tg.transparent.repairing.entity.Result;
import com.tg.transparent.repairing.utils.PreferencesHelper;
import com.tg.transparent.repairing.utils.TgApplication;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webapi.WebApiServer;

/** The web API client against the replacement: login and the signature every request carries. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
    private WebApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        HttpUtil.setWebIP(TestSupport.address(server));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void applicationStartsWithItsImageLoader() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TgApplication);
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void loginSavesUserIdAndRoleOrGivesTheServersMessage() {
        Result ok = HttpUtil.login("reception", TestSupport.PASSWORD);
        assertEquals("0", ok.getResult());
        assertEquals(103, ok.getUserInfo().getId());
        assertEquals(3, ok.getUserInfo().getRoleType());
        PreferencesHelper prefs = new PreferencesHelper(RuntimeEnvironment.getApplication());
        // Login also saves the id and role under lately_acc_id and lately_user_type. 0 is the
        // fallback when a key is missing, so reading 103 and 3 shows they were written.
        assertEquals(103, prefs.getLong("lately_acc_id", 0));
        assertEquals(3, prefs.getInt("lately_user_type", 0));

        Result bad = HttpUtil.login("reception", "654321");
        // A wrong password gives a result other than 0, with the server's message passed through
        // unchanged.
        assertTrue(!"0".equals(bad.getResult()));
        assertEquals("用户名或密码错误", bad.getMessage());
    }

    @Test
    public void requestWithABadSignatureIsRefused() throws Exception {
        // Posted through HttpRequester instead of HttpUtil, so the request carries only these
        // plain fields, and a nonzero result in the JSON reply marks it refused.
        String reply = HttpRequester.httpPost("http://" + TestSupport.address(server)
                + "/TGWebAPI/service/account/login", "accName=admin&accPwd=e10adc3949ba59abbe56e057f20f883e&appType=24&plainTexts=00");
        assertTrue(new JSONObject(reply).optInt("result") != 0);
    }
}
