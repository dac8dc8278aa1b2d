/*
 * Shows photos read from a device's HTTP server in a three-column grid, one page at a time, with
 * pull to refresh and load more. getPhotos requests page pageNo, and parsePhotoData appends the
 * page, advances pageNo and turns load more off once the last page is passed. refreshMessages and
 * loadMoreMessage both depend on pageNo and pageTotal to decide what to fetch next. Each cell
 * loads its image with Glide from the same host, and a tap opens BigPictureActivity with the whole
 * list and the tapped position.
 */
package com.valrivik.activity;

import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bumptech.glide.Glide;
import com.valrivik.R;
import com.valrivik.activity.base.TitleBaseActivity;
import com.valrivik.adapter.recyclerview.CommonRecycleAdapter;
import com.valrivik.adapter.recyclerview.base.ViewHolder;
import com.valrivik.adapter.recyclerview.wrapper.EmptyWrapper;
import com.valrivik.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.valrivik.domain.WifiPhotoData;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.ViewUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.LoadEmptyView;

import java.util.ArrayList;

public class CarPhotosActivity extends TitleBaseActivity{
    /**
     * Read once when the activity is created; both the page request and every image URL are built
     * from this host.
     */
    private String ipAddress = com.valrivik.utils.PreferenceUtils.getString(com.valrivik.application.OrangeApplication.AppContext, "192.168.43.1", "192.168.43.1");
    private RecyclerView mRecylerView;
    private ArrayList<WifiPhotoData.Photos> mPhotoDatas = new ArrayList<WifiPhotoData.Photos>();
    private CommonRecycleAdapter<WifiPhotoData.Photos> mAdapter;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private EmptyWrapper mEmptyWrapper;
    private LoadEmptyView mEmptyView;

    private SwipeToLoadLayout swipeToLoadLayout;

    @Override
    protected int createView() {
        return R.layout.fragment_load_more_base;
    }

    /**
     * pageNo is the next page to request and starts at 1. pageTotal is 0 until the first page with
     * photos arrives, so load more fetches nothing before then.
     */
    private int pageNo = 1;
    private int pageSize = 10;
    private int pageTotal=0;

    @Override
    protected void setupViews() {
        initView();
        getPhotos();
    }

    private void initView() {
        setHeaderTitle(R.string.car_photo_title);
        mRecylerView = (RecyclerView)findViewById(R.id.swipe_target);
        mEmptyView = (LoadEmptyView) findViewById(R.id.load_empty_view);
        //注册点击事件
        mEmptyView.setEmptyClick(new LoadEmptyView.ClickListener() {
            @Override
            public void onClick() {
                // Reloads only when the empty view is not already in its first-load state, so
                // repeated taps during a load start no second request.
                if (mEmptyView.getStatus() != LoadEmptyView.FIRST_LOAD) {
                    mEmptyView.changeEmptyView(LoadEmptyView.FIRST_LOAD);
                    refreshMessages();
                }
            }
        });
        mEmptyView.setEmptyText(getString(R.string.no_data_text));


        mRecylerView.setLayoutManager(new GridLayoutManager(mContext,3));
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(mAdapter);
        mHeaderAndFooterWrapper.addHeaderView(ViewUtil.getRecyclerViewEmptyHeader(this));
        mEmptyWrapper = new EmptyWrapper(mHeaderAndFooterWrapper);
        mEmptyWrapper.setEmptyView(R.layout.empty_view);
        mRecylerView.setAdapter(mAdapter = new CommonRecycleAdapter<WifiPhotoData.Photos>(this, R.layout.item_local_picture, mPhotoDatas) {
            @Override
            protected void convert(ViewHolder holder, WifiPhotoData.Photos photos, int position) {
                final ImageView imageView = holder.getView(R.id.local_pic_item);
                // filePath is appended right after the port, so it must supply its own leading
                // slash.
                Glide.with(CarPhotosActivity.this).load("http://" + ipAddress+":8090" + photos.filePath).into(imageView);
                holder.setOnClickListener(R.id.local_pic_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(CarPhotosActivity.this,BigPictureActivity.class);
                        intent.putExtra("page",5);
                        intent.putExtra("picPosition",position);
                        // The full list is passed so the big-picture screen can page through every
                        // loaded photo, starting at the tapped one.
                        intent.putExtra("wifi_picture",mPhotoDatas);
                        startActivity(intent);
                    }
                });
            }
        });
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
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

        mRecylerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Direction 1 checks downward scrolling: once the list is idle at its bottom, the
                // load-more state is switched on, and the layout's listener then calls
                // loadMoreMessage.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    swipeToLoadLayout.setLoadingMore(true);
                }
            }
        });
    }

    private void getPhotos() {
        // The page number is sent as the index query parameter.
        String url = "http://" + ipAddress + ":8090/DCIM/PHOTO?index=" + pageNo;
        OkHttpUtils.get(myHttpCycleContext, DialogHelp.getWaitDialog(mContext,mContext.getString(R.string.loadMore),false), url, new OkHttpUtils.ResultCallback<WifiPhotoData>() {
            @Override
            public void onSuccess(WifiPhotoData wifiPhotoData) {
                // Both outcomes end any refresh or load-more spinner before the list is updated.
                stopLoadLayout();
                parsePhotoData(wifiPhotoData);
            }

            @Override
            public void onFailure(Exception e) {
                stopLoadLayout();
                ToastUtil.showMessage(CarPhotosActivity.this,e.getMessage());
                // After a failure the empty view reflects the photos already shown, so an earlier
                // list stays visible.
                mEmptyView.setEmptyViewAccordingDataSize(mPhotoDatas.size(), false);
            }
        });
    }

    /**
     * Old items are cleared only when page 1 returns photos, so a refresh that fails or comes back
     * empty keeps the current list. An empty page turns off load more; either way the empty view
     * follows the list's size.
     */
    private void parsePhotoData(WifiPhotoData wifiPhotoData) {

        if (wifiPhotoData.photos.size() > 0) {
            if (pageNo == 1){
                swipeToLoadLayout.setLoadMoreEnabled(true);
                mPhotoDatas.clear();
            }
            // total is treated as a page count. With total 3, page 1 moves pageNo to 2, and page 3
            // moves it to 4, which is above 3, so load more is turned off.
            pageTotal = wifiPhotoData.total;
            mPhotoDatas.addAll(wifiPhotoData.photos);
            pageNo++;
            if (pageNo > pageTotal) {
                swipeToLoadLayout.setLoadMoreEnabled(false);
            }
            mAdapter.notifyDataSetChanged();
        } else {
            swipeToLoadLayout.setLoadMoreEnabled(false);
        }
        mEmptyView.setEmptyViewAccordingDataSize(mPhotoDatas.size(), false);
    }
    /**
     * 加载更多消息
     */
    protected void loadMoreMessage() {
        // Past the last page the spinner is stopped without a request.
        if (pageNo <= pageTotal) {
            getPhotos();
        } else {
            swipeToLoadLayout.setLoadingMore(false);
        }
    }

    /**
     * 刷新消息
     */
    protected void refreshMessages() {
        // Restarts paging from the first page; the list itself is replaced only in parsePhotoData.
        pageNo = 1;
        getPhotos();
    }

    private void stopLoadLayout() {
        // Resets only the states that are active, so calling this after either kind of request is
        // harmless.
        if (swipeToLoadLayout.isLoadingMore()) {
            swipeToLoadLayout.setLoadingMore(false);
        }
        if (swipeToLoadLayout.isRefreshing()) {
            swipeToLoadLayout.setRefreshing(false);
        }
    }
}
