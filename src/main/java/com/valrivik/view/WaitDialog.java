/*
 * Shows a centered loading dialog with the layout's default text or a given message, and tracks
 * whether its window is attached so that dismiss only acts between onAttachedToWindow and
 * onDetachedFromWindow.
 */
package com.valrivik.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valrivik.R;

public class WaitDialog extends Dialog {
    private WindowManager.LayoutParams lp;
    private TextView tv_title;
    private boolean isAttach;

    public WaitDialog(Context context) {
        this(context,null);

    }

    public WaitDialog(Context context,String message){
        super(context, R.style.dialog);
        View view = getLayoutInflater().inflate(R.layout.view_dialog_loading, null);
        tv_title= (TextView) view.findViewById(R.id.tv_title);
        // A null message keeps the text already set in the layout for tv_title.
        if (message!=null)
            tv_title.setText(message);
        setContentView(view);
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        WindowManager manager = ((Activity) context).getWindowManager();
        lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

    }
    public void setMessage(String message){
        tv_title.setText(message);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        isAttach=true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isAttach=false;
    }

    @Override
    public void dismiss() {
        // Calling dismiss before show or after detaching does nothing, because isAttach is false
        // then.
        if (isAttach)
            super.dismiss();
    }
}
