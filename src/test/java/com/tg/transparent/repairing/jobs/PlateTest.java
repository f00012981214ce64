/*
 * Tests the plate-based screens through the main screen's search tab, against a web API test
 * server started fresh for each test. `searchTab` returns the search fragment's view. `typePlate`
 * fills the split plate fields and runs the search. `history` and `record` chain these steps into
 * a plate's repair-record list and then the detail of its first record. The detail tests edit and
 * save a repair record and read it back from the server; they also check the validation toasts and
 * the violation-lookup page opened from the home grid.
 */
package com.tg.transparent.repairing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.TestSupport;
import com.tg.transparent.repairing.activity.MainActivity;
import com.tg.transparent.repairing.activity.getCar.PeccancySearchActivity;
import com.tg.transparent.repairing.activity.play.PlayVideoActivity;
import com.tg.transparent.repairing.activity.search.PlateRepairDetailActivity2;
import com.tg.transparent.repairing.activity.search.SearchFragment;
import com.tg.transparent.repairing.activity.search.SearchPlateRepairActivity;
import com.tg.transparent.repairing.net.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import webapi.WebApiServer;

/** Plates: repair history, repair record, traffic violations. */
@RunWith(RobolectricTestRunner.class)
public class PlateTest {
    private WebApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View searchTab(MainActivity main) {
        TestSupport.tap(main.findViewById(R.id.tab_search));
        // The tab switch is a fragment transaction posted to the main looper. It must run before
        // the fragment list contains the search fragment.
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SearchFragment) return f.getView();
        }
        throw new AssertionError("no search tab");
    }

    /**
     * The province and the letter each go into their selector's free-text field. An empty number
     * searches by the province and letter alone.
     */
    private static void typePlate(View tab, String province, String letter, String num) {
        ((EditText) tab.findViewById(R.id.sp_plate_number_1).findViewById(R.id.et_custom)).setText(province);
        ((EditText) tab.findViewById(R.id.sp_plate_number_2).findViewById(R.id.et_custom)).setText(letter);
        ((EditText) tab.findViewById(R.id.et_num)).setText(num);
        TestSupport.tap(tab.findViewById(R.id.tv_search));
    }

    /** The row the list shows at that position. */
    private static View row(ListView list, int i) {
        ShadowLooper.idleMainLooper();
        // The index is used as a direct child index, so it is only right while the list is
        // scrolled to the top.
        return list.getChildAt(i);
    }

    /** Searches 沪A on the search tab and opens the plate's record list. */
    private SearchPlateRepairActivity history(MainActivity main) {
        View tab = searchTab(main);
        // Only the province and the letter are typed, and exactly one plate on the server matches.
        typePlate(tab, "沪", "A", "");
        ListView plates = tab.findViewById(R.id.lv_list);
        TestSupport.waitFor(() -> plates.getAdapter().getCount() > 0);
        assertEquals("共1条", ((TextView) tab.findViewById(R.id.tv_search_count)).getText().toString());
        TestSupport.tap(row(plates, 0).findViewById(R.id.tv_plate_no));
        // The plate number is tapped first, then the repair-record link in the same row, which
        // starts the record list.
        TestSupport.tap(row(plates, 0).findViewById(R.id.tv_repair_record));
        return CustomerTest.next(main, SearchPlateRepairActivity.class);
    }

    private PlateRepairDetailActivity2 record() {
        SearchPlateRepairActivity history = history(CustomerTest.home(server, "reception"));
        // Opens the detail of the plate's first record. The editing tests rely on it being the one
        // with the "更换机油" item.
        TestSupport.tap(row(history.findViewById(R.id.lv_plate_record), 0).findViewById(R.id.ll_bg));
        return CustomerTest.next(history, PlateRepairDetailActivity2.class);
    }

    private static void toast(Activity a, int id) {
        // Waits until the latest toast's text equals the string, not merely until some toast
        // appears.
        TestSupport.waitFor(() -> a.getString(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void plateHistoryFromSearchTab() {
        MainActivity main = CustomerTest.home(server, "reception");
        SearchPlateRepairActivity history = history(main);
        // The header shows two records, the car's current status and the store's name.
        assertEquals("2", ((TextView) history.findViewById(R.id.tv_count)).getText().toString());
        assertEquals(history.getString(R.string.repairing), ((TextView) history.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("一号店", ((TextView) history.findViewById(R.id.tv_orgn_name)).getText().toString());
        ListView records = history.findViewById(R.id.lv_plate_record);
        assertEquals(2, records.getAdapter().getCount());
        // The newest record has no out time, so that field is hidden while the car is still in
        // repair.
        assertFalse(row(records, 0).findViewById(R.id.tv_out_time).isShown());
        TestSupport.tap(row(records, 1).findViewById(R.id.ll_bg));
        assertEquals(PlateRepairDetailActivity2.class.getName(), TestSupport.nextStarted(history).getComponent().getClassName());
    }

    @Test
    public void recordOfACarWithRepairClipsOpensThem() {
        PlateRepairDetailActivity2 detail = record();
        TestSupport.tap(detail.findViewById(R.id.ll_repair_video));
        Intent play = TestSupport.nextStarted(detail);
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        // Repair clips open in PlayVideoActivity for the record's plate number.
        assertEquals("沪A12345", play.getStringExtra("plate_no"));
    }

    @Test
    public void unknownPlateShowsNoData() {
        MainActivity main = CustomerTest.home(server, "reception");
        typePlate(searchTab(main), "沪", "Z", "");
        CustomerTest.waitToast();
        assertEquals(main.getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editRepairRecord() throws Exception {
        PlateRepairDetailActivity2 detail = record();
        assertEquals("更换机油", ((TextView) ((ViewGroup) detail.findViewById(R.id.ll_problem)).getChildAt(0).findViewById(R.id.et_problem)).getText().toString());
        // Phone and name cannot be edited until their modify buttons are pressed.
        assertFalse(detail.findViewById(R.id.tv_repair_phone).isEnabled() || detail.findViewById(R.id.tv_repair_name).isEnabled());
        TestSupport.tap(detail.findViewById(R.id.btn_modify_phone));
        ((EditText) detail.findViewById(R.id.tv_repair_phone)).setText("13811112222");
        // The same button first enables editing and, on the second tap, saves.
        TestSupport.tap(detail.findViewById(R.id.btn_modify_phone));
        toast(detail, R.string.hint_update_success);
        // Clearing the toasts stops the next wait from matching the earlier success toast with the
        // same text.
        ShadowToast.reset();
        TestSupport.tap(detail.findViewById(R.id.btn_modify_name));
        ((EditText) detail.findViewById(R.id.tv_repair_name)).setText("张三丰");
        TestSupport.tap(detail.findViewById(R.id.btn_modify_name));
        toast(detail, R.string.hint_update_success);
        ShadowToast.reset();

        TestSupport.tap(detail.findViewById(R.id.tv_problem_modify));
        TestSupport.tap(detail.findViewById(R.id.tv_add_problem));
        // The two existing items fill indexes 0 and 1, so the added blank item is child 2.
        View added = ((ViewGroup) detail.findViewById(R.id.ll_problem)).getChildAt(2);
        ((EditText) added.findViewById(R.id.et_problem)).setText("洗车");
        ((EditText) added.findViewById(R.id.et_problem_money)).setText("50");
        // The total is recalculated as the amount is typed: the existing items' 200 plus 50 gives
        // 250.00, shown with two decimals.
        assertEquals("250.00", ((TextView) detail.findViewById(R.id.tv_all_order_money)).getText().toString());
        TestSupport.tap(detail.findViewById(R.id.et_appointment_time));
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 2);
        ((DatePicker) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TestSupport.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        // The chosen time is read back as shown on screen, then looked for in the saved record.
        String planned = ((TextView) detail.findViewById(R.id.et_appointment_time)).getText().toString();
        ((EditText) detail.findViewById(R.id.et_problem_result)).setText("已换机油");
        TestSupport.tap(detail.findViewById(R.id.tv_problem_save));
        toast(detail, R.string.hint_update_success);

        // The saved record is read from the server, not from the screen, to confirm the edits were
        // sent. The new item is stored as its name, "#money#" and its amount, and the total is
        // stored as "250".
        String task = HttpUtil.getRepairTaskById(1);
        for (String s : new String[]{"13811112222", "张三丰", "洗车#money#50", "250", planned, "已换机油"}) {
            assertTrue(s, task.contains(s));
        }
    }

    @Test
    public void recordShowsTotalPlannedTimeAndResult() {
        SearchPlateRepairActivity history = history(CustomerTest.home(server, "reception"));
        TestSupport.tap(row(history.findViewById(R.id.lv_plate_record), 1).findViewById(R.id.ll_bg));
        PlateRepairDetailActivity2 detail = CustomerTest.next(history, PlateRepairDetailActivity2.class);
        // The second record's items add up to 300.00, its planned time falls at 17:00:00, and its
        // result text is shown.
        assertEquals("300.00", ((TextView) detail.findViewById(R.id.tv_all_order_money)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.et_appointment_time)).getText().toString().endsWith(" 17:00:00"));
        assertEquals("保养完成", ((TextView) detail.findViewById(R.id.et_problem_result)).getText().toString());
    }

    @Test
    public void recordRefusesEmptyPhoneEmptyItemAndPastTime() {
        PlateRepairDetailActivity2 detail = record();
        TestSupport.tap(detail.findViewById(R.id.btn_modify_phone));
        ((EditText) detail.findViewById(R.id.tv_repair_phone)).setText("");
        TestSupport.tap(detail.findViewById(R.id.btn_modify_phone));
        // An emptied phone number is refused on save with the error_telephone toast.
        assertEquals(detail.getString(R.string.error_telephone), ShadowToast.getTextOfLatestToast());
        TestSupport.tap(detail.findViewById(R.id.tv_problem_modify));
        TestSupport.tap(detail.findViewById(R.id.tv_add_problem));
        // Saving with a blank added item is refused with the problem_null toast.
        TestSupport.tap(detail.findViewById(R.id.tv_problem_save));
        assertEquals(detail.getString(R.string.problem_null), ShadowToast.getTextOfLatestToast());
        TestSupport.tap(detail.findViewById(R.id.et_appointment_time));
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        TestSupport.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowLooper.idleMainLooper();
        // A planned date one day in the past is refused as soon as it is picked.
        assertEquals(detail.getString(R.string.time_former_now_after), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void peccancyPageFromHomeGrid() {
        MainActivity main = CustomerTest.home(server, "reception");
        // The fifth home grid item, child 4, opens the violation lookup.
        TestSupport.tap(((GridView) main.findViewById(R.id.gv_item)).getChildAt(4).findViewById(R.id.grid_item_ll));
        PeccancySearchActivity peccancy = CustomerTest.next(main, PeccancySearchActivity.class);
        WebView web = peccancy.findViewById(R.id.webview);
        // The lookup is an external web page that the screen loads in its WebView.
        assertEquals("http://www.qiche100.cn/", shadowOf(web).getLastLoadedUrl());
    }
}
