/*
 * Shows the discover section as a pager of child fragments under a navigation header. The header's
 * centre tabs take their titles from a string array and switch pages directly, without a scroll
 * animation. The right header button opens a bottom share dialog whose two choices each start a
 * selection fragment and then close the dialog. The pager's adapter hands back page fragments that
 * setupViews builds, so they must exist before the pager first asks for a page.
 */
package com.valrivik.fragment.discover;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrivik.R;
import com.valrivik.fragment.base.NavLeftBaseFragment;
import com.valrivik.fragment.discover.old.CarFriendFragment;
import com.valrivik.fragment.share.SharePhotoSelFragment;
import com.valrivik.fragment.share.ShareVideoSelFragment;
import com.valrivik.utils.IntentUtils;
import com.valrivik.view.FullDialog;
import com.valrivik.view.HomeViewPager;

/**
 * 发现页面容器
 */
public class DiscoverFragmentContainer extends NavLeftBaseFragment implements View.OnClickListener {

    private RecommendFragment_ii mRecommendFragment;//推荐
    private CarFriendFragment mCarFriendFragment;//车友圈
    private FocusFragment mFocusFragment;//关注

    private HomeViewPager mViewPager;
    /**
     * Replaced on every tap of the right header button; the share listeners read this field when
     * clicked, so they dismiss whichever dialog was built last.
     */
    private FullDialog fullDialog;
    private FragmentManager fragmentManager;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The child manager keeps the pager's pages nested in this fragment's own lifecycle rather
        // than the activity's.
        fragmentManager = getChildFragmentManager();
        View view = View.inflate(mContext, R.layout.fragment_discover_container, null);
        mViewPager = (HomeViewPager) view.findViewById(R.id.fragment_container);
        mViewPager.setAdapter(new PageAdapter(fragmentManager));
        mViewPager.setOffscreenPageLimit(3);
        return view;
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        // onCenterTabSelected passes the tab index straight to the pager as a position, so the
        // order of this array must match the positions handled by getItem.
        setCenterTab(mContext.getResources().getStringArray(R.array.discover_tabs));
        setHeaderLeftView(R.mipmap.nav_user_n);
        setHeaderRightSrc(R.mipmap.icon_share);
        // Built once here and returned as the same instances by the adapter; if getItem ran before
        // this point it would return null.
        mRecommendFragment = new RecommendFragment_ii();
        mCarFriendFragment = new CarFriendFragment();
        mFocusFragment = new FocusFragment();
    }

    @Override
    protected void onCenterTabSelected(int index) {
        // Passing false jumps straight to the page instead of animating a scroll across the pages
        // in between.
        mViewPager.setCurrentItem(index, false);
    }

    @Override
    protected void onRightClick() {

        // A fresh layout and dialog are built on each tap, so no dialog state carries over between
        // taps.
        View shareView = View.inflate(mContext, R.layout.dialog_share_video, null);

        fullDialog = new FullDialog(mContext, shareView, R.style.fullDialog_bottom);

        shareView.findViewById(R.id.share_video).setOnClickListener(new View.OnClickListener() {//分享视频
            @Override
            public void onClick(View v) {
                IntentUtils.startFragment(mContext, ShareVideoSelFragment.class);
                fullDialog.dismiss();
            }
        });

        shareView.findViewById(R.id.share_pic).setOnClickListener(new View.OnClickListener() {//分享图片
            @Override
            public void onClick(View v) {
                IntentUtils.startFragment(mContext, SharePhotoSelFragment.class);
                fullDialog.dismiss();
            }
        });

        fullDialog.show();
    }

    @Override
    public void onBack() {
        super.onBack();
    }

    @Override
    public void onClick(View v) {
    }


    /**
     * Maps pager positions to the fragments created in setupViews; as a state adapter it may
     * destroy pages out of range and save their state.
     */
    private class PageAdapter extends FragmentStatePagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Stays null for any position without a case, and that null is what gets returned.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = mRecommendFragment;
                    break;
                case 1:
                    fragment = mCarFriendFragment;
                    break;
            }

            return fragment;
        }


        @Override
        public int getCount() {
            // Only positions 0 and 1 are requested, which are the two cases getItem fills.
            return 2;
        }
    }
}
