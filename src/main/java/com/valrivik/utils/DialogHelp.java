/*
 * Builds the app's stock dialogs: WaitDialog progress dialogs, and AlertDialog builders for
 * confirm, message and list-pick prompts. The builder methods return an unshown
 * AlertDialog.Builder, so the caller must still call show() or create() and may add more settings
 * first. Buttons use the platform's OK and Cancel strings, so they follow the device language.
 */
package com.valrivik.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.valrivik.view.WaitDialog;

public class DialogHelp {

    public static WaitDialog getWaitDialog(Context context) {
        return new WaitDialog(context);
    }

    public static WaitDialog getWaitDialog(Context context, String message) {
        return new WaitDialog(context, message);
    }

    /**
     * With cancelable false the back key does not dismiss the wait dialog, so the caller must
     * dismiss it when the work ends.
     */
    public static WaitDialog getWaitDialog(Context context, String message, boolean cancelable) {
        WaitDialog dialog = new WaitDialog(context, message);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * A message with OK (runs onOkClick) and Cancel.
     */
    public static AlertDialog.Builder getConfirmDialog(Context context, String message,
                                                       DialogInterface.OnClickListener onOkClick) {
        // A null negative listener still closes the dialog on Cancel and does nothing else.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOkClick)
                .setNegativeButton(android.R.string.cancel, null);
    }

    /**
     * A message with OK (runs onOkClick) and Cancel (runs onCancelClick).
     */
    public static AlertDialog.Builder getConfirmDialog(Context context, String message,
                                                       DialogInterface.OnClickListener onOkClick,
                                                       DialogInterface.OnClickListener onCancelClick) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOkClick)
                .setNegativeButton(android.R.string.cancel, onCancelClick);
    }

    /**
     * A message with OK only.
     */
    public static AlertDialog.Builder getMessageDialog(Context context, String message,
                                                       DialogInterface.OnClickListener onOkClick) {
        // With no negative button, the only way out besides OK is the back key, unless the caller
        // makes the dialog non-cancelable.
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onOkClick);
    }

    public static AlertDialog.Builder getSelectDialog(Context context, String title, String[] items,
                                                      DialogInterface.OnClickListener onItemClick) {
        // onItemClick receives the tapped item's index in items as its which argument, and the
        // list dialog closes after the tap.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, onItemClick);
    }
}
