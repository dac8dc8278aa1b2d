/*
 * Builds a title-less dialog around the view from getContentView. The dialog sits at the bottom at
 * full width over a transparent window, with the soft keyboard shown and the window resized around
 * it. The host Activity is saved in onAttach because onCreateDialog, which the fragment lifecycle
 * calls afterwards, creates both the dialog and the inflater from it. Requests under the task key
 * are cancelled on destroy, and unlike BaseFragment it does not register on the EventBus.
 */
package com.valrivik.fragment.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valrivik.utils.okhttp.HttpCycleContext;
import com.valrivik.utils.okhttp.OkHttpUtils;

/**
 * Dialog fragment shown across the bottom of the screen with the view of getContentView.
 */
public abstract class BottomDialogFragment extends DialogFragment implements HttpCycleContext {

    protected Activity mContext;
    protected HttpCycleContext myHttpCycleContext = this;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(mContext);
        // Must come before setContentView, since Android does not accept window features once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(getContentView(LayoutInflater.from(mContext)));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // A transparent window background, so only the content view's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        // Shows the keyboard when the dialog opens, and resizes the window so the bottom-anchored
        // content stays above it.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    @Override
    public void onDestroy() {
        OkHttpUtils.cancel(getHttpTaskKey());
        super.onDestroy();
    }

    @Override
    public String getHttpTaskKey() {
        return getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    protected abstract View getContentView(LayoutInflater inflater);
}
