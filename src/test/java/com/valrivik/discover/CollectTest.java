package com.valrivik.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.valrivik.R;
import com.valrivik.activity.CollectActivity;
import com.valrivik.activity.MainActivity;
import com.valrivik.domain.VideoData;
import com.valrivik.fragment.discover.ChannelPictureViewerFragment;
import com.valrivik.request.AddCollectionRequest;
import com.valrivik.request.BaseRequest;
import com.valrivik.request.addShareResourceRequest;
import com.valrivik.stubs.ServiceStandIn;
import com.valrivik.utils.okhttp.OkHttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CollectTest extends DiscoverTestBase {

    /**
     * Waits for the service's answer, so the favorite exists before any screen loads the list.
     */
    private static void collect(int resourceId) {
        send(new AddCollectionRequest(resourceId, 1001, 1));
    }

    private static String send(BaseRequest request) {
        // A one-element array lets the anonymous callback store a result the method reads back.
        final String[] answer = {null};
        // Posts with no screen and no wait dialog.
        OkHttpUtils.post(null, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                answer[0] = response;
            }

            @Override
            public void onFailure(Exception e) {
            }
        }, request);
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** J28: Mine -> favorites: list, open a video and a picture post, delete in edit mode. */
    @Test
    public void favoritesListOpenAndDelete() {
        ServiceStandIn.reset();
        login("13800000001");
        collect(1);
        collect(2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item_collect).performClick();
        CollectActivity c = next(main, CollectActivity.class);
        final RecyclerView list = c.findViewById(R.id.swipe_target);
        // Both favorites must have loaded before any row is clicked.
        waitFor(() -> row(list, "Bridges of the ring road") != null && row(list, "Morning rush on Chang'an Avenue") != null);

        // A video favorite starts a screen with its VideoData serialized under "video_data_send".
        row(list, "Morning rush on Chang'an Avenue").performClick();
        Intent video = shadowOf(c).getNextStartedActivity();
        VideoData data = (VideoData) video.getSerializableExtra("video_data_send");
        assertEquals(1, data.videoId);
        assertTrue(data.videoUrl.endsWith("/road1.mp4"));
        row(list, "Bridges of the ring road").performClick();
        Intent pic = shadowOf(c).getNextStartedActivity();
        // A picture favorite opens the viewer fragment by page_name, with its resourceId, here 2.
        assertEquals(ChannelPictureViewerFragment.class.getName(), pic.getStringExtra("page_name"));
        assertEquals(2, pic.getIntExtra("resourceId", 0));

        // The title bar's right button enters edit mode, where a row click selects the row instead
        // of opening it.
        c.findViewById(R.id.ly_title_bar_right).performClick();
        row(list, "Bridges of the ring road").performClick();
        c.findViewById(R.id.delete_local_video).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the selected favorite goes; the other row stays.
        waitFor(() -> row(list, "Bridges of the ring road") == null && row(list, "Morning rush on Chang'an Avenue") != null);
    }

    /** Eleven favorites: the first page shows ten, and load-more brings page 2. */
    @Test
    public void favoritesLoadTheNextPage() throws Exception {
        ServiceStandIn.reset();
        login("13800000001");
        // Six existing resources plus five newly shared ones make eleven favorites, one more than
        // the ten rows the first page shows.
        for (int id = 1; id <= 6; id++) {
            collect(id);
        }
        for (int i = 0; i < 5; i++) {
            String shared = send(new addShareResourceRequest(1002, "road", 1, "photo1.jpg", "Shared " + i, 1, ""));
            // The new resource's id is read from data.resourceId in the share answer.
            collect(new JSONObject(shared).getJSONObject("data").getInt("resourceId"));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.item_collect).performClick();
        CollectActivity c = next(main, CollectActivity.class);
        final RecyclerView list = c.findViewById(R.id.swipe_target);
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        ((SwipeToLoadLayout) c.findViewById(R.id.swipeToLoadLayout)).setLoadingMore(true);
        waitFor(() -> list.getAdapter().getItemCount() == 11);
    }
}
