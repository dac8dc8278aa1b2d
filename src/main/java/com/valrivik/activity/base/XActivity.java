package com.valrivik.activity.base;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.valrivik.utils.PreferenceUtils;

import org.simple.eventbus.EventBus;

/**
 * Base of the screens that host support fragments. Registered on the EventBus while it lives, so
 * subclasses only declare their @Subscriber methods.
 */
public class XActivity extends AppCompatActivity {

    protected Activity mContext;
    protected SharedPreferences mPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mPreferences = PreferenceUtils.getPreferences(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
