/*
 * Walks the launcher's tabs under Robolectric and reports what each one shows. start builds
 * MainActivity, clicks each tab's rl_tab in turn, gives the click time to settle, then hands the
 * activity to show. show gathers the visible texts through the recursive collect and prints them
 * as one line. Only when robolectric.graphicsMode is NATIVE does it also draw the decor view into
 * a PNG for that tab.
 */
package com.valrivik;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrivik.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.FileOutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The start command (README): starts the stand-ins, launches the launcher under Robolectric,
 * prints each tab's screen and, where graphics are native, writes target/start-N.png.
 * Run as `mvn -q test -Dtest=Start`; the suite leaves it out by its name.
 */
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tab);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).findViewById(R.id.rl_tab).performClick();
            // waitFor gets a condition that holds at once. The 300 ms sleep between the two calls
            // gives work started by the click real time before the screen is read.
            waitFor(() -> true);
            Thread.sleep(300);
            waitFor(() -> true);
            show(main, i);
        }
    }

    private static void show(Activity activity, int tab) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A LinkedHashSet keeps texts in the order the depth-first walk meets them and drops
        // repeats, so a label shown twice prints once.
        Set<String> texts = new LinkedHashSet<>();
        collect(root, texts);
        System.out.println("== " + activity.getClass().getName() + ", tab " + tab + ": " + texts);
        // Pixels are drawn only under native graphics. In other modes this block is skipped and
        // only the text line is printed.
        if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            String file = "target/start-" + tab + ".png";
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot: " + file);
        }
    }

    private static void collect(View view, Set<String> texts) {
        // A view that is not shown, or has no visible rectangle, is cut off with its whole
        // subtree, so texts on hidden pages stay out of the set.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
