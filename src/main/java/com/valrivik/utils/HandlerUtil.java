/*
 * Sends, delays or cancels a Handler's empty messages so that only the newest message for a given
 * what code stays queued.
 */
package com.valrivik.utils;

import android.os.Handler;

public class HandlerUtil {
    public static void onSendEmptyMessage(Handler handler, int what) {
        if (handler.hasMessages(what)) {
            handler.removeMessages(what);
        }
        handler.sendEmptyMessage(what);
    }

    /**
     * Calling this again before the delay ends drops the pending message and restarts the timer,
     * so only the last call fires.
     */
    public static void onSendEmptyMessageDelayed(Handler handler, int what, long millis) {
        if (handler.hasMessages(what)) {
            handler.removeMessages(what);
        }
        handler.sendEmptyMessageDelayed(what, millis);
    }

    public static void onRemoveMessages(Handler handler, int what) {
        if (handler.hasMessages(what)) {
            handler.removeMessages(what);
        }
    }
}
