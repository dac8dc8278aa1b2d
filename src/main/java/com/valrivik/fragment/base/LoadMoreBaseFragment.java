/*
 * A refresh gesture reaches refreshMessages and a load-more gesture reaches loadMoreMessage. Both
 * call loadData, which posts getBaseRequest through myHttpCycleContext so the request falls under
 * this fragment's task key. A reply goes to subSuccess, and a failure shows a toast and sets the
 * empty view's error state. Rows collect in mDatas and are bound by subConvert through an adapter
 * with one item layout.
 */
package com.valrivik.fragment.base;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.valrivik.adapter.recyclerview.CommonRecycleAdapter;
import com.valrivik.adapter.recyclerview.base.ViewHolder;
import com.valrivik.request.BaseRequest;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.LoadEmptyView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list with pull-to-refresh and load-more under a title. Subclasses hand over their views
 * (findViews and the getters), the request of the current page and parse the replies in
 * subSuccess, which has to stop the spinner and advance pageNo itself.
 */
public abstract class LoadMoreBaseFragment extends TitleBaseFragment {

    /**
     * Rows of every page loaded so far, typed as Object so any subclass can fill it. Subclasses
     * append in subSuccess and then call notifyDataSetChanged.
     */
    protected List<Object> mDatas = new ArrayList<>();

    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LoadEmptyView mEmptyView;

    protected int pageSize = 10;

    /**
     * 1-based number of the next page to request: refreshMessages resets it to 1 and subSuccess
     * advances it.
     */
    protected int pageNo = 1;

    /**
     * 0 until the first reply, so loadMoreMessage sends nothing before a refresh has been
     * answered.
     */
    protected int pageTotal = 0;

    @Override
    protected void setupViews(View contentView) {
        // findViews must run first, because the three getters return the views it finds.
        findViews(contentView);
        swipeToLoadLayout = getSwipeToLoadLayout();
        mRecyclerView = getRecyclerView();
        mEmptyView = getLoadView();

        swipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshMessages();
            }
        });
        swipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreMessage();
            }
        });

        mEmptyView.setEmptyText(getEmptyDes());
        mEmptyView.setEmptyClick(new LoadEmptyView.ClickListener() {
            @Override
            public void onClick() {
                // Taps while the view is already in FIRST_LOAD are ignored, so repeated taps do
                // not send duplicate first-page requests.
                if (mEmptyView.getStatus() != LoadEmptyView.FIRST_LOAD) {
                    mEmptyView.changeEmptyView(LoadEmptyView.FIRST_LOAD);
                    refreshMessages();
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Once scrolling stops with nothing more below, the layout is switched to
                // loading-more, so reaching the end asks for the next page without a pull-up
                // gesture.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });

        // mAdapter has to be set before any reply arrives, since notifyDataSetChanged calls it
        // directly.
        mAdapter = getSubAdapter();
        setAdapter(mAdapter);

        // The first page is requested through onRefresh.
        swipeToLoadLayout.setRefreshing(true);
        setHeaderTitle(getHeadTitle());
    }

    protected void stopLoadLayout() {
        // Each state is cleared only if set, so one call ends whichever of refresh or load-more is
        // running.
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        mRecyclerView.setAdapter(adapter);
    }

    public void setEmptyViewStatus(int dataSize, boolean isErr) {
        mEmptyView.setEmptyViewAccordingDataSize(dataSize, isErr);
    }

    public void setLoadMoreEnabled(boolean enable) {
        swipeToLoadLayout.setLoadMoreEnabled(enable);
    }

    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
    }

    public RecyclerView.Adapter getBaseAdapter() {
        return mAdapter;
    }

    protected void loadData() {
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                subSuccess(response);
            }

            @Override
            public void onFailure(Exception e) {
                // On failure, rows already shown stay in place, and the empty view is given their
                // count with the error flag set.
                ToastUtil.showShortToast(mContext, e.getMessage());
                stopLoadLayout();
                setEmptyViewStatus(mDatas.size(), true);
            }
        }, getBaseRequest());
    }

    protected void loadMoreMessage() {
        // Example: after the last of 3 pages pageNo is 4, so a pull-up only stops the spinner and
        // sends nothing.
        if (pageNo <= pageTotal) {
            loadData();
        } else {
            stopLoadLayout();
        }
    }

    protected void refreshMessages() {
        // Only the page number is reset here. Clearing mDatas is left to subSuccess for page 1, so
        // old rows stay visible until a reply comes, and also stay after a failure.
        pageNo = 1;
        loadData();
    }

    /**
     * One row layout for every item, bound by subConvert.
     */
    protected RecyclerView.Adapter getSubAdapter() {
        // One layout from getItemLayoutId for every row over mDatas. subConvert receives each row
        // as Object and has to cast it to the subclass's row type.
        return new CommonRecycleAdapter<Object>(mContext, getItemLayoutId(), mDatas) {
            @Override
            protected void convert(ViewHolder holder, Object item, int position) {
                subConvert(holder, item, position);
            }
        };
    }

    protected abstract void findViews(View view);

    protected abstract SwipeToLoadLayout getSwipeToLoadLayout();

    protected abstract RecyclerView getRecyclerView();

    protected abstract LoadEmptyView getLoadView();

    protected abstract String getHeadTitle();

    protected abstract String getEmptyDes();

    protected abstract BaseRequest getBaseRequest();

    protected abstract int getItemLayoutId();

    protected abstract void subConvert(ViewHolder holder, Object item, int position);

    /**
     * Receives the raw reply body. It must stop the spinner with stopLoadLayout, add rows to
     * mDatas, advance pageNo, and update load-more and the empty view, as CommonLoadMoreFragment
     * does.
     */
    protected abstract void subSuccess(String response);
}
