/*
 * Wraps a pull-to-refresh frame around one content view and adds load-more when that child is a
 * ListView. The library's UI callbacks drive changeHeader, which switches the header's text and
 * spinner as the pull crosses the refresh offset, and the refresh listener runs when refreshing
 * begins. For a ListView child, a scroll listener watches for the last row and, while more pages
 * remain, shows the loading footer, disables pulling and calls the load-more listener. The caller
 * must then report back through setRefreshComplete or setPtrLoadMoreComplete. These free
 * pullStatus and, when given page numbers, pick the footer state through setPtrDataSize.
 */
package com.valrivik.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.utils.LogOrange;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * 自定义上拉刷新下拉加载自定义view
 */
public class MyPtrFrameLayout extends PtrFrameLayout {
    private static final String TAG = "MyPtrFrameLayout";
    // 上拉或下拉的状态
    public static int PULL_PREPARE = 0;
    public static int PULL_LOADING = 1;
    public static int PULL_GO = 3;
    public static int PULL_COMPLETE = 4;

    // 上拉状态
    public static int MORE_NO_DATA = 0;
    public static int MORE_START = 1;
    public static int MORE_END = 2;
    public static int NO_DATA = 3;

    // pull状态
    public static int FREE = 1;
    public static int REFRESH = 2;
    public static int LOAD_MORE = 3;

    // 上下拉是否在底部
    private boolean isScrollToBottom;
    // 上拉状态
    private int pullStatus = FREE;
    // 下拉headerview
    private MyProgressBar mFooterProgress, myHeaderProgress;
    private TextView mTextFooter, mTextHeader;

    /**
     * Page number and page count from the caller. Load-more fires only while mPageNo <=
     * mPageTotal, so with the starting values 0 and -1 nothing loads until setPtrDataSize has run.
     */
    private int mPageNo;
    private int mPageTotal = -1;
    /**
     * mViewFooter exists only when the first child is a ListView. childView is that first child,
     * captured after inflation.
     */
    private View mViewFooter, mHeader, childView;

    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;
    /**
     * Points to this same layout; set in initView.
     */
    private MyPtrFrameLayout ptrFrameLayout;
    private Context mContext;

    public MyPtrFrameLayout(Context context) {
        super(context);
        initView(context);
    }

    public MyPtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyPtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Every constructor calls this. It sets the pull physics, installs both handlers and builds
     * the header view, which is attached only later, in setRefreshListener.
     */
    private void initView(Context context) {
        mContext = context;
        ptrFrameLayout = this;
        // 设置拉动阻力
        setResistance(2.5f);
        // 设置拉动到扳机点所需的长度与HeaderView的高度的比例
        setRatioOfHeaderHeightToRefresh(1f);
        // 设置关闭的时长
        setDurationToClose(200);
        // 设置HeaderView回弹的时长
        setDurationToCloseHeader(300);
        // 阻力是否结束后触发刷新
        setPullToRefresh(false);
        // 刷新的时候保持HeaderView显示
        setKeepHeaderWhenRefresh(true);

        // checkCanDoRefresh tests childView, the first child captured in onFinishInflate, not the
        // content argument. onRefreshBegin does nothing, so the refresh listener is called from
        // onUIRefreshBegin instead.
        setPtrHandler(new PtrHandler() {
            /**
             * 检查子view是否可以下拉刷新
             */
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        childView, header);
            }

            /**
             * 当下拉到HeaderView并且HeaderView完全显示时自动触发这个函数
             */
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }
        });
        addPtrUIHandler(new PtrUIHandler() {
            /**
             * 恢复到原始状态时自动触发
             */
            @Override
            public void onUIReset(PtrFrameLayout frame) {
            }

            @Override
            /**
             * HeaderView准备显示时自动触发
             */
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
                changeHeader(PULL_PREPARE);
                LogOrange.d(TAG, "onUIRefreshPrepare");
            }

            /**
             * HeaderView开始显示时自动触发
             */
            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {
                // The refresh listener runs here, before the header switches to its loading text
                // and spinner.
                if (refreshListener != null) {
                    refreshListener.onStartRefresh();
                }
                changeHeader(PULL_LOADING);
                LogOrange.d(TAG, "onUIRefreshBegin");
            }

            @Override
            /**
             * HeaderView完成刷新时自动触发
             */
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                changeHeader(PULL_COMPLETE);
                LogOrange.d(TAG, "onUIRefreshComplete");
            }

            @Override
            /**
             * 在onTouchEvent()中自动触发
             */
            public void onUIPositionChange(PtrFrameLayout frame,
                                           boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
                // The header text changes only in the prepare status, and only when the pull
                // crosses the refresh offset. Example: with an offset of 100, a move from 95 to
                // 102 gives PULL_GO and a move from 105 to 98 gives PULL_PREPARE. Moves that stay
                // on one side change nothing. A move down from exactly 100 is not caught, because
                // lastPos must be above the offset.
                final float currentPos = ptrIndicator.getCurrentPosY();
                final float lastPos = ptrIndicator.getLastPosY();
                if (status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                    final float offsetToRefresh = ptrIndicator.getOffsetToRefresh();
                    if (currentPos >= offsetToRefresh
                            && lastPos < offsetToRefresh) {
                        changeHeader(PULL_GO);
                    } else if (currentPos < offsetToRefresh
                            && lastPos > offsetToRefresh) {
                        changeHeader(PULL_PREPARE);
                    }
                }
            }
        });

        setHeader();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 拿到子view
        childView = getChildAt(0);
        // Load-more and its footer are set up only for a ListView first child. Other content gets
        // no footer, so mViewFooter stays null and changeFooter returns early.
        if (childView instanceof ListView) {
            final ListView listView = (ListView) childView;
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                // 滚动状态改变的时候
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Without a load-more listener, scrolling never triggers loading and never
                    // shows the footer.
                    if (loadMoreListener == null) {
                        return;
                    }
                    // SCROLL_STATE_IDLE滚动停止
                    // SCROLL_STATE_FLING滚动调动一下然后放手
                    if ((scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                            && isScrollToBottom
                            && mPageNo <= mPageTotal
                            && pullStatus == FREE) {
                        // 改变底部状态
                        changeFooter(MORE_START);
                        // 禁用下拉刷新
                        ptrFrameLayout.setEnabled(false);
                        // 上拉加载更多
                        if (loadMoreListener != null) {
                            loadMoreListener.onStartLoadMore();
                        }
                        // LOAD_MORE blocks further triggers until setPtrLoadMoreComplete or
                        // setRefreshComplete sets pullStatus back to FREE, so repeated idle or
                        // fling events at the bottom start only one load.
                        pullStatus = LOAD_MORE;
                    }
                }

                // 滚动的时候一直触发
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                    // totalItemCount includes the footer added below, so the bottom is the footer
                    // row's position. With 20 data rows plus the footer, the last visible position
                    // must be 20.
                    if(listView.getLastVisiblePosition() == totalItemCount -1){
                        isScrollToBottom = true;
                    }else {
                        isScrollToBottom = false;
                    }
                }
            });
            // The footer is built only here, after inflation, and starts GONE.
            setFooter();
            listView.addFooterView(mViewFooter);
        }

    }

    /**
     * 设置footer
     */
    public void setFooter() {
        // Uses the same layout as the header. Its spinner starts stopped and the footer stays
        // hidden until changeFooter shows it.
        mViewFooter = View.inflate(mContext, R.layout.view_ultra_pull_to_refresh, null);
        mTextFooter = (TextView) mViewFooter.findViewById(R.id.textView);
        mFooterProgress = (MyProgressBar) mViewFooter
                .findViewById(R.id.my_progress);
        // 控制动画开始结束
        mFooterProgress.setStop(true);
        // 隐藏footview
        mViewFooter.setVisibility(GONE);
    }

    /**
     * 设置header
     */
    public void setHeader() {
        // Builds the header view without attaching it; setRefreshListener passes it to
        // setHeaderView.
        mHeader = View.inflate(mContext, R.layout.view_ultra_pull_to_refresh, null);
        mTextHeader = (TextView) mHeader.findViewById(R.id.textView);
        myHeaderProgress = (MyProgressBar) mHeader
                .findViewById(R.id.my_progress);
        // 控制动画开始结束
        myHeaderProgress.setStop(true);
    }

    /**
     * 下拉刷新结束
     */
    public void setRefreshComplete() {
        // Frees pullStatus so load-more can fire again, then lets the library finish the refresh.
        pullStatus = FREE;
        refreshComplete();
    }

    /**
     * 下拉刷新结束，刷新数据源大小
     */
    public void setRefreshComplete(int pageNo, int total) {
        // Page data is applied first, so the footer reflects the new total before the refresh is
        // finished.
        setPtrDataSize(pageNo, total);
        pullStatus = FREE;
        refreshComplete();
    }

    /**
     * 设置上拉结束，刷新数据源大小
     *
     * @param pageNo
     * @param total
     */
    public void setPtrLoadMoreComplete(int pageNo, int total) {
        // Example: page 2 of 5 hides the footer through MORE_END. Page 6 of 5 skips MORE_END, so
        // the no-more footer set by setPtrDataSize stays. Pulling is enabled again in both cases.
        setPtrDataSize(pageNo, total);
        pullStatus = FREE;
        if (mPageNo <= mPageTotal) {
            changeFooter(MORE_END);
        }
        this.setEnabled(true);
    }

    /**
     * 设置上拉结束
     */
    public void setPtrLoadMoreComplete() {
        // Keeps the page values from the last setPtrDataSize call; the footer is hidden only if
        // more pages remain.
        pullStatus = FREE;
        this.setEnabled(true);
        if (mPageNo <= mPageTotal) {
            changeFooter(MORE_END);
        }
    }

    /**
     * 刷新数据总数
     */
    public void setPtrDataSize(int mPageNo, int total) {
        // A total of 0 shows the no-data footer, and a page number above the total shows the
        // no-more footer. Any other case leaves the footer as it is. The parameter shadows the
        // field, so the field is written through this.
        mPageTotal = total;
        this.mPageNo = mPageNo;
        if (mPageTotal == 0) {
            changeFooter(NO_DATA);
        } else if (mPageNo > mPageTotal) {
            changeFooter(MORE_NO_DATA);
        }
    }

    /**
     * 改变footerView
     */
    public void changeFooter(int type) {
        // Text and animation change at once, but the footer becomes visible only after 500 ms,
        // posted through the footer text view. Content that is no ListView has no footer.
        if (mViewFooter == null) {
            return;
        }
        // Because the visibility change is posted, a MORE_END within those 500 ms hides the footer
        // first, and the posted task then shows it again.
        if (type == NO_DATA) {
            // 更改文字为没有数据
            mTextFooter.setText(R.string.no_data_text);
            // 加载动画关闭
            mFooterProgress.setStop(true);
            // 加载动画隐藏
            mFooterProgress.setVisibility(GONE);
            // 延迟500毫秒显示footview
            mTextFooter.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewFooter.setVisibility(View.VISIBLE);
                }
            }, 500);

        }

        // MORE_START is the only state that runs the footer spinner and shows it. MORE_END hides
        // the whole footer and stops the spinner.
        if (type == MORE_NO_DATA) {
            // 更改文字为没有数据
            mTextFooter.setText(R.string.no_more);
            // 加载动画关闭
            mFooterProgress.setStop(true);
            // 加载动画隐藏
            mFooterProgress.setVisibility(GONE);
            // footview正常显示
            mViewFooter.setVisibility(View.VISIBLE);
        } else if (type == MORE_START) {
            // 更改文字为加载数据
            mTextFooter.setText(R.string.loadMore);
            // 加载动画开启
            mFooterProgress.setStop(false);
            // 加载动画显示
            mFooterProgress.setVisibility(VISIBLE);
            // footview正常显示
            mViewFooter.setVisibility(View.VISIBLE);
        } else if (type == MORE_END) {
            // 隐藏footview
            mViewFooter.setVisibility(GONE);
            // 加载动画隐藏
            mFooterProgress.setVisibility(GONE);
            // 加载动画关闭
            mFooterProgress.setStop(true);
        }
    }

    /**
     * 改变headerView
     */
    public void changeHeader(int type) {
        // PULL_PREPARE makes the header visible again after PULL_COMPLETE hid it. PULL_GO changes
        // only the text.
        if (type == PULL_PREPARE) {
            mHeader.setVisibility(View.VISIBLE);
            mTextHeader.setText(R.string.down_refresh);
            LogOrange.d(TAG, "changeHeader: PULL_PREPARE");
        } else if (type == PULL_GO) {
            // 释放刷新
            mTextHeader.setText(R.string.go_refresh);
            LogOrange.d(TAG, "changeHeader: PULL_GO");
        } else if (type == PULL_LOADING) {
            // Any footer left showing from load-more is hidden once a refresh starts loading.
            mTextHeader.setText(R.string.loading);
            myHeaderProgress.setStop(false);
            // Content that is no ListView has no footer.
            if (mViewFooter != null) {
                mViewFooter.setVisibility(View.GONE);
            }
            LogOrange.d(TAG, "changeHeader: PULL_LOADING");
        } else if (type == PULL_COMPLETE) {
            mHeader.setVisibility(View.GONE);
            // 加载动画关闭
            myHeaderProgress.setStop(true);
            LogOrange.d(TAG, "changeHeader: PULL_COMPLETE");
        }
    }

    public interface RefreshListener {
        void onStartRefresh();
    }

    public interface LoadMoreListener {
        void onStartLoadMore();
    }

    /**
     * Null is ignored, so a listener cannot be removed this way. The header view is attached only
     * here.
     */
    public void setRefreshListener(RefreshListener refreshListener) {
        if (refreshListener != null) {
            this.setHeaderView(mHeader);
            this.refreshListener = refreshListener;
        }
    }

    /**
     * Null is ignored; without a listener the scroll handler never starts load-more.
     */
    public void setLoadMoreLitener(LoadMoreListener loadMoreListener) {
        if (loadMoreListener != null) {
            this.loadMoreListener = loadMoreListener;
        }
    }
}
