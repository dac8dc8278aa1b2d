/*
 * Offers a 50000-byte apk through OtaStandIn before MainActivity starts, so the check made at
 * launch shows an offer dialog with the version in its title and the release notes as its message.
 * Confirming the offer starts UpdateService with the apk URL and opens a progress dialog. The test
 * then runs the service by hand and checks four things: the bar's max and progress equal the apk
 * size, the saved file holds the same bytes, and no activity is started to install it.
 */
package com.valrivik.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrivik.AppTestBase;
import com.valrivik.R;
import com.valrivik.activity.MainActivity;
import com.valrivik.constant.Constant;
import com.valrivik.service.UpdateService;
import com.valrivik.stubs.OtaStandIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** J2: the silent check at start finds a newer version; its apk downloads with progress and, signed otherwise, is not installed. */
public class UpdateTest extends AppTestBase {

    @After
    public void backToNoUpdate() {
        OtaStandIn.reset();
    }

    @Test
    public void newerVersionDownloadsButForeignApkIsNotInstalled() throws Exception {
        byte[] apk = new byte[50000];
        // Each byte is its index cast to byte, so values cycle 0..255 and a shifted or dropped
        // chunk breaks the array comparison.
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        OtaStandIn.offer(4, "1.2.0", "Faster uploads", false, apk);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // The expected title is the discover_version string followed by "1.2.0.apk".
        assertEquals(main.getString(R.string.discover_version) + "1.2.0.apk",
                ((TextView) offer.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Faster uploads", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        Intent start = shadowOf(main).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        // The URL is built from the offered version name "1.2.0".
        assertEquals("http://ota.service.example/ota/app_valrivik_1.2.0.apk", start.getStringExtra("url"));

        // flags 0 and start id 1 make one start of the service; without this call the download
        // never runs.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        waitFor(() -> !progress.isShowing());
        ProgressBar bar = (ProgressBar) progress.findViewById(R.id.apk_progressBar);
        // The bar's max equals the byte length, so progress is counted in bytes.
        assertEquals(apk.length, bar.getMax());
        assertEquals(apk.length, bar.getProgress());
        // The saved file's path is FILEDWON_PATH, then APP_FILE_NAME, then "orange.apk", and its
        // content must match byte for byte.
        assertArrayEquals(apk, Files.readAllBytes(new File(Constant.FILEDWON_PATH + Constant.APP_FILE_NAME + "orange.apk").toPath()));
        // No activity was started after the download, so no install was launched.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
