/*
 * Follows car management against ServiceStandIn: adding a device by QR code, bind requests and
 * their pushes, detail edits, choosing the default car, unbinding and refused input. Screens are
 * chained by follow and back. follow keeps the intent peeked from the current screen before next
 * builds the target. back returns a finished screen's result along with that kept intent, so each
 * back must come after its follow with no other follow between. find walks view trees for a view
 * by id and text, and row builds adapter rows on demand. field, users and defaultSn read values
 * stored in ServiceStandIn.
 */
package com.valrivik.cars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivik.AppTestBase;
import com.valrivik.R;
import com.valrivik.activity.CarBrandActivity;
import com.valrivik.activity.CarInfoActivity;
import com.valrivik.activity.CarManageActivity;
import com.valrivik.activity.CarVersionActivity;
import com.valrivik.activity.MainActivity;
import com.valrivik.activity.OwnerCheckActivity;
import com.valrivik.activity.UnbindOtherActivity;
import com.valrivik.activity.base.CommonEditActivity;
import com.valrivik.activity.base.FragmentContainerActivity;
import com.valrivik.fragment.CarNumberFragment;
import com.valrivik.fragment.DeviceFragment;
import com.valrivik.receiver.JpushMessageReceiver;
import com.valrivik.stubs.ServiceStandIn;
import com.valrivik.zbar.SimpleScannerActivity;

import cn.jpush.android.api.JPushInterface;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J8-J11: add a car by QR code, bind requests, car details and edits, default car, unbind. */
public class CarsTest extends AppTestBase {

    /**
     * The last intent follow saw. back reuses it, so it holds a single step of the chain at a
     * time.
     */
    private Intent started;

    @After
    public void clearScan() {
        // scan sets valrivik.scan for the scanner; clearing it after each test keeps the value
        // from leaking into a later one.
        System.clearProperty("valrivik.scan");
    }

    /** next(), keeping the intent for back(). */
    private <T extends Activity> T follow(Activity from, Class<T> cls) {
        // peekNextStartedActivity leaves the intent queued, so next can still see it while the
        // reference is kept for back.
        started = shadowOf(from).peekNextStartedActivity();
        return next(from, cls);
    }

    /** Hands the finished screen's result to the one that started it. */
    private void back(Activity from, Activity to) {
        // The finished screen's result code and intent go to its starter together with the request
        // intent follow kept, since Robolectric does not pass results on.
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static View tab(MainActivity main, Class<?> cls) {
        // Returns the view of the first launcher fragment of the given class, and fails with the
        // class name when there is none.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(cls.getName());
    }

    /** The first shown view with this id (0: any text view) that holds the text. */
    private static View find(View v, int id, String text) {
        // Id 0 matches any TextView whose text contains the text. Any other id needs a view with
        // that id that is shown and is, or holds, such a TextView. With an empty text, this
        // matches the first shown view of that id that has any TextView.
        boolean hit = id == 0 ? v instanceof TextView && ((TextView) v).getText().toString().contains(text)
                : v.getId() == id && v.isShown() && find(v, 0, text) != null;
        // Children are searched only when this view is no hit, so the outermost match wins: a row
        // with the id is returned, not the text inside it.
        for (int i = 0; !hit && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View c = find(((ViewGroup) v).getChildAt(i), id, text);
            if (c != null) {
                return c;
            }
        }
        return hit ? v : null;
    }

    private static View row(AdapterView<?> list, int position) {
        // The row is built from the adapter with no recycled view, so rows that were never laid
        // out can still be read and passed to performItemClick.
        return list.getAdapter().getView(position, null, (ViewGroup) list);
    }

    private static String value(ListView carInfo, int position) {
        return ((TextView) row(carInfo, position).findViewById(R.id.item_center_text)).getText().toString();
    }

    private static int count(AdapterView<?> list) {
        // -1 means the list has no adapter yet, so a wait for a count, 0 included, cannot pass
        // before the list has data.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
    }

    private static String field(String sn, String key) {
        return ServiceStandIn.device(sn).get(key).getAsString();
    }

    private static String users(String sn) {
        // The device's users field as JSON text, for example [1001,1003].
        return ServiceStandIn.device(sn).get("users").toString();
    }

    private static String defaultSn() {
        // The default serial is read from account 13800000001 alone, so tests that check it are
        // logged in as that number.
        return ServiceStandIn.account("13800000001").get("defaultSn").getAsString();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Mine -> car manage, once the list shows this many cars. */
    private CarManageActivity carManage(int cars) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item_car_manage).performClick();
        CarManageActivity manage = follow(main, CarManageActivity.class);
        waitFor(() -> count(manage.findViewById(R.id.car_owner_listview)) == cars);
        return manage;
    }

    private CarInfoActivity carInfo(CarManageActivity manage, int position, int rows) {
        ListView list = manage.findViewById(R.id.car_owner_listview);
        // performItemClick takes the row view, the position and an id; the position is used as the
        // id too.
        list.performItemClick(row(list, position), position, position);
        CarInfoActivity info = follow(manage, CarInfoActivity.class);
        // rows is the number of detail rows expected: 9 when the account owns the car and 5 when
        // it is only a user, as the calls below pass.
        waitFor(() -> count(info.findViewById(R.id.car_info_list)) == rows);
        return info;
    }

    /** The scanner reads the text with the camera and hands it to car manage. */
    private Intent scan(Activity from, String text) {
        // The property is set before follow builds the scanner, so the text is there when the
        // scanner starts.
        System.setProperty("valrivik.scan", text);
        SimpleScannerActivity scanner = follow(from, SimpleScannerActivity.class);
        waitFor(scanner::isFinishing);
        // The scanner starts the next screen itself as it finishes; that intent is returned for
        // the caller to build.
        return shadowOf(scanner).getNextStartedActivity();
    }

    private static void pickProvince(View chooser, int position) {
        chooser.performClick();
        Dialog provinces = ShadowDialog.getLatestDialog();
        AdapterView<?> grid = provinces.findViewById(R.id.core_province_grid);
        // The province is chosen by its grid position, and done closes the dialog with that
        // choice.
        grid.performItemClick(row(grid, position), position, position);
        provinces.findViewById(R.id.done).performClick();
    }

    @Test
    public void j8ScanBindsAFreeDeviceAndAsksTheOwnerOfAnOwnedOne() {
        ServiceStandIn.reset();
        login("13700000003");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, DeviceFragment.class).findViewById(R.id.ly_title_bar_right).performClick();
        ActivityController<CarManageActivity> manage = Robolectric.buildActivity(CarManageActivity.class,
                scan(main, "http://qr.example/bind?VR0000000003")).setup();
        // A device with no master sends CarManageActivity on to OwnerCheckActivity; the wait is
        // for that start.
        waitFor(() -> shadowOf(manage.get()).peekNextStartedActivity() != null);
        OwnerCheckActivity owner = follow(manage.get(), OwnerCheckActivity.class);
        // The code stored before the tap is kept, so the wait passes only once a different, new
        // code is stored.
        String loginCode = ServiceStandIn.smsCode("13700000003");
        owner.findViewById(R.id.owner_code_button).performClick();
        waitFor(() -> !loginCode.equals(ServiceStandIn.smsCode("13700000003")));
        ((EditText) owner.findViewById(R.id.check_code)).setText(ServiceStandIn.smsCode("13700000003"));
        ((EditText) owner.findViewById(R.id.owner_name)).setText("Zhao Lei");
        ((EditText) owner.findViewById(R.id.car_number)).setText("b12c45");
        pickProvince(owner.findViewById(R.id.choose_layout), 1);
        owner.findViewById(R.id.submit_owner).performClick();
        waitFor(owner::isFinishing);
        // Submitting makes 1003 the master. The plate becomes the province at grid position 1 plus
        // b12c45 in capitals, giving 沪B12C45.
        assertEquals("1003", field("VR0000000003", "master"));
        assertEquals("沪B12C45", field("VR0000000003", "autocarTag"));
        waitFor(() -> count(manage.get().findViewById(R.id.car_owner_listview)) == 1);

        manage.get().findViewById(R.id.add_device).performClick();
        // newIntent delivers the second scan to the open CarManageActivity instead of building a
        // new one.
        manage.newIntent(scan(manage.get(), "VR0000000001"));
        waitFor(() -> shadowOf(manage.get()).peekNextStartedActivity() != null);
        // VR0000000001 already has a master, so this scan leads to a request form instead of the
        // owner check.
        CommonEditActivity apply = follow(manage.get(), CommonEditActivity.class);
        ((EditText) apply.findViewById(R.id.common_edittext)).setText("Zhao Lei");
        apply.findViewById(R.id.submit_button).performClick();
        waitFor(apply::isFinishing);
        // The request reaches the master 13800000001 as a recorded push whose text contains
        // notifyMaster.
        assertTrue(ServiceStandIn.pushes("13800000001").get(0).contains("\"notifyMaster\""));
    }

    /**
     * Replays a push that ServiceStandIn recorded for the phone: the text goes into EXTRA_MESSAGE
     * on a MESSAGE_RECEIVED_ACTION broadcast sent through the application.
     */
    private static void push(String phone, int index) {
        Intent push = new Intent(JpushMessageReceiver.MESSAGE_RECEIVED_ACTION);
        push.putExtra(JPushInterface.EXTRA_MESSAGE, ServiceStandIn.pushes(phone).get(index));
        RuntimeEnvironment.getApplication().sendBroadcast(push);
    }

    @Test
    public void j9OwnerAgreesToABindRequestAndTheApplicantsListRefreshes() {
        ServiceStandIn.reset();
        login("13700000003");
        // CarManageActivity is started with codedContent holding the serial, which takes the place
        // of a scan.
        CarManageActivity applicant = Robolectric.buildActivity(CarManageActivity.class,
                new Intent().putExtra("codedContent", "VR0000000001")).setup().get();
        waitFor(() -> shadowOf(applicant).peekNextStartedActivity() != null);
        CommonEditActivity apply = follow(applicant, CommonEditActivity.class);
        ((EditText) apply.findViewById(R.id.common_edittext)).setText("Zhao Lei");
        apply.findViewById(R.id.submit_button).performClick();
        waitFor(() -> ServiceStandIn.pushes("13800000001").size() == 1);

        // Switching the login to the master lets one process play both sides of the request.
        login("13800000001");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        push("13800000001", 0);
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        // The notification's PendingIntent is opened by building its saved intent, which starts
        // FragmentContainerActivity.
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        FragmentContainerActivity messages = Robolectric.buildActivity(FragmentContainerActivity.class, open).setup().get();
        View root = messages.getWindow().getDecorView();
        String bind = messages.getString(R.string.bind_notification);
        // Each click waits until find returns the row or button, as it is null until that view is
        // shown with the text.
        waitFor(() -> find(root, R.id.ly_message, bind) != null);
        find(root, R.id.ly_message, bind).performClick();
        waitFor(() -> find(root, R.id.ly_item, "Zhao Lei") != null);
        find(root, R.id.ly_item, "Zhao Lei").performClick();
        waitFor(() -> find(root, R.id.agree_btn, "") != null);
        find(root, R.id.agree_btn, "").performClick();
        waitFor(() -> ServiceStandIn.pushes("13700000003").size() == 1);
        // Agreeing adds 1003 after the master 1001 and records one push for the applicant.
        assertEquals("[1001,1003]", users("VR0000000001"));

        login("13700000003");
        // Before the reply, the applicant's list has an adapter and no cars; 0 here is not count's
        // -1 for a missing adapter.
        assertEquals(0, count(applicant.findViewById(R.id.car_owner_listview)));
        push("13700000003", 0);
        // The replayed push fills the applicant's open list without reopening the screen.
        waitFor(() -> count(applicant.findViewById(R.id.car_owner_listview)) == 1);
    }

    @Test
    public void j10OwnerSeesAndEditsTheCarDetails() {
        ServiceStandIn.reset();
        login("13800000001");
        // The owner's single car opens with nine detail rows; row 0 holds the car name and row 6
        // the model.
        CarInfoActivity info = carInfo(carManage(1), 0, 9);
        ListView rows = info.findViewById(R.id.car_info_list);
        assertEquals("Family car", value(rows, 0));
        assertEquals("Passat", value(rows, 6));

        // positions, keys and values match by index: for example, position 2's edit must show on
        // that row and land in autocarName.
        int[] positions = {0, 2, 7, 8};
        String[] keys = {"name", "autocarName", "frame", "engine"};
        String[] values = {"Trip car", "Li Hua", "LSVCC24B1AM012345", "E7654321"};
        for (int i = 0; i < positions.length; i++) {
            rows.performItemClick(row(rows, positions[i]), positions[i], positions[i]);
            CommonEditActivity edit = follow(info, CommonEditActivity.class);
            ((EditText) edit.findViewById(R.id.common_edittext)).setText(values[i]);
            edit.findViewById(R.id.submit_button).performClick();
            waitFor(edit::isFinishing);
            // back runs after the edit screen finishes, so the row is read only after the returned
            // result reaches CarInfoActivity.
            back(edit, info);
            assertEquals(values[i], value(rows, positions[i]));
            assertEquals(values[i], field("VR0000000001", keys[i]));
        }

        rows.performItemClick(row(rows, 3), 3, 3);
        FragmentContainerActivity plate = follow(info, FragmentContainerActivity.class);
        // Province 4 with c8888d ends as 粤C8888D on both the row and the device.
        pickProvince(plate.findViewById(R.id.choose_layout), 4);
        ((EditText) plate.findViewById(R.id.car_number_editext)).setText("c8888d");
        plate.findViewById(R.id.submit_button).performClick();
        waitFor(plate::isFinishing);
        back(plate, info);
        assertEquals("粤C8888D", value(rows, 3));
        assertEquals("粤C8888D", field("VR0000000001", "autocarTag"));

        rows.performItemClick(row(rows, 5), 5, 5);
        CarBrandActivity brand = follow(info, CarBrandActivity.class);
        ListView brands = brand.findViewById(R.id.car_brand_list);
        waitFor(() -> count(brands) > 1);
        brands.performItemClick(row(brands, 1), 1, 1);
        waitFor(brand::isFinishing);
        back(brand, info);
        assertEquals("Toyota", value(rows, 5));
        // After the brand changes to Toyota, the model row is empty, so the model must be picked
        // again.
        assertEquals("", value(rows, 6));
        rows.performItemClick(row(rows, 6), 6, 6);
        CarVersionActivity model = follow(info, CarVersionActivity.class);
        ListView models = model.findViewById(R.id.car_version_list);
        waitFor(() -> count(models) > 1);
        models.performItemClick(row(models, 1), 1, 1);
        // The wait is on the stored modelId, not on the screen finishing; brandId 2 is checked
        // after it.
        waitFor(() -> field("VR0000000001", "modelId").equals("202"));
        back(model, info);
        assertEquals("Camry", value(rows, 6));
        assertEquals("2", field("VR0000000001", "brandId"));

        // the owner's phone is saved as the phone, and the plate stays
        CommonEditActivity tel = Robolectric.buildActivity(CommonEditActivity.class, new Intent()
                .putExtra("edit_info", CommonEditActivity.OWNER_PHONE_EDIT).putExtra("device_id", 1)).setup().get();
        ((EditText) tel.findViewById(R.id.common_edittext)).setText("13911112222");
        tel.findViewById(R.id.submit_button).performClick();
        waitFor(tel::isFinishing);
        assertEquals("13911112222", field("VR0000000001", "autocarTel"));
        // Saving the owner's phone leaves the plate set earlier unchanged.
        assertEquals("粤C8888D", field("VR0000000001", "autocarTag"));
    }

    /**
     * A row counts as ticked only when its checkbox is both visible and checked.
     */
    private static boolean ticked(ListView list, int position) {
        CheckBox box = row(list, position).findViewById(R.id.item_checkbox);
        return box.getVisibility() == View.VISIBLE && box.isChecked();
    }

    @Test
    public void j10FocusMakesACarTheDefaultAlsoFromTheDeviceTabTitle() {
        ServiceStandIn.reset();
        // bindUser makes 13800000001 a user of VR0000000002, giving the account a second car that
        // is not its default.
        ServiceStandIn.bindUser("VR0000000002", "13800000001");
        login("13800000001");
        CarManageActivity manage = carManage(2);
        ListView cars = manage.findViewById(R.id.car_owner_listview);
        assertTrue(ticked(cars, 0));
        assertFalse(ticked(cars, 1));
        // On the second car this account is only a user, so five rows show; focus_on_right makes
        // it the default and closes the screen.
        CarInfoActivity info = carInfo(manage, 1, 5);
        info.findViewById(R.id.focus_on_right).performClick();
        waitFor(info::isFinishing);
        assertEquals("VR0000000002", defaultSn());
        // The tick moves on the manage screen that is still open, without reopening it.
        waitFor(() -> ticked(cars, 1) && !ticked(cars, 0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View device = tab(main, DeviceFragment.class);
        TextView title = device.findViewById(R.id.tv_title_bar_title);
        // The device tab title shows the default car's name.
        assertEquals("Work car", title.getText().toString());
        device.findViewById(R.id.ly_title_bar_center).performClick();
        // Tapping the title opens a dialog whose car_change_recyler lists the cars; picking one
        // changes the default and the title.
        View list = ShadowDialog.getLatestDialog().findViewById(R.id.car_change_recyler);
        waitFor(() -> find(list, R.id.car_change_item, "Family car") != null);
        find(list, R.id.car_change_item, "Family car").performClick();
        waitFor(() -> defaultSn().equals("VR0000000001"));
        assertEquals("Family car", title.getText().toString());
    }

    @Test
    public void j11OwnerUnbindsOthersAndAUserUnbindsHimself() {
        ServiceStandIn.reset();
        ServiceStandIn.bindUser("VR0000000001", "13700000003");
        ServiceStandIn.bindUser("VR0000000001", "13900000002");
        login("13800000001");
        CarInfoActivity info = carInfo(carManage(1), 0, 9);
        info.findViewById(R.id.unbind_other).performClick();
        UnbindOtherActivity others = follow(info, UnbindOtherActivity.class);
        ListView users = others.findViewById(R.id.unbind_other_listview);
        // Both added users are listed, without the owner.
        waitFor(() -> count(users) == 2);
        // Rows can be ticked only after unbind_edit_button turns on edit mode.
        others.findViewById(R.id.unbind_edit_button).performClick();
        users.performItemClick(row(users, 0), 0, 0);
        users.performItemClick(row(users, 1), 1, 1);
        others.findViewById(R.id.unbind_delete).performClick();
        confirm();
        waitFor(() -> count(users) == 0);
        // Only the master 1001 is left.
        assertEquals("[1001]", users("VR0000000001"));

        // check-all counts every row: unticking one leaves the other to unbind
        ServiceStandIn.bindUser("VR0000000001", "13700000003");
        ServiceStandIn.bindUser("VR0000000001", "13900000002");
        info.findViewById(R.id.unbind_other).performClick();
        UnbindOtherActivity all = follow(info, UnbindOtherActivity.class);
        ListView both = all.findViewById(R.id.unbind_other_listview);
        waitFor(() -> count(both) == 2);
        all.findViewById(R.id.unbind_edit_button).performClick();
        all.findViewById(R.id.unbind_check_all).performClick();
        both.performItemClick(row(both, 1), 1, 1);
        all.findViewById(R.id.unbind_delete).performClick();
        confirm();
        waitFor(() -> count(both) == 1);
        // Check-all followed by unticking row 1 leaves 1002 bound, so 1003 was in row 0.
        assertEquals("[1001,1002]", users("VR0000000001"));

        ServiceStandIn.bindUser("VR0000000001", "13900000002");

        login("13900000002");
        CarManageActivity manage = carManage(2);
        // This account lists two cars and sees only the five user rows for the first.
        CarInfoActivity mine = carInfo(manage, 0, 5);
        mine.findViewById(R.id.user_unbind).performClick();
        confirm();
        waitFor(mine::isFinishing);
        assertEquals("[1001]", users("VR0000000001"));
        // The manage list drops to one car once the unbind finishes.
        assertEquals(1, count(manage.findViewById(R.id.car_owner_listview)));
    }

    @Test
    public void badInputIsRefusedBeforeTheServiceChangesAnything() {
        ServiceStandIn.reset();
        login("13700000003");
        OwnerCheckActivity owner = Robolectric.buildActivity(OwnerCheckActivity.class,
                new Intent().putExtra("device_sn", "VR0000000004")).setup().get();
        EditText code = owner.findViewById(R.id.check_code);
        EditText name = owner.findViewById(R.id.owner_name);
        EditText number = owner.findViewById(R.id.car_number);
        // Each case breaks one field and expects its toast: blank code, a five-character plate,
        // blank name, and a name containing a surrogate pair.
        String[][] cases = {
                {"", "Zhao", "B12345", owner.getString(R.string.valid_code_null)},
                {"123456", "Zhao", "B1234", owner.getString(R.string.car_name_wrong)},
                {"123456", "", "B12345", owner.getString(R.string.owner_name_null)},
                {"123456", "Zhao \uD83D\uDE00", "B12345", owner.getString(R.string.no_emoji)},
        };
        for (String[] c : cases) {
            code.setText(c[0]);
            name.setText(c[1]);
            number.setText(c[2]);
            owner.findViewById(R.id.submit_owner).performClick();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // With the name made valid, every field passes, so 123456 goes to the service, which
        // refuses it; master stays 0.
        name.setText("Zhao");
        owner.findViewById(R.id.submit_owner).performClick();
        waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", field("VR0000000004", "master"));

        CommonEditActivity edit = Robolectric.buildActivity(CommonEditActivity.class, new Intent()
                .putExtra("edit_info", CommonEditActivity.CAR_NAME_EDIT).putExtra("device_id", 4)).setup().get();
        // An empty car name is refused on the edit screen with info_not_empty.
        edit.findViewById(R.id.submit_button).performClick();
        assertEquals(edit.getString(R.string.info_not_empty), ShadowToast.getTextOfLatestToast());

        FragmentContainerActivity plate = Robolectric.buildActivity(FragmentContainerActivity.class, new Intent()
                .putExtra("page_name", CarNumberFragment.class.getName()).putExtra("device_id", 4)).setup().get();
        ((EditText) plate.findViewById(R.id.car_number_editext)).setText("A1234");
        plate.findViewById(R.id.submit_button).performClick();
        // A plate of A plus four characters is refused on the screen, which stays open, so
        // autocarTag stays empty.
        assertEquals(plate.getString(R.string.car_name_wrong), ShadowToast.getTextOfLatestToast());
        assertFalse(plate.isFinishing());
        assertEquals("", field("VR0000000004", "autocarTag"));

        login("13800000001");
        // The master scans a device already bound to his account, with the serial after ?, and the
        // test waits for the resulting toast.
        Robolectric.buildActivity(CarManageActivity.class, new Intent().putExtra("codedContent", "x?VR0000000001")).setup();
        waitFor(() -> "您已经绑定过该设备".equals(ShadowToast.getTextOfLatestToast()));
    }
}
