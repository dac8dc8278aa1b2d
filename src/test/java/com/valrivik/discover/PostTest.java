package com.valrivik.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonPrimitive;
import com.valrivik.R;
import com.valrivik.activity.DiscoverVideoActivity;
import com.valrivik.activity.base.FragmentContainerActivity;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.domain.VideoData;
import com.valrivik.fragment.discover.ChannelPictureViewerFragment;
import com.valrivik.stubs.ServiceStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

public class PostTest extends DiscoverTestBase {

    /**
     * Base of every resource link given to the video screen; the share test rebuilds its expected
     * link and picture from this same prefix, so the two must stay in step.
     */
    private static final String RES = "http://api.carapp.example/res/";

    /** Resource 3, a video by 1002, opened as the channel lists open it. */
    private static DiscoverVideoActivity openVideo() {
        // The thumbnail and share link passed here are the values the share test expects to reach
        // the share service.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscoverVideoActivity.class)
                .putExtra("video_data_send", new VideoData(3, "Along the lake", RES + "road2.mp4.jpg", RES + "share/3", RES + "road2.mp4"));
        // setup() takes the activity through create, start and resume, but the post's fields
        // arrive later, so the title is polled rather than read at once.
        final DiscoverVideoActivity v = Robolectric.buildActivity(DiscoverVideoActivity.class, intent).setup().get();
        waitFor(() -> "Along the lake".equals(text(v, R.id.resource_name)));
        return v;
    }

    /** Resource 2, three pictures by 1003. */
    private static FragmentContainerActivity openPictures() {
        // customerId 1003 is the author whom the picture test follows; page_name names the
        // fragment that FragmentContainerActivity shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
                .putExtra("resourceId", 2).putExtra("resourceSource", 0).putExtra("customerId", 1003)
                .putExtra("page_name", ChannelPictureViewerFragment.class.getName());
        final FragmentContainerActivity p = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        waitFor(() -> "Bridges of the ring road".equals(text(p, R.id.tv_pic_des)));
        return p;
    }

    /**
     * Polls instead of asserting once, because these toasts appear only after the service answers.
     */
    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** J22: view record, comment, like, collect and follow are kept by the service and shown on reopening. */
    @Test
    public void videoPostActionsAreKept() {
        ServiceStandIn.reset();
        login("13700000003");
        final DiscoverVideoActivity v = openVideo();
        // The reopened screen must read "35 views", which is how the test sees that this visit was
        // recorded.
        assertEquals("34 views", text(v, R.id.click_number));
        v.findViewById(R.id.comment_edit).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.comment_editext)).setText("Calm water");
        d.findViewById(R.id.publish_comment).performClick();
        final ListView comments = v.findViewById(R.id.comments_list);
        waitFor(() -> row(comments, "Calm water") != null);
        v.findViewById(R.id.praise_button).performClick();
        waitFor(() -> "1".equals(text(v, R.id.praise_number)));
        v.findViewById(R.id.dislike_button).performClick();
        // Checked without waiting, so the refusal is shown at the moment of the click; liking
        // first is what makes it appear.
        assertEquals("You already liked this", ShadowToast.getTextOfLatestToast());
        // The same button toggles: here it adds, and on the reopened screen it removes.
        v.findViewById(R.id.comment_collection).performClick();
        toast("Added to favorites");
        v.findViewById(R.id.focus_button).performClick();
        waitFor(() -> "Following".equals(text(v, R.id.focus_button)));

        // A second, separate activity; whatever it shows has to come back from the service rather
        // than from the first screen's state.
        final DiscoverVideoActivity again = openVideo();
        final ListView comments2 = again.findViewById(R.id.comments_list);
        waitFor(() -> "1".equals(text(again, R.id.praise_number)) && row(comments2, "Calm water") != null);
        assertEquals("35 views", text(again, R.id.click_number));
        assertEquals("Following", text(again, R.id.focus_button));
        again.findViewById(R.id.comment_collection).performClick();
        toast("Removed from favorites");
    }

    /** J23: the picture post, its hot comments and the comment dialog (draft kept, 100 characters). */
    @Test
    public void picturePostCommentsAndActions() {
        ServiceStandIn.reset();
        login("13900000002");
        final FragmentContainerActivity p = openPictures();
        p.findViewById(R.id.iv_praise).performClick();
        waitFor(() -> "1".equals(text(p, R.id.tv_praise_number)));
        p.findViewById(R.id.iv_collection).performClick();
        toast("Added to favorites");
        p.findViewById(R.id.iv_focus).performClick();
        toast("Followed successfully");
        assertTrue(ServiceStandIn.account("13900000002").getAsJsonArray("follows").contains(new JsonPrimitive(1003)));

        p.findViewById(R.id.tv_comment_edit).performClick();
        waitFor(() -> dialog(p) != null);
        EditText edit = dialog(p).findViewById(R.id.comment_editext);
        edit.setText("Nice bridges");
        // Cancelling closes the dialog, but the typed text has to survive for the next time it is
        // opened.
        dialog(p).findViewById(R.id.cancle_comment).performClick();
        waitFor(() -> dialog(p) == null);
        // The dialog is reopened from a different button, and the draft must still be there.
        p.findViewById(R.id.comment_edit).performClick();
        waitFor(() -> dialog(p) != null);
        edit = dialog(p).findViewById(R.id.comment_editext);
        assertEquals("Nice bridges", edit.getText().toString());
        // Appends 120 'x' characters to the 12 of the draft; the field keeps only 88 of them, so
        // the length stops at 100 and the counter reads "0" once the field is full.
        edit.getText().append(new String(new char[120]).replace('\0', 'x'));
        assertEquals(100, edit.length());
        assertEquals("0", text(dialog(p).getWindow().getDecorView(), R.id.inputed_number));
        // Removing positions 12 to 100 drops every appended 'x' and leaves just "Nice bridges" to
        // publish.
        edit.getText().delete(12, 100);
        dialog(p).findViewById(R.id.publish_comment).performClick();
        final RecyclerView hot = p.findViewById(R.id.swipe_target);
        // Publishing must both close the dialog and put the comment into the hot comments list.
        waitFor(() -> dialog(p) == null && row(hot, "Nice bridges") != null);

        final FragmentContainerActivity again = openPictures();
        waitFor(() -> "1".equals(text(again, R.id.tv_praise_number)) && "1".equals(text(again, R.id.tv_comment_number)));
    }

    /**
     * Returns null while no fragment carries the tag, which is the case before the dialog opens
     * and after it is dismissed; callers use this to wait for both.
     */
    private static Dialog dialog(FragmentContainerActivity a) {
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("EditNameDialog");
        return f == null ? null : f.getDialog();
    }

    /** Logged out, commenting, liking and collecting ask for login. */
    @Test
    public void loggedOutActionsAskForLogin() {
        ServiceStandIn.reset();
        DiscoverVideoActivity v = openVideo();
        // No login has happened since the reset, so each of these three buttons should answer with
        // the login prompt toast.
        for (int id : new int[]{R.id.comment_edit, R.id.praise_button, R.id.comment_collection}) {
            // Clearing the toast before each click means the assertion can only see the toast
            // raised by that click.
            ShadowToast.reset();
            v.findViewById(id).performClick();
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        openPictures().findViewById(R.id.tv_comment_edit).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Holds the message received on "update_data"; it stays null until the share listener posts
     * one.
     */
    private final EventBusMsg[] answered = new EventBusMsg[1];

    /**
     * The simple EventBus hands messages posted with this tag to every registered object that has
     * such a method.
     */
    @Subscriber(tag = "update_data")
    private void onShareAnswer(EventBusMsg msg) {
        answered[0] = msg;
    }

    /** J26: the post's link and picture reach the share service, whose listener answers. */
    @Test
    public void shareReachesTheShareService() {
        DiscoverVideoActivity v = openVideo();
        // Registered before the click so the reply is not missed; the finally block keeps the
        // default bus from holding this test object after it ends.
        EventBus.getDefault().register(this);
        try {
            v.findViewById(R.id.comment_share).performClick();
            GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.share_gridview);
            // Grid position 1 is expected to be WeChat, as the platform assertion below confirms.
            grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
            Platform.ShareParams sp = ShareSDK.getLastShareParams();
            assertEquals(Wechat.NAME, ShareSDK.getLastSharePlatform());
            assertEquals(RES + "share/3", sp.getUrl());
            assertEquals("Along the lake", sp.getTitle());
            assertEquals(RES + "road2.mp4.jpg", sp.getImageUrl());
            waitFor(() -> answered[0] != null);
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}
