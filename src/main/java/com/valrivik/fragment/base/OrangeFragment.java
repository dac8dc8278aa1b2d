package com.valrivik.fragment.base;

import com.valrivik.fragment.lifecycle.ICubeFragment;

/**
 * Fragment that can live on the stack of an OrangeFragmentActivity: it receives its data in
 * onEnter before its view is made, onLeave when another one covers it, onBack when it is on top
 * again, and can keep the back key through processBackPressed.
 */
public class OrangeFragment extends BaseFragment implements ICubeFragment {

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
