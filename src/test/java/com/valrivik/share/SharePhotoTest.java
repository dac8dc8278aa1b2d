package com.valrivik.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import com.valrivik.R;
import com.valrivik.activity.base.FragmentContainerActivity;
import com.valrivik.constant.Constant;
import com.valrivik.domain.ChannelData;
import com.valrivik.fragment.share.SharePhotoSelFragment;
import com.valrivik.fragment.share.SharePhotoSendFragment;
import com.valrivik.stubs.OssStandIn;
import com.valrivik.stubs.ServiceStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** J25: photos of the photo folder, chosen in the grid, uploaded and posted to Discover. */
public class SharePhotoTest extends ShareTestBase {

    @Test
    public void chosenPhotosAreUploadedAndPosted() throws Exception {
        ServiceStandIn.reset();
        login("13700000003");
        // The account id is the storage key prefix share/<id>/ that the checks below build on.
        int me = ServiceStandIn.account("13700000003").get("id").getAsInt();
        emptyPhotoFolder();
        File one = place("dashcam/photo1.jpg", Constant.PHOTO_DOWNLOAD_PATH, true);
        File two = place("dashcam/photo3.jpg", Constant.PHOTO_DOWNLOAD_PATH, true);

        FragmentContainerActivity screen = openFromDiscover(R.id.share_pic);
        SharePhotoSend send = choose(screen, 2);
        ((EditText) send.view.getView().findViewById(R.id.et_input)).setText("Two views");
        tapRight(send.view);
        // Waiting until the screen finishes gives the upload and the post time to complete before
        // storage and posts are read.
        waitFor(screen::isFinishing);

        for (File f : new File[] {one, two}) {
            assertArrayEquals(Files.readAllBytes(f.toPath()), OssStandIn.object("share/" + me + "/" + f.getName()));
        }
        ChannelData.Resource post = newestIn(send.category.getSelectedItemPosition());
        assertEquals("Two views", post.resName);
        assertEquals("2", post.photoCount);
        // resUrl holds every key joined by commas. Sorting makes the check ignore upload order, so
        // photo3 then photo1 still matches.
        String[] keys = post.resUrl.split(",");
        Arrays.sort(keys);
        assertArrayEquals(new String[] {"share/" + me + "/photo1.jpg", "share/" + me + "/photo3.jpg"}, keys);
    }

    @Test
    public void nothingGoesOnWithoutAPhotoOrWithoutText() throws Exception {
        login("13700000003");
        int me = ServiceStandIn.account("13700000003").get("id").getAsInt();
        emptyPhotoFolder();
        place("dashcam/photo2.jpg", Constant.PHOTO_DOWNLOAD_PATH, true);

        FragmentContainerActivity screen = openPage(SharePhotoSelFragment.class);
        // Tapping send with nothing ticked must leave the selection fragment on top.
        tapRight(top(screen));
        assertTrue(top(screen) instanceof SharePhotoSelFragment);

        SharePhotoSend send = choose(screen, 1);
        ((EditText) send.view.getView().findViewById(R.id.et_input)).setText("   ");
        tapRight(send.view);
        assertEquals("写点心情吧...", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertNull(OssStandIn.object("share/" + me + "/photo2.jpg"));
    }

    private static void emptyPhotoFolder() {
        File[] old = new File(Constant.PHOTO_DOWNLOAD_PATH).listFiles();
        // listFiles returns null when the folder does not exist, so an empty array is used and the
        // loop simply does nothing.
        for (File f : old == null ? new File[0] : old) {
            f.delete();
        }
    }

    private static class SharePhotoSend {
        SharePhotoSendFragment view;
        Spinner category;
    }

    /** Ticks the first count photos of the grid and goes on to the send screen. */
    private static SharePhotoSend choose(FragmentContainerActivity screen, int count) {
        RecyclerView grid = top(screen).getView().findViewById(R.id.recycle_view);
        for (int i = 0; i < count; i++) {
            // Rows are ticked by child position, so the grid must have at least count children
            // laid out.
            grid.getChildAt(i).findViewById(R.id.item_checkbox).performClick();
        }
        tapRight(top(screen));
        SharePhotoSend send = new SharePhotoSend();
        send.view = top(screen);
        send.category = send.view.getView().findViewById(R.id.sp_channel);
        // The channel spinner fills after the send screen opens. Two entries mark it as loaded, so
        // callers can read the selected channel.
        waitFor(() -> send.category.getAdapter().getCount() == 2);
        return send;
    }
}
