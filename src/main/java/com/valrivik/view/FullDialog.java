/*
 * Builds a dialog in the given theme around the caller's view and pins its window to the bottom
 * edge at full width and content height; a touch outside closes it.
 */
package com.valrivik.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Dialog as wide as the screen at its bottom, showing the given view.
 */
public class FullDialog extends Dialog {

    public FullDialog(Context context, View contentView, int themeResId) {
        super(context, themeResId);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        // The changed attributes are handed back through setAttributes so the window lays itself
        // out again with them.
        window.setAttributes(params);
    }
}
