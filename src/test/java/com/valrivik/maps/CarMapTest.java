/*
 * Robolectric tests for the three map screens opened from the Device tab grid: car location,
 * navigation and track of a day. ServiceStandIn is reset before each test and stands in for the
 * car, which answers after a set delay, for the suggestion and search data, and for the stored
 * track. The phone's own position comes from the valrivik.location system property, and the @After
 * method puts back the delay and clears that property. markers and bubble read the Baidu map's
 * overlays and its shown info window, so the checks can look at what is drawn on the map.
 */
package com.valrivik.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.sug.SuggestionResult.SuggestionInfo;
import com.google.gson.JsonObject;
import com.valrivik.AppTestBase;
import com.valrivik.R;
import com.valrivik.activity.LocActivity;
import com.valrivik.activity.MainActivity;
import com.valrivik.activity.NavActivity;
import com.valrivik.activity.TraceQueryActivity;
import com.valrivik.activity.TrackActivity;
import com.valrivik.constant.Constant;
import com.valrivik.stubs.ServiceStandIn;
import com.valrivik.utils.MD5Helper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** J12 car location, J13 navigation and pick-me-up link, J14 track of a day; from the Device tab's grid. */
public class CarMapTest extends AppTestBase {
    /**
     * Serial number of the logged-in account's car, used to drive it and to read back what it was
     * sent.
     */
    private static final String SN = "VR0000000001";

    @Before
    public void freshService() {
        ServiceStandIn.reset();
        // Most tests use a car delay of 1500; the test that gives up raises it, so the @After
        // method sets it back.
        ServiceStandIn.setCarDelay(1500);
        // The phone's position; the navigation test expects the map to open centred on these
        // coordinates.
        System.setProperty("valrivik.location", "30.6586,104.0647");
    }

    @After
    public void restore() {
        ServiceStandIn.setCarDelay(1500);
        System.clearProperty("valrivik.location");
    }

    /** Logs in, opens the Device tab and taps the grid cell; returns the screen it starts. */
    private static <T extends Activity> T openFromGrid(int position, Class<T> screen) {
        login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapTab(main, 1);
        GridView grid = (GridView) main.findViewById(R.id.fun_gridview);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return next(main, screen);
    }

    /**
     * Keeps only Marker overlays, in the order the map returns them; the track test relies on that
     * order.
     */
    private static List<Marker> markers(BaiduMap map) {
        List<Marker> l = new ArrayList<>();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker) {
                l.add((Marker) o);
            }
        }
        return l;
    }

    /**
     * Returns null while no info window is shown, so callers can poll on it.
     */
    private static String bubble(BaiduMap map) {
        InfoWindow w = map.getShownInfoWindow();
        return w == null ? null : ((TextView) w.getBitmapDescriptor().getView()).getText().toString();
    }

    @Test
    public void locationCommandPollsTheCarThenShowsMarkerAndAddressAndRefreshes() {
        // Sets where the car will report itself and the address given for that spot.
        ServiceStandIn.drive(SN, 39.9163, 116.3972, "Forbidden City, Beijing");
        final LocActivity loc = openFromGrid(0, LocActivity.class);
        final BaiduMap map = loc.mMapView.getMap();
        View loader = loc.findViewById(R.id.load_layout);
        // The loader is up while the car is being polled and hides once an answer arrives.
        assertEquals(View.VISIBLE, loader.getVisibility());
        waitClocked(10, () -> map.getShownInfoWindow() != null);
        assertEquals("您的爱车当前位置:\nForbidden City, Beijing", bubble(map));
        assertEquals(View.GONE, loader.getVisibility());
        assertEquals(1, markers(map).size());
        assertEquals(39.9163, markers(map).get(0).getPosition().latitude, 1e-6);
        assertEquals(116.3972, markers(map).get(0).getPosition().longitude, 1e-6);
        // The map is also centred on the car.
        assertEquals(39.9163, map.getMapStatus().target.latitude, 1e-6);

        ServiceStandIn.drive(SN, 39.9990, 116.3266, "Summer Palace, Beijing");
        // Refreshing polls the car again, shows the loader and then moves both the bubble and the
        // map to the new spot.
        loc.findViewById(R.id.iv_refresh).performClick();
        assertEquals(View.VISIBLE, loader.getVisibility());
        waitClocked(10, () -> "您的爱车当前位置:\nSummer Palace, Beijing".equals(bubble(map)));
        assertEquals(116.3266, map.getMapStatus().target.longitude, 1e-6);
        assertEquals(View.GONE, loader.getVisibility());

        // Where the car was last seen is kept for the next map screen.
        ActivityController<LocActivity> again = Robolectric.buildActivity(LocActivity.class).setup();
        assertEquals(39.9990, again.get().mMapView.getMap().getMapStatus().target.latitude, 1e-4);
        assertEquals(116.3266, again.get().mMapView.getMap().getMapStatus().target.longitude, 1e-4);
        again.destroy();
    }

    @Test
    public void pollingGivesUpWhenTheCarNeverAnswers() {
        // Far longer than the polling lasts, so the car never answers in time.
        ServiceStandIn.setCarDelay(600_000);
        final LocActivity loc = openFromGrid(0, LocActivity.class);
        final View loader = loc.findViewById(R.id.load_layout);
        // Timed from the moment the screen is open, so the span below covers only the polling.
        long start = SystemClock.uptimeMillis();
        waitClocked(1000, () -> loader.getVisibility() == View.GONE);
        // Eleven polls a second apart before it gives up.
        assertTrue(SystemClock.uptimeMillis() - start >= 10_000);
        assertEquals("Waiting for the car", ShadowToast.getTextOfLatestToast());
        assertTrue(markers(loc.mMapView.getMap()).isEmpty());
        assertNull(loc.mMapView.getMap().getShownInfoWindow());
    }

    @Test
    public void navigationSendsAPickedPlaceToTheCarAndSharesAPickMeUpLink() {
        final NavActivity nav = openFromGrid(1, NavActivity.class);
        final BaiduMap map = nav.mMapView.getMap();
        final ListView results = (ListView) nav.findViewById(R.id.lv_result);
        // Results near the phone load first, with the map centred on the phone's position.
        waitFor(() -> results.getCount() > 0);
        assertEquals(30.6586, map.getMapStatus().target.latitude, 1e-6);
        assertEquals(104.0647, map.getMapStatus().target.longitude, 1e-6);

        EditText key = (EditText) nav.findViewById(R.id.searchkey);
        key.setText("Tianfu Square");
        final ListView suggest = (ListView) nav.findViewById(R.id.lv_suggest);
        waitFor(() -> suggest.getCount() == 3);
        assertEquals(View.VISIBLE, nav.findViewById(R.id.rl_suggest).getVisibility());
        SuggestionInfo picked =
                (SuggestionInfo) suggest.getAdapter().getItem(1);
        assertEquals("Tianfu Square2", picked.key);
        suggest.performItemClick(null, 1, 1);
        final LatLng to = picked.pt;
        // Picking a suggestion searches around its point; the wait ends only when the first result
        // sits at that point, and the map is centred there.
        waitFor(() -> results.getCount() > 0
                && Math.abs(((PoiInfo) results.getAdapter().getItem(0)).location.latitude - to.latitude) < 1e-9);
        assertEquals(View.GONE, nav.findViewById(R.id.rl_suggest).getVisibility());
        assertEquals(to.longitude, map.getMapStatus().target.longitude, 1e-9);

        results.performItemClick(null, 0, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ServiceStandIn.navTarget(SN) != null);
        JsonObject target = ServiceStandIn.navTarget(SN);
        assertEquals(to.latitude, target.get("lat").getAsDouble(), 1e-9);
        assertEquals(to.longitude, target.get("lng").getAsDouble(), 1e-9);
        assertEquals("1001", target.get("uid").getAsString());
        waitFor(() -> "The destination has been sent to the car".equals(ShadowToast.getTextOfLatestToast()));

        // This switches to the pick-me-up view, which hides the map.
        nav.findViewById(R.id.ll_get).performClick();
        assertEquals(View.GONE, nav.mMapView.getVisibility());
        nav.findViewById(R.id.share_location).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.share_wechat_icon).performClick();
        Platform.ShareParams sp = ShareSDK.getLastShareParams();
        String url = sp.getUrl();
        assertTrue(url, url.startsWith(Constant.PICK_SB_UP + "?sn=" + SN + "&timestamp="));
        // Takes out the digits after "timestamp=" so the token can be recomputed: the MD5 of
        // SECRET_KEY, then the serial, then those digits.
        String ts = url.replaceAll(".*timestamp=(\\d+).*", "$1");
        assertTrue(url.endsWith("&accessToken=" + MD5Helper.encrypt32MD5(Constant.SECRET_KEY + SN + ts)));
    }

    @Test
    public void trackOfADayIsDrawnAndADayWithoutTrackIsTold() {
        final TraceQueryActivity query = openFromGrid(2, TraceQueryActivity.class);
        // The default day is yesterday, when the car did not move.
        query.findViewById(R.id.btn_query_trace).performClick();
        waitFor(() -> "The car has no track on that day".equals(ShadowToast.getTextOfLatestToast()));
        // With no track for that day, no track screen is started.
        assertNull(shadowOf(query).getNextStartedActivity());

        query.findViewById(R.id.btn_calendar).performClick();
        CalendarView calendar = (CalendarView) query.findViewById(R.id.calendar_view);
        assertEquals(View.VISIBLE, calendar.getVisibility());
        query.onSelectedDayChange(calendar, 2025, 2, 1);
        query.findViewById(R.id.btn_query_trace).performClick();
        waitFor(() -> shadowOf(query).peekNextStartedActivity() != null);
        Intent intent = shadowOf(query).getNextStartedActivity();
        final TrackActivity track = Robolectric.buildActivity(TrackActivity.class, intent).setup().get();

        BaiduMap map = ((MapView) track.findViewById(R.id.bmapView)).getMap();
        JsonObject device = ServiceStandIn.device(SN);
        int points = device.getAsJsonArray("track").size();
        Polyline line = null;
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Polyline) {
                line = (Polyline) o;
            }
        }
        assertNotNull(line);
        // The line has one point for each stored track point, and its last point is the track's
        // last point.
        assertEquals(points, line.getPoints().size());
        JsonObject last = device.getAsJsonArray("track").get(points - 1).getAsJsonObject();
        assertEquals(last.get("lat").getAsDouble(), line.getPoints().get(points - 1).latitude, 1e-9);
        List<Marker> marks = markers(map);
        // Three markers; the one at index 1 sits on the track's last point and the one at index 2
        // is the car.
        assertEquals(3, marks.size());
        assertEquals(last.get("lng").getAsDouble(), marks.get(1).getPosition().longitude, 1e-9);
        // Once the map is loaded the car marker steps along every second point.
        final Marker car = marks.get(2);
        // (points - 1) / 2 * 2 is the last even index: with 7 points it is 6, the end; with 8
        // points it is also 6, one before the end, where a car moving every second point stops.
        final LatLng end = line.getPoints().get((points - 1) / 2 * 2);
        waitFor(() -> car.getPosition().latitude == end.latitude && car.getPosition().longitude == end.longitude);
    }
}
