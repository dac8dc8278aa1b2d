/*
 * Drives the app's dash-cam screens end to end under Robolectric. Each test fakes connectivity,
 * stored preferences or files on disk, then builds or follows activities and clicks widgets. It
 * then waits for lists, toasts, DownloadData records or downloaded bytes. The net_type preference
 * is read as 1 when the device answers, 2 after a Wi-Fi disconnect broadcast and 0 when Wi-Fi is
 * up but no device answers. Downloads are compared byte for byte with files under CARD, and
 * partial downloads are seeded by interrupted() in the form DownloadUtil stores them. Several
 * helpers idle the main looper after clicking or broadcasting, so posted work has run before
 * anything is asserted.
 */
package com.valrivik.wifi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.valrivik.AppTestBase;
import com.valrivik.R;
import com.valrivik.activity.BigPictureActivity;
import com.valrivik.activity.CarPhotosActivity;
import com.valrivik.activity.CarVideosActivity;
import com.valrivik.activity.DownloadActivity;
import com.valrivik.activity.LocalGalleryActivity;
import com.valrivik.activity.MainActivity;
import com.valrivik.activity.SettingActivity;
import com.valrivik.activity.SmallPlayerActivity;
import com.valrivik.activity.WifiConnectActivity;
import com.valrivik.constant.Constant;
import com.valrivik.domain.DownloadData;
import com.valrivik.domain.VideoData;
import com.valrivik.domain.WifiPhotoData;
import com.valrivik.stubs.DashCamStandIn;
import com.valrivik.utils.DownloadUtil;
import com.valrivik.view.BaseVideoView;
import com.valrivik.view.PictureViewPager;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

/** J17-J19: the dash-cam's Wi-Fi, its files, downloads and the local album. */
public class WifiJobsTest extends AppTestBase {

    /**
     * Folder whose files hold the bytes each download must end with; bytes() reads them relative
     * to the working directory.
     */
    static final String CARD = "stubs/data/dashcam/";

    @Test
    public void j17ConnectListsPagesTabsPlaysAndShowsPhotos() throws Exception {
        // Connectivity is faked first, so every activity built afterwards already sees an active
        // Wi-Fi network.
        wifiNetwork();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, R.id.main_tab, 1);
        main.findViewById(R.id.connect_button).performClick();
        final WifiConnectActivity wifi = next(main, WifiConnectActivity.class);
        waitFor(() -> label(wifi).equals(wifi.getString(R.string.car_wifi_conn)));
        assertEquals(1, prefs().getInt("net_type", -1));

        wifi.findViewById(R.id.car_videos).performClick();
        CarVideosActivity videos = next(wifi, CarVideosActivity.class);
        final RecyclerView all = list(videos);
        // The adapter counts one row more than the entries, hence the 1 +; the first page brings
        // ten videos.
        waitFor(() -> count(all) == 1 + 10);
        ((SwipeToLoadLayout) videos.findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
        // Loading more appends the next page, two videos here, for twelve in all.
        waitFor(() -> count(all) == 1 + 12);
        tab(videos, R.id.tab_title, 1);
        // Tab 1 shows its own list of four in another child of the frame, so list() is called
        // again instead of reusing all.
        waitFor(() -> count(list(videos)) == 1 + 4);
        tab(videos, R.id.tab_title, 0);
        // Back on tab 0 the twelve loaded videos are checked at once, not waited for, so switching
        // tabs must keep that list as it was.
        assertEquals(1 + 12, count(list(videos)));
        tab(videos, R.id.tab_title, 2);
        assertLabelsReadable(videos, R.id.tab_title, 2);
        final RecyclerView locked = list(videos);
        waitFor(() -> count(locked) == 1 + 3);
        locked.findViewHolderForAdapterPosition(1).itemView.performClick();
        SmallPlayerActivity player = next(videos, SmallPlayerActivity.class);
        VideoData played = (VideoData) player.getIntent().getSerializableExtra("video_data_send");
        // The player gets an HTTP address built from the device address setting, port 8090 and the
        // device path, the same form player() builds.
        assertEquals("http://" + host() + ":8090/DCIM/LOCK/LOCK_20250301_084340.mp4", played.videoUrl);
        assertPlays(player);

        wifi.findViewById(R.id.car_photos).performClick();
        CarPhotosActivity photos = next(wifi, CarPhotosActivity.class);
        final RecyclerView grid = (RecyclerView) photos.findViewById(R.id.swipe_target);
        // The photo grid has no extra row: ten photos give a count of exactly 10.
        waitFor(() -> count(grid) == 10);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        BigPictureActivity big = next(photos, BigPictureActivity.class);
        // page 5 goes with device photos, as in the viewer the download test builds for them,
        // while the local album passes 1; picPosition is the clicked index and the whole page of
        // ten is handed over.
        assertEquals(5, big.getIntent().getIntExtra("page", 0));
        assertEquals(2, big.getIntent().getIntExtra("picPosition", -1));
        assertEquals(10, ((ArrayList<?>) big.getIntent().getSerializableExtra("wifi_picture")).size());
    }

    @Test
    public void j17LinkStateFollowsTheWifiBroadcastAndTheDevice() {
        final WifiConnectActivity wifi = Robolectric.buildActivity(WifiConnectActivity.class).setup().get();
        waitFor(() -> label(wifi).equals(wifi.getString(R.string.car_wifi_conn)));

        // A disconnect broadcast sets net_type to 2 and the label to not connected at once,
        // because wifiBroadcast idles the looper before returning.
        wifiBroadcast(NetworkInfo.State.DISCONNECTED);
        assertEquals(2, prefs().getInt("net_type", -1));
        assertEquals(wifi.getString(R.string.car_wifi_unconn), label(wifi));
        // Without a link the device buttons start no activity and show a dialog instead, which is
        // closed by its cancel button before the next step.
        wifi.findViewById(R.id.car_videos).performClick();
        assertNull(shadowOf(wifi).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.cancle_button).performClick();

        // After a connect broadcast the device is asked again, so the connected label is waited
        // for rather than checked at once.
        wifiBroadcast(NetworkInfo.State.CONNECTED);
        waitFor(() -> label(wifi).equals(wifi.getString(R.string.car_wifi_conn)));
        assertEquals(1, prefs().getInt("net_type", -1));

        // another Wi-Fi: no dash-cam answers
        prefs().edit().putString("192.168.43.1", "127.0.0.254").commit();
        // The address setting was just replaced under the key host() reads, so this broadcast
        // probes an address where nothing answers; net_type becomes 0 and the device buttons still
        // start nothing.
        wifiBroadcast(NetworkInfo.State.CONNECTED);
        waitFor(() -> label(wifi).equals(wifi.getString(R.string.car_wifi_unconn)));
        assertEquals(0, prefs().getInt("net_type", -1));
        wifi.findViewById(R.id.car_photos).performClick();
        assertNull(shadowOf(wifi).getNextStartedActivity());
    }

    @Test
    public void j18DownloadsFromPlayerAndPhotoThenManagesThemInMine() throws Exception {
        wifiNetwork();
        SmallPlayerActivity player = player("/DCIM/NORM_20250301_084800.mp4");
        // The right-hand button of the player opened from the device list starts downloading the
        // shown video.
        player.findViewById(R.id.iv_right_button).performClick();
        final File video = new File(Constant.VIDEO_DOWNLOAD_PATH, "NORM_20250301_084800.mp4");
        // The toast only has to end with the success string, so any text ahead of it is allowed.
        waitFor(() -> toast().endsWith(player.getString(R.string.download_success)));
        // The device serves this path with the content of road3.mp4, which the saved file must
        // equal byte for byte.
        assertArrayEquals(bytes(CARD + "road3.mp4"), Files.readAllBytes(video.toPath()));
        // This is the only record so far, so get(0) is the video's record.
        assertTrue(DataSupport.findAll(DownloadData.class).get(0).isComplete());
        player.findViewById(R.id.iv_right_button).performClick();
        // The completed record makes a second click answer with the already-downloaded toast
        // instead of starting a new download.
        waitFor(() -> toast().equals("您已经下载过此文件"));

        // three photos queued on a slow card: each is sized and fetched from its own address
        ArrayList<WifiPhotoData.Photos> photos = new ArrayList<>();
        for (String time : new String[] {"081607", "081807", "082007"}) {
            photos.add(new WifiPhotoData.Photos());
            photos.get(photos.size() - 1).filePath = "/DCIM/PHOTO/IMG_20250301_" + time + ".jpg";
        }
        // The viewer gets the three photos with page 5, the value the device photo grid passes
        // when it opens the viewer.
        BigPictureActivity big = Robolectric.buildActivity(BigPictureActivity.class, new Intent()
                .putExtra("page", 5).putExtra("wifi_picture", photos)).setup().get();
        PictureViewPager pager = (PictureViewPager) big.findViewById(R.id.pictureViewPager);
        // The delay is undone in finally, so a failed wait does not leave it set for the tests
        // that run after this one.
        DashCamStandIn.setFileDelay(300);
        try {
            for (int i = 0; i < 3; i++) {
                // The page is moved before each click, so each download takes the photo now shown.
                pager.setCurrentItem(i);
                big.findViewById(R.id.download_right_view).performClick();
            }
            // Four complete records: the video from above plus the three photos.
            waitFor(() -> DataSupport.where("complete = ?", "1").find(DownloadData.class).size() == 4);
        } finally {
            DashCamStandIn.setFileDelay(0);
        }
        for (int i = 0; i < 3; i++) {
            // The saved name is the path after IMG_, so /DCIM/PHOTO/IMG_20250301_081607.jpg is
            // stored as 20250301_081607.jpg in the photo folder.
            File photo = new File(Constant.PHOTO_DOWNLOAD_PATH, photos.get(i).filePath.split("IMG_")[1]);
            // Photo i must hold the bytes of photo i + 1, so a file written from another photo's
            // address fails here.
            assertArrayEquals(bytes(CARD + "photo" + (i + 1) + ".jpg"), Files.readAllBytes(photo.toPath()));
        }

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, R.id.main_tab, 2);
        main.findViewById(R.id.item_down_manage).performClick();
        DownloadActivity downloads = next(main, DownloadActivity.class);
        AbsListView rows = (AbsListView) downloads.findViewById(R.id.download_listview);
        // Four records are complete, yet the download list shows one row, the video; the photos
        // are not listed on this screen.
        waitFor(() -> rows.getChildCount() == 1);
        assertEquals(video.getName(), ((TextView) rows.getChildAt(0).findViewById(R.id.download_video_name)).getText());
        // Clicking a finished row opens the player on the local file.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        SmallPlayerActivity local = next(downloads, SmallPlayerActivity.class);
        assertPlays(local);

        // The edit button turns on selection, so the next row click picks the row instead of
        // playing it.
        downloads.findViewById(R.id.unbind_edit_button).performClick();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        downloads.findViewById(R.id.delete_local_video).performClick();
        confirm();
        // Deleting removes the file, every mp4 record and the row.
        assertFalse(video.exists());
        assertEquals(0, DataSupport.where("DBFileName like ?", "%.mp4").find(DownloadData.class).size());
        assertEquals(0, rows.getAdapter().getCount());
        // the deleted row is no longer selected: deleting again asks nothing
        Dialog asked = ShadowDialog.getLatestDialog();
        // The dialog captured just above is the one confirm() closed; this click must not show it
        // again.
        downloads.findViewById(R.id.delete_local_video).performClick();
        assertFalse(asked.isShowing());
    }

    @Test
    public void j18ResumesAnInterruptedDownloadFromWhereItStopped() throws Exception {
        // the part on disk is kept (its first byte marked) and only the rest is fetched
        byte[] whole = bytes(CARD + "road2.mp4");
        // Flipping the first byte makes the kept part differ from the device's file, so the end
        // result equals whole only if the first 20000 bytes were kept rather than fetched again.
        whole[0] = (byte) ~whole[0];
        String url = "http://" + host() + ":8090/DCIM/NORM_20250301_084500.mp4";
        // interrupted() writes the first 20000 bytes with zeros after them, and records lastIndex
        // 20000 out of whole.length.
        final File file = interrupted(url, whole, 20000);
        // net_type 0 marks that no device answers, while the phone itself still reports Wi-Fi.
        prefs().edit().putInt("net_type", 0).commit();
        wifiNetwork();

        LocalGalleryActivity gallery = Robolectric.buildActivity(LocalGalleryActivity.class).setup().get();
        AbsListView local = (AbsListView) gallery.findViewById(R.id.local_video_listview);
        // The album lists the unfinished file as its single video row.
        waitFor(() -> local.getChildCount() == 1);
        local.performItemClick(local.getChildAt(0), 0, 0);
        // With net_type 0, clicking that row answers with this toast.
        assertEquals("wifi直连已断开", toast());

        DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        final AbsListView rows = (AbsListView) downloads.findViewById(R.id.download_listview);
        waitFor(() -> rows.getChildCount() == 1);
        // Clicking the interrupted row in the download list resumes it from the recorded
        // lastIndex.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        waitFor(() -> DataSupport.findAll(DownloadData.class).get(0).isComplete());
        assertArrayEquals(whole, Files.readAllBytes(file.toPath()));
        // A finished row hides its progress bar; this is polled as well.
        waitFor(() -> rows.getChildAt(0).findViewById(R.id.download_process).getVisibility() == View.GONE);
    }

    @Test
    public void j18WifiOnlySettingRefusesDownloadsOnMobileData() throws Exception {
        // wifiNetwork() is not called, so connectivity keeps Robolectric's default active network,
        // which is not Wi-Fi.
        SmallPlayerActivity player = player("/DCIM/CAPTURE/CAPT_20250301_083812.mp4");
        player.findViewById(R.id.iv_right_button).performClick();
        waitFor(() -> toast().equals("仅WIFI下载"));
        // The refusal leaves no DownloadData record behind.
        assertEquals(0, DataSupport.findAll(DownloadData.class).size());

        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        AbsListView items = (AbsListView) settings.get().findViewById(R.id.usual_listview);
        // The first item of the settings list toggles the Wi-Fi-only rule, off here, since the
        // retry below succeeds on the same network.
        items.performItemClick(items.getChildAt(0), 0, 0);
        settings.pause().stop().destroy();
        player.findViewById(R.id.iv_right_button).performClick();
        waitFor(() -> toast().endsWith(player.getString(R.string.download_success)));
        File video = new File(Constant.VIDEO_DOWNLOAD_PATH, "CAPT_20250301_083812.mp4");
        // This device path is served with road2.mp4's content.
        assertArrayEquals(bytes(CARD + "road2.mp4"), Files.readAllBytes(video.toPath()));
    }

    @Test
    public void j19LocalAlbumListsOpensAndDeletes() throws Exception {
        byte[] road1 = bytes(CARD + "road1.mp4");
        // With done equal to the length, this gives a finished record and the whole file, named
        // j19.mp4 after the URL's last segment.
        File video = interrupted("http://dashcam/j19.mp4", road1, road1.length);
        File photo = new File(Constant.PHOTO_DOWNLOAD_PATH, "j19.jpg");
        Files.write(photo.toPath(), bytes(CARD + "photo1.jpg"));
        // A second photo, so the picture grid holds more than one entry.
        Files.write(new File(Constant.PHOTO_DOWNLOAD_PATH, "j19b.jpg").toPath(), bytes(CARD + "photo2.jpg"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(main, R.id.main_tab, 1);
        main.findViewById(R.id.next_page_layout).performClick();
        LocalGalleryActivity gallery = next(main, LocalGalleryActivity.class);
        final AbsListView videos = (AbsListView) gallery.findViewById(R.id.local_video_listview);
        waitFor(() -> videos.getChildCount() == 1);
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        VideoData played = (VideoData) next(gallery, SmallPlayerActivity.class).getIntent().getSerializableExtra("video_data_send");
        // A local video is played from its path in the download folder, not from an HTTP address.
        assertEquals(Constant.VIDEO_DOWNLOAD_PATH + "/j19.mp4", played.videoUrl);

        // The title bar's right button turns on selection before a row is picked for deleting.
        gallery.findViewById(R.id.ly_title_bar_right).performClick();
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        gallery.findViewById(R.id.delete_local_video).performClick();
        confirm();
        assertFalse(video.exists());
        assertEquals(0, videos.getAdapter().getCount());

        // Tab 1 of change_view swaps the video list for the picture grid.
        tab(gallery, R.id.change_view, 1);
        assertLabelsReadable(gallery, R.id.change_view, 1);
        final AbsListView pictures = (AbsListView) gallery.findViewById(R.id.local_pic_gridview);
        // More than one child means both photos are in the grid.
        waitFor(() -> pictures.getChildCount() > 1);
        // The grid's order is not assumed: at becomes the index whose adapter item equals
        // j19.jpg's absolute path, and the loop relies on that path being present.
        int at = 0;
        while (!photo.getAbsolutePath().equals(pictures.getAdapter().getItem(at))) {
            at++;
        }
        // Clicking position 1 opens the viewer on that same picture: the pager shows item 1 and
        // page is 1 for the local album.
        pictures.performItemClick(pictures.getChildAt(1), 1, 1);
        BigPictureActivity big = next(gallery, BigPictureActivity.class);
        assertEquals(1, big.getIntent().getIntExtra("page", 0));
        assertEquals(1, ((PictureViewPager) big.findViewById(R.id.pictureViewPager)).getCurrentItem());
        // localPath carries the album's picture paths, which include j19.jpg.
        assertTrue(big.getIntent().getStringArrayListExtra("localPath").contains(photo.getAbsolutePath()));

        gallery.findViewById(R.id.ly_title_bar_right).performClick();
        pictures.performItemClick(pictures.getChildAt(at), at, at);
        // a row drawn again keeps its pick
        CheckBox picked = pictures.getAdapter().getView(at, null, pictures).findViewById(R.id.is_checked);
        // getView with no view to reuse draws a fresh row, so the tick has to come from the
        // adapter's record of picks, not from an old row view.
        assertTrue(picked.isChecked());
        gallery.findViewById(R.id.delete_local_picture).performClick();
        confirm();
        assertFalse(photo.exists());
    }

    // ---- helpers ----

    static String host() { // the device address setting
        return prefs().getString("192.168.43.1", "");
    }

    static SharedPreferences prefs() {
        // The app's default preferences, where net_type and the device address are read and
        // written.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Clicks the rl_tab inside the index-th child of the tab widget, then idles the main looper so
     * the new tab is shown before the caller looks.
     */
    static void tab(Activity activity, int widget, int index) {
        ((ViewGroup) activity.findViewById(widget)).getChildAt(index).findViewById(R.id.rl_tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each tab's label is not white on the white screen, and the checked one has a colour of its own. */
    static void assertLabelsReadable(Activity activity, int widget, int checked) {
        ViewGroup tabs = (ViewGroup) activity.findViewById(widget);
        // The checked tab's colour is the reference: no other label may share it, and no label may
        // be white.
        int on = ((TextView) tabs.getChildAt(checked).findViewById(R.id.ct_tab_name)).getCurrentTextColor();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            int colour = ((TextView) tabs.getChildAt(i).findViewById(R.id.ct_tab_name)).getCurrentTextColor();
            assertNotEquals(Color.WHITE, colour);
            assertEquals(i == checked, colour == on);
        }
    }

    /** The list of the tab on show, the only one shown. */
    static RecyclerView list(Activity activity) {
        // car_pic_video holds one child per tab, and only the tab on show is visible.
        ViewGroup frame = (ViewGroup) activity.findViewById(R.id.car_pic_video);
        View shown = null;
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
                // A second visible child fails here at once, so two lists on show are caught.
                assertNull("one list on show", shown);
                shown = frame.getChildAt(i);
            }
        }
        assertNotNull("no list on show", shown);
        // The list itself is the swipe_target inside the shown child.
        return (RecyclerView) shown.findViewById(R.id.swipe_target);
    }

    static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** The player's delayed start runs and its player reads the source. */
    static void assertPlays(SmallPlayerActivity player) {
        // Advancing the looper 100 ms runs the player's delayed start; the duration is then
        // polled, as it turns positive only once the source has been read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        final BaseVideoView view = (BaseVideoView) player.findViewById(R.id.base_video_view);
        waitFor(() -> view.getDuration() > 0);
    }

    static String label(WifiConnectActivity wifi) {
        return ((TextView) wifi.findViewById(R.id.connect_button)).getText().toString();
    }

    static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        // With no toast yet this gives "", so callers can use equals and endsWith without a null
        // check.
        return t == null ? "" : t.toString();
    }

    static void confirm() {
        // Clicks the positive button of the latest dialog, which must be a support-library
        // AlertDialog, and runs what the click posts.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wifiBroadcast(NetworkInfo.State state) {
        // The detailed state follows the plain state, so a receiver that reads either sees the
        // same link.
        NetworkInfo info = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                        ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
        // This action and the networkInfo extra are the ones Android's WifiManager sends when the
        // Wi-Fi network state changes.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("android.net.wifi.STATE_CHANGE").putExtra("networkInfo", info));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone is on a Wi-Fi network. */
    static void wifiNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Both the Wi-Fi entry and the active network are set, so code asking for either one sees
        // a connected Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** The player as the device's video list opens it. */
    static SmallPlayerActivity player(String path) {
        // The address is built as the device video list builds it, host setting plus port 8090
        // plus path, as the locked-video check in the first test asserts.
        Intent intent = new Intent().putExtra("video_data_send",
                new VideoData(-2, path, "http://" + host() + ":8090" + path, 0));
        return Robolectric.buildActivity(SmallPlayerActivity.class, intent).setup().get();
    }

    static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    /** A download of whole stopped after done bytes (or finished), as DownloadUtil leaves it. */
    static File interrupted(String url, byte[] whole, int done) throws Exception {
        DownloadUtil util = DownloadUtil.getInstance(RuntimeEnvironment.getApplication());
        // The file name is the URL's last segment: .../NORM_20250301_084500.mp4 gives
        // NORM_20250301_084500.mp4.
        String name = url.substring(url.lastIndexOf('/') + 1);
        File file = new File(Constant.VIDEO_DOWNLOAD_PATH, name);
        // part has whole's full length, so the file on disk is as large as the finished one, with
        // zeros after the first done bytes.
        byte[] part = new byte[whole.length];
        System.arraycopy(whole, 0, part, 0, done);
        Files.write(file.toPath(), part);
        // The record is created first, and the fields set on it below are stored by updateRecord
        // under its DBFileName.
        DownloadData rec = util.createRecord(url, Constant.VIDEO_DOWNLOAD_PATH, name);
        rec.setFileTotal(whole.length);
        rec.setLastIndex(done);
        // Complete only when nothing is left, as when done equals whole.length for the album
        // test's video.
        rec.setComplete(done == whole.length);
        util.updateRecord(rec, rec.getDBFileName());
        return file;
    }
}
