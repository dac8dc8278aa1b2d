package com.valrivik.accounts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.valrivik.AppTestBase;
import com.valrivik.R;
import com.valrivik.activity.MainActivity;
import com.valrivik.fragment.MineFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The launcher with its Mine tab, whose avatar leads to the account screens. */
abstract class AccountsBase extends AppTestBase {

    ActivityController<MainActivity> main;
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** Starts a screen; like the system, the test destroys it at the end, which takes it off the EventBus. */
    <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        return c.get();
    }

    @After
    public void destroyScreens() {
        Collections.reverse(started);
        for (ActivityController<?> c : started) {
            if (!c.get().isDestroyed()) {
                c.destroy();
            }
        }
    }

    /** Starts the launcher and opens the Mine tab. */
    View mineTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(main);
        tapTab(main.get(), 2);
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Mine tab");
    }

    /** Taps the avatar on the Mine tab and starts the screen it opens; the launcher goes to the background. */
    <T extends Activity> T tapAvatar(View mine, Class<T> expected) {
        mine.findViewById(R.id.user_photo).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            throw new AssertionError("opened " + intent.getComponent());
        }
        main.pause().stop();
        return start(expected, intent);
    }

    /** The launcher comes back to the front; returns the name the Mine tab shows. */
    String backOnMine(View mine) {
        main.restart().resume();
        waitFor(() -> true);
        return ((TextView) mine.findViewById(R.id.user_name)).getText().toString();
    }
}
