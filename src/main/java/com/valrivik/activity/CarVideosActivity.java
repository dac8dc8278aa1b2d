/*
 * Video screen with three tabs (all videos, caught videos, locked videos), all shown in one
 * container by showing and hiding fragments rather than paging. initView creates the three
 * fragments and adds only the first to car_pic_video. bindTitleFragment maps each tab index to a
 * showAndHide call, which adds the chosen fragment on its first use and hides the other two.
 */
package com.valrivik.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;

import com.valrivik.R;
import com.valrivik.activity.base.TitleBaseActivity;
import com.valrivik.fragment.wifi.CarLockedFragment;
import com.valrivik.fragment.wifi.CarVideoFragment;
import com.valrivik.fragment.wifi.CatchVideoFragment;
import com.valrivik.view.HomeViewPager;
import com.valrivik.view.TopTabLineWidget;

import java.util.ArrayList;

public class CarVideosActivity extends TitleBaseActivity {


    private FragmentManager fragmentManager;
    private TopTabLineWidget mTopTabWidget;
    private HomeViewPager mViewPager;
    /**
     * Holds the three fragments in tab order: all, catch, locked.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private CarVideoFragment mAllVideoFragment;
    private CatchVideoFragment mCatchFragment;
    private CarLockedFragment mCarLockedFragment;

    @Override
    protected int createView() {
        return R.layout.activity_car_videos;
    }

    @Override
    protected void setupViews() {
        initView();
        bindTitleFragment();
    }

    private void initView() {
        setHeaderTitle(R.string.car_video_title);
        mTopTabWidget = (TopTabLineWidget)findViewById(R.id.tab_title);
        mAllVideoFragment = new CarVideoFragment();
        mCatchFragment = new CatchVideoFragment();
        mCarLockedFragment = new CarLockedFragment();
        mFragments.add(mAllVideoFragment);
        mFragments.add(mCatchFragment);
        mFragments.add(mCarLockedFragment);

        mViewPager = (HomeViewPager) findViewById(R.id.fragment_container);

        fragmentManager = getSupportFragmentManager();
        // Only the all-videos fragment is added at setup. The other two are added by showAndHide
        // the first time their tab is picked.
        fragmentManager.beginTransaction().add(R.id.car_pic_video, mAllVideoFragment).commit();
    }

    private void bindTitleFragment() {
        mTopTabWidget.setOnTabSelectedListener(new TopTabLineWidget.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                // Index 0 is all videos, 1 is caught videos and 2 is locked videos. Any other
                // index changes nothing.
                if (index == 0) {
                    showAndHide(mAllVideoFragment, mCatchFragment, mCarLockedFragment);
                } else if (index == 1) {
                    showAndHide(mCatchFragment, mAllVideoFragment, mCarLockedFragment);
                } else if (index == 2) {
                    showAndHide(mCarLockedFragment, mCatchFragment, mAllVideoFragment);
                }
            }
        });
    }

    /**
     * A fragment not yet added is added first. It is shown in the same transaction, so a hide from
     * an earlier tap doesn't keep it hidden, and the other two are hidden.
     */
    private void showAndHide(Fragment show, Fragment hide1, Fragment hide2) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (!show.isAdded()) {
            transaction.add(R.id.car_pic_video, show);
        }
        transaction.show(show).hide(hide1).hide(hide2).commit();
    }

    /**
     * Pager adapter that returns the fragment at each position of the list it was given, and
     * counts that list's size.
     */
    private class PageAdapter extends FragmentStatePagerAdapter {

        private ArrayList<Fragment> mList;
        public PageAdapter(FragmentManager fm, ArrayList<Fragment> list) {
            super(fm);
            mList = list;
        }

        @Override
        public Fragment getItem(int position) {
            // A null list gives a null fragment here.
            return mList == null ? null : mList.get(position);
        }

        @Override
        public int getCount() {
            return mList.size();
        }


    }
}
