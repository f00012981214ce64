/*
 * Walks the workshop flows under Robolectric against a fresh web API server per test. It covers
 * taking a car in on a beacon or on its own plate, and the lists of cars in repair, finished,
 * overdue, left, and driven in or out. It also covers confirming a repair, handing the car over
 * with a signature, and the photo screen. Screens are reached by tapping an entry on MainActivity
 * and building the target from the started intent. Results are checked on screen through toasts
 * and rows, and on the server through tasks, which queries the same plate-recognition service the
 * lists read.
 */
package com.tg.transparent.repairing.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import com.tg.transparent.repairing.activity.InOutStoreActivity;
import com.tg.transparent.repairing.activity.OutFactoryActivity;
import com.tg.transparent.repairing.activity.OverdueActivity;
import com.tg.transparent.repairing.activity.getCar.TakePhotoActivity;
import com.tg.transparent.repairing.activity.search.PlateRepairDetailActivity2;
import org.robolectric.android.controller.ActivityController;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import com.tg.transparent.repairing.activity.DomeLightActivity;
import com.tg.transparent.repairing.activity.RepairFinishActivity;
import com.tg.transparent.repairing.activity.SignatureActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import java.io.File;
import java.time.Duration;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tg.transparent.repairing.R;
import com.tg.transparent.repairing.TestSupport;
import com.tg.transparent.repairing.activity.MainActivity;
import com.tg.transparent.repairing.activity.getCar.GetCarActivity;
import com.tg.transparent.repairing.entity.DomeLightInfo;
import com.tg.transparent.repairing.net.HttpUtil;
import com.tg.transparent.repairing.request.SelectPlateRequest;
import com.tg.transparent.repairing.utils.TgApplication;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import webapi.WebApiServer;

/** Workshop: taking in cars, the repair lists, finishing and handing over. */
@RunWith(RobolectricTestRunner.class)
public class WorkshopTest {
    /**
     * Replaced in every setUp and stopped in tearDown, so data changed by one test does not carry
     * into the next server started.
     */
    private WebApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private MainActivity home(String account) {
        // MainActivity is built from the intent TestSupport.login returns. For any account but
        // admin the test waits until an organ id is set, since store actions refuse to run without
        // one. Admin keeps no store, which the refusal tests rely on.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, TestSupport.login(server, account)).setup().get();
        if (!account.equals("admin")) TestSupport.waitFor(() -> TgApplication.getOrganId() != 0);
        return main;
    }

    /** The server's tasks with this status whose plate contains the key, as the lists read them. */
    private String tasks(int status, String plate) {
        // The current user's id makes the query run for the logged-in account, so it must follow a
        // login.
        SelectPlateRequest r = new SelectPlateRequest();
        r.accountId = TgApplication.getCurrentUser().getId();
        r.plateNo = plate;
        // plateNoType 2 and the status select which tasks come back. The tests read status 0 after
        // take-in, 2 after confirming a repair finished and 1 after hand-over. The raw reply is
        // returned so callers can search it for JSON fragments such as a fid.
        r.plateNoType = 2;
        r.status = status;
        return HttpUtil.selectPlateRecognitionService(r);
    }

    /** The list's laid-out row at i, as the user sees it. */
    static View row(ListView list, int i) {
        // Idling the main looper lets pending layout run so getChildAt finds the rows; i counts
        // from the first child on screen.
        ShadowLooper.idleMainLooper();
        return list.getChildAt(i);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void submitExpecting(Activity a, int tip) {
        // The latest toast is read right after the tap, so it names the field the form rejected on
        // this submit.
        TestSupport.tap(a.findViewById(R.id.btn_finish));
        assertEquals(a.getString(tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void takeInACarOnABeacon() {
        MainActivity main = home("reception");
        // The reception account has a store, so the take-in button starts the form instead of
        // showing a toast.
        TestSupport.tap(main.findViewById(R.id.btn_get_car));
        Intent open = TestSupport.nextStarted(main);
        Activity form = Robolectric.buildActivity(GetCarActivity.class, open).setup().get();
        // The beacon field stays hidden until the replacement-plate option is chosen.
        assertFalse(form.findViewById(R.id.et_beacon_num).isShown());
        TestSupport.tap(form.findViewById(R.id.rb_replace_plate));
        // Choosing a replacement plate fills the beacon number after setup, so the test waits for
        // it; here the server hands out A003.
        TestSupport.waitFor(() -> ((TextView) form.findViewById(R.id.et_beacon_num)).getText().length() > 0);
        assertEquals("A003", ((TextView) form.findViewById(R.id.et_beacon_num)).getText().toString());
        submitTakeIn(form, "88888");
        // A successful submit clears the name field and sets RESULT_OK before finishing.
        assertEquals("", ((TextView) form.findViewById(R.id.et_name)).getText().toString());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        String repairing = tasks(0, "京H88888");
        // The car now in repair must carry the beacon as its fid and the typed problem text. The
        // reply is the assertion message, so a failure shows what came back.
        assertTrue(repairing, repairing.contains("\"fid\":\"A003\"") && repairing.contains("刹车异响"));
    }

    @Test
    public void takeInRefusesEmptyOrBadFields() {
        MainActivity admin = home("admin");
        TestSupport.tap(admin.findViewById(R.id.btn_get_car));
        // Admin has no organ id, so the take-in entry is refused with hint_no_orgnid and starts no
        // form.
        assertEquals(admin.getString(R.string.hint_no_orgnid), ShadowToast.getTextOfLatestToast());

        // Setting an organ id by hand lets the form open for admin, so each field check can be
        // reached.
        TgApplication.setOrganId(3);
        Activity form = Robolectric.buildActivity(GetCarActivity.class).setup().get();
        TestSupport.tap(form.findViewById(R.id.rb_replace_plate));
        TestSupport.waitFor(() -> ((TextView) form.findViewById(R.id.et_beacon_num)).getText().length() > 0);
        // Each step fixes the field just rejected and leaves the next one bad, so the toasts
        // follow the form's checking order: beacon, plate, name, phone, problem. A two-digit
        // number is rejected and five digits pass; a five-digit phone is rejected and eleven
        // digits pass.
        type(form, R.id.et_beacon_num, "");
        submitExpecting(form, R.string.beacon_num_null);
        TestSupport.tap(form.findViewById(R.id.rb_original_plate));
        type(form, R.id.et_num, "12");
        submitExpecting(form, R.string.error_car_num);
        type(form, R.id.et_num, "12345");
        submitExpecting(form, R.string.name_null);
        type(form, R.id.et_name, "钱九");
        type(form, R.id.et_phone_num, "12345");
        submitExpecting(form, R.string.error_telephone);
        type(form, R.id.et_phone_num, "13912345678");
        submitExpecting(form, R.string.problem_null);
        // Every rejected submit leaves the form open.
        assertFalse(form.isFinishing());
    }
    /**
     * Builds the screen from the intent the entry tap started, after checking that it targets the
     * expected class. It then waits until no dialog is showing, so a dialog opened during the
     * first load is gone before the test reads the list.
     */
    private Activity openFromHome(MainActivity main, int entry, Class<? extends Activity> screen) {
        TestSupport.tap(main.findViewById(entry));
        Intent open = TestSupport.nextStarted(main);
        assertEquals(screen.getName(), open.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(screen, open).setup().get();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return a;
    }

    /**
     * Fills the province and letter spinners through their inner et_custom fields, then the
     * number, giving a search key such as 沪B23456.
     */
    private static void typePlate(Activity a, String province, String letter, String num) {
        ((EditText) a.findViewById(R.id.sp_plate_number_1).findViewById(R.id.et_custom)).setText(province);
        ((EditText) a.findViewById(R.id.sp_plate_number_2).findViewById(R.id.et_custom)).setText(letter);
        type(a, R.id.et_num, num);
    }

    @Test
    public void carsInRepairBySearchAndCallTheOwner() {
        Activity list = openFromHome(home("reception"), R.id.ll_repairing, DomeLightActivity.class);
        ListView rows = list.findViewById(R.id.lv_message);
        // Before any search the repair list holds two cars.
        assertEquals(2, rows.getAdapter().getCount());
        typePlate(list, "沪", "B", "23456");
        TestSupport.tap(list.findViewById(R.id.tv_search));
        // Searching narrows the list to the single row whose plate matches the typed key.
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 1);
        View row = row(rows, 0);
        assertEquals("沪B23456", ((TextView) row.findViewById(R.id.tv_plate_no)).getText().toString());

        // The phone icon opens a dialog with the owner's number. Tapping the number starts an
        // ACTION_DIAL intent with a tel: URI instead of placing a call.
        TestSupport.tap(row.findViewById(R.id.iv_phone));
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_phone));
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000002", dial.getDataString());
    }

    @Test
    public void carListRefusesActionsWithoutAStoreAndShowsRequestErrors() {
        Activity list = openFromHome(home("admin"), R.id.ll_repairing, DomeLightActivity.class);
        ListView rows = list.findViewById(R.id.lv_message);
        // Admin has no store, so tapping a row is refused with hint_no_orgnid instead of opening
        // the finish dialog.
        TestSupport.tap(row(rows, 0));
        assertEquals(list.getString(R.string.hint_no_orgnid), ShadowToast.getTextOfLatestToast());
        // With the server stopped, the search request fails and the list reports request_error.
        server.stop();
        TestSupport.tap(list.findViewById(R.id.tv_search));
        TestSupport.waitFor(() -> list.getString(R.string.request_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void confirmARepairFinished() {
        Activity list = openFromHome(home("reception"), R.id.ll_repairing, DomeLightActivity.class);
        ListView rows = list.findViewById(R.id.lv_message);
        TestSupport.tap(row(rows, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("完工确认", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("沪A12345", ((TextView) dialog.findViewById(R.id.et_plate_num)).getText().toString());
        // Confirming the dialog finishes the repair for 沪A12345. Advancing the main looper one
        // second after the success toast lets delayed work run, and the list then holds one row,
        // down from two.
        TestSupport.tap(dialog.findViewById(R.id.dialog_btn_prompt_ensure));
        TestSupport.waitFor(() -> list.getString(R.string.repair_success).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, rows.getAdapter().getCount());
        // The finished task, queried with status 2, still carries its beacon A001 as fid.
        assertTrue(tasks(2, "沪A12345").contains("\"fid\":\"A001\""));
    }

    /** The finished list's row of the plate, confirmed in its dialog, opens the hand-over form. */
    private Activity openHandOver(MainActivity main, String plate) {
        // Opens the finished list and confirms the plate's row. RepairFinishActivity is then built
        // from the intent the list started, and the test waits until no dialog is showing.
        Activity list = openFromHome(main, R.id.ll_repair_finish, DomeLightActivity.class);
        confirmRow(list, plate);
        Activity finish = Robolectric.buildActivity(RepairFinishActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return finish;
    }

    /** Taps the row of the plate in the list of a DomeLightActivity and confirms the dialog. */
    private static void confirmRow(Activity list, String plate) {
        ListView rows = list.findViewById(R.id.lv_message);
        int i = 0;
        while (!((DomeLightInfo) rows.getAdapter().getItem(i)).getPlateNo().equals(plate)) i++;
        TestSupport.tap(row(rows, i));
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_prompt_ensure));
    }

    @Test
    public void handTheCarOverWithASignature() {
        Activity finish = openHandOver(home("reception"), "沪C34567");

        // The signature entry starts SignatureActivity, which is built from the started intent so
        // its result can be routed back.
        TestSupport.tap(finish.findViewById(R.id.ll_btn_signature));
        Intent sign = shadowOf(finish).getNextStartedActivity();
        Activity pad = Robolectric.buildActivity(SignatureActivity.class, sign).setup().get();
        TestSupport.tap(pad.findViewById(R.id.btn_save));
        // Saving an empty pad is refused with signature_empty.
        assertEquals(pad.getString(R.string.signature_empty), ShadowToast.getTextOfLatestToast());
        // The drawing view is the first child of fl_signature. A down, move and up sequence at
        // rising times and coordinates leaves a stroke, after which saving returns a file path as
        // signature_path.
        View canvas = ((ViewGroup) pad.findViewById(R.id.fl_signature)).getChildAt(0);
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 60, 40, 0));
        TestSupport.tap(pad.findViewById(R.id.btn_save));
        Intent signed = shadowOf(pad).getResultIntent();
        // The saved signature file must exist with a nonzero length.
        assertTrue(new File(signed.getStringExtra("signature_path")).length() > 0);
        // receiveResult hands the pad's result to the hand-over screen, matched to the request by
        // the intent it started.
        shadowOf(finish).receiveResult(sign, Activity.RESULT_OK, signed);

        type(finish, R.id.et_pick_up_people, "王五");
        type(finish, R.id.et_pick_up_phone, "13800000004");
        // Tapping the service option shows the booking fields before they are filled.
        TestSupport.tap(finish.findViewById(R.id.ll_btn_service));
        type(finish, R.id.et_service_item, "小保养");
        ((TextView) finish.findViewById(R.id.tv_service_time)).setText("2099-01-01 10:00");
        TestSupport.tap(finish.findViewById(R.id.btn_finish));
        TestSupport.waitFor(finish::isFinishing);
        assertEquals(finish.getString(R.string.sure_success), ShadowToast.getTextOfLatestToast());
        // The car is now found with status 1. The reply must include the signature URL field, the
        // pickup person and phone, the service item and the booked time exactly as typed.
        String left = tasks(1, "沪C34567");
        assertTrue(left, left.contains("takeSignatureUrl") && left.contains("王五") && left.contains("\"takeCarPhone\":\"13800000004\"")
                && left.contains("\"serviceItems\":\"小保养\"") && left.contains("\"strReservationTime\":\"2099-01-01 10:00\""));
    }

    /** Types 京H and the number, the driver, phone and problem into the take-in form, and submits it. */
    private static void submitTakeIn(Activity form, String num) {
        ((EditText) form.findViewById(R.id.sp_plate_number_2).findViewById(R.id.et_custom)).setText("H");
        // Only the letter spinner is filled, yet the tests then find the car as 京H plus the
        // number, so the province spinner's default supplies 京.
        type(form, R.id.et_num, num);
        type(form, R.id.et_name, "钱九");
        type(form, R.id.et_phone_num, "13912345678");
        type(form, R.id.et_problem_desc, "刹车异响");
        TestSupport.tap(form.findViewById(R.id.btn_finish));
        // The form finishes only after the server accepts the submit; get_car_success is checked
        // after that.
        TestSupport.waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.get_car_success), ShadowToast.getTextOfLatestToast());
    }

    /** Takes in a car on its own plate, 京H and the number, through the home screen's button. */
    private static void takeInOnOwnPlate(MainActivity main, String num) {
        TestSupport.tap(main.findViewById(R.id.btn_get_car));
        Activity form = Robolectric.buildActivity(GetCarActivity.class, TestSupport.nextStarted(main)).setup().get();
        // With the original plate chosen, the beacon field stays out of the submit.
        TestSupport.tap(form.findViewById(R.id.rb_original_plate));
        submitTakeIn(form, num);
    }


    @Test
    public void carsOnTheirOwnPlatesTakeNoBeaconAndTheirProblemIsPricedAtHandOver() {
        MainActivity main = home("reception");
        takeInOnOwnPlate(main, "66666");
        takeInOnOwnPlate(main, "77777");
        Activity repairing = openFromHome(main, R.id.ll_repairing, DomeLightActivity.class);
        // Confirming 京H66666 moves it to status 2, while 京H77777, taken in alongside it, stays at
        // status 0.
        confirmRow(repairing, "京H66666");
        TestSupport.waitFor(() -> repairing.getString(R.string.repair_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(tasks(2, "京H66666").contains("京H66666"));
        assertTrue(tasks(0, "京H77777").contains("京H77777"));

        Activity finish = openHandOver(main, "京H66666");
        // The problem typed at take-in reappears on the hand-over form as the numbered row 1.刹车异响.
        assertEquals("1.刹车异响", ((TextView) finish.findViewById(R.id.tv_problem)).getText().toString());
    }
    @Test
    public void handOverRefusesAnIncompleteServiceBooking() {
        Activity finish = openHandOver(home("reception"), "沪C34567");
        // The service fields stay hidden until the service option is tapped.
        assertFalse(finish.findViewById(R.id.et_service_item).isShown());
        TestSupport.tap(finish.findViewById(R.id.ll_btn_service));
        // Each submit fixes the field just rejected, so the toasts follow the checking order. The
        // order is service item, time, car type, plate, service person, service phone, phone
        // format and problem price.
        submitExpecting(finish, R.string.service_item_null);
        type(finish, R.id.et_service_item, "小保养");
        submitExpecting(finish, R.string.service_time_null);
        ((TextView) finish.findViewById(R.id.tv_service_time)).setText("2099-01-01 10:00");
        type(finish, R.id.et_car_type, "");
        submitExpecting(finish, R.string.car_type_hint);
        type(finish, R.id.et_car_type, "本田雅阁");
        type(finish, R.id.et_car_plate_no, "");
        submitExpecting(finish, R.string.error_car_num);
        type(finish, R.id.et_car_plate_no, "沪C34567");
        type(finish, R.id.et_service_people, "");
        submitExpecting(finish, R.string.service_people_null);
        type(finish, R.id.et_service_people, "王五");
        type(finish, R.id.et_service_phone, "");
        submitExpecting(finish, R.string.service_phone_null);
        type(finish, R.id.et_service_phone, "123");
        submitExpecting(finish, R.string.service_telephone_error);
        // a problem row without a price is refused, so no row is cut from the upload
        type(finish, R.id.et_service_phone, "13800000004");
        type(finish, R.id.et_problem_money, "");
        submitExpecting(finish, R.string.problem_null);
        assertFalse(finish.isFinishing());
    }

    @Test
    public void takePhotoReturnsThePicturePath() throws Exception {
        ActivityController<TakePhotoActivity> c = Robolectric.buildActivity(TakePhotoActivity.class).setup();
        TakePhotoActivity shot = c.get();
        TestSupport.tap(shot.findViewById(R.id.btn_camera));
        // The camera field is private, so reflection reads it to drive the shadow camera's
        // autofocus callback. After a successful focus the activity has finished, returning the
        // path of temp.jpg in its cache directory under FILE_PATH, and that file exists.
        Field f = TakePhotoActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(shot);
        shadowOf(camera).invokeAutoFocusCallback(true, camera);
        assertTrue(shot.isFinishing());
        String path = shadowOf(shot).getResultIntent().getStringExtra(TakePhotoActivity.FILE_PATH);
        assertEquals(new File(shot.getCacheDir(), "temp.jpg").getPath(), path);
        assertTrue(new File(path).exists());
    }

    @Test
    public void carsThatLeft() {
        Activity list = openFromHome(home("reception"), R.id.ll_out_num, OutFactoryActivity.class);
        ListView rows = list.findViewById(R.id.lv_message);
        assertEquals(1, rows.getAdapter().getCount());
        // getView with a null convertView makes the adapter build the row on its own, so the plate
        // is read without waiting for layout.
        assertEquals("沪A12345", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_plate_no)).getText().toString());
    }

    @Test
    public void overdueCarsAndARowsRecord() {
        Activity list = openFromHome(home("reception"), R.id.ll_overdue, OverdueActivity.class);
        ListView rows = list.findViewById(R.id.lv_message);
        assertEquals(1, rows.getAdapter().getCount());
        // Tapping the overdue row opens PlateRepairDetailActivity2 with the row's plate in
        // extra_plate_no.
        TestSupport.tap(row(rows, 0));
        Intent record = TestSupport.nextStarted(list);
        assertEquals(PlateRepairDetailActivity2.class.getName(), record.getComponent().getClassName());
        assertEquals("沪B23456", record.getStringExtra("extra_plate_no"));

        // Searching for a plate that matches nothing shows no_data and empties the list.
        typePlate(list, "沪", "Z", "99999");
        TestSupport.tap(list.findViewById(R.id.tv_search));
        TestSupport.waitFor(() -> list.getString(R.string.no_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void carsDrivenInAndOut() {
        MainActivity main = home("reception");
        // The same InOutStoreActivity class serves both entries: the in-store entry lists two cars
        // and the out-store entry lists one.
        Activity in = openFromHome(main, R.id.ll_in_store, InOutStoreActivity.class);
        ListView rows = in.findViewById(R.id.lv_message);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("沪A12345", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_plate_no)).getText().toString());
        Activity out = openFromHome(main, R.id.ll_out_store, InOutStoreActivity.class);
        ListView outRows = out.findViewById(R.id.lv_message);
        assertEquals(1, outRows.getAdapter().getCount());
        assertEquals("沪G77777", ((TextView) outRows.getAdapter().getView(0, null, outRows).findViewById(R.id.tv_plate_no)).getText().toString());
    }
}
