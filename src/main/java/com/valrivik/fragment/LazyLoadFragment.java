/*
 * Runs lazyLoad when a ViewPager marks the fragment visible while it is shown and isFirstload is
 * true.
 */
package com.valrivik.fragment;

import com.valrivik.fragment.base.BaseFragment;

/**
 * ViewPager 必备
 *
 */
public abstract class LazyLoadFragment extends BaseFragment {
    /**
     * Nothing here sets this false, so lazyLoad repeats on each such hint until a subclass clears
     * it.
     */
    protected boolean isFirstload = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && isVisible() && isFirstload) {
            lazyLoad();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    protected abstract void lazyLoad();

}
