package com.valrivik.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrivik.AppTestBase;
import com.valrivik.R;
import com.valrivik.activity.MainActivity;
import com.valrivik.activity.SettingActivity;
import com.valrivik.service.UpdateService;
import com.valrivik.stubs.OtaStandIn;
import com.valrivik.utils.PreferenceUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J32: Mine -> settings: the Wi-Fi-only switch, the cache size and clearing it, check version. */
public class SettingsTest extends AppTestBase {

    @After
    public void backToNoUpdate() {
        OtaStandIn.reset();
    }

    @Test
    public void wifiSwitchCacheAndVersionCheck() throws Exception {
        OtaStandIn.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "clip.tmp"))) {
            out.write(new byte[2048]);
        }
        // External storage is marked mounted before its cache directory is asked for and written
        // to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File thumb = new File(main.getExternalCacheDir(), "thumb.tmp");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            out.write(new byte[1024]);
        }
        main.findViewById(R.id.item_setting).performClick();
        SettingActivity set = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) set.findViewById(R.id.usual_listview);

        CheckBox wifi = (CheckBox) list.getChildAt(0).findViewById(R.id.usual_item_checkbox);
        assertTrue(wifi.isChecked());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertFalse(wifi.isChecked());
        // The read passes true as its default, so getting false proves that a false value was
        // stored.
        assertFalse(PreferenceUtils.getBoolean(set, "is_wifi_download", true));

        // The launcher's feed pictures may reach the cache too, so the size is at least the clip's.
        assertNotEquals("0B", ((TextView) list.getChildAt(1).findViewById(R.id.usual_item_right_text)).getText().toString());
        // The click opens a confirmation dialog, and its positive button starts the clearing.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the clearing and the row refresh run before the size text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0B", ((TextView) list.getChildAt(1).findViewById(R.id.usual_item_right_text)).getText().toString());
        // Both cache directories are emptied, the internal one and the external one.
        assertFalse(new File(main.getCacheDir(), "clip.tmp").exists());
        assertFalse(thumb.exists());

        assertEquals("V1.1.1", ((TextView) list.getChildAt(2).findViewById(R.id.usual_item_right_text2)).getText().toString());
        list.performItemClick(list.getChildAt(2), 2, 2);
        waitFor(() -> set.getString(R.string.no_update).equals(ShadowToast.getTextOfLatestToast()));

        // A newer version found from here downloads with this screen's progress, though the
        // launcher below never opened its own.
        OtaStandIn.offer(4, "1.2.0", "Faster uploads", false, new byte[3000]);
        // The offered apk is 3000 bytes, so a finished download must leave the progress bar at
        // 3000.
        list.performItemClick(list.getChildAt(2), 2, 2);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the offer is confirmed, the latest dialog is the download progress dialog.
        final AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        // Robolectric does not run a started service on its own, so the test builds UpdateService
        // from the queued intent and calls startCommand to make the download run.
        Robolectric.buildService(UpdateService.class, shadowOf(set).getNextStartedService()).create().startCommand(0, 1);
        // The progress dialog closes once the download ends.
        waitFor(() -> !progress.isShowing());
        assertEquals(3000, ((ProgressBar) progress.findViewById(R.id.apk_progressBar)).getProgress());
    }
}
