/*
 * Keeps a stack of OrangeFragments in one container, with each push as its own back-stack entry
 * and mCurrentFragment pointing at the top one. goToThisFragment calls onLeave on the current top
 * and hides it, gives the new fragment its data through onEnter, adds it and applies the
 * transaction at once. Back first asks the top fragment through processBackPressed. popTopFragment
 * then pops it and calls onBack on the one below, or finishes the screen when one entry or none is
 * left. After recreation, onCreate restores mCurrentFragment from the last back-stack entry.
 */
package com.valrivik.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.valrivik.R;
import com.valrivik.fragment.base.OrangeFragment;
import com.valrivik.fragment.lifecycle.FragmentParam;

/**
 * Screen holding a stack of OrangeFragments: a pushed fragment gets its data in onEnter and covers
 * the one below, which gets onLeave; back first asks the top fragment, then pops it (the one below
 * gets onBack) or, with one fragment left, closes the screen.
 */
public class OrangeFragmentActivity extends XActivity {

    /**
     * Null until the first push, and also after recreation if the back stack is empty.
     */
    protected OrangeFragment mCurrentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_fragment_container);
        if (savedInstanceState != null) {
            // The fragment manager has put the stack back; the top one is current again.
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            if (count > 0) {
                // Each entry is named with the same fragmentName that tags its fragment, so the
                // last entry's name finds the top fragment by tag.
                mCurrentFragment = (OrangeFragment) fm.findFragmentByTag(fm.getBackStackEntryAt(count - 1).getName());
            }
        }
    }

    protected int getFragmentContainerId() {
        return R.id.base_fragment_frame;
    }

    public void pushFragmentToBackStack(Class<?> cls, Object data) {
        FragmentParam param = new FragmentParam();
        param.cls = cls;
        param.data = data;
        goToThisFragment(param);
    }

    protected void goToThisFragment(FragmentParam param) {
        FragmentManager fm = getSupportFragmentManager();
        OrangeFragment fragment;
        try {
            fragment = (OrangeFragment) param.cls.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot create fragment " + param.cls.getName(), e);
        }
        param.to = fragment;
        // The depth suffix keeps tags unique when one class is pushed twice. For example, pushing
        // a class over a stack of one entry names it Cls#1.
        param.fragmentName = param.cls.getName() + "#" + fm.getBackStackEntryCount();

        FragmentTransaction ft = fm.beginTransaction();
        if (mCurrentFragment != null) {
            mCurrentFragment.onLeave();
            ft.hide(mCurrentFragment);
        }
        // onEnter runs before the add is committed, so the fragment holds its data before its own
        // lifecycle callbacks start.
        fragment.onEnter(param.data);
        ft.add(getFragmentContainerId(), fragment, param.fragmentName);
        ft.addToBackStack(param.fragmentName);
        ft.commitAllowingStateLoss();
        // Applies the add right away, so the next push reads a back-stack count that already
        // includes this entry.
        fm.executePendingTransactions();
        mCurrentFragment = fragment;
    }

    @Override
    public void onBackPressed() {
        if (mCurrentFragment != null && mCurrentFragment.processBackPressed()) {
            return;
        }
        popTopFragment();
    }

    protected void popTopFragment() {
        FragmentManager fm = getSupportFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count <= 1) {
            finish();
            return;
        }
        fm.popBackStackImmediate();
        // After the pop, the new top sits at index count - 2 of the old count. For example, with
        // three entries it is index 1.
        String name = fm.getBackStackEntryAt(count - 2).getName();
        Fragment below = fm.findFragmentByTag(name);
        mCurrentFragment = (OrangeFragment) below;
        if (mCurrentFragment != null) {
            mCurrentFragment.onBack();
        }
    }
}
