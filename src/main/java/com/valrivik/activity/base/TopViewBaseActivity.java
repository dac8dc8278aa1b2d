package com.valrivik.activity.base;

import android.view.View;

import com.valrivik.utils.okhttp.HttpCycleContext;
import com.valrivik.utils.okhttp.OkHttpUtils;

/**
 * Base of the ordinary screens: its requests are tied to its life through myHttpCycleContext and
 * cancelled when it is destroyed. onBack is the target of the back buttons in the layouts.
 */
public class TopViewBaseActivity extends XActivity implements HttpCycleContext {

    protected HttpCycleContext myHttpCycleContext = this;

    @Override
    public String getHttpTaskKey() {
        return getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    public void onBack(View view) {
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        OkHttpUtils.cancel(getHttpTaskKey());
        super.onDestroy();
    }
}
