/*
 * Opens the data card and car screens directly and checks what each shows for the default car of
 * an account. Usage rows sit at fixed positions, and the top-up log lists 2048M before 1024M. The
 * online top-up entry fires a view intent carrying the card's iccid. On the pack page, a price row
 * gives the other_function toast. The car check's wait dialog closes after two seconds with
 * no_data_text. The test player screen holds an OrangeVideoView. The three menu entries of
 * TrafficManageActivity reuse one list, and each entry's activity is picked up with next. A second
 * test uses an account whose car has no card.
 */
package com.valrivik.unopened;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.valrivik.R;
import com.valrivik.activity.CarStatusActivity;
import com.valrivik.activity.ChargeOnlineActivity;
import com.valrivik.activity.ChargeRecordActivity;
import com.valrivik.activity.TrafficManageActivity;
import com.valrivik.activity.TrafficQueryActivity;
import com.valrivik.activity.test;
import com.valrivik.view.OrangeVideoView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J36: the data card of the default car (usage, top-ups, top-up page, packs), the car check, the player test screen. */
public class TrafficTest extends UnopenedBase {

    @Test
    public void cardUsageTopUpsPacksAndCarCheck() {
        // SimStandIn is reset so the card data checked below starts from its known values.
        com.valrivik.stubs.SimStandIn.reset();
        login("13800000001");
        TrafficManageActivity manage = open(TrafficManageActivity.class);
        ListView menu = (ListView) manage.findViewById(R.id.car_owner_listview);
        click(menu, manage.getString(R.string.traffic_query));
        TrafficQueryActivity query = next(manage, TrafficQueryActivity.class);
        final ListView usage = (ListView) query.findViewById(R.id.car_owner_listview);
        // Row 0 shows the card number. Positions 1, 4 and 5 pin where each usage value sits in the
        // list.
        waitFor(() -> row(usage, "89860000000000000001") == 0);
        assertEquals(1, row(usage, "2986M"));
        assertEquals(4, row(usage, "86M"));
        assertEquals(5, row(usage, "2024-12-01 09:30:00"));

        click(menu, manage.getString(R.string.charge_record));
        ChargeRecordActivity record = next(manage, ChargeRecordActivity.class);
        final ListView log = (ListView) record.findViewById(R.id.car_owner_listview);
        // Both rows are awaited together because the log fills after the screen opens.
        waitFor(() -> row(log, "2048M") == 0 && row(log, "1024M") == 1);
        assertEquals(0, row(log, record.getString(R.string.paied_wechat)));

        click(menu, manage.getString(R.string.charge_online));
        // This entry opens no app screen. It starts an ACTION_VIEW intent whose URL carries the
        // card's iccid.
        Intent web = shadowOf(manage).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://gprs.vendor.example/app/main/info?iccid=89860000000000000001", web.getDataString());

        ChargeOnlineActivity packs = open(ChargeOnlineActivity.class);
        assertEquals("Family car", text(packs, R.id.focus_car_value));
        final ListView offers = (ListView) packs.findViewById(R.id.traffic_type_list);
        waitFor(() -> offers.getAdapter().getCount() == 3);
        assertEquals(0, row(offers, "1024M"));
        assertEquals(1, row(offers, "2 GB, valid 12 months"));
        // Tapping a price row gives the other_function toast instead of a payment.
        click(offers, "100元");
        assertEquals(packs.getString(R.string.other_function), ShadowToast.getTextOfLatestToast());

        CarStatusActivity status = open(CarStatusActivity.class);
        assertEquals("A12345", text(status, R.id.focus_car));
        status.findViewById(R.id.btn_start).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        // The wait dialog is closed by a delayed task on the main looper. Idling two seconds runs
        // that task, and the no_data_text toast follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(wait.isShowing());
        assertEquals(status.getString(R.string.no_data_text), ShadowToast.getTextOfLatestToast());

        test player = open(test.class);
        assertTrue(player.findViewById(R.id.rl_play_layout).findViewById(R.id.orange_video_view) instanceof OrangeVideoView);
    }

    @Test
    public void aCarWithoutACardShowsNoUsage() {
        login("13700000003");
        TrafficQueryActivity query = open(TrafficQueryActivity.class);
        // For a car without a card, the load view is visible and a toast is shown.
        waitFor(() -> query.findViewById(R.id.loadView).getVisibility() == View.VISIBLE);
        assertEquals("暂无记录，请检查流量卡", ShadowToast.getTextOfLatestToast());
    }
}
