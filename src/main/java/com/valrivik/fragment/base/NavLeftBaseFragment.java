package com.valrivik.fragment.base;

import android.view.View;

import com.valrivik.R;
import com.valrivik.activity.MainActivity;
import com.valrivik.domain.EventBusMsg;

import org.simple.eventbus.EventBus;

/**
 * Title page of the main pager whose left button opens the drawer of MainActivity.
 */
public abstract class NavLeftBaseFragment extends TitleBaseFragment {

    @Override
    protected void setupViews(View contentView) {
        setHeaderLeftView(R.mipmap.nav_user_n);
    }

    @Override
    protected int enableDefaultBack() {
        return BACK_CLOSE;
    }

    @Override
    protected void onLeftClick() {
        EventBus.getDefault().post(new EventBusMsg(MainActivity.LEFT_CLICK), "update_data");
    }
}
