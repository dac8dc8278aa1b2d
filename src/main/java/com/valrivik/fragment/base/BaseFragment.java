/*
 * Keeps the host Activity from onAttach in mContext and offers itself as the HttpCycleContext
 * through myHttpCycleContext. Its task key is the one passed to OkHttpUtils.cancel on destroy.
 */
package com.valrivik.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valrivik.utils.okhttp.HttpCycleContext;
import com.valrivik.utils.okhttp.OkHttpUtils;

import org.simple.eventbus.EventBus;

/**
 * Plain page fragment (pager pages, drawer): registered on the EventBus while it lives, its
 * requests cancelled when it is destroyed.
 */
public class BaseFragment extends Fragment implements HttpCycleContext {

    protected Activity mContext;
    protected HttpCycleContext myHttpCycleContext = this;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to a context that is not an
        // Activity.
        mContext = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering and cancelling run before super.onDestroy, so this instance stops
        // receiving events before the fragment itself is torn down.
        EventBus.getDefault().unregister(this);
        OkHttpUtils.cancel(getHttpTaskKey());
        super.onDestroy();
    }

    @Override
    public String getHttpTaskKey() {
        // Example key: com.valrivik.fragment.HomeFragment@1b2c3d, the class name followed by this
        // object's identity hash in hex.
        return getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }
}
