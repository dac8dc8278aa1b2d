package com.valrivik.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.valrivik.R;
import com.valrivik.activity.ChannelMoreActivity;
import com.valrivik.activity.DiscoverPictureActivity;
import com.valrivik.activity.DiscoverVideoActivity;
import com.valrivik.activity.FollowActivity;
import com.valrivik.activity.MainActivity;
import com.valrivik.activity.base.FragmentContainerActivity;
import com.valrivik.domain.VideoData;
import com.valrivik.fragment.discover.ChannelPictureViewerFragment;
import com.valrivik.fragment.discover.DiscoverFragmentContainer;
import com.valrivik.fragment.discover.FocusFragment;
import com.valrivik.fragment.discover.RecommendFragment_ii;
import com.valrivik.fragment.discover.old.CarFriendFragment;

import cn.sharesdk.framework.ShareSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class FeedTest extends DiscoverTestBase {

    private static DiscoverFragmentContainer discover(MainActivity main) {
        // The tab fragments sit in this container's child fragment manager, not in MainActivity's
        // own one.
        return find(main.getSupportFragmentManager(), DiscoverFragmentContainer.class);
    }

    /** J21: recommended channels -> a channel's list -> a video and a picture set. */
    @Test
    public void recommendChannelMoreAndPosts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecommendFragment_ii rec = find(discover(main).getChildFragmentManager(), RecommendFragment_ii.class);
        final RecyclerView list = rec.getView().findViewById(R.id.swipe_target);
        waitFor(() -> row(list, "On the road") != null);
        // The "On the road" channel row shows "3" in its picture counter.
        assertEquals("3", text(row(list, "On the road"), R.id.tv_one_pic_number));
        row(list, "On the road").findViewById(R.id.tv_more).performClick();
        FragmentContainerActivity more = next(main, FragmentContainerActivity.class);
        final RecyclerView moreList = more.findViewById(R.id.swipe_target);
        waitFor(() -> row(moreList, "Bridges of the ring road") != null);
        // The ly_video area of a video row opens DiscoverVideoActivity, and the ly_pic area of a
        // picture row opens the viewer fragment.
        row(moreList, "Morning rush on Chang'an Avenue").findViewById(R.id.ly_video).performClick();
        Intent video = shadowOf(more).getNextStartedActivity();
        assertEquals(DiscoverVideoActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(((VideoData) video.getSerializableExtra("video_data_send")).videoUrl.endsWith("/road1.mp4"));
        row(moreList, "Bridges of the ring road").findViewById(R.id.ly_pic).performClick();
        Intent pic = shadowOf(more).getNextStartedActivity();
        assertEquals(ChannelPictureViewerFragment.class.getName(), pic.getStringExtra("page_name"));
        // The picture post is opened by its resourceId, here 2.
        assertEquals(2, pic.getIntExtra("resourceId", 0));
    }

    /** J21 second tab and J27: car friends channels -> ChannelMoreActivity -> video / picture post. */
    @Test
    public void carFriendsTabAndOlderScreens() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        CarFriendFragment friends = find(discover(main).getChildFragmentManager(), CarFriendFragment.class);
        final ListView list = friends.getView().findViewById(R.id.discover_listView);
        waitFor(() -> row(list, "Funny moments") != null);
        // The "Car friends" row's more button opens that channel's ChannelMoreActivity.
        row(list, "Car friends").findViewById(R.id.discover_more).performClick();
        ChannelMoreActivity more = next(main, ChannelMoreActivity.class);
        final ListView moreList = more.findViewById(R.id.channel_listview);
        waitFor(() -> row(moreList, "My first trip") != null);
        row(moreList, "My first trip").findViewById(R.id.channel_video_pic).performClick();
        DiscoverVideoActivity video = next(more, DiscoverVideoActivity.class);
        // The video screen fills its title once the resource has loaded.
        waitFor(() -> "My first trip".equals(text(video, R.id.resource_name)));

        // The first item of the "Funny moments" row opens the picture screen for that post.
        row(list, "Funny moments").findViewById(R.id.first_position).performClick();
        final DiscoverPictureActivity pic = next(main, DiscoverPictureActivity.class);
        waitFor(() -> "A cat on the hood".equals(text(pic, R.id.resource_name)));
        // Views are counted in the click_number text, here "6 views".
        assertEquals("6 views", text(pic, R.id.click_number));

        // A post of several photos shows, opens and shares its first, here and in its channel's list.
        String first = "http://api.carapp.example/res/photo3.jpg";
        // The post holds several photos, and the intent carries only the first one's URL as
        // "picUrl".
        assertEquals(first, pic.getIntent().getStringExtra("picUrl"));
        assertEquals(first, loaded(row(list, "Funny moments").findViewById(R.id.first_position)));
        row(list, "Funny moments").findViewById(R.id.discover_more).performClick();
        ChannelMoreActivity funny = next(main, ChannelMoreActivity.class);
        final ListView posts = funny.findViewById(R.id.channel_listview);
        waitFor(() -> row(posts, "A cat on the hood") != null);
        View cat = row(posts, "A cat on the hood");
        // The channel list's image also loads the first photo.
        assertEquals(first, loaded(cat.findViewById(R.id.channel_video_pic)));
        cat.findViewById(R.id.channel_video_pic).performClick();
        assertEquals(first, shadowOf(funny).getNextStartedActivity().getStringExtra("picUrl"));
        cat.findViewById(R.id.resource_share).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.share_gridview);
        // Picks the second cell of the share grid, and the share parameters it sends must carry
        // the first photo's URL.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals(first, ShareSDK.getLastShareParams().getImageUrl());
    }

    /** The address Glide loads into this image. */
    private static Object loaded(View image) {
        // Reads the private field "model" by reflection from the object Glide keeps as the view's
        // tag.
        return ReflectionHelpers.getField(image.getTag(), "model");
    }

    /** J21 follow tab: followed users -> one user's posts. */
    @Test
    public void followedUsersAndTheirPosts() {
        // The follow list is loaded for a logged-in user.
        login("13800000001");
        // FocusFragment is opened directly by page_name in a FragmentContainerActivity rather than
        // through the discover tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FragmentContainerActivity.class)
                .putExtra("page_name", FocusFragment.class.getName());
        FragmentContainerActivity focus = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        final ListView stars = focus.findViewById(R.id.focus_star_list);
        waitFor(() -> row(stars, "Road Star") != null);
        // The found row is passed as the clicked view, with position 0 and id 0.
        stars.performItemClick(row(stars, "Road Star"), 0, 0);
        FollowActivity zone = next(focus, FollowActivity.class);
        final ListView posts = zone.findViewById(R.id.focus_fan_list);
        waitFor(() -> row(posts, "My first trip") != null);
        // The zone's header shows the followed user's nickname, and the user's posts fill the list
        // below.
        assertEquals("Road Star", text(zone, R.id.fan_nickname));
        assertNotNull(row(posts, "Bridges of the ring road"));
    }
}
