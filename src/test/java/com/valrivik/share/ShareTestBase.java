package com.valrivik.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivik.AppTestBase;
import com.valrivik.R;
import com.valrivik.activity.MainActivity;
import com.valrivik.activity.base.FragmentContainerActivity;
import com.valrivik.domain.ChannelData;
import com.valrivik.domain.DownloadData;
import com.valrivik.fragment.discover.DiscoverFragmentContainer;
import com.valrivik.fragment.discover.old.CarFriendFragment;
import com.valrivik.utils.DownloadUtil;
import com.valrivik.utils.Mp4ParserUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Shared steps of the share screens: files as a finished download leaves them, and taps. */
abstract class ShareTestBase extends AppTestBase {

    /** Copies a sample into dir; with a record, as DownloadUtil leaves a finished download. */
    static File place(String sample, String dir, boolean record) throws Exception {
        File src = new File("stubs/data/" + sample);
        File out = new File(dir, src.getName());
        out.getParentFile().mkdirs();
        Files.copy(src.toPath(), out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (record) {
            DownloadUtil util = DownloadUtil.getInstance(RuntimeEnvironment.getApplication());
            DownloadData rec = util.createRecord("http://" + sample, dir, out.getName());
            rec.setFileTotal(out.length());
            rec.setLastIndex(out.length());
            rec.setComplete(true);
            util.updateRecord(rec, rec.getDBFileName());
        }
        return out;
    }

    /**
     * The device's decoder and player: frames at the times the edit screen asks for (10 frames
     * over the whole seconds of the clip), and a player that plays every file and answers calls
     * in a wrong state with an error as a device does (seeks complete at once).
     */
    static void deviceDecodes(String path) throws Exception {
        int seconds = (int) Math.round(Mp4ParserUtil.getDuration(path));
        for (int i = 0; i < 10; i++) {
            ShadowMediaMetadataRetriever.addFrame(path, (long) seconds * 100 * i * 1000,
                    Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        }
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            shadow.setSeekDelay(-1);
        });
    }

    /** From the launcher: the Discover share button, then the dialog entry with this id. */
    static FragmentContainerActivity openFromDiscover(int entry) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DiscoverFragmentContainer) {
                tapRight(f);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(entry).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(FragmentContainerActivity.class, next).setup().get();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T top(FragmentActivity activity) {
        waitFor(() -> true);
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.base_fragment_frame);
    }

    /** A finger on the middle of the header's right button. */
    static void tapRight(Fragment f) {
        View right = f.getView().findViewById(R.id.ly_title_bar_right);
        touch(right, MotionEvent.ACTION_DOWN, right.getWidth() / 2f, right.getHeight() / 2f);
        touch(right, MotionEvent.ACTION_UP, right.getWidth() / 2f, right.getHeight() / 2f);
        waitFor(() -> true);
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** The row of a list that shows this text, laid out tall enough for all rows, or null. */
    static View row(RecyclerView list, int textId, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            if (t != null && text.equals(t.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The newest post of this channel on the car friends page of a fresh Discover tab. */
    static ChannelData.Resource newestIn(int channel) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ChannelData.Resource[] found = new ChannelData.Resource[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof CarFriendFragment && c.getView() != null) {
                        ListView list = c.getView().findViewById(R.id.discover_listView);
                        int row = list.getHeaderViewsCount() + channel;
                        if (list.getAdapter().getCount() > row) {
                            found[0] = ((ChannelData.ChannelType) list.getAdapter().getItem(row)).contentResources.get(0);
                        }
                    }
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void waitIdle() {
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }
}
