/*
 * Serves as a refresh header for SwipeToLoadLayout, showing the shared pull layout with a text and
 * a spinner. onMove switches the text between the pull-down and release prompts as the pull
 * crosses this view's height. onRefresh shows the loading text and starts the spinner, and onReset
 * stops it.
 */
package com.valrivik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeRefreshTrigger;
import com.aspsine.swipetoloadlayout.SwipeTrigger;
import com.valrivik.R;

public class RefreshHeaderView extends LinearLayout implements SwipeRefreshTrigger, SwipeTrigger{
    private TextView mTextHeader;
    private MyProgressBar myHeaderProgress;
    private View mHeader;
    /**
     * Each flag records which prompt is showing, so the text is set only once per crossing.
     */
    private boolean isGoRefresh = false, isDownRefresh = false;

    private static final String TAG = "RefreshHeaderView";
    public RefreshHeaderView(Context context) {
        super(context);
    }

    /**
     * The inner header is inflated only in this constructor; the one-argument constructor adds no
     * content.
     */
    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeader = View.inflate(context,R.layout.view_ultra_pull_to_refresh,null);
        mTextHeader = (TextView) mHeader.findViewById(R.id.textView);
        myHeaderProgress = (MyProgressBar) mHeader
                .findViewById(R.id.my_progress);
        // 控制动画开始结束
        myHeaderProgress.setStop(true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(mHeader,layoutParams);

    }

    @Override
    public void onRefresh() {
        // 正在加载
        mTextHeader.setText(R.string.loading);
        myHeaderProgress.setStop(false);
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onMove(int yScrolled, boolean isComplete, boolean automatic) {
        // Moves during completion are ignored. Example: with a height of 120, pulling to 130 sets
        // the release prompt once, and dropping to 100 sets the pull prompt once. Further moves on
        // the same side change nothing.
        if (!isComplete) {
            if (yScrolled >= this.getHeight()) {
                if (!isGoRefresh) {
                    isGoRefresh = true;
                    isDownRefresh = false;
                    // 释放刷新
                    mTextHeader.setText(R.string.go_refresh);
                }
            } else {
                if (!isDownRefresh){
                    isDownRefresh = true;
                    isGoRefresh = false;
                    // 下拉刷新
                    mTextHeader.setText(R.string.down_refresh);
                }
            }
        }
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onComplete() {

    }

    /**
     * Stops the spinner only. The loading text stays until onMove next sets a prompt.
     */
    @Override
    public void onReset() {
        // 加载动画关闭
        myHeaderProgress.setStop(true);
    }
}
