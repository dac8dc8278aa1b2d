/*
 * Checks the launcher's first start. The application context is set, the video download directory
 * exists and a non-empty music5.m4a appears in the files directory. Each of the three tabs moves
 * the ViewPager to its own page, and back must be pressed twice to leave.
 */
package com.valrivik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.valrivik.activity.MainActivity;
import com.valrivik.application.OrangeApplication;
import com.valrivik.constant.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J1: the start-up work, the three tabs and leaving with back twice. */
public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsThreeTabsThatSwitchAndBackTwiceLeaves() {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(OrangeApplication.AppContext);
        assertTrue(new File(Constant.VIDEO_DOWNLOAD_PATH).isDirectory());
        // The test polls for a non-empty file instead of checking once, as the file may not be
        // written yet when setup returns.
        waitFor(() -> new File(main.getFilesDir(), "music5.m4a").length() > 0);

        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tab);
        ViewPager pager = (ViewPager) main.findViewById(R.id.home_view_pager);
        assertEquals(3, tabs.getChildCount());
        assertEquals(0, pager.getCurrentItem());
        // Starting from page 0, the order 1, 2, 0 changes the page on every click and visits all
        // three tabs.
        for (int i : new int[] {1, 2, 0}) {
            tabs.getChildAt(i).findViewById(R.id.rl_tab).performClick();
            assertEquals(i, pager.getCurrentItem());
        }

        // The first back press only shows the exit tip toast; the task moves back on the second
        // press.
        main.onBackPressed();
        assertEquals(main.getString(R.string.orange_exit_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.onBackPressed();
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }
}
