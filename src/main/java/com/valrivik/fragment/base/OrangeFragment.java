package com.valrivik.fragment.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valrivik.fragment.lifecycle.ICubeFragment;
import com.valrivik.utils.okhttp.HttpCycleContext;
import com.valrivik.utils.okhttp.OkHttpUtils;

import org.simple.eventbus.EventBus;

/**
 * Fragment that can live on the stack of an OrangeFragmentActivity: it receives its data in
 * onEnter before its view is made, onLeave when another one covers it, onBack when it is on top
 * again, and can keep the back key through processBackPressed.
 */
public class OrangeFragment extends Fragment implements ICubeFragment, HttpCycleContext {

    protected Activity mContext;
    protected HttpCycleContext myHttpCycleContext = this;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        OkHttpUtils.cancel(getHttpTaskKey());
        super.onDestroy();
    }

    @Override
    public String getHttpTaskKey() {
        return getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    /**
     * @return true when the fragment handled the back key itself
     */
    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    public void onEnter(Object data) {
    }

    @Override
    public void onLeave() {
    }

    @Override
    public void onBack() {
    }

    @Override
    public void onBackWithData(Object data) {
        onBack();
    }
}
