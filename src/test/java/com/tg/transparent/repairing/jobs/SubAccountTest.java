/*
 * Exercises sub-account management against a seeded server; setUp logs in as admin, so every
 * screen acts for that account. users opens the user list and waits for its totals. addScreen and
 * editScreen reach the add and edit screens through the intents the list starts, and wait for
 * their data. refused taps a button and checks the toast at once. Added and edited accounts are
 * then proved by logging in with their new credentials.
 */
package com.tg.transparent.repairing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.TestSupport;
import com.tg.transparent.repairing.activity.AddUserActivity;
import com.tg.transparent.repairing.activity.LoginActivity;
import com.tg.transparent.repairing.activity.UserCenterActivity;
import com.tg.transparent.repairing.activity.UserListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import webapi.WebApiServer;

/** Sub-accounts: list, add, edit. */
@RunWith(RobolectricTestRunner.class)
public class SubAccountTest {
    private WebApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        TestSupport.login(server, "admin");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void refused(Activity a, int button, int res) {
        // The toast is read straight after the tap, so only refusals that need no server reply can
        // pass here.
        TestSupport.tap(a.findViewById(button));
        assertEquals(a.getString(res), ShadowToast.getTextOfLatestToast());
    }

    private static UserListActivity users() {
        UserListActivity list = Robolectric.buildActivity(UserListActivity.class).setup().get();
        // The total stays empty until the list request answers.
        TestSupport.waitFor(() -> !text(list, R.id.tv_user_num).isEmpty());
        return list;
    }

    private static void loginWith(WebApiServer server, String account, String password) {
        LoginActivity login = TestSupport.typeLogin(server, account, password);
        // A successful login finishes the login screen; a rejected one keeps it open, so the wait
        // is not met.
        TestSupport.waitFor(login::isFinishing);
    }

    @Test
    public void listShowsAdminsAndReceptionists() {
        UserListActivity list = users();
        // The seed holds two admins and two receptionists, four in all, and the first admin row is
        // manager.
        assertEquals("2", text(list, R.id.tv_admin_num));
        assertEquals("2", text(list, R.id.tv_receptionist_num));
        assertEquals("4", text(list, R.id.tv_user_num));
        ListView admins = list.findViewById(R.id.lv_admin);
        assertEquals("manager", ((TextView) admins.getAdapter().getView(0, null, admins).findViewById(R.id.tv_name)).getText());
    }

    private AddUserActivity addScreen(UserListActivity list) {
        TestSupport.tap(list.findViewById(R.id.btn_add));
        // The add screen is started for a result, which the list later receives so it can refresh.
        Intent add = shadowOf(list).getNextStartedActivityForResult().intent;
        AddUserActivity a = Robolectric.buildActivity(AddUserActivity.class, add).setup().get();
        ListView auths = a.findViewById(R.id.lv_authority);
        // Seven authority rows load from the server; until they arrive there is nothing to tick.
        TestSupport.waitFor(() -> auths.getAdapter().getCount() == 7);
        return a;
    }

    @Test
    public void addedAccountListedAndLogsIn() {
        UserListActivity list = users();
        AddUserActivity a = addScreen(list);
        ListView auths = a.findViewById(R.id.lv_authority);
        // Row 0 is ticked before the job type is set to index 2 and row 2 after it. Idling lets
        // the spinner's selection run before the second tap.
        TestSupport.tap(auths.getChildAt(0).findViewById(R.id.cb_authority));
        ((Spinner) a.findViewById(R.id.sp_job_type)).setSelection(2);
        ShadowLooper.idleMainLooper();
        TestSupport.tap(auths.getChildAt(2).findViewById(R.id.cb_authority));
        // the ticked first row, recycled for the second authority, shows that one's state
        assertFalse(((CheckBox) auths.getAdapter().getView(1, auths.getChildAt(0), auths).findViewById(R.id.cb_authority)).isChecked());
        type(a, R.id.et_account, "reception3");
        type(a, R.id.et_password, "abcdef");
        type(a, R.id.et_name, "前台小李");
        type(a, R.id.et_phone, "13811112222");
        // With every field valid, the add shows add_success and finishes with RESULT_OK.
        TestSupport.tap(a.findViewById(R.id.btn_add));
        TestSupport.waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        // Feeding RESULT_OK back makes the list reload. The receptionist count reaching 3 shows
        // the new account was saved as a receptionist.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> text(list, R.id.tv_receptionist_num).equals("3"));
        // the new account holds exactly the two rights ticked
        ListView receptionists = list.findViewById(R.id.lv_receptionist);
        // The new account is the third receptionist row, and its detail screen shows the seven
        // rights with ticks.
        TestSupport.tap(receptionists.getChildAt(2).findViewById(R.id.tv_name));
        UserCenterActivity c = Robolectric.buildActivity(UserCenterActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ListView held = c.findViewById(R.id.lv_authority);
        TestSupport.waitFor(() -> held.getAdapter().getCount() == 7);
        for (int i = 0; i < 7; i++) {
            assertEquals(i == 0 || i == 2, ((CheckBox) held.getAdapter().getView(i, null, held).findViewById(R.id.cb_authority)).isChecked());
        }
        // Logging in with the new account and password shows both were stored.
        loginWith(server, "reception3", "abcdef");
    }

    @Test
    public void addRefusesMissingOrBadFields() {
        AddUserActivity a = addScreen(users());
        // The checks run in order, each refusal naming the first bad field: an empty account, then
        // a three-letter password, then no name, then the phone 2345.
        refused(a, R.id.btn_add, R.string.tip_account_null);
        type(a, R.id.et_account, "reception3");
        ((Spinner) a.findViewById(R.id.sp_job_type)).setSelection(1);
        ShadowLooper.idleMainLooper();
        type(a, R.id.et_password, "abc");
        refused(a, R.id.btn_add, R.string.hint_password_null);
        type(a, R.id.et_password, "abcdef");
        refused(a, R.id.btn_add, R.string.tip_name_null);
        type(a, R.id.et_name, "李店长");
        type(a, R.id.et_phone, "2345");
        refused(a, R.id.btn_add, R.string.error_telephone);
        // No refusal finished the screen.
        assertTrue(!a.isFinishing());
    }

    private UserCenterActivity editScreen() {
        UserListActivity list = users();
        ListView receptionists = list.findViewById(R.id.lv_receptionist);
        // Row 0 of the receptionists is reception. The edit screen fills its fields once its
        // request answers.
        TestSupport.tap(receptionists.getChildAt(0).findViewById(R.id.tv_name));
        Intent edit = shadowOf(list).getNextStartedActivity();
        UserCenterActivity c = Robolectric.buildActivity(UserCenterActivity.class, edit).setup().get();
        TestSupport.waitFor(() -> !text(c, R.id.et_name).isEmpty());
        return c;
    }

    @Test
    public void editedAccountSavedAndLogsIn() {
        UserCenterActivity c = editScreen();
        assertEquals("reception", text(c, R.id.et_account));
        assertEquals("前台小王", text(c, R.id.et_name));
        assertEquals("接待", text(c, R.id.et_job));
        type(c, R.id.et_name, "前台老王");
        type(c, R.id.et_phone, "13722223333");
        type(c, R.id.et_password, "newpass1");
        // The edit screen reuses btn_add, labelled save here.
        assertEquals(c.getString(R.string.save), text(c, R.id.btn_add));
        TestSupport.tap(c.findViewById(R.id.btn_add));
        TestSupport.waitFor(c::isFinishing);
        assertEquals(c.getString(R.string.hint_update_success), ShadowToast.getTextOfLatestToast());

        // Reopening from a fresh list reads the stored values back from the server.
        UserCenterActivity again = editScreen();
        assertEquals("前台老王", text(again, R.id.et_name));
        assertEquals("13722223333", text(again, R.id.et_phone));
        loginWith(server, "reception", "newpass1");
    }

    @Test
    public void editRefusesBadPasswordAndPhone() {
        UserCenterActivity c = editScreen();
        type(c, R.id.et_password, "12345");
        refused(c, R.id.btn_add, R.string.hint_password_null);
        // An empty password is not refused here, so the phone check is reached and 0123 is refused
        // as a bad telephone.
        type(c, R.id.et_password, "");
        type(c, R.id.et_phone, "0123");
        refused(c, R.id.btn_add, R.string.error_telephone);
        assertTrue(!c.isFinishing());
    }
}
