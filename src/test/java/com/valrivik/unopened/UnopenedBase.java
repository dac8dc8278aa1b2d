/*
 * Gives the tests a way to start an activity directly and to find and click ListView rows by the
 * text they show. row asks the adapter for each row's view rather than reading laid-out children,
 * so rows beyond the visible area are found too. click builds on row. hasText walks a view tree
 * depth first and matches the first TextView whose whole text is equal.
 */
package com.valrivik.unopened;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivik.AppTestBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens screens nothing opens and finds list rows by their text. */
public abstract class UnopenedBase extends AppTestBase {

    static <T extends Activity> T open(Class<T> cls) {
        // setup takes the activity through create, start and resume, so its views exist when it is
        // returned.
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** The position of the first row of the list showing this text, or -1. */
    static int row(ListView list, String text) {
        // A list whose adapter is still null counts as empty and gives -1. This lets callers poll
        // before data arrives.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (hasText(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    static void click(ListView list, String text) {
        int i = row(list, text);
        if (i < 0) {
            throw new AssertionError("no row " + text);
        }
        // A freshly built row view is passed, and the position is used as the item id as well.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    static boolean hasText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
