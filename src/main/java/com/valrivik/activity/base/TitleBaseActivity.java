/*
 * Abstract base activity that lays out a title header above a content area and fills that area
 * with the layout a subclass returns from createView. onCreate inflates the frame, connects the
 * header's left, right and center-tab clicks to overridable hooks, attaches the content view and
 * then calls setupViews. enableDefaultBack chooses what the left button does: BACK calls
 * onBackPressed, BACK_CLOSE calls onLeftClick, and BACK_GONE hides it. The remaining protected
 * methods pass settings straight through to the header bar.
 */
package com.valrivik.activity.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrivik.R;
import com.valrivik.view.MyTopTabWidget;
import com.valrivik.view.TitleHeaderBar;

public abstract class TitleBaseActivity extends TopViewBaseActivity {

    public static int BACK = 0;
    public static int BACK_CLOSE = 1;
    public static int BACK_GONE = 3;

    protected LinearLayout mContentContainer;
    protected TitleHeaderBar mTitleHeaderBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getFrameLayoutId());

        // Any layout returned by getFrameLayoutId must contain both of these ids with these view
        // types.
        mContentContainer = (LinearLayout) findViewById(R.id.cube_mints_content_frame_content);
        mTitleHeaderBar = (TitleHeaderBar) findViewById(R.id.cube_mints_content_frame_title_header);

        // Any value other than these three leaves a visible left button whose clicks do nothing.
        if (enableDefaultBack() == BACK_GONE) {
            mTitleHeaderBar.mLeftViewContainer.setVisibility(View.GONE);
        } else {
            mTitleHeaderBar.setLeftOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // enableDefaultBack is read again on every click, so a subclass can change the
                    // left button's action at run time.
                    if (enableDefaultBack() == BACK) {
                        onLeftBackPressed();
                    } else if (enableDefaultBack() == BACK_CLOSE) {
                        onLeftClick();
                    }
                }
            });
        }
        mTitleHeaderBar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
        mTitleHeaderBar.setCenterTabListener(new MyTopTabWidget.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                onCenterTabSelected(index);
            }
        });

        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // Inflating with a null parent drops the root's XML layout parameters, which is why
        // match-parent sizes are set by hand next.
        View view = layoutInflater.inflate(createView(), null);
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));

        mContentContainer.addView(view);
        // Runs after the content view is attached, so subclasses can find their views from inside
        // setupViews.
        setupViews();
    }

    protected int getFrameLayoutId() {
        return R.layout.base_content_frame_with_title_header;
    }

    protected abstract int createView();

    protected abstract void setupViews();

	/*
     * 是否支持默认返回，子类实现
	 */

    protected int enableDefaultBack() {
        return BACK;
    }

    private void onLeftBackPressed() {
        this.onBackPressed();
    }

    protected void onLeftClick() {

    }

    protected void onRightClick() {
    }

    protected void onCenterTabSelected(int index) {

    }

    protected void setHeaderTitle(int resId) {
        mTitleHeaderBar.setTitle(resId);
    }

    protected void setHeaderVisibility(int visibility) {
        mTitleHeaderBar.setVisibility(visibility);
    }

    protected void setHeaderTitle(String mString) {
        mTitleHeaderBar.setTitle(mString);
    }

    protected void setHeaderLeftView(int resId) {
        mTitleHeaderBar.setLeftViewSrc(resId);
    }

    protected ImageView getPortraitImage() {
        return mTitleHeaderBar.getPortraitImage();
    }

    protected void setCenterTab(CharSequence[] mTabs) {
        // The tab widget is made visible before the tabs are set; selections reach
        // onCenterTabSelected through the listener set up in onCreate.
        mTitleHeaderBar.myTopTabWidget.setVisibility(View.VISIBLE);
        mTitleHeaderBar.myTopTabWidget.setTabs(mTabs);
    }

    protected void setHeaderRightSrc(int resId) {
        mTitleHeaderBar.setRightViewSrc(resId);
    }

    protected void setFocusButton(View.OnClickListener mClickListener) {
        mTitleHeaderBar.setFocusButton(mClickListener);
    }

    protected void setHeaderRightString(int resId) {
        mTitleHeaderBar.setRightViewTxt(resId);
    }

    protected void setHeaderRightString(String string) {
        mTitleHeaderBar.setRightViewTxt(string);
    }

    protected void setHeaderRightSel(String txt) {
        mTitleHeaderBar.setRightSelPhoto(txt);
    }

    protected void setHeaderRightCheckRes(int checkedResId, int normalResId) {
        mTitleHeaderBar.setRightViewCheckedRes(checkedResId, normalResId);
    }

    protected void setHeaderRightViewChecked(boolean checked) {
        mTitleHeaderBar.setRightViewChecked(checked);
    }

    protected void setHeaderRightOnCheckedChangeListener(TitleHeaderBar.OnRightCheckedChangeListener listener) {
        mTitleHeaderBar.setRightOnCheckedChangeListener(listener);
    }
}
