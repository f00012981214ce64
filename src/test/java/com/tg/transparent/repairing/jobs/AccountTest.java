/*
 * Covers the account screens reached from the main screen's settings: intro pager, settings
 * entries, logout, profile and personal details forms, version, about and help. Helpers log in as
 * a seeded account and open MainActivity from the login intent. They then tap through to
 * SetActivity and keep the main controller in home so tearDown can pause it. Saved edits are
 * checked on the screen and again after a new login, which shows the server kept them.
 */
package com.tg.transparent.repairing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.TestSupport;
import com.tg.transparent.repairing.activity.AboutActivity;
import com.tg.transparent.repairing.activity.GuideActivity2;
import com.tg.transparent.repairing.activity.HelpActivity;
import com.tg.transparent.repairing.activity.ImageListActivity;
import com.tg.transparent.repairing.activity.LoginActivity;
import com.tg.transparent.repairing.activity.MainActivity;
import com.tg.transparent.repairing.activity.OrgnProcessActivity;
import com.tg.transparent.repairing.activity.PersonInfoActivity;
import com.tg.transparent.repairing.activity.PersonalInfoSettingActivity;
import com.tg.transparent.repairing.activity.SetActivity;
import com.tg.transparent.repairing.activity.VersionActivity;
import com.tg.transparent.repairing.activity.VideoListActivity;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import webapi.WebApiServer;

/** Settings, logout, profile, personal details, version, about, help, intro pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private WebApiServer server;

    /**
     * Stays null until settings runs; tests that never open the main screen leave it null, which
     * tearDown allows for.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        // a paused main screen stops its poll timers
        if (home != null) home.pause();
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the create, start, resume and visible steps, so the returned activity is laid
        // out and can be tapped.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Logs in, opens MainActivity and taps the title-left gear; returns the settings screen. */
    private SetActivity settings(String account) {
        home = Robolectric.buildActivity(MainActivity.class, TestSupport.login(server, account)).setup();
        MainActivity main = home.get();
        TestSupport.tap(main.findViewById(R.id.iv_title_left));
        // A started activity is only recorded, not launched, so callers open the returned intent
        // themselves.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SetActivity.class.getName(), next.getComponent().getClassName());
        return open(SetActivity.class, next);
    }

    private static Intent click(Activity a, int id) {
        TestSupport.tap(a.findViewById(id));
        // Returns null when the tap started nothing, so a caller reading the class name then fails
        // with a NullPointerException.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void toast(Activity a, int res) {
        // Only the latest toast is compared; any earlier toast is not checked.
        assertEquals(a.getString(res), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void introPagesEnterLogin() {
        GuideActivity2 guide = open(GuideActivity2.class, new Intent());
        // The guide layout turns visible only after looper work, so the looper is advanced until
        // it does.
        TestSupport.waitFor(() -> guide.findViewById(R.id.rl_guide).getVisibility() == View.VISIBLE);
        ViewPager pager = guide.findViewById(R.id.viewPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Index 3 is the last of the four pages, where the go-to-app button is expected to be
        // visible.
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.tv_goto_app).getVisibility());
        Intent next = click(guide, R.id.tv_goto_app);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void settingsEntriesOpenTheirScreens() {
        SetActivity set = settings("admin");
        // Waits until the main screen's background load sets the organ count to 3, so the taps
        // below run after that load.
        TestSupport.waitFor(() -> TgApplication.getOrgansCount() == 3);
        // The organ id is set back to 0 before the station entry is tapped; in that state the test
        // expects OrgnProcessActivity with type_set true.
        TgApplication.setOrganId(0);
        Intent station = click(set, R.id.ll_station_manage);
        assertEquals(OrgnProcessActivity.class.getName(), station.getComponent().getClassName());
        assertTrue(station.getBooleanExtra("type_set", false));
        // screens[i] is the activity expected from entries[i]; the two arrays must keep the same
        // length and order.
        Class<?>[] screens = {PersonInfoActivity.class, VersionActivity.class, AboutActivity.class,
                ImageListActivity.class, VideoListActivity.class};
        int[] entries = {R.id.ll_personal_info, R.id.ll_version_info, R.id.ll_about, R.id.ll_photo, R.id.ll_video};
        for (int i = 0; i < entries.length; i++) {
            assertEquals(screens[i].getName(), click(set, entries[i]).getComponent().getClassName());
        }
        // Three of the target screens are then really created, to check that none finishes itself
        // on start.
        for (Activity a : new Activity[]{open(OrgnProcessActivity.class, station),
                open(ImageListActivity.class, new Intent()), open(VideoListActivity.class, new Intent())}) {
            assertTrue(!a.isFinishing());
        }
    }

    @Test
    public void logoutResetsStoreAndLoginWorksAgain() {
        SetActivity set = settings("manager");
        // A nonzero organ id makes the later assertion show that logout reset it to 0.
        TgApplication.setOrganId(3);
        Intent next = click(set, R.id.btn_logout);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The flag is checked on the intent itself; whether the earlier screens finish is checked
        // only after login has been created.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(0, TgApplication.getOrganId());
        open(LoginActivity.class, next);
        assertTrue(set.isFinishing() && home.get().isFinishing());
        // A second login as the same account must still succeed after logout.
        TestSupport.login(server, "manager");
    }

    private PersonInfoActivity profile() {
        PersonInfoActivity info = open(PersonInfoActivity.class, click(settings("manager2"), R.id.ll_personal_info));
        // The form is filled by a background load; an empty name means it has not arrived yet.
        TestSupport.waitFor(() -> !text(info, R.id.et_name).isEmpty());
        return info;
    }

    @Test
    public void profileSavedAndNewPasswordLogsIn() {
        PersonInfoActivity info = profile();
        assertEquals("manager2", text(info, R.id.et_account));
        assertEquals("店长", text(info, R.id.et_job));
        assertEquals("王店长", text(info, R.id.et_name));
        assertEquals("13600000003", text(info, R.id.et_phone));
        assertFalse(info.findViewById(R.id.et_name).isEnabled());
        assertFalse(info.findViewById(R.id.et_new_password).isShown());
        // The first submit tap turns the read-only form into an editable one; the later submit,
        // after the fields change, saves.
        TestSupport.tap(info.findViewById(R.id.btn_submit));
        // Shows the new and confirm password fields, which were hidden before.
        TestSupport.tap(info.findViewById(R.id.tv_modify_pwd));
        type(info, R.id.et_name, "王经理");
        type(info, R.id.et_phone, "13911112222");
        type(info, R.id.et_new_password, "654321");
        type(info, R.id.et_confirm_password, "654321");
        TestSupport.tap(info.findViewById(R.id.btn_submit));
        TestSupport.waitFor(info::isFinishing);
        // The success toast outlives the finished screen, so it can still be checked here.
        toast(info, R.string.hint_update_success);

        // Logging in with the new password shows that the server stored it.
        LoginActivity login = TestSupport.typeLogin(server, "manager2", "654321");
        TestSupport.waitFor(login::isFinishing);
        // Opened with an empty intent, so the values shown come from the new login's data.
        PersonInfoActivity again = open(PersonInfoActivity.class, new Intent());
        TestSupport.waitFor(() -> !text(again, R.id.et_name).isEmpty());
        assertEquals("王经理", text(again, R.id.et_name));
        assertEquals("13911112222", text(again, R.id.et_phone));
    }

    @Test
    public void profileRefusesBadPhoneAndPasswords() {
        PersonInfoActivity info = profile();
        TestSupport.tap(info.findViewById(R.id.btn_submit));
        // Each invalid value is followed by a submit and its toast. A valid value is restored
        // before the next field is made invalid, so each toast has a single cause.
        type(info, R.id.et_phone, "123");
        TestSupport.tap(info.findViewById(R.id.btn_submit));
        toast(info, R.string.error_telephone);
        type(info, R.id.et_phone, "13911112222");
        TestSupport.tap(info.findViewById(R.id.tv_modify_pwd));
        // Five characters is refused with the new-password tip.
        type(info, R.id.et_new_password, "12345");
        TestSupport.tap(info.findViewById(R.id.btn_submit));
        toast(info, R.string.hint_new_password_null);
        type(info, R.id.et_new_password, "123456");
        // Six characters passes that check, so only the mismatch with the confirmation is
        // reported.
        type(info, R.id.et_confirm_password, "1234567");
        TestSupport.tap(info.findViewById(R.id.btn_submit));
        toast(info, R.string.hint_password_no_equals);
        assertTrue(!info.isFinishing());
    }

    private PersonalInfoSettingActivity details() {
        // Only the login is needed here; MainActivity is not opened and home stays null.
        TestSupport.login(server, "reception");
        PersonalInfoSettingActivity p = open(PersonalInfoSettingActivity.class, new Intent());
        assertEquals("reception", text(p, R.id.tv_account));
        // The title-right tap enters edit mode, while the sex choices stay hidden until the
        // pull-down is tapped.
        TestSupport.tap(p.findViewById(R.id.tv_inner_title_right));
        assertFalse(p.findViewById(R.id.tv_sex_2).isShown());
        return p;
    }

    /**
     * NATIVE graphics mode gives bitmap work real pixel data, which the head picture path below
     * reads from an actual JPEG.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void personalDetailsAndHeadSaved() throws IOException {
        PersonalInfoSettingActivity p = details();
        TestSupport.tap(p.findViewById(R.id.iv_default_head));
        // The first button of the choice dialog takes the camera route, which starts an activity
        // for a result.
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.ll_button_1));
        Intent camera = shadowOf(p).getNextStartedActivityForResult().intent;
        // No camera app runs here, so the test writes an 8 by 8 JPEG named user_icon.jpg into the
        // cache directory. That is the file the app reads once the camera result arrives.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(p.getCacheDir(), "user_icon.jpg"));
        shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
        // After the photo the app asks for a crop, and the crop result leads to the head upload
        // whose success toast is awaited.
        Intent crop = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(p).receiveResult(crop, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> p.getString(R.string.success_head_icon).equals(ShadowToast.getTextOfLatestToast()));

        type(p, R.id.et_nick, "小王");
        type(p, R.id.et_age, "30");
        // Opening the pull-down shows tv_sex_2; tapping it picks that option and closes the list
        // again.
        TestSupport.tap(p.findViewById(R.id.iv_pull_down));
        TestSupport.tap(p.findViewById(R.id.tv_sex_2));
        type(p, R.id.et_email, "wang@example.com");
        type(p, R.id.et_phone, "13900001111");
        TestSupport.tap(p.findViewById(R.id.tv_save));
        TestSupport.waitFor(p::isFinishing);
        toast(p, R.string.save_success);
        // RESULT_OK tells the opening screen that the details changed.
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());

        PersonInfoActivity info = open(PersonInfoActivity.class, new Intent());
        TestSupport.waitFor(() -> !text(info, R.id.et_name).isEmpty());
        assertEquals("小王", text(info, R.id.et_name));
        assertEquals("13900001111", text(info, R.id.et_phone));

        // a new login loads the saved details from the server
        TestSupport.login(server, "reception");
        PersonalInfoSettingActivity again = open(PersonalInfoSettingActivity.class, new Intent());
        assertEquals("wang@example.com", text(again, R.id.tv_email));
        assertEquals("30", text(again, R.id.tv_age));
        // tv_sex_1 shows the current choice; after tv_sex_2 was picked, the saved value reads as
        // male.
        assertEquals(p.getString(R.string.male), text(again, R.id.tv_sex_1));
        // The stored head path ends with the cache file name written above.
        assertTrue(TgApplication.getCurrentUser().getAccIcon().endsWith("user_icon.jpg"));
    }

    @Test
    public void personalDetailsRefusesBadInput() {
        PersonalInfoSettingActivity p = details();
        TestSupport.tap(p.findViewById(R.id.iv_pull_down));
        TestSupport.tap(p.findViewById(R.id.tv_sex_2));
        assertFalse(p.findViewById(R.id.tv_sex_2).isShown());
        type(p, R.id.et_nick, "");
        TestSupport.tap(p.findViewById(R.id.tv_save));
        toast(p, R.string.empty_nick_tip);
        // Thirty-one characters: the nick tip appears as the text is set, before any save.
        type(p, R.id.et_nick, "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        toast(p, R.string.et_nick_tip);
        type(p, R.id.et_nick, "小王");
        type(p, R.id.et_email, "wang@");
        TestSupport.tap(p.findViewById(R.id.tv_save));
        toast(p, R.string.email_format_error);
        // The email is cleared rather than made valid, so an empty email is accepted and the phone
        // check is reached.
        type(p, R.id.et_email, "");
        type(p, R.id.et_phone, "1234");
        TestSupport.tap(p.findViewById(R.id.tv_save));
        toast(p, R.string.error_telephone);
        assertTrue(!p.isFinishing());
        // an age too long for an int gets the age tip, and saving it fails without a crash
        type(p, R.id.et_phone, "13900001111");
        type(p, R.id.et_age, "99999999999");
        // The age tip appears as soon as the text is set.
        toast(p, R.string.et_age_tip);
        TestSupport.tap(p.findViewById(R.id.tv_save));
        TestSupport.waitFor(() -> p.getString(R.string.save_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The current user's nick name keeps its earlier value, so the failed save changed nothing
        // on the device.
        assertEquals("前台小王", TgApplication.getCurrentUser().getAccNickName());
    }

    @Test
    public void versionShowsNameAndNews() {
        VersionActivity v = open(VersionActivity.class, click(settings("reception"), R.id.ll_version_info));
        // The shown version name must equal what ToolUtils reads for this package.
        assertEquals(ToolUtils.getVersionName(v), text(v, R.id.tv_version_name));
        assertTrue(text(v, R.id.tv_new_function_show).length() > 0);
    }

    @Test
    public void aboutDialsSupport() {
        AboutActivity about = open(AboutActivity.class, click(settings("reception"), R.id.ll_about));
        Intent dial = click(about, R.id.telephone);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial data must equal the telephone2 string exactly, so that string already holds the
        // whole dial URI.
        assertEquals(about.getString(R.string.telephone2), dial.getDataString());
    }

    @Test
    public void helpShowsText() {
        HelpActivity help = open(HelpActivity.class, new Intent());
        // help1 is shown with a numbered prefix and followed by a blank line.
        assertEquals("1、" + help.getString(R.string.help1) + "\n\n", text(help, R.id.tv_message));
        assertEquals(help.getString(R.string.help), text(help, R.id.tv_inner_title_center));
    }
}
