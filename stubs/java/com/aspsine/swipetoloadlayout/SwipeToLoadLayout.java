// Stand-in for SwipeToLoadLayout (not served here): holds a header (swipe_refresh_header), a target
// (swipe_target) and a footer (swipe_load_more_footer); pulling down past the header, or
// setRefreshing(true), refreshes; pulling up past the footer, or setLoadingMore(true), loads more.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final int mTouchSlop;

    private View mHeader;
    private View mTarget;
    private View mFooter;

    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mLoadMoreEnabled = true;
    private boolean mRefreshing;
    private boolean mLoadingMore;

    private float mDownY;
    private int mDragDirection;
    private int mDragOffset;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHeader = child("swipe_refresh_header", 0);
        mTarget = child("swipe_target", 1);
        mFooter = child("swipe_load_more_footer", 2);
    }

    private View child(String idName, int order) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        View view = id == 0 ? null : findViewById(id);
        if (view == null && getChildCount() == 3) {
            view = getChildAt(order);
        }
        return view;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isLoadingMore() {
        return mLoadingMore;
    }

    /**
     * The offset jumps straight to its end state here, with no scroll animation. The library
     * scrolls the header in or out over time.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing == mRefreshing || (refreshing && mLoadingMore)) {
            return;
        }
        mRefreshing = refreshing;
        mDragOffset = 0;
        if (refreshing) {
            if (mHeader instanceof SwipeTrigger) {
                SwipeTrigger trigger = (SwipeTrigger) mHeader;
                trigger.onPrepare();
                trigger.onMove(mHeader.getMeasuredHeight(), false, true);
                trigger.onRelease();
            }
            if (mHeader instanceof SwipeRefreshTrigger) {
                ((SwipeRefreshTrigger) mHeader).onRefresh();
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mRefreshing && mRefreshListener != null) {
                        mRefreshListener.onRefresh();
                    }
                }
            });
        } else if (mHeader instanceof SwipeTrigger) {
            ((SwipeTrigger) mHeader).onComplete();
            ((SwipeTrigger) mHeader).onReset();
        }
        requestLayout();
    }

    /**
     * The footer never gets SwipeTrigger or load-more trigger calls in this stub, unlike the
     * library, which tells the footer how a load-more swipe goes. The offset also jumps here
     * without the library's scroll animation.
     */
    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore == mLoadingMore || (loadingMore && (mRefreshing || !mLoadMoreEnabled))) {
            return;
        }
        mLoadingMore = loadingMore;
        mDragOffset = 0;
        if (loadingMore) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mLoadingMore && mLoadMoreListener != null) {
                        mLoadMoreListener.onLoadMore();
                    }
                }
            });
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        if (mTarget != null) {
            mTarget.measure(childWidth, MeasureSpec.makeMeasureSpec(
                    height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        for (View edge : new View[]{mHeader, mFooter}) {
            if (edge != null) {
                measureChild(edge, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = mDragOffset;
        if (mRefreshing && mHeader != null) {
            offset = mHeader.getMeasuredHeight();
        } else if (mLoadingMore && mFooter != null) {
            offset = -mFooter.getMeasuredHeight();
        }
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        int height = b - t;
        if (mTarget != null) {
            mTarget.layout(left, top, left + mTarget.getMeasuredWidth(), top + mTarget.getMeasuredHeight());
        }
        if (mHeader != null) {
            mHeader.layout(left, top - mHeader.getMeasuredHeight(), left + mHeader.getMeasuredWidth(), top);
        }
        if (mFooter != null) {
            int footerTop = height + offset;
            mFooter.layout(left, footerTop, left + mFooter.getMeasuredWidth(), footerTop + mFooter.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragDirection = 0;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDrag(ev.getY() - mDownY);
        }
        return mDragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragDirection = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragDirection == 0) {
                    startDrag(dy);
                }
                if (mDragDirection != 0) {
                    mDragOffset = mDragDirection > 0 ? Math.max(0, (int) (dy / 2)) : Math.min(0, (int) (dy / 2));
                    if (mDragDirection > 0 && mHeader instanceof SwipeTrigger) {
                        ((SwipeTrigger) mHeader).onMove(mDragOffset, false, false);
                    }
                    requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int direction = mDragDirection;
                int offset = mDragOffset;
                mDragDirection = 0;
                mDragOffset = 0;
                if (direction > 0) {
                    if (mHeader instanceof SwipeTrigger) {
                        ((SwipeTrigger) mHeader).onRelease();
                    }
                    if (offset >= mHeader.getHeight()) {
                        setRefreshing(true);
                    } else if (mHeader instanceof SwipeTrigger) {
                        ((SwipeTrigger) mHeader).onReset();
                    }
                } else if (direction < 0 && -offset >= mFooter.getHeight()) {
                    setLoadingMore(true);
                }
                requestLayout();
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void startDrag(float dy) {
        if (mDragDirection != 0 || mRefreshing || mLoadingMore || mTarget == null || Math.abs(dy) <= mTouchSlop) {
            return;
        }
        if (dy > 0 && mHeader != null && mRefreshListener != null && !mTarget.canScrollVertically(-1)) {
            mDragDirection = 1;
            if (mHeader instanceof SwipeTrigger) {
                ((SwipeTrigger) mHeader).onPrepare();
            }
        } else if (dy < 0 && mFooter != null && mLoadMoreEnabled && mLoadMoreListener != null
                && !mTarget.canScrollVertically(1)) {
            mDragDirection = -1;
        }
    }
}
