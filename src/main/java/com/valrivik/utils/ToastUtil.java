/*
 * Shows short toasts through one shared Toast instance, posting to the UI thread when the Activity
 * overloads run on another thread.
 */
package com.valrivik.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

/**
 * Toast管理统一入口
 */
public class ToastUtil {
	public static void showMessage(final Activity context,final String mess){
		// The thread is recognised by the name "main"; any other name goes through runOnUiThread,
		// which still ends on the UI thread.
		if(Thread.currentThread().getName().equals("main")){
			showShortToast(context,mess);
		}else{
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showShortToast(context,mess);
				}
			});
		}
	}

    public static void showMessage(final Activity context, final String mess, int time){
        if(Thread.currentThread().getName().equals("main")){
            showShortToast(context,mess);
        }else{
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShortToast(context,mess);
                }
            });
        }
    }

	/**
	 * Shared by every overload and created once from the application context, so a new message
	 * replaces the current toast's text instead of queuing another toast.
	 */
	private static Toast mToast;

	public static void showShortToast(Context mContext, String msg) {
		if (mToast != null) {
			mToast.setText(msg);
		} else {
			mToast = Toast.makeText(mContext.getApplicationContext(),
					msg,Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
	/**
	 * Does no thread switch, so it must be called on the UI thread.
	 */
	public static void showMessage(Context mContext, int strId) {
		if (mToast != null) {
			mToast.setText(strId);
		} else {
			mToast = Toast.makeText(mContext.getApplicationContext(),
					strId,Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

}
