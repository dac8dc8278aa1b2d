/*
 * Base screen for paged lists: a SwipeToLoadLayout wraps a RecyclerView, with a LoadEmptyView for
 * empty or failed loads. Pulling down resets pageNo to 1 and reloads, while pulling up or
 * scrolling to the bottom requests another page only while pageNo does not exceed pageTotal.
 * Subclasses supply the adapter, request, title and empty text, and parse each response in
 * subSuccess. The base class never advances pageNo or sets pageTotal, and stops the spinners only
 * on failure, so subclasses must do these in subSuccess.
 */
package com.valrivik.activity.base;

import android.support.v4.view.ViewCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.valrivik.R;
import com.valrivik.adapter.recyclerview.base.ViewHolder;
import com.valrivik.request.BaseRequest;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.LoadEmptyView;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadMoreBaseActivity extends TitleBaseActivity{

    /**
     * Filled by subclasses; the base class only reads its size to update the empty view after a
     * failure.
     */
    protected List<Object> mDatas = new ArrayList<>();

    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private LoadEmptyView mEmptyView;

    /**
     * Only subclasses read this, for their requests.
     */
    protected int pageSize = 10;

    protected int pageNo = 1;

    protected int pageTotal = 0;

    @Override
    protected int createView() {
        return R.layout.fragment_load_more_base;
    }

    @Override
    protected void setupViews() {
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.swipe_target);
        mEmptyView = (LoadEmptyView) findViewById(R.id.load_empty_view);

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
                // Taps are ignored while already in FIRST_LOAD, so repeated taps do not fire extra
                // refreshes.
                if (mEmptyView.getStatus() != LoadEmptyView.FIRST_LOAD){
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
                // canScrollVertically(1) being false means nothing is left below, so an idle list
                // at the bottom turns on the load-more state.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {//to bottom
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });

        // getSubAdapter is called only once; the same instance is kept for notifyDataSetChanged
        // and getBaseAdapter.
        mAdapter = getSubAdapter();
        setAdapter(mAdapter);

        swipeToLoadLayout.setRefreshing(true);
        setHeaderTitle(getHeadTitle());

    }

    /**
     * Clears whichever of the two spinners is on, so one call ends either a refresh or a
     * load-more.
     */
    protected void stopLoadLayout(){
        if (swipeToLoadLayout.isLoadingMore()){
            swipeToLoadLayout.setLoadingMore(false);
        }

        if (swipeToLoadLayout.isRefreshing()){
            swipeToLoadLayout.setRefreshing(false);
        }
    }

    public void setAdapter(RecyclerView.Adapter atapter) {
        mRecyclerView.setAdapter(atapter);
    }

    public void setEmptyViewStatus(int dataSize, boolean isErr){
        mEmptyView.setEmptyViewAccordingDataSize(dataSize, isErr);
    }

    public void setLoadMoreEnabled(boolean enable){
        swipeToLoadLayout.setLoadMoreEnabled(enable);
    }

    public void notifyDataSetChanged(){
        mAdapter.notifyDataSetChanged();
    }

    public RecyclerView.Adapter getBaseAdapter(){
        return mAdapter;
    }

    /**
     * Posts the subclass request with no wait dialog and passes the raw response to subSuccess.
     */
    protected void loadData() {
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                subSuccess(response);

            }

            @Override
            public void onFailure(Exception e) {
                ToastUtil.showShortToast(mContext, e.getMessage());
                stopLoadLayout();
                // The error is reported along with the size of the data already shown, so earlier
                // pages stay visible.
                setEmptyViewStatus(mDatas.size(),true);
            }
        }, getBaseRequest());
    }

    protected void loadMoreMessage() {
        // Nothing is requested while pageTotal is still 0. With pageTotal 3, pages 1 to 3 load and
        // later pulls only stop the spinner.
        if (pageNo <= pageTotal){
            loadData();
        } else {
            stopLoadLayout();
        }
    }

    protected void refreshMessages(){
        // Only the page number is reset; mDatas stays as it is until subSuccess handles the new
        // first page.
        pageNo = 1;
        loadData();
    }

    protected abstract String getHeadTitle();
    protected abstract String getEmptyDes();

    protected abstract RecyclerView.Adapter getSubAdapter();
    protected abstract void subConvert(ViewHolder holder, Object obj, int position);

    protected abstract BaseRequest getBaseRequest();
    protected abstract void subSuccess(String response);
}
