/*
 * Helpers for discover screen tests: a clock started before each test, a list row found by any
 * text in its view tree, a TextView's text read by id, and a fragment found by class.
 */
package com.valrivik.discover;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrivik.AppTestBase;

import org.junit.Before;

/** Rows by their text, and a running clock (pull-to-refresh spins on a still one). */
abstract class DiscoverTestBase extends AppTestBase {

    @Before
    public void startClock() {
        letTimePass();
    }

    /** Lays the list out tall enough for all rows, then returns the row holding this text. */
    static View row(ViewGroup list, String text) {
        // An exact 1080 by 8000 size makes the list lay out rows down to that height; a row below
        // it has no child view and is not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        // Returns the first direct child holding the text, or null when none does, which callers
        // poll on.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holds(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static boolean holds(View v, String text) {
        boolean found = v instanceof TextView && text.equals(((TextView) v).getText().toString());
        // Depth-first, stopping at the first TextView whose whole text equals the given text; part
        // matches do not count.
        for (int i = 0; !found && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found = holds(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    static String text(View root, int id) {
        // The view with this id must exist and be a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        // Looks only at fragments added directly to this manager, not their children, and returns
        // the first of the class, or null.
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }
}
