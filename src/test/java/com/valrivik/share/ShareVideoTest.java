/*
 * Drives the video share screens through three cases. The first places a clip with a finished
 * download record and opens it from Discover. It waits for ten preview frames and a music file,
 * drags the trim bar, picks a song and clicks iv_weixin before sending. It then checks the
 * uploaded clip and cover in OssStandIn, the ShareSDK parameters and the Discover post. The second
 * opens the folder-scan selection page without a download record and follows the clip through the
 * alternate edit fragment. The third shows that an unfinished record is not listed and that moving
 * on untrimmed is refused. Files the edit screens write are found by name in the app files
 * directory and awaited before each next step.
 */
package com.valrivik.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.valrivik.R;
import com.valrivik.activity.base.FragmentContainerActivity;
import com.valrivik.constant.Constant;
import com.valrivik.domain.ChannelData;
import com.valrivik.fragment.share.ShareVideoEditFragment;
import com.valrivik.fragment.share.ShareVideoEditFragment02;
import com.valrivik.fragment.share.ShareVideoSelFragment2;
import com.valrivik.fragment.share.ShareVideoSendFragment;
import com.valrivik.stubs.OssStandIn;
import com.valrivik.stubs.ServiceStandIn;
import com.valrivik.utils.DownloadUtil;
import com.valrivik.utils.Mp4ParserUtil;
import com.valrivik.view.BothSeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import cn.sharesdk.framework.ShareSDK;

/** J24: a downloaded clip, trimmed, with music and a cover, posted to Discover and to Moments. */
public class ShareVideoTest extends ShareTestBase {

    @Test
    public void trimmedClipWithMusicIsUploadedPostedAndSharedToMoments() throws Exception {
        ServiceStandIn.reset();
        login("13700000003");
        JsonObject me = ServiceStandIn.account("13700000003");
        File clip = place("share/trip20.mp4", Constant.VIDEO_DOWNLOAD_PATH, true);
        // deviceDecodes registers frames under this exact path string.
        String path = Constant.VIDEO_DOWNLOAD_PATH + File.separator + clip.getName();
        deviceDecodes(path);

        FragmentContainerActivity screen = openFromDiscover(R.id.share_video);
        RecyclerView videos = top(screen).getView().findViewById(R.id.recycle_view);
        // row measures and lays out the list on every call, so polling it also picks up rows that
        // arrive after the list first shows.
        waitFor(() -> row(videos, R.id.tv_video_name, "trip20.mp4") != null);
        row(videos, R.id.tv_video_name, "trip20.mp4").findViewById(R.id.ly_item).performClick();

        ShareVideoEditFragment edit = top(screen);
        File music = new File(screen.getFilesDir(), "music2.m4a");
        RecyclerView frames = edit.getView().findViewById(R.id.frame_recyclerView);
        // Ten items match the ten frames deviceDecodes registers. The music file must also have
        // bytes before the trim bar is touched.
        waitFor(() -> frames.getAdapter().getItemCount() == 10 && music.length() > 0);

        // drag the left end of the trim bar a sixth of the way in: about 3 of the 20 seconds go
        BothSeekBar bar = edit.getView().findViewById(R.id.bothSeekBar);
        int w = bar.getMeasuredWidth();
        touch(bar, MotionEvent.ACTION_DOWN, 1, 1);
        touch(bar, MotionEvent.ACTION_MOVE, w / 6, 1);
        touch(bar, MotionEvent.ACTION_UP, w / 6, 1);
        // The trimmed file is named after the clip with -shorten.mp4 appended.
        File cut = new File(screen.getFilesDir(), "trip20.mp4-shorten.mp4");
        waitFor(() -> cut.exists());
        // waitIdle returns once the latest dialog is gone or hidden, so the next tap does not land
        // while a dialog is still up.
        waitIdle();
        double cutLength = Mp4ParserUtil.getDuration(cut.getPath());
        // A sixth of a 20-second bar is about 3.3 s, which leaves roughly 16.7 s. The range 15 to
        // under 19 allows for where the cut actually lands.
        assertTrue("" + cutLength, cutLength >= 15 && cutLength < 19);

        RecyclerView songs = edit.getView().findViewById(R.id.music_recyclerView);
        row(songs, R.id.music_type, "DJ").findViewById(R.id.ly_sel).performClick();
        File mixed = new File(screen.getFilesDir(), "trip20.mp4-shorten_ii.mp4");
        waitFor(() -> mixed.exists());
        waitIdle();

        tapRight(edit);
        waitFor(() -> top(screen) instanceof ShareVideoSendFragment);
        ShareVideoSendFragment send = top(screen);
        // The cover is written beside the mixed clip, named as the clip plus .jpg.
        assertTrue(new File(mixed.getPath() + ".jpg").length() > 0);
        Spinner category = send.getView().findViewById(R.id.sp_channel);
        waitFor(() -> category.getAdapter().getCount() == 2);
        ((EditText) send.getView().findViewById(R.id.et_input)).setText(" Evening ride ");
        send.getView().findViewById(R.id.iv_weixin).performClick();
        tapRight(send);
        waitFor(screen::isFinishing);

        String key = "share/" + me.get("id").getAsInt() + "/trip20.mp4";
        // The uploaded object is the mixed clip, yet its key keeps the original name trip20.mp4.
        assertArrayEquals(Files.readAllBytes(mixed.toPath()), OssStandIn.object(key));
        assertTrue(OssStandIn.object(key + ".jpg").length > 0);
        // The shared image URL is the bucket address followed by the cover's key.
        assertEquals("http://oss-bucket.example/" + key + ".jpg", ShareSDK.getLastShareParams().getImageUrl());
        // The caption loses its outer spaces before it is shared and posted.
        assertEquals("Evening ride", ShareSDK.getLastShareParams().getTitle());

        ChannelData.Resource post = newestIn(category.getSelectedItemPosition());
        assertEquals("Evening ride", post.resName);
        assertEquals(key, post.resUrl);
        // The post's length is shown as mm:ss and must fall between 15 and 18 seconds, in line
        // with the trim check above.
        assertTrue(post.videoLength, post.videoLength.matches("00:1[5-8]"));
    }

    @Test
    public void folderScanVariantEditsAClipAndHandsItToTheSendScreen() throws Exception {
        login("13700000003");
        // Passing false writes no download record, so the clip must be found by scanning the
        // folder.
        File clip = place("share/trip20.mp4", Constant.VIDEO_DOWNLOAD_PATH, false);
        deviceDecodes(clip.getAbsolutePath());

        FragmentContainerActivity screen = openPage(ShareVideoSelFragment2.class);
        RecyclerView videos = top(screen).getView().findViewById(R.id.recycle_view);
        waitFor(() -> row(videos, R.id.tv_video_name, "trip20.mp4") != null);
        row(videos, R.id.tv_video_name, "trip20.mp4").findViewById(R.id.ly_item).performClick();

        ShareVideoEditFragment02 edit = top(screen);
        File music = new File(screen.getFilesDir(), "music1.m4a");
        RecyclerView frames = edit.getView().findViewById(R.id.frame_recyclerView);
        waitFor(() -> frames.getAdapter().getItemCount() == 10 && music.length() > 0);
        RecyclerView songs = edit.getView().findViewById(R.id.music_recyclerView);
        row(songs, R.id.music_type, "流行").findViewById(R.id.ly_sel).performClick();
        // In this variant, picking a song alone writes trip20.mp4-shorten.mp4, with no trim step
        // first.
        File mixed = new File(screen.getFilesDir(), "trip20.mp4-shorten.mp4");
        waitFor(() -> mixed.exists());
        waitIdle();

        tapRight(edit);
        waitFor(() -> top(screen) instanceof ShareVideoSendFragment);
        assertTrue(new File(mixed.getPath() + ".jpg").length() > 0);
    }

    @Test
    public void onlyFinishedMp4DownloadsAreListedAndAClipMustLast15To30Seconds() throws Exception {
        login("13700000003");
        DownloadUtil.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .createRecord("http://dashcam/road2.mp4", Constant.VIDEO_DOWNLOAD_PATH, "road2.mp4");
        File clip = place("dashcam/road1.mp4", Constant.VIDEO_DOWNLOAD_PATH, true);
        deviceDecodes(Constant.VIDEO_DOWNLOAD_PATH + File.separator + clip.getName());

        FragmentContainerActivity screen = openFromDiscover(R.id.share_video);
        RecyclerView videos = top(screen).getView().findViewById(R.id.recycle_view);
        waitFor(() -> row(videos, R.id.tv_video_name, "road1.mp4") != null);
        assertNull(row(videos, R.id.tv_video_name, "road2.mp4"));
        row(videos, R.id.tv_video_name, "road1.mp4").findViewById(R.id.ly_item).performClick();

        ShareVideoEditFragment edit = top(screen);
        tapRight(edit);
        // Moving on without trimming shows the shorten_video toast and keeps the edit fragment on
        // top.
        assertEquals(screen.getString(R.string.shorten_video), ShadowToast.getTextOfLatestToast());
        assertTrue(top(screen) instanceof ShareVideoEditFragment);
    }
}
