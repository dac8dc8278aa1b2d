/*
 * Checks that tapping the first function on the main screen's second tab only shows a toast and
 * starts no activity, first for a guest and then for a logged-in user with no car. Each case
 * builds a fresh MainActivity through tapFirstFunction, so the second screen reads the login made
 * between the two taps.
 */
package com.valrivik.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.valrivik.AppTestBase;
import com.valrivik.activity.MainActivity;
import com.valrivik.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The Device tab's functions need a logged-in user (AppStatusUtil.isLogin) with a car (isBind). */
public class DeviceGateTest extends AppTestBase {

    private static MainActivity tapFirstFunction() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapTab(main, 1);
        GridView grid = (GridView) main.findViewById(R.id.fun_gridview);
        // Passes the first cell's view with position 0 and id 0, so the grid's item-click listener
        // runs as it would for a real tap.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        return main;
    }

    @Test
    public void aGuestIsAskedToLogInAndAUserWithoutACarToBindOne() {
        MainActivity guest = tapFirstFunction();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(guest).getNextStartedActivity());

        // Logging in turns the first toast into the second, while still nothing starts.
        login("13700000003");
        MainActivity carless = tapFirstFunction();
        assertEquals("请先绑定车机", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(carless).getNextStartedActivity());
    }
}
