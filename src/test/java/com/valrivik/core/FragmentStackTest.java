/*
 * Drives FragmentContainerActivity through one page stack. A page is opened from another screen
 * with IntentUtils.startFragment and gets the launch extras, then a pushed page hides it, and back
 * presses walk down the stack until the screen finishes. The two test fragments write each
 * lifecycle hook into the shared static calls list, so the test checks both the order of the hooks
 * and which fragment fills the frame.
 */
package com.valrivik.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valrivik.AppTestBase;
import com.valrivik.R;
import com.valrivik.activity.base.FragmentContainerActivity;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.fragment.base.OrangeFragment;
import com.valrivik.utils.IntentUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The fragment stack: page_name opens a page with the extras, a pushed page covers it, back pops and finally closes. */
public class FragmentStackTest extends AppTestBase {

    /**
     * Static, so it is shared by every fragment instance and must be cleared at the start of a
     * test; entries read "<simple class name> <event>".
     */
    static final List<String> calls = new ArrayList<>();

    public static class First extends OrangeFragment {
        boolean keepBack;

        @Override
        public void onEnter(Object data) {
            // A Bundle is logged by its "sn" string only, while other data, such as the String
            // "two" given to a pushed page, is logged as it is.
            calls.add(getClass().getSimpleName() + " enter " + (data instanceof Bundle ? ((Bundle) data).getString("sn") : data));
        }

        @Override
        public void onLeave() {
            calls.add(getClass().getSimpleName() + " leave");
        }

        @Override
        public void onBack() {
            calls.add(getClass().getSimpleName() + " back");
        }

        @Override
        public boolean processBackPressed() {
            // While this is true the container keeps the page on top after a back press, as the
            // test shows with keepBack.
            return keepBack;
        }
    }

    /**
     * Inherits all logging, and getSimpleName makes its entries start with "Second".
     */
    public static class Second extends First {
    }

    /**
     * The fragment now in base_fragment_frame is the page on top of the stack.
     */
    private static Fragment top(FragmentContainerActivity screen) {
        return screen.getSupportFragmentManager().findFragmentById(R.id.base_fragment_frame);
    }

    @Test
    public void pageNameOpensThePagePushCoversItAndBackWalksTheStack() {
        calls.clear();
        TopViewBaseActivity from = Robolectric.buildActivity(TopViewBaseActivity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putString("sn", "VR0000000001");
        IntentUtils.startFragment(from, extras, First.class);
        // Robolectric starts no activity by itself, so the recorded intent is replayed to build
        // the container with those extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        FragmentContainerActivity screen = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup().get();
        First first = (First) top(screen);
        assertEquals(Arrays.asList("First enter VR0000000001"), calls);

        screen.pushFragmentToBackStack(Second.class, "two");
        Second second = (Second) top(screen);
        assertTrue(first.isHidden());
        assertEquals(Arrays.asList("First enter VR0000000001", "First leave", "Second enter two"), calls);

        second.keepBack = true;
        screen.onBackPressed();
        assertSame(second, top(screen));
        second.keepBack = false;
        // With keepBack false the back press pops Second, and First is shown again and gets
        // onBack, not a second onEnter.
        screen.onBackPressed();
        assertSame(first, top(screen));
        assertFalse(first.isHidden());
        assertEquals("First back", calls.get(calls.size() - 1));
        assertFalse(screen.isFinishing());

        // With only the first page left, back finishes the screen instead of popping.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }
}
