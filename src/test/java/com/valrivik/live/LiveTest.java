package com.valrivik.live;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.support.v4.app.Fragment;
import android.view.TextureView;
import android.view.View;
import android.widget.GridView;

import com.valrivik.AppTestBase;
import com.valrivik.R;
import com.valrivik.activity.MainActivity;
import com.valrivik.activity.base.FragmentContainerActivity;
import com.valrivik.constant.Constant;
import com.valrivik.fragment.Live.LiveFragment;
import com.valrivik.fragment.Live.LiveFragment_txtureView;
import com.valrivik.fragment.Live.LiveFragment_txtureView_ijkplayer_parser;
import com.valrivik.fragment.Live.elonen.M3u8Server;

import io.vov.vitamio.widget.VideoView;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** J20 live view: the parser screen from the Device tab, its local playlist and server, and the two variants. */
public class LiveTest extends AppTestBase {

    @After
    public void serverDown() {
        M3u8Server.finish();
    }

    /**
     * The address the parser player should be given: the local server, the download folder path
     * and the playlist name.
     */
    private static String localUrl() {
        return "http://127.0.0.1:8081" + Constant.VIDEO_DOWNLOAD_PATH + "xx.m3u8";
    }

    /**
     * The fragment currently shown in the container's frame.
     */
    private static Fragment top(FragmentContainerActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.base_fragment_frame);
    }

    /** The renderer gives the TextureView its surface, as a device does on the first frame. */
    private static void surfaceUp(FragmentContainerActivity a) {
        waitFor(() -> true);
        TextureView tv = a.findViewById(R.id.textureView);
        // The fragment must already have set its listener, otherwise getSurfaceTextureListener
        // returns null and the next line throws.
        SurfaceTexture st = new SurfaceTexture(0);
        tv.setSurfaceTexture(st);
        tv.getSurfaceTextureListener().onSurfaceTextureAvailable(st, tv.getWidth(), tv.getHeight());
    }

    /**
     * The loading overlay goes to GONE once playback is ready.
     */
    private static boolean loaded(FragmentContainerActivity a) {
        return a.findViewById(R.id.ly_loading).getVisibility() == View.GONE;
    }

    /** Response code, then the body. */
    private static Object[] get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        int code = c.getResponseCode();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (code == 200) {
            try (InputStream in = c.getInputStream()) {
                in.transferTo(out);
            }
        }
        return new Object[]{code, out.toByteArray(), c.getContentType()};
    }

    /** Full screen turns to landscape with the landscape controls; back returns to portrait and stays. */
    private static void fullScreenAndBack(FragmentContainerActivity a) {
        a.findViewById(R.id.iv_full).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ly_h_control).getVisibility());
        // In full screen, back only leaves landscape and does not close the screen; a second back
        // in portrait is what closes it.
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(View.GONE, a.findViewById(R.id.ly_h_control).getVisibility());
        assertFalse(a.isFinishing());
    }

    @Test
    public void parserScreenFromDeviceTabPlaysLocalPlaylistSnapsAndStopsServerOnLeaving() throws Exception {
        login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapTab(main, 1);
        GridView grid = main.findViewById(R.id.fun_gridview);
        // Grid position 5 starts the parser live screen; its intent is read from the shadow and
        // built as a separate activity.
        grid.performItemClick(null, 5, 5);
        FragmentContainerActivity live = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertTrue(top(live) instanceof LiveFragment_txtureView_ijkplayer_parser);
        surfaceUp(live);
        waitFor(() -> loaded(live));
        // The player sits in a private field, so it is read by reflection; its data source must be
        // the local server address and not a remote one.
        IjkMediaPlayer player = ReflectionHelpers.getField(top(live), "mMediaPlayer");
        assertEquals(localUrl(), player.getDataSource());

        fullScreenAndBack(live);
        // each shot is a file of its own
        int before = liveShots();
        live.findViewById(R.id.iv_v_take_photo).performClick();
        waitFor(() -> liveShots() == before + 1);
        // Keeps the two taps two milliseconds apart in time; the count still has to rise by
        // exactly one per tap.
        Thread.sleep(2);
        live.findViewById(R.id.iv_v_take_photo).performClick();
        waitFor(() -> liveShots() == before + 2);

        live.onBackPressed();
        assertTrue(live.isFinishing());
        // A refused connection on port 8081 shows that leaving the screen stopped the server.
        try {
            new Socket("127.0.0.1", 8081).close();
            fail("server still up");
        } catch (ConnectException expected) {
        }
    }

    /**
     * Counts the non-empty "live-" files in the photo folder; a missing folder makes listFiles
     * return null, which counts as 0.
     */
    private static int liveShots() {
        File[] files = new File(Constant.PHOTO_DOWNLOAD_PATH).listFiles(
                f -> f.getName().startsWith("live-") && f.length() > 0);
        return files == null ? 0 : files.length;
    }

    @Test
    public void localPlaylistNamesTheDownloadedSegmentsAndTheServerServesThem() throws Exception {
        FragmentContainerActivity live = openPage(LiveFragment_txtureView_ijkplayer_parser.class);
        surfaceUp(live);
        waitFor(() -> loaded(live));
        File file = new File(Constant.VIDEO_DOWNLOAD_PATH + "xx.m3u8");
        String playlist = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // The playlist uses CRLF line ends, so lines are split on "\r\n" below.
        assertTrue(playlist, playlist.startsWith("#EXTM3U\r\n"));
        List<String> segments = new ArrayList<>();
        for (String line : playlist.split("\r\n")) {
            if (line.startsWith("http")) {
                segments.add(line);
            }
        }
        // Splitting on the tag gives one piece more than there are tags: three entries give four
        // pieces.
        assertEquals(3, playlist.split("#EXTINF").length - 1);
        assertEquals(3, segments.size());
        // Sample segments are read from the stub folder, which the valrivik.stubs property can
        // move and which defaults to "stubs".
        File media = new File(System.getProperty("valrivik.stubs", "stubs"), "data/media");
        Set<String> samples = new HashSet<>();
        Set<String> served = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            // Bytes are compared as strings inside sets, so every served segment must match one of
            // the samples in whatever order they appear.
            samples.add(Arrays.toString(Files.readAllBytes(new File(media, "seg" + i + ".ts").toPath())));
            // Segment i is served as (i + 1).ts, with a slash between the folder path and the
            // number.
            assertEquals("http://127.0.0.1:8081" + Constant.VIDEO_DOWNLOAD_PATH + "/" + (i + 1) + ".ts", segments.get(i));
            Object[] r = get(segments.get(i));
            assertEquals(200, r[0]);
            assertEquals("video/mp2t", r[2]);
            served.add(Arrays.toString((byte[]) r[1]));
        }
        assertEquals(samples, served);

        Object[] list = get(localUrl());
        assertArrayEquals(Files.readAllBytes(file.toPath()), (byte[]) list[1]);
        assertEquals("application/vnd.apple.mpegurl", list[2]);
        // A file that was never written answers 404.
        assertEquals(404, get("http://127.0.0.1:8081" + Constant.VIDEO_DOWNLOAD_PATH + "none.ts")[0]);
    }

    @Test
    public void vitamioScreenPlaysTheDownloadedPlaylist() {
        FragmentContainerActivity live = openPage(LiveFragment.class);
        VideoView video = live.findViewById(R.id.video_view);
        waitFor(() -> video.isPlaying() && loaded(live));
        Object player = ReflectionHelpers.getField(video, "mPlayer");
        // This variant's player is given the file path itself, not the local server address.
        assertEquals(Constant.VIDEO_DOWNLOAD_PATH + "xx.m3u8", ReflectionHelpers.getField(player, "mSource"));
        // The third segment has to be downloaded and non-empty by the time playback runs.
        assertTrue(new File(Constant.VIDEO_DOWNLOAD_PATH + "/3.ts").length() > 0);

        fullScreenAndBack(live);
        live.onBackPressed();
        assertTrue(live.isFinishing());
    }

    @Test
    public void textureViewScreenPlaysTheHintFromTheMediaHostAndSnaps() throws Exception {
        List<String> asked = new ArrayList<>();
        // Records every data source the platform MediaPlayer is asked for and reports a 2000 ms
        // clip that prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            asked.add(ReflectionHelpers.getField(ds, "dataSource"));
            return new ShadowMediaPlayer.MediaInfo(2000, 0);
        });
        FragmentContainerActivity live = openPage(LiveFragment_txtureView.class);
        surfaceUp(live);
        waitFor(() -> loaded(live));
        // Exactly one source is requested, and it is the hint address.
        assertEquals(Arrays.asList("http://media.example/hint.mp4"), asked);
        assertEquals(200, get(asked.get(0))[0]);

        File shot = new File(Constant.PHOTO_DOWNLOAD_PATH + "/live.jpg");
        // The old shot is deleted first so the wait can only pass on a newly written file.
        shot.delete();
        live.findViewById(R.id.iv_v_take_photo).performClick();
        waitFor(() -> shot.length() > 0);
        fullScreenAndBack(live);
        live.onBackPressed();
        assertTrue(live.isFinishing());
    }
}
