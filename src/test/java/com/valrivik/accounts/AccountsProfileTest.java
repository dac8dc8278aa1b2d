/*
 * Exercises the profile screen opened from the Mine avatar after logging in. choosePhoto opens the
 * photo dialog, taps a choice and returns the intent the screen fired. writePhoto copies a fixed
 * JPEG to the path in that intent, in place of the camera or crop app. The test chains camera,
 * crop and upload, then a gallery pick, then the nickname screen and its result, then logout
 * through the confirm dialog. After each step it checks ServiceStandIn, OssStandIn or the Mine
 * tab.
 */
package com.valrivik.accounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activity.NickNameActivity;
import com.valrivik.activity.UserInfoActivity;
import com.valrivik.application.OrangeApplication;
import com.valrivik.stubs.OssStandIn;
import com.valrivik.stubs.ServiceStandIn;
import com.valrivik.utils.AppStatusUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** J7: the profile: new avatar from camera or gallery, cropped and uploaded; nickname; log out. */
public class AccountsProfileTest extends AccountsBase {

    /**
     * The photo is read from the directory named by the valrivik.stubs property, falling back to
     * stubs relative to the working directory.
     */
    private static final File PHOTO = new File(System.getProperty("valrivik.stubs", "stubs"), "data/dashcam/photo1.jpg");

    /** Taps the avatar and a choice in the photo dialog; returns what the screen asked the system for. */
    private static Intent choosePhoto(UserInfoActivity info, int choice) {
        info.findViewById(R.id.user_info_photo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        return shadowOf(info).getNextStartedActivity();
    }

    /** Plays the camera or crop app: writes the picture where the screen asked for it. */
    private static void writePhoto(Uri out) throws Exception {
        // The output folder may not exist yet, so the parent directories are made before the copy.
        new File(out.getPath()).getParentFile().mkdirs();
        Files.copy(PHOTO.toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void avatarNicknameAndLogout() throws Exception {
        ServiceStandIn.reset();
        // The upload is later compared with this file. Deleting it first keeps a copy from an
        // earlier run from passing the byte check.
        File saved = new File("/sdcard/orange/temp_photo.jpg");
        saved.delete();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login("13800000001");
        View mine = mineTab();
        final UserInfoActivity info = tapAvatar(mine, UserInfoActivity.class);

        Intent camera = choosePhoto(info, R.id.take_a_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(shot);
        // receiveResult delivers RESULT_OK as if the camera had returned; the screen answers by
        // firing a crop request on the same picture.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(info).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(shot, crop.getData());
        Uri cropped = crop.getParcelableExtra("output");
        writePhoto(cropped);
        // The crop result's Intent is built with the output Uri string as its action.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent(cropped.toString()));
        waitFor(() -> info.getString(R.string.upload_sucess).equals(ShadowToast.getTextOfLatestToast()));
        String key = OrangeApplication.loginData.data.icon;
        // The key must be headImage, then customer 1001, then 17 digits and .jpg; the key itself
        // is the failure message.
        assertTrue(key, key.matches("headImage/1001/\\d{17}\\.jpg"));
        // The object OssStandIn holds under that key must match the saved file byte for byte.
        assertArrayEquals(Files.readAllBytes(saved.toPath()), OssStandIn.object(key));
        assertEquals(key, ServiceStandIn.account("13800000001").get("icon").getAsString());

        Intent gallery = choosePhoto(info, R.id.choose_a_photo);
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // The gallery answers with a content Uri, and the next started intent must carry that same
        // Uri as its data.
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, shadowOf(info).getNextStartedActivity().getData());

        info.findViewById(R.id.user_name_layout).performClick();
        Intent toNick = shadowOf(info).getNextStartedActivity();
        final NickNameActivity nick = start(NickNameActivity.class, toNick);
        ((EditText) nick.findViewById(R.id.nick_name_edittext)).setText("Road King");
        nick.findViewById(R.id.save_nick).performClick();
        waitFor(nick::isFinishing);
        // Robolectric does not pass results between activities, so the nickname screen's result
        // code and intent are handed back by hand.
        shadowOf(info).receiveResult(toNick, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("Road King", ((TextView) info.findViewById(R.id.nick_name_text)).getText().toString());
        assertEquals("Road King", ServiceStandIn.account("13800000001").get("nickname").getAsString());

        info.findViewById(R.id.logout_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(info::isFinishing);
        assertFalse(AppStatusUtil.isLogin());
        // The account in ServiceStandIn has lost its token, so logout reached the service and did
        // not only clear local state.
        assertFalse(ServiceStandIn.account("13800000001").has("token"));
        assertEquals(info.getString(R.string.un_login), backOnMine(mine));
    }
}
