package com.valrivik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valrivik.R;
import com.valrivik.view.MyTopTabWidget;

/**
 * Holds the photo and video lists under one top tab bar and switches between them.
 */
public class RecordFragmentContainer extends Fragment {


    private FragmentManager fragmentManager;
    private MyTopTabWidget mainTab;

    private OnlinePhotoFragment mPhotoFragment;
    private OnLineVideoFragment mVideoFragment;
    private Fragment mContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentManager = getFragmentManager();
        return initView(inflater);
    }

    private View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_record, null);
        mainTab = (MyTopTabWidget) view.findViewById(R.id.main_tab_widget);

        mPhotoFragment = new OnlinePhotoFragment();
        mVideoFragment = new OnLineVideoFragment();
        onClickListener();
        switchContent(mPhotoFragment, mVideoFragment);
        return view;
    }

    private void onClickListener() {
        mainTab.setOnTabSelectedListener(new MyTopTabWidget.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                if (index == 0) {
                    switchContent(mPhotoFragment, mVideoFragment);
                } else if (index == 1) {
                    switchContent(mVideoFragment, mPhotoFragment);
                }
            }
        });
    }

    /**
     * The second argument becomes the visible fragment. Selecting the current one again does
     * nothing. On its first show a fragment is added, and after that it is shown; the other, once
     * added, is hidden either way, so each list is created once and keeps its rows.
     */
    public void switchContent(Fragment from, Fragment to) {
        if (mContent != to) {
            mContent = to;
            if (!to.isAdded()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (from.isAdded()) {
                    transaction.hide(from);
                }
                transaction.add(R.id.share_fragment_container, to).commit();
            } else {
                fragmentManager.beginTransaction().hide(from).show(to).commit();
            }
        }
    }
}
