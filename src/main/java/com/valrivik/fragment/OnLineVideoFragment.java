/*
 * Shows a paged list of the bound device's shared videos. Each row shows its date and a Glide
 * thumbnail, and tapping the thumbnail opens a player. onCreate builds the adapter and the view,
 * then starts the first request. Pull-to-refresh, load-more, the empty view's retry and an
 * "update_data" bus event all end in getData. Rows live in one list inside mShareVideoData that
 * the adapter reads, and each response is merged into it in place. mPageNo is the next page to ask
 * for, and inside the callback it tells a refresh (1) from a load-more.
 */
package com.valrivik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.valrivik.R;
import com.valrivik.activity.SmallPlayerActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.domain.HotVideoData;
import com.valrivik.domain.ShareVideoData;
import com.valrivik.domain.VideoData;
import com.valrivik.fragment.base.BaseFragment;
import com.valrivik.request.ShareVideoRequest;
import com.valrivik.utils.AppStatusUtil;
import com.valrivik.utils.NetStatusUtil;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.ViewUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.LoadEmptyView;
import com.valrivik.view.MyPtrFrameLayout;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;

public class OnLineVideoFragment extends BaseFragment implements MyPtrFrameLayout.LoadMoreListener, MyPtrFrameLayout.RefreshListener {

    private static final String TAG = OnLineVideoFragment.class.getName();
    private View mView;
    private ListView mListView;
    private CommonAdapter<ShareVideoData.VideoInfo> mVideoAdapter;
    private ShareVideoData mShareVideoData;
    /**
     * Next page to request, starting at 1. copyData sets it to the server's pageNo plus one, and
     * refreshData resets it to 1.
     */
    private int mPageNo = 1;
    /**
     * Page count from the last successful response, passed together with mPageNo to ptrFrameLayout
     * when a load completes.
     */
    private int mPageTotal = 0;
    private int mPageSize = 10;
    private boolean isFirstLoad = true;
    private LoadEmptyView loadView;
    private MyPtrFrameLayout ptrFrameLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before initView attaches it, and loadView must exist before
        // initCache switches its state, so this order is needed.
        initData();
        initView();
        initCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once in onCreate, and that same instance is returned here each
        // time.
        return mView;
    }

    @Subscriber(tag = "update_data")
    private void onEventBus(EventBusMsg msg) {
        // Either message reloads from page 1, or shows the not-logged-in state when the user is no
        // longer logged in and bound.
        if (msg.getMsg().equals("refresh_all") || msg.getMsg().equals("refresh_photo_video")) {
            initCache();
        }
    }

    private void initView() {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_video, null);
        mListView = (ListView) mView.findViewById(R.id.vedio_lsitview);
        mListView.addHeaderView(ViewUtil.getListViewEmptyHeader(mContext));
        mListView.setAdapter(mVideoAdapter);

        loadView = (LoadEmptyView) mView.findViewById(R.id.loadView);
        loadView.setEmptyText(getString(R.string.no_video_text));
        loadView.setEmptyClick(new LoadEmptyView.ClickListener() {
            @Override
            public void onClick() {
                // A tap on the empty view retries only for a logged-in user with a bound device;
                // otherwise it does nothing.
                if (AppStatusUtil.isLogin() && AppStatusUtil.isBind()) {
                    firstLoad();
                }
            }
        });

        ptrFrameLayout = (MyPtrFrameLayout) mView.findViewById(R.id.ptrFrameLayout);
        ptrFrameLayout.setLoadMoreLitener(this);
        ptrFrameLayout.setRefreshListener(this);
    }

    private void initCache() {
        if (AppStatusUtil.isLogin() && AppStatusUtil.isBind()) {
            firstLoad();
        } else {
            loadView.changeEmptyView(LoadEmptyView.NO_LOGIN);
        }
    }

    private void firstLoad() {
        loadView.changeEmptyView(LoadEmptyView.FIRST_LOAD);
        refreshData();
    }

    public void refreshData() {
        mPageNo = 1;
        getData();
    }

    private void getData() {


        // The request is built from mPageNo as it stands now, so callers set it first: refreshData
        // sets it to 1, and load-more keeps the value copyData stored. It also reads the default
        // device's serial from the login data, which must be present.
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<ShareVideoData>() {
            @Override
            public void onSuccess(ShareVideoData shareVideoData) {
                // copyData has not run yet, so mPageNo still holds the requested page: 1 means a
                // refresh, anything else a load-more.
                if (mPageNo == 1) {
                    // The empty state is chosen only when both the response and the rows already
                    // held are empty. The refresh indicator is then closed without page numbers.
                    if (shareVideoData.data.rows.isEmpty() && mShareVideoData.data.rows.isEmpty()) {
                        loadView.changeEmptyView(LoadEmptyView.NO_DATA);
                        ptrFrameLayout.setRefreshComplete();
                        return;
                    }
                    // A refresh replaces the held rows instead of appending, then copyData
                    // advances the paging. For example, a response with pageNo 1 and page 3 gives
                    // setRefreshComplete(2, 3).
                    mShareVideoData.data.rows.clear();
                    copyData(shareVideoData);
                    loadView.changeEmptyView(LoadEmptyView.DATA_OK);
                    ptrFrameLayout.setRefreshComplete(mPageNo, mPageTotal);
                    isFirstLoad = false;
                } else {
                    copyData(shareVideoData);
                    ptrFrameLayout.setPtrLoadMoreComplete(mPageNo, mPageTotal);
                }
                mVideoAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtil.showShortToast(getActivity(), e.getMessage());
                // On failure mPageNo is left unchanged, so the next refresh or load-more asks for
                // the same page again. Rows already shown stay, and the network-error view appears
                // only when none are held.
                if (mPageNo == 1) {
                    if (mShareVideoData.data.rows.isEmpty()) {
                        loadView.changeEmptyView(LoadEmptyView.NET_ERR);
                    }
                    ptrFrameLayout.setRefreshComplete();
                } else {
                    ptrFrameLayout.setPtrLoadMoreComplete();
                }
            }
        }, new ShareVideoRequest(String.valueOf(mPageSize), String.valueOf(mPageNo), OrangeApplication.loginData.data.defaultDevice.deviceSn + ""));
    }

    private void initData() {
        mShareVideoData = new ShareVideoData();
        // The adapter is built on the rows list inside mShareVideoData, which getData's callbacks
        // change in place before calling notifyDataSetChanged.
        mVideoAdapter = new CommonAdapter<ShareVideoData.VideoInfo>(
                getActivity(), R.layout.item_video, mShareVideoData.data.rows) {
            @Override
            public void convert(ViewHolder helper, final ShareVideoData.VideoInfo item, final int position) {
                helper.setText(R.id.video_date, item.timeAdded);

                ImageView videoView = (ImageView) helper.getView(R.id.video_pic);
                if (mShareVideoData.data.rows.size() > 0) {

                    // The thumbnail address is host plus this row's videoUrl with ".jpg" appended.
                    // The row is looked up by position in the held list.
                    String videoUrl = mShareVideoData.data.host + mShareVideoData.data.rows.get(position).videoUrl;
                    Glide.with(mContext)
                            .load(videoUrl + ".jpg")
                            .placeholder(R.drawable.home_photo_bg_big)
                            .crossFade()
                            .into(videoView);

                    videoView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // position is the row index given to convert; it is final so the click
                            // listener can capture it.
                            toPlayerPage(position, mShareVideoData);
                        }
                    });
                }

            }
        };
    }

    private void copyData(ShareVideoData shareVideoData) {
        mShareVideoData.data.pageSize = shareVideoData.data.pageSize;
        mShareVideoData.data.host = shareVideoData.data.host;
        mShareVideoData.data.pageNo = shareVideoData.data.pageNo;
        mShareVideoData.data.page = shareVideoData.data.page;
        mShareVideoData.data.total = shareVideoData.data.total;
        // The next page follows the server's pageNo, not the page number that was requested.
        mPageNo = mShareVideoData.data.pageNo + 1;
        mPageTotal = mShareVideoData.data.page;
        // Rows are appended, so a load-more grows the list, while a refresh depends on getData
        // clearing the rows beforehand.
        mShareVideoData.data.rows.addAll(shareVideoData.data.rows);
    }

    private void toPlayerPage(int position, ShareVideoData videoData) {
        // Nothing opens when the network check fails.
        if (NetStatusUtil.checkNetWorkStatus(getActivity())) {
            ArrayList<HotVideoData> hotList = new ArrayList<>();
            for (int j = 0; j < videoData.data.rows.size(); j++) {
                // Every held row becomes a playlist entry numbered from 1 with the shared host, so
                // the player receives the whole list rather than only the tapped video.
                HotVideoData hotVideoData = new HotVideoData("" + (j + 1), videoData.data.rows.get(j).videoUrl, mShareVideoData.data.host, videoData.data.rows.get(j).timeAdded);
                hotList.add(hotVideoData);
            }
            // The tapped video's full URL is sent separately as the VideoData, and its timeAdded
            // goes under the "tag" extra.
            VideoData data = new VideoData(0, "视频名称", videoData.data.host + videoData.data.rows.get(position).videoUrl, 0);
            Intent intent = new Intent(getActivity(), SmallPlayerActivity.class);
            intent.putParcelableArrayListExtra("video_hot_list", hotList);
            intent.putExtra("video_data_send", data);
            intent.putExtra("tag", videoData.data.rows.get(position).timeAdded);
            startActivity(intent);
        }
    }

    @Override
    public void onStartRefresh() {
        refreshData();
    }

    @Override
    public void onStartLoadMore() {
        // Load-more does not reset mPageNo, so it requests the page copyData set after the last
        // success.
        getData();
    }


}
