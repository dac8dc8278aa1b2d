/*
 * Shows and places dialogs: a comment box pinned to the bottom with a remaining-character count
 * and a saved draft, a province picker grid, and helpers that dismiss a dialog or set its top
 * offset and width. The comment box works with PreferenceUtils, which reads the draft on open and
 * writes it on dismiss. It also works with InputMethodUtil, which shows the keyboard on open and
 * hides it on dismiss. The sizing helpers change the window layout params of whatever Dialog is
 * passed in.
 */
package com.valrivik.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valrivik.R;

import java.util.ArrayList;
import java.util.Arrays;

public class DialogUtil {
    /**
     * The counter shows this minus the typed length, for example 100 - 12 = 88 after twelve
     * characters.
     */
    private static final int COMMENT_MAX = 100;

    /**
     * Each showCommentDialogView call sets this to the newest box's field, so it points at the
     * last dialog built, whether open or not.
     */
    public EditText mCommentEditext;

    /**
     * The bottom comment box: the draft saved under keyName is shown again, and what is left in
     * the box is saved as the draft when it closes. Cancel and publish clicks go to listener.
     */
    public Dialog showCommentDialogView(final Activity activity, View.OnClickListener listener, final String keyName) {
        final Dialog dialog = new Dialog(activity, R.style.style_photo_dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.view_write_comment, null);
        dialog.setContentView(view);
        mCommentEditext = (EditText) view.findViewById(R.id.comment_editext);
        final TextView inputedNum = (TextView) view.findViewById(R.id.inputed_number);
        view.findViewById(R.id.cancle_comment).setOnClickListener(listener);
        view.findViewById(R.id.publish_comment).setOnClickListener(listener);

        // PreferenceUtils.getString falls back to an empty string, so a first open shows an empty
        // box with the caret at 0 and the counter at 100.
        String draft = PreferenceUtils.getString(activity, keyName);
        mCommentEditext.setText(draft);
        // Puts the caret after the draft so typing continues it.
        mCommentEditext.setSelection(draft.length());
        // The count view is optional in the layout; without it no watcher is added.
        if (inputedNum != null) {
            inputedNum.setText(String.valueOf(COMMENT_MAX - draft.length()));
            mCommentEditext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    inputedNum.setText(String.valueOf(COMMENT_MAX - s.length()));
                }
            });
        }
        // This local final copy lets the dismiss listener keep this dialog's field even if a later
        // call replaces mCommentEditext.
        final EditText editText = mCommentEditext;
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface d) {
                InputMethodUtil.dismissKeyboard(activity, editText);
                // Runs on every dismissal, however it happens, and whatever text remains
                // overwrites the draft, so emptying the box before it closes clears the saved
                // draft.
                PreferenceUtils.putString(activity, keyName, editText.getText().toString());
            }
        });
        showBottomDialog(dialog);
        // The soft-input mode is set after show. VISIBLE asks for the keyboard with the window,
        // and ADJUST_RESIZE shrinks the window so the box stays above the keyboard.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Gives the field focus so typed text goes into it.
        InputMethodUtil.showKeyboard(mCommentEditext);
        return dialog;
    }

    /**
     * Shows the dialog along the bottom of the screen, full width.
     */
    public static void showBottomDialog(Dialog dialog) {
        Window window = dialog.getWindow();
        // Gravity and layout are set before show, so the dialog opens at the bottom at full width
        // rather than centered.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    public static void dismissDialog(Dialog dialog) {
        // A null or unshown dialog is skipped, so calling this twice is harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void releaseDialog(Dialog dialog) {
        // Behaves the same as dismissDialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Places the dialog's top at y.
     */
    public static void initHeight(Dialog dialog, int y) {
        Window window = dialog.getWindow();
        // Under TOP gravity lp.y counts down from the top edge; under the default centered gravity
        // it would be an offset from the center.
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.y = y;
        window.setAttributes(lp);
    }

    public static void initWidth(Dialog dialog, int width) {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is in pixels, or a LayoutParams constant such as MATCH_PARENT.
        lp.width = width;
        window.setAttributes(lp);
    }

    public static ArrayList<String> initProvinces(String[] provinces) {
        // Copies the array into a growable ArrayList; Arrays.asList alone is fixed-size and backed
        // by the array.
        return new ArrayList<>(Arrays.asList(provinces));
    }

    /**
     * The bottom grid of province abbreviations with a "done" button (id done): item clicks go
     * to itemListener, done to clickListener.
     */
    public static Dialog getPovinceDialog(Context context, ListAdapter adapter,
                                          AdapterView.OnItemClickListener itemListener,
                                          View.OnClickListener clickListener) {
        // The dialog is returned unshown, unlike the comment box; showBottomDialog can place and
        // show it.
        Dialog dialog = new Dialog(context, R.style.style_photo_dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.core_dialog_province, null);
        GridView grid = (GridView) view.findViewById(R.id.core_province_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(itemListener);
        view.findViewById(R.id.done).setOnClickListener(clickListener);
        // Both done and cancle go to clickListener, which tells them apart by view id.
        view.findViewById(R.id.cancle).setOnClickListener(clickListener);
        dialog.setContentView(view);
        return dialog;
    }
}
