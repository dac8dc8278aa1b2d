package com.valrivik.activity.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valrivik.fragment.base.OrangeFragment;

/**
 * Opens the fragment whose class name is in the extra "page_name"; the extras of the intent are
 * its onEnter data.
 */
public class FragmentContainerActivity extends OrangeFragmentActivity {

    public static final String PAGE_NAME = "page_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            openPage(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String pageName = intent.getStringExtra(PAGE_NAME);
        if (mCurrentFragment == null || !mCurrentFragment.getClass().getName().equals(pageName)) {
            openPage(intent);
        }
    }

    private void openPage(Intent intent) {
        String pageName = intent.getStringExtra(PAGE_NAME);
        Class<?> cls;
        try {
            cls = Class.forName(pageName);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("no fragment " + pageName, e);
        }
        if (!OrangeFragment.class.isAssignableFrom(cls)) {
            // A plain page (one a pager would hold) fills the screen alone, the extras as its arguments.
            Fragment page = Fragment.instantiate(this, pageName, intent.getExtras());
            getSupportFragmentManager().beginTransaction().add(getFragmentContainerId(), page, pageName).commitNow();
            return;
        }
        pushFragmentToBackStack(cls, intent.getExtras());
        // The page is shown to the user as a pager shows its current page, once it is on screen.
        final Fragment page = mCurrentFragment;
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                page.setUserVisibleHint(true);
            }
        });
    }
}
