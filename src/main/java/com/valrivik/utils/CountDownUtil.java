package com.valrivik.utils;

import android.os.CountDownTimer;

import com.valrivik.domain.EventBusMsg;

import org.simple.eventbus.EventBus;

/**
 * The wait before a new SMS code may be asked: each tick posts "request_code" with the
 * milliseconds left, the end posts "receive_code" (tag "update_data").
 */
public class CountDownUtil extends CountDownTimer {

    public CountDownUtil(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        EventBus.getDefault().post(new EventBusMsg("request_code", millisUntilFinished), "update_data");
    }

    @Override
    public void onFinish() {
        EventBus.getDefault().post(new EventBusMsg("receive_code"), "update_data");
    }
}
