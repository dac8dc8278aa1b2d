/*
 * Covers the device tab's monitor, security and cloud gallery screens, plus the park-alarm
 * message, against ServiceStandIn. deviceTab opens the main screen, switches to tab 1 and clicks
 * one item of the DeviceFragment function grid by position: item 3 leads to MonitorActivity and
 * item 4 to the security list. The tests take a photo and a video; play, pause, download and share
 * gallery items; let a photo poll fail while the car's reply is delayed an hour; check that a
 * security picture shows its own location; and fetch an alarm photo once before the second tap
 * opens the security page.
 */
package com.valrivik.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.valrivik.AppTestBase;
import com.valrivik.R;
import com.valrivik.activity.BigPictureActivity;
import com.valrivik.activity.MainActivity;
import com.valrivik.activity.MonitorActivity;
import com.valrivik.activity.OnlineGalleryActivity;
import com.valrivik.activity.SmallPlayerActivity;
import com.valrivik.activity.base.FragmentContainerActivity;
import com.valrivik.constant.Constant;
import com.valrivik.fragment.DeviceFragment;
import com.valrivik.fragment.OnLineVideoFragment;
import com.valrivik.fragment.OnlinePhotoFragment;
import com.valrivik.fragment.safe.SafeManagerFragment;
import com.valrivik.stubs.ServiceStandIn;
import com.valrivik.view.OrangeVideoView;

import cn.sharesdk.framework.ShareSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

public class MonitorTest extends AppTestBase {

    static MainActivity deviceTab(int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapTab(main, 1);
        // If several DeviceFragments are present, the last one found is used.
        DeviceFragment device = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceFragment) device = (DeviceFragment) f;
        }
        AdapterView<?> grid = device.getView().findViewById(R.id.fun_gridview);
        // The click is made by position with no child view, so the grid does not need to be laid
        // out.
        grid.performItemClick(null, item, item);
        return main;
    }

    /**
     * Returns the last element; an empty list makes get throw.
     */
    private static <T> T last(List<T> l) {
        return l.get(l.size() - 1);
    }

    static MonitorActivity openMonitor() {
        return next(deviceTab(3), MonitorActivity.class);
    }

    /** J15: a photo and a video taken by the car, the video played through the player. */
    @Test
    public void monitorTakesPhotoAndVideo() throws Exception {
        login("13800000001");
        final MonitorActivity m = openMonitor();
        // Counts the device's photos first, so the check after the capture proves exactly one was
        // added.
        int photos = ServiceStandIn.device("VR0000000001").getAsJsonArray("photos").size();
        m.findViewById(R.id.get_photo).performClick();
        // The loading layout shows right after the click, before any reply arrives.
        assertEquals(View.VISIBLE, m.findViewById(R.id.rl_photo_loading).getVisibility());
        waitClocked(10, () -> m.findViewById(R.id.rl_photo_preview_layout).getVisibility() == View.VISIBLE);
        assertEquals(photos + 1, ServiceStandIn.device("VR0000000001").getAsJsonArray("photos").size());

        m.findViewById(R.id.get_video).performClick();
        waitClocked(10, () -> m.findViewById(R.id.rl_play_layout).getVisibility() == View.VISIBLE);
        final OrangeVideoView player = m.findViewById(R.id.orange_video_view);
        player.findViewById(R.id.iv_preview_play).performClick();
        // on mobile data the player asks first
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitClocked(10, () -> player.baseVideoView.isPlaying());
        assertTrue(player.baseVideoView.getDuration() > 0);
    }

    /**
     * Registers a connected Wi-Fi network, so the gallery player starts without the mobile-data
     * prompt that the monitor test has to confirm.
     */
    static void wifiOn() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Clicks a position in the share grid of the latest dialog; the tests use 0.
     */
    static void tapShare(int position) {
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.share_gridview);
        grid.performItemClick(null, position, position);
    }

    /** J15: the cloud gallery: videos played, downloaded and shared; a day's pictures (page 2) downloaded and shared. */
    @Test
    public void galleryShowsDaysPicturesAndVideos() throws Exception {
        // The reset empties the download records, so the first download leaves records() at size
        // 1.
        ServiceStandIn.reset();
        wifiOn();
        login("13800000001");
        MonitorActivity m = openMonitor();
        m.findViewById(R.id.ly_title_bar_right).performClick();
        final OnlineGalleryActivity gallery = next(m, OnlineGalleryActivity.class);
        final ListView videos = gallery.findViewById(R.id.vedio_lsitview);
        // More than two rows are needed because the row at position 1 is used next.
        waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() > 2);
        // getView with no convertView builds a fresh view for row 1, whose click listener can be
        // fired without the list being laid out.
        View row = videos.getAdapter().getView(1, null, videos);
        row.findViewById(R.id.video_pic).performClick();
        final SmallPlayerActivity player = next(gallery, SmallPlayerActivity.class);
        final OrangeVideoView video = player.findViewById(R.id.orange_video_view);
        waitClocked(10, () -> video.baseVideoView.isPlaying());
        // Advancing the main looper by one second moves playback, so the seek bar shows progress
        // below its max.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        final SeekBar seek = video.findViewById(R.id.seekbar_player);
        assertTrue(seek.getProgress() > 0 && seek.getMax() > seek.getProgress());
        video.findViewById(R.id.cb_player).performClick();
        long at = video.baseVideoView.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The position is unchanged after another second, so the first cb_player click paused
        // playback.
        assertEquals(at, video.baseVideoView.getCurrentPosition());
        video.findViewById(R.id.cb_player).performClick();
        // Idling for the bar's max as milliseconds runs playback to its end, after which the
        // checkbox is unchecked and progress returns to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(seek.getMax()));
        assertTrue(!((CheckBox) video.findViewById(R.id.cb_player)).isChecked() && seek.getProgress() == 0);
        player.findViewById(R.id.iv_right_button).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(player.getString(R.string.download_success)));
        assertTrue(new File(Constant.VIDEO_DOWNLOAD_PATH, "road2.mp4").length() > 0);
        // The download adds one record, whose downloadPerson is the logged-in phone number.
        waitFor(() -> ServiceStandIn.records().size() == 1);
        assertEquals("13800000001", ServiceStandIn.records().get(0).get("downloadPerson").getAsString());
        player.findViewById(R.id.share_video).performClick();
        tapShare(0);
        assertTrue(ShareSDK.getLastShareParams().getUrl().endsWith("road2.mp4"));
        ViewGroup tabs = gallery.findViewById(R.id.main_tab_widget);
        assertEquals("Photos", ((TextView) tabs.getChildAt(1).findViewById(R.id.ct_tab_name)).getText().toString());
        tabs.getChildAt(1).findViewById(R.id.rl_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the photo list shows alone
        for (Fragment page : gallery.getSupportFragmentManager().getFragments()) {
            if (page instanceof OnLineVideoFragment || page instanceof OnlinePhotoFragment) {
                assertEquals(page instanceof OnlinePhotoFragment, page.isVisible());
            }
        }
        final ListView days = gallery.findViewById(R.id.photo_list_view);
        waitFor(() -> days.getAdapter().getCount() > 2);
        days.performItemClick(null, 1, 1);
        final BigPictureActivity big = next(gallery, BigPictureActivity.class);
        final ViewPager pager = big.findViewById(R.id.pictureViewPager);
        waitFor(() -> pager.getAdapter().getCount() > 0);
        // The title shows the day and the shown picture's place, first of two.
        assertEquals("2025-03-01 (1/2)", ((TextView) big.findViewById(R.id.center_title)).getText().toString());
        big.findViewById(R.id.download_layout).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith(big.getString(R.string.download_success)));
        // The picture download adds another record; the wait also requires that the newest record
        // already has downloadPerson.
        waitFor(() -> ServiceStandIn.records().size() > 1 && last(ServiceStandIn.records()).has("downloadPerson"));
        assertEquals("13800000001", last(ServiceStandIn.records()).get("downloadPerson").getAsString());
        big.findViewById(R.id.share_layout).performClick();
        tapShare(0);
        assertTrue(ShareSDK.getLastShareParams().getImageUrl().endsWith("photo2.jpg"));
    }

    @Test
    public void photoPollGivesUpWhenTheCarNeverAnswers() throws Exception {
        login("13800000001");
        final MonitorActivity m = openMonitor();
        // Delays car replies by 3600000 ms, one hour, so the poll gives up first; the finally
        // block restores 1500 for the tests after this one.
        ServiceStandIn.setCarDelay(3600000);
        try {
            m.findViewById(R.id.get_photo).performClick();
            final String fail = m.getString(R.string.get_photo_fail);
            waitClocked(1000, () -> fail.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            ServiceStandIn.setCarDelay(1500);
        }
        // After giving up, the first-photo layout shows again and the loading layout is hidden.
        assertEquals(View.VISIBLE, m.findViewById(R.id.rl_first_photo).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.rl_photo_loading).getVisibility());
    }

    /** J16 */
    @Test
    public void securityListOpensItsPicture() {
        login("13800000001");
        MainActivity main = deviceTab(4);
        final FragmentContainerActivity safe = next(main, FragmentContainerActivity.class);
        final RecyclerView list = safe.findViewById(R.id.swipe_target);
        // Waits for both security items and for position 1 to be laid out, since its view is read
        // next.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2
                && list.getLayoutManager().findViewByPosition(1) != null);
        View second = list.getLayoutManager().findViewByPosition(1);
        assertEquals("Street parking, Haidian, Beijing", ((TextView) second.findViewById(R.id.location_text)).getText().toString());
        second.findViewById(R.id.knocked_picture).performClick();
        BigPictureActivity big = next(safe, BigPictureActivity.class);
        ViewPager pager = big.findViewById(R.id.pictureViewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // The pager holds both pictures and opens at the tapped one, index 1.
        assertEquals(1, pager.getCurrentItem());
        // the location is the shown picture's, not a neighbour's built beside it
        assertEquals("Street parking, Haidian, Beijing  前置摄像头", ((TextView) big.findViewById(R.id.knocked_location)).getText().toString());
        pager.setCurrentItem(0);
        // Turning the pager to 0 swaps the location text to that picture's location.
        assertEquals("Parking lot, Chaoyang, Beijing  前置摄像头", ((TextView) big.findViewById(R.id.knocked_location)).getText().toString());
    }

    /** J30 */
    @Test
    public void parkAlarmDetailFetchesThePhotoOnceThenOpensSecurity() throws Exception {
        ServiceStandIn.reset();
        login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item_message_manage).performClick();
        final FragmentContainerActivity msgs = next(main, FragmentContainerActivity.class);
        final RecyclerView list = msgs.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // Position 2 is the park-alarm row, after the header at 0 and the report at 1.
        list.getLayoutManager().findViewByPosition(2).findViewById(R.id.ly_message).performClick();
        final View[] alarm = new View[1];
        waitFor(() -> {
            List<Fragment> l = msgs.getSupportFragmentManager().getFragments();
            // Polls the fragment on top of the back stack until its first ly_item is bound,
            // keeping it in the array.
            return (alarm[0] = l.get(l.size() - 1).getView().findViewById(R.id.ly_item)) != null;
        });
        // The first field reads the alarm_type label, a colon and two spaces, then the shock type.
        assertEquals(msgs.getString(R.string.alarm_type) + ":  " + msgs.getString(R.string.alarm_type_shock),
                ((TextView) alarm[0].findViewById(R.id.first_field)).getText().toString());
        // The first tap fetches the photo from the car before opening BigPictureActivity, hence
        // the clocked wait.
        alarm[0].performClick();
        waitClocked(10, () -> shadowOf(msgs).peekNextStartedActivity() != null);
        BigPictureActivity big = next(msgs, BigPictureActivity.class);
        assertEquals(1, ((ViewPager) big.findViewById(R.id.pictureViewPager)).getAdapter().getCount());
        // The localPath extra lists the downloaded file, which ends in photo3.jpg.
        assertTrue(big.getIntent().getStringArrayListExtra("localPath").get(0).endsWith("/photo3.jpg"));

        alarm[0].performClick();
        // The second tap starts its activity with no waiting, so the photo is not fetched again
        // and the security page opens instead.
        Intent again = shadowOf(msgs).getNextStartedActivity();
        assertEquals(SafeManagerFragment.class.getName(), again.getStringExtra("page_name"));
    }
}
