/*
 * Drives the customer screens end to end under Robolectric, against a WebApiServer that setUp
 * starts and tearDown stops for every test. The helpers chain screens the way a user does. home
 * logs in and waits for the store to be set, and counts opens the customer totals from the home
 * grid. next checks which screen the last tap started and builds it with that intent, while row
 * and customer read and tap list rows once the main looper has laid them out. Tests assert on
 * labels, toasts and result codes, then cross-check what the server stored through find, which
 * queries store 3 over HttpUtil.
 */
package com.tg.transparent.repairing.jobs;

import static com.tg.transparent.repairing.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.TestSupport;
import com.tg.transparent.repairing.activity.MainActivity;
import com.tg.transparent.repairing.activity.Customer.AddCustomerActivity;
import com.tg.transparent.repairing.activity.Customer.CustomerDeailActivity;
import com.tg.transparent.repairing.activity.Customer.CustomerInfoActivity;
import com.tg.transparent.repairing.activity.Customer.CustomerListWithTypeActivity;
import com.tg.transparent.repairing.activity.Customer.CustomerManagerActivity;
import com.tg.transparent.repairing.activity.Customer.CustomerManagerActivity2;
import com.tg.transparent.repairing.activity.search.PlateRepairDetailActivity2;
import com.tg.transparent.repairing.activity.search.SearchCustomerActivity;
import com.tg.transparent.repairing.activity.search.SearchCustomerListActivity;
import com.tg.transparent.repairing.entity.CarMasterInfo;
import com.tg.transparent.repairing.entity.PlateRecordInfo2;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.QueryCarMasterInfoRequest;
import com.tg.transparent.repairing.utils.TgApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import webapi.WebApiServer;

/** Customers: counts, lists, searches, add, edit, delete, service records. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
    private WebApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in and opens the home tab, which sets the account's store (一号店). */
    static MainActivity home(WebApiServer server, String account) {
        // setup() runs the activity through create, start and resume with the login intent; the
        // wait holds until TgApplication reports organ id 3, so screens opened afterwards already
        // have the account's store.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(server, account)).setup().get();
        TestSupport.waitFor(() -> TgApplication.getOrganId() == 3);
        return main;
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Takes the intent that `from` started, fails at once if it names another activity, then
     * builds the expected class with that same intent so its extras reach the new screen.
     */
    static <T extends Activity> T next(Activity from, Class<T> c) {
        Intent i = TestSupport.nextStarted(from);
        assertEquals(c.getName(), i.getComponent().getClassName());
        return open(c, i);
    }

    static void waitToast() {
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    /**
     * Child 2 of the home grid is its third cell, the customer entry; the totals label only ends
     * with the unit suffix once the count reply has been shown.
     */
    private CustomerManagerActivity2 counts(String account) {
        MainActivity main = home(server, account);
        tap(((GridView) main.findViewById(R.id.gv_item)).getChildAt(2).findViewById(R.id.grid_item_ll));
        CustomerManagerActivity2 counts = next(main, CustomerManagerActivity2.class);
        TestSupport.waitFor(() -> text(counts, R.id.tv_customer_all_num).endsWith("位"));
        return counts;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The result count label starts empty, so any text in it means the search reply has been
     * applied to the list.
     */
    private static <T extends Activity> T waitList(T a) {
        TestSupport.waitFor(() -> text(a, R.id.tv_search_num).length() > 0);
        return a;
    }

    /** The row the list shows at that position. */
    private static View row(Activity a, int position) {
        // Idling the main looper lets pending layout run so the ListView has created its child
        // views; getChildAt counts visible children, which equals the adapter position only while
        // the list is unscrolled.
        ShadowLooper.idleMainLooper();
        return ((ListView) a.findViewById(R.id.lv_list)).getChildAt(position);
    }

    /**
     * The row's name field carries the tap handler that opens the customer's detail screen.
     */
    private CustomerInfoActivity customer(Activity list, int position) {
        tap(row(list, position).findViewById(R.id.tv_name));
        return next(list, CustomerInfoActivity.class);
    }

    /** The customers of store 3 the server now lists under that name. */
    private static String find(String name) throws Exception {
        // Asks the server directly, bypassing the UI, and returns the raw reply so tests can check
        // it with contains; getCurrentUser() must already hold a logged-in user, so call this only
        // after home or login.
        QueryCarMasterInfoRequest r = new QueryCarMasterInfoRequest();
        r.setName(name);
        r.setFactoryId(3);
        r.setAccountId(TgApplication.getCurrentUser().getId());
        return HttpUtil.queryCarMasterInfo(r);
    }

    @Test
    public void countsFromHomeGrid() {
        // The seed data gives store 3 four customers in all and three in the service category.
        CustomerManagerActivity2 counts = counts("reception");
        assertEquals("4位", text(counts, R.id.tv_customer_all_num));
        assertEquals("3位", text(counts, R.id.tv_service_customer_num));
    }

    @Test
    public void countsWithoutReplyShowRequestError() {
        // Logging in first gives the app a user; stopping the server before opening the screen
        // leaves the count request without a reply, which the screen reports as request_error.
        TestSupport.login(server, "reception");
        server.stop();
        CustomerManagerActivity2 counts = open(CustomerManagerActivity2.class, new Intent());
        waitToast();
        assertEquals(counts.getString(R.string.request_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoryListFromCountTile() {
        CustomerManagerActivity2 counts = counts("reception");
        // The service tile opens the list for that category; both the label and the adapter must
        // agree with the tile's count of three.
        tap(counts.findViewById(R.id.ll_service_customer_num));
        CustomerListWithTypeActivity list = waitList(next(counts, CustomerListWithTypeActivity.class));
        assertEquals("共找到3位", text(list, R.id.tv_search_num));
        assertEquals(3, ((ListView) list.findViewById(R.id.lv_list)).getAdapter().getCount());
    }

    @Test
    public void nameSearchInCustomerManager() {
        // A partial name goes in the manager's search box; the list screen must report exactly one
        // match and show it in row 0.
        CustomerManagerActivity2 counts = counts("reception");
        ((EditText) counts.findViewById(R.id.et_customer_name)).setText("张");
        tap(counts.findViewById(R.id.tv_search));
        CustomerListWithTypeActivity list = waitList(next(counts, CustomerListWithTypeActivity.class));
        assertEquals("共找到1位", text(list, R.id.tv_search_num));
        assertEquals("张三", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void homeSearchBarByPlateNeedsAType() {
        MainActivity main = home(server, "reception");
        tap(main.findViewById(R.id.ll_search));
        SearchCustomerActivity search = next(main, SearchCustomerActivity.class);
        ((EditText) search.findViewById(R.id.et_customer_name)).setText("沪B");
        tap(search.findViewById(R.id.tv_sure));
        assertEquals(search.getString(R.string.search_type_null), ShadowToast.getTextOfLatestToast());

        tap(search.findViewById(R.id.tv_type_plate_no));
        tap(search.findViewById(R.id.tv_sure));
        SearchCustomerListActivity list = waitList(next(search, SearchCustomerListActivity.class));
        assertEquals(1, ((ListView) list.findViewById(R.id.lv_list)).getAdapter().getCount());
        assertEquals("沪B23456", ((TextView) row(list, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("李四", ((TextView) row(list, 0).findViewById(R.id.tv_time)).getText().toString());
    }

    private static View car(Activity add, int i) {
        return ((android.view.ViewGroup) add.findViewById(R.id.ll_car_info)).getChildAt(i);
    }

    private static void typeCar(View car, String province, String num, String model) {
        ((EditText) car.findViewById(R.id.sp_plate_number_1).findViewById(R.id.et_custom)).setText(province);
        ((EditText) car.findViewById(R.id.et_num)).setText(num);
        ((EditText) car.findViewById(R.id.et_car_model)).setText(model);
    }

    @Test
    public void addCustomerWithTwoCarsReloadsCounts() throws Exception {
        // The intent is kept so the add screen's result can later be delivered to the totals
        // screen as the answer to that same request.
        CustomerManagerActivity2 counts = counts("reception");
        tap(counts.findViewById(R.id.tv_inner_title_right));
        Intent i = TestSupport.nextStarted(counts);
        AddCustomerActivity add = open(AddCustomerActivity.class, i);
        ((EditText) add.findViewById(R.id.et_customer_name)).setText("郑一");
        ((EditText) add.findViewById(R.id.et_phone_num)).setText("13700000003");
        typeCar(car(add, 0), "沪", "F1111", "福克斯");
        // tv_add_car appends a second car block to ll_car_info, which car(add, 1) then fills.
        tap(add.findViewById(R.id.tv_add_car));
        typeCar(car(add, 1), "苏", "G2222", "蒙迪欧");
        tap(add.findViewById(R.id.btn_sure));
        TestSupport.waitFor(add::isFinishing);
        assertEquals(add.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // The server joins each car as plate#model#model name, comma-separated in entry order; the
        // stored plate carries one more character after the province than the test types.
        assertTrue(find("郑一").contains("沪AF1111#model#福克斯,苏AG2222#model#蒙迪欧"));

        // Handing RESULT_OK back to the totals screen makes it reload, so the total moves from
        // four to five.
        shadowOf(counts).receiveResult(i, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> text(counts, R.id.tv_customer_all_num).equals("5位"));
    }

    @Test
    public void addRefusesEmptyNameBadPhoneBadPlateAndNoCar() throws Exception {
        home(server, "reception");
        AddCustomerActivity add = open(AddCustomerActivity.class, new Intent());
        tap(add.findViewById(R.id.btn_sure));
        assertEquals(add.getString(R.string.customer_name_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_customer_name)).setText("郑一");
        ((EditText) add.findViewById(R.id.et_phone_num)).setText("1370000");
        tap(add.findViewById(R.id.btn_sure));
        assertEquals(add.getString(R.string.error_telephone), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et_phone_num)).setText("13700000003");
        tap(add.findViewById(R.id.btn_sure));
        assertEquals(add.getString(R.string.car_info_hint), ShadowToast.getTextOfLatestToast());
        typeCar(car(add, 0), "沪", "F11", "福克斯");
        tap(add.findViewById(R.id.btn_sure));
        assertTrue(ShadowToast.showedToast(add.getString(R.string.error_car_num)));
        assertFalse(add.isFinishing());
        assertFalse(find("郑一").contains("郑一"));
    }

    @Test
    public void viewAndEditCustomer() throws Exception {
        CustomerManagerActivity2 counts = counts("reception");
        tap(counts.findViewById(R.id.ll_customer_all_num));
        CustomerListWithTypeActivity list = waitList(next(counts, CustomerListWithTypeActivity.class));
        CustomerInfoActivity info = customer(list, 0);
        assertEquals("张三", text(info, R.id.tv_name));
        assertEquals("13800000001", text(info, R.id.tv_phone));
        assertFalse(info.findViewById(R.id.tv_phone).isEnabled());
        assertFalse(info.findViewById(R.id.rg_sex).isShown() || info.findViewById(R.id.tv_add_car).isShown());
        tap(info.findViewById(R.id.btn_edit));
        ((EditText) info.findViewById(R.id.tv_phone)).setText("1390000");
        tap(info.findViewById(R.id.btn_edit));
        assertEquals(info.getString(R.string.error_telephone), ShadowToast.getTextOfLatestToast());
        ((EditText) info.findViewById(R.id.tv_phone)).setText("13900000099");
        ((EditText) info.findViewById(R.id.tv_other_info)).setText("VIP");
        tap(info.findViewById(R.id.btn_edit));
        TestSupport.waitFor(() -> info.getString(R.string.hint_update_success).equals(ShadowToast.getTextOfLatestToast()));
        String back = find("张三");
        assertTrue(back.contains("13900000099") && back.contains("VIP") && back.contains("沪A12345#model#大众帕萨特"));
    }

    @Test
    public void deleteCustomerAfterConfirm() throws Exception {
        // The manager2 account is used because its detail screen shows btn_delete; the delete only
        // happens after the prompt dialog's ensure button.
        CustomerManagerActivity2 counts = counts("manager2");
        ((EditText) counts.findViewById(R.id.et_customer_name)).setText("周九");
        tap(counts.findViewById(R.id.tv_search));
        CustomerListWithTypeActivity list = waitList(next(counts, CustomerListWithTypeActivity.class));
        CustomerInfoActivity info = customer(list, 0);
        assertEquals(View.VISIBLE, info.findViewById(R.id.btn_delete).getVisibility());
        tap(info.findViewById(R.id.btn_delete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_prompt_ensure));
        TestSupport.waitFor(info::isFinishing);
        assertEquals(info.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertFalse(find("周九").contains("周九"));
    }

    @Test
    public void serviceRecordsAndRecordDetail() {
        // The customer's service records list holds two entries; tapping the second starts the
        // record detail with a PlateRecordInfo2 extra (id 4) whose task result the detail screen
        // shows.
        CustomerManagerActivity2 counts = counts("reception");
        ((EditText) counts.findViewById(R.id.et_customer_name)).setText("张三");
        tap(counts.findViewById(R.id.tv_search));
        CustomerInfoActivity info = customer(waitList(next(counts, CustomerListWithTypeActivity.class)), 0);
        tap(info.findViewById(R.id.btn_server_record));
        CustomerDeailActivity records = next(info, CustomerDeailActivity.class);
        ListView list = records.findViewById(R.id.lv_list);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        tap(row(records, 1));
        Intent detail = TestSupport.nextStarted(records);
        assertEquals(PlateRepairDetailActivity2.class.getName(), detail.getComponent().getClassName());
        PlateRecordInfo2 record = (PlateRecordInfo2) detail.getSerializableExtra("extra_record_list");
        assertEquals(4, record.getId());
        assertEquals("保养完成", record.getTaskResult());
        PlateRepairDetailActivity2 screen = open(PlateRepairDetailActivity2.class, detail);
        assertEquals("保养完成", text(screen, R.id.et_problem_result));
    }

    @Test
    public void olderCustomerSearchStartedByTheHost() {
        home(server, "reception");
        CustomerManagerActivity older = open(CustomerManagerActivity.class, new Intent());
        ((EditText) older.findViewById(R.id.et_customer_name)).setText("李");
        tap(older.findViewById(R.id.tv_search));
        waitList(older);
        assertEquals("共1条", text(older, R.id.tv_search_num));
        CustomerInfoActivity info = customer(older, 0);
        assertEquals(2, ((CarMasterInfo) info.getIntent().getSerializableExtra("master_info")).getId());
    }
}
