package com.tg.transparent.repairing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.TestSupport;
import com.tg.transparent.repairing.activity.ChooseEntranceStore;
import com.tg.transparent.repairing.activity.MainActivity;
import com.tg.transparent.repairing.activity.find.CreateVisitEventActivity;
import com.tg.transparent.repairing.activity.find.SelectDealPeopleActivity;
import com.tg.transparent.repairing.entity.OrganizeInfo2;
import com.tg.transparent.repairing.entity.UserInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.GetEventListRequest;
import com.tg.transparent.repairing.utils.FileUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;

import webapi.WebApiServer;

/** Events: live patrol from the shop tab, handlers, finger drawing (jobs D1-D3). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventsTest {
    private WebApiServer server;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The shop tab's popup, as a user opens it. */
    static android.view.View shopMenu(MainActivity home, int item) {
        home.findViewById(R.id.tab_shop).performClick();
        home.findViewById(R.id.iv_title_right).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item);
    }

    @Test
    public void livePatrolPhotoBecomesAnEvent() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, TestSupport.login(server, "admin")).setup().get();
        shopMenu(home, R.id.tv_live_patrol).performClick();
        Dialog bottom = ShadowDialog.getLatestDialog();
        bottom.findViewById(R.id.ll_button_1).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        File temp = new File(FileUtils.getUserCachePath(home) + "/temp.jpg");
        temp.delete();
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(home.getString(R.string.get_photo_fail), ShadowToast.getTextOfLatestToast());

        try (FileOutputStream out = new FileOutputStream(temp)) {
            Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, null);
        Intent choose = shadowOf(home).getNextStartedActivity();
        assertEquals(ChooseEntranceStore.class.getName(), choose.getComponent().getClassName());
        shadowOf(home).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("orgnId", 3).putExtra("entrance_store", "一号店"));
        Intent create = shadowOf(home).getNextStartedActivity();

        CreateVisitEventActivity screen = Robolectric.buildActivity(CreateVisitEventActivity.class, create).setup().get();
        assertEquals("一号店", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
        GridView types = screen.findViewById(R.id.mGridView);
        TestSupport.waitFor(() -> types.getAdapter().getCount() == 4);
        screen.findViewById(R.id.tv_send).performClick();
        assertEquals(screen.getString(R.string.create_event_tip), ShadowToast.getTextOfLatestToast());
        types.getAdapter().getView(2, null, types).performClick();
        screen.findViewById(R.id.tv_send).performClick();
        assertEquals(screen.getString(R.string.create_event_tip_2), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.tv_select).performClick();
        Intent select = shadowOf(screen).getNextStartedActivity();
        UserInfo reception = new UserInfo();
        reception.setId(103);
        reception.setAccName("reception");
        reception.setAccNickName("前台小王");
        ArrayList<UserInfo> chosen = new ArrayList<>();
        chosen.add(reception);
        shadowOf(screen).receiveResult(select, SelectDealPeopleActivity.RESULT_CODE, new Intent().putExtra("EXTRA_ALREADY_SELECT", chosen));
        assertEquals("前台小王 ", ((TextView) screen.findViewById(R.id.tv_send_list)).getText().toString());
        ((TextView) screen.findViewById(R.id.et_comm)).setText("灭火器过期");
        screen.findViewById(R.id.tv_send).performClick();
        TestSupport.waitFor(screen::isFinishing);
        assertEquals(screen.getString(R.string.create_success), ShadowToast.getTextOfLatestToast());

        GetEventListRequest request = new GetEventListRequest();
        request.accountId = "0";
        request.handlerId = "103";
        request.pageSize = 10;
        JSONObject event = new JSONObject(HttpUtil.getEventList(request)).getJSONArray("recordList").getJSONObject(0);
        assertEquals("灭火器过期", event.getString("remark"));
        assertTrue(event.getString("types").contains("设备故障"));
        try (InputStream in = new URL(event.getString("fileUrl")).openStream()) {
            assertEquals(temp.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void chooseHandlersByName() {
        TestSupport.login(server, "admin");
        OrganizeInfo2 store = new OrganizeInfo2();
        store.setId(3);
        store.setOrgnName("一号店");
        Intent intent = new Intent().putExtra("EXTRA_ALREADY_SELECT", new ArrayList<UserInfo>()).putExtra("EXTRA_ORGAN", store);
        SelectDealPeopleActivity screen = Robolectric.buildActivity(SelectDealPeopleActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), SelectDealPeopleActivity.class)).setup().get();
        ListView groups = screen.findViewById(R.id.mListView);
        Dialog loading = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestSupport.waitFor(() -> !loading.isShowing());
        assertEquals(4, groupUsers(groups).getAdapter().getCount());
        ((TextView) screen.findViewById(R.id.et_search)).setText("小刘");
        ListView users = groupUsers(groups);
        assertEquals(1, users.getAdapter().getCount());
        users.getAdapter().getView(0, null, users).performClick();
        screen.findViewById(R.id.tv_sure).performClick();
        ArrayList<UserInfo> result = (ArrayList<UserInfo>) shadowOf(screen).getResultIntent().getSerializableExtra("EXTRA_ALREADY_SELECT");
        assertEquals(SelectDealPeopleActivity.RESULT_CODE, shadowOf(screen).getResultCode());
        assertEquals(105, result.get(0).getId());
    }

    private static ListView groupUsers(ListView groups) {
        return groups.getAdapter().getView(groups.getHeaderViewsCount(), null, groups).findViewById(R.id.mListView);
    }
}
