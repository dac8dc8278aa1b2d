/*
 * Covers the service tab's weather header and car list, and the add-car flow. A province grid, a
 * car type dialog and a city picker feed AddCarActivity, which saves the car to the local LitePal
 * table and to ServiceStandIn. The first test adds a car and opens another car's violations and
 * detail, including its comments and one map overlay. It posts a comment, then renames the new car
 * and deletes it, checking rows through DataSupport after each save. The second sets location
 * properties to a city without weather and walks the add-car checks in the order engine number,
 * car id number, city. It saves while logged out, so the row has isUpdate 0. After login it waits
 * until that row has isUpdate 1 and is listed. type and pickCities hold the steps both tests
 * share.
 */
package com.valrivik.unopened;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.valrivik.R;
import com.valrivik.activity.AddCarActivity;
import com.valrivik.activity.BrokenDetailActivity;
import com.valrivik.activity.BrokenListActivity;
import com.valrivik.activity.PickCityActivity;
import com.valrivik.activity.base.FragmentContainerActivity;
import com.valrivik.domain.ServiceCarData;
import com.valrivik.fragment.ServiceFragment;
import com.valrivik.stubs.ServiceStandIn;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J34: weather and violation cars, adding a car with its cities, a car's violations, comments on the place. */
public class ViolationTest extends UnopenedBase {

    /**
     * All three fields are set on each call, so values from an earlier call never remain. Blank
     * strings drive the missing-field checks.
     */
    private static void type(AddCarActivity add, String plate, String engine, String vin) {
        ((EditText) add.findViewById(R.id.car_number_editext)).setText(plate);
        ((EditText) add.findViewById(R.id.engine_number_edit)).setText(engine);
        ((EditText) add.findViewById(R.id.car_id_number)).setText(vin);
    }

    private static PickCityActivity pickCities(AddCarActivity add) {
        add.findViewById(R.id.city_layout).performClick();
        PickCityActivity pick = next(add, PickCityActivity.class);
        final ListView provinces = (ListView) pick.findViewById(R.id.province_listview);
        // Three provinces mark the picker as loaded, and it is returned only then so clicks can
        // find their rows.
        waitFor(() -> provinces.getAdapter() != null && provinces.getAdapter().getCount() == 3);
        return pick;
    }

    @Test
    public void weatherCarsAddLookUpCommentAndDelete() {
        ServiceStandIn.reset();
        login("13800000001");
        FragmentContainerActivity host = openPage(ServiceFragment.class);
        final ListView cars = (ListView) host.findViewById(R.id.service_listView);
        // Weather and the car list both load after the page opens, so one wait covers both.
        waitFor(() -> text(host, R.id.temperature).equals("13°") && row(cars, "京A12345") == 0);
        assertEquals("上海市", text(host, R.id.city_name));
        assertEquals("多云", text(host, R.id.weather));
        assertNotNull(((ImageView) host.findViewById(R.id.weather_icon)).getDrawable());

        host.findViewById(R.id.ly_title_bar_right).performClick();
        AddCarActivity add = next(host, AddCarActivity.class);
        assertEquals("沪", text(add, R.id.province_abbr));
        type(add, "b12345", "654321", "ab1234");
        add.findViewById(R.id.car_place_choose).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView grid = picker.findViewById(R.id.core_province_grid);
        // Grid position 4 followed by done sets the prefix that is checked next.
        grid.performItemClick(null, 4, 4);
        picker.findViewById(R.id.done).performClick();
        assertEquals("粤", text(add, R.id.province_abbr));
        add.findViewById(R.id.car_type_choose).performClick();
        Dialog type = ShadowDialog.getLatestDialog();
        type.findViewById(R.id.choose_a_photo).performClick();
        type.findViewById(R.id.done_car).performClick();
        PickCityActivity pick = pickCities(add);
        ListView regions = (ListView) pick.findViewById(R.id.province_listview);
        // Cities from two provinces are chosen: one city under the first province, and the second
        // province's own row.
        click(regions, "广东");
        final ListView drawer = (ListView) pick.findViewById(R.id.city_listview);
        waitFor(() -> drawer.getAdapter().getCount() == 2);
        click(drawer, "深圳");
        click(regions, "上海");
        pick.findViewById(R.id.ly_title_bar_right).performClick();
        waitFor(pick::isFinishing);
        // The chosen cities are joined by a space and followed by the those_cities text.
        assertEquals("深圳 上海" + add.getString(R.string.those_cities), text(add, R.id.query_city));
        add.findViewById(R.id.ly_title_bar_right).performClick();
        // The lower-case plate is saved upper-case behind the prefix. The car is stored locally
        // with isUpdate 1.
        waitFor(() -> add.isFinishing() && row(cars, "粤B12345") >= 0);
        assertEquals(1, DataSupport.where("carNumber = ? and isUpdate = 1", "粤B12345").find(ServiceCarData.class).size());

        click(cars, "京A12345");
        BrokenListActivity list = next(host, BrokenListActivity.class);
        final ListView rows = (ListView) list.findViewById(R.id.broken_listview);
        waitFor(() -> rows.getAdapter().getCount() == 2);
        // each row shows its own fine and points
        View xidan = rows.getAdapter().getView(row(rows, "Chang'an Avenue at Xidan"), null, rows);
        assertEquals("200", ((TextView) xidan.findViewById(R.id.amount)).getText().toString());
        assertEquals("6", ((TextView) xidan.findViewById(R.id.score)).getText().toString());
        // The header sums both rows: 200 on this row plus 100 on the other gives 300.
        assertEquals(list.getString(R.string.fakuan) + ":300", text(list, R.id.fine_amount));
        click(rows, "Chang'an Avenue at Xidan");
        BrokenDetailActivity detail = next(list, BrokenDetailActivity.class);
        assertEquals("200", text(detail, R.id.fakuan_value));
        final ListView comments = (ListView) detail.findViewById(R.id.broken_comment_list);
        // The comments and the single map overlay load after the detail opens. Both are awaited
        // before commenting.
        waitFor(() -> row(comments, "The light there is very short.") >= 0 && detail.mMapView.getMap().getOverlays().size() == 1);
        detail.findViewById(R.id.comment_edit).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment_editext)).setText("Watch the camera here");
        dialog.findViewById(R.id.publish_comment).performClick();
        // The new comment goes first and pushes the older one to position 1.
        waitFor(() -> row(comments, "Watch the camera here") == 0 && row(comments, "The light there is very short.") == 1);

        click(cars, "粤B12345");
        BrokenListActivity empty = next(host, BrokenListActivity.class);
        // The new car has no violations, so the empty view shows.
        waitFor(() -> empty.findViewById(R.id.no_broken_view).getVisibility() == android.view.View.VISIBLE);
        empty.findViewById(R.id.ly_title_bar_right).performClick();
        AddCarActivity edit = next(empty, AddCarActivity.class);
        // The edit screen shows the plate without its province prefix.
        assertEquals("B12345", ((EditText) edit.findViewById(R.id.car_number_editext)).getText().toString());
        // a new plate is saved, here and on the service, with the car's own cities and type
        ((EditText) edit.findViewById(R.id.car_number_editext)).setText("b12346");
        edit.findViewById(R.id.ly_title_bar_right).performClick();
        waitFor(() -> edit.isFinishing() && row(cars, "粤B12346") >= 0);
        // Renaming replaces the row rather than adding one, so the old plate is no longer listed.
        assertEquals(-1, row(cars, "粤B12345"));
        ServiceCarData kept = DataSupport.where("carNumber = ?", "粤B12346").find(ServiceCarData.class).get(0);
        // Cities are stored joined by commas. The type 02 follows from the choose_a_photo option
        // picked in the type dialog.
        assertEquals("深圳,上海", kept.getCityName());
        assertEquals("02", kept.getCarType());
        click(cars, "粤B12346");
        BrokenListActivity renamed = next(host, BrokenListActivity.class);
        renamed.findViewById(R.id.ly_title_bar_right).performClick();
        AddCarActivity again = next(renamed, AddCarActivity.class);
        assertEquals("深圳,上海", text(again, R.id.query_city));
        again.findViewById(R.id.delete_button).performClick();
        // After deleting, only the car from the start remains in the list.
        waitFor(() -> again.isFinishing() && cars.getAdapter().getCount() == 1);
        assertFalse(DataSupport.isExist(ServiceCarData.class, "carNumber = ?", "粤B12346"));
    }

    @Test
    public void incompleteCarIsRefusedAndACarAddedLoggedOutIsSyncedAfterLogin() {
        ServiceStandIn.reset();
        // the weather service knows no weather for this city: its error answer shows nothing
        System.setProperty("valrivik.location.city", "拉萨市");
        System.setProperty("valrivik.location.province", "上海市");
        FragmentContainerActivity host;
        // The location properties must hold while the page opens. They are cleared in finally so
        // later tests get the default location even if opening throws.
        try {
            host = openPage(ServiceFragment.class);
            // No state shows that the error answer has arrived, so the test waits one second of
            // wall time instead.
            final long answered = System.currentTimeMillis() + 1000;
            waitFor(() -> System.currentTimeMillis() > answered);
        } finally {
            System.clearProperty("valrivik.location.city");
            System.clearProperty("valrivik.location.province");
        }
        // With the error answer, the temperature stays empty.
        assertEquals("", text(host, R.id.temperature));
        final ListView cars = (ListView) host.findViewById(R.id.service_listView);
        host.findViewById(R.id.ly_title_bar_right).performClick();
        AddCarActivity add = next(host, AddCarActivity.class);
        waitFor(() -> text(add, R.id.province_abbr).equals("沪"));
        View save = add.findViewById(R.id.ly_title_bar_right);
        type(add, "c00001", "", "");
        save.performClick();
        // Each save reports the first empty field, in the order engine number, car id number,
        // city.
        assertEquals(add.getString(R.string.engine_number_null), ShadowToast.getTextOfLatestToast());
        type(add, "c00001", "778899", "");
        save.performClick();
        assertEquals(add.getString(R.string.carid_number_null), ShadowToast.getTextOfLatestToast());
        type(add, "c00001", "778899", "VIN001");
        save.performClick();
        assertEquals(add.getString(R.string.choose_city), ShadowToast.getTextOfLatestToast());
        PickCityActivity pick = pickCities(add);
        pick.findViewById(R.id.ly_title_bar_right).performClick();
        // Confirming with no city chosen gives a toast and keeps the picker open.
        assertEquals("未选择", ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isFinishing());
        click((ListView) pick.findViewById(R.id.province_listview), "上海");
        pick.findViewById(R.id.ly_title_bar_right).performClick();
        waitFor(() -> text(add, R.id.query_city).equals("上海"));
        assertEquals("请输入发动机后6位", ((EditText) add.findViewById(R.id.engine_number_edit)).getHint().toString());
        save.performClick();
        waitFor(() -> add.isFinishing() && row(cars, "沪C00001") == 0);
        // isUpdate 0 marks the car as saved on the device only.
        assertTrue(DataSupport.isExist(ServiceCarData.class, "carNumber = ? and isUpdate = 0", "沪C00001"));

        login("13700000003");
        FragmentContainerActivity again = openPage(ServiceFragment.class);
        final ListView synced = (ListView) again.findViewById(R.id.service_listView);
        // The fresh service page after login must turn the pending car's isUpdate to 1 and list it
        // first.
        waitFor(() -> DataSupport.isExist(ServiceCarData.class, "carNumber = ? and isUpdate = 1", "沪C00001")
                && row(synced, "沪C00001") == 0);
    }
}
