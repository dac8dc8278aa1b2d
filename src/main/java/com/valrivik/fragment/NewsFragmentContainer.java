/*
 * Hosts two news list pages in a pager behind a row of center tabs, and tapping a tab jumps the
 * pager to that index without animation. The pager adapter is attached lazily, the first time
 * setUserVisibleHint runs while this fragment is visible. That adapter hands out the two fragment
 * instances created in setupViews.
 */
package com.valrivik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrivik.R;
import com.valrivik.fragment.base.NavLeftBaseFragment;
import com.valrivik.view.HomeViewPager;

public class NewsFragmentContainer extends NavLeftBaseFragment implements View.OnClickListener {
    private FragmentManager fragmentManager;
    private HomeViewPager mViewPager;
    private NewsFragment mNewsFragment;
    private NewsFragment1 mProvideFragment;
    /**
     * Guards the one-time adapter setup. It is set false once the adapter is attached and never
     * reset here.
     */
    protected boolean isFirstload = true;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentManager = getChildFragmentManager();
        View view = View.inflate(mContext, R.layout.fragment_discover_container, null);
        mViewPager = (HomeViewPager) view.findViewById(R.id.fragment_container);
        return view;
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        setCenterTab(mContext.getResources().getStringArray(R.array.news_tabs));
        mNewsFragment = new NewsFragment();
        mProvideFragment = new  NewsFragment1();
    }


    @Override
    protected void onCenterTabSelected(int index) {
        // The tab index is used directly as the pager position.
        mViewPager.setCurrentItem(index, false);
    }

    @Override
    public void onBack() {
        super.onBack();
    }

    @Override
    public void onClick(View v) {

    }

    //当fragment切换时  会默认调用此方法  参数  当前是否在显示给用户显示
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisible() && isFirstload) {
            mViewPager.setAdapter(new PageAdapter(fragmentManager));
            // A limit of 2 keeps both pages alive while switching, since the pager holds only two.
            mViewPager.setOffscreenPageLimit(2);
            isFirstload = false;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private class PageAdapter extends FragmentStatePagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same two instances on every call, so they must already exist from
            // setupViews. Any position other than 0 or 1 yields null.
            return position == 0 ? mNewsFragment : position == 1 ? mProvideFragment : null;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

}
