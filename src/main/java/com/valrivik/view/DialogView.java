/*
 * Dialog without a title bar whose content comes from one layout with a title and two text
 * buttons. Every constructor runs initView, so the setters can be used right after construction.
 */
package com.valrivik.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valrivik.R;

public class DialogView extends Dialog {

    private Context mContext;
    private TextView mTitle;
    private TextView mConfirm,mCancle;

    public DialogView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public DialogView(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();
    }

    protected DialogView(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
        initView();
    }

    private void initView() {
        View view = View.inflate(mContext,R.layout.dialog_modle,null);
        // Must come before setContentView, because the platform rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        mTitle = (TextView) view.findViewById(R.id.dialog_title);
        mConfirm = (TextView) view.findViewById(R.id.dialog_confirm);
        mCancle = (TextView) view.findViewById(R.id.dialog_cancle);

    }


    /**
     * Clicking does not dismiss the dialog by itself; the listener must do that if needed.
     */
    public void setConfirmOnclick(View.OnClickListener l){
        mConfirm.setOnClickListener(l);
    }


    public void setCancleOnclick(View.OnClickListener l){
        mCancle.setOnClickListener(l);
    }

    /**
     * 对话框标题
     */
    public void setmTitle(String title) {
        mTitle.setText(title);
    }
}
