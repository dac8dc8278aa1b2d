/*
 * Shows a paged list of the bound device's photo groups, and tapping a row opens a larger picture
 * page. Each row shows a thumbnail, the date part of its daytime and a photo count. The flow
 * matches OnLineVideoFragment: onCreate builds the adapter, the view and the first request.
 * Refresh, load-more, the empty view's retry and an "update_data" bus event all call getData,
 * which merges each response into the single rows list the adapter reads. mPageNo is the next page
 * to request, and inside the callback it tells a refresh (1) from a load-more.
 */
package com.valrivik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrivik.R;
import com.valrivik.activity.BigPictureActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.domain.OnlinePictureData;
import com.valrivik.fragment.base.BaseFragment;
import com.valrivik.request.CarPhotoRequest;
import com.valrivik.utils.AppStatusUtil;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.ViewUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.LoadEmptyView;
import com.valrivik.view.MyPtrFrameLayout;

import org.simple.eventbus.Subscriber;

public class OnlinePhotoFragment extends BaseFragment implements
        MyPtrFrameLayout.RefreshListener,
        MyPtrFrameLayout.LoadMoreListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = OnLineVideoFragment.class.getName();
    private View mView;
    private ListView mListView;
    private CommonAdapter<OnlinePictureData.PictureInfo> mAdapter;
    private OnlinePictureData mSharePictureData;
    /**
     * Next page to request, starting at 1. copyData sets it to the server's pageNo plus one, and
     * refreshData resets it to 1.
     */
    private int mPageNo = 1;
    private int mPageTotal = 0;
    private int mPageSize = 10;
    private boolean isFirstLoad = true;
    private LoadEmptyView loadView;
    private MyPtrFrameLayout ptrFrameLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before initView attaches it, and loadView before initCache
        // switches its state, so the order matters.
        initData();
        initView();
        initCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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

    private void initData() {
        mSharePictureData = new OnlinePictureData();
        mAdapter = new CommonAdapter<OnlinePictureData.PictureInfo>(
                getActivity(), R.layout.item_photo, mSharePictureData.data.rows) {
            @Override
            public void convert(ViewHolder helper, OnlinePictureData.PictureInfo item, int position) {
                helper.setImageResource(R.id.iv_photo, mSharePictureData.data.host + item.url);
                // Only the text before the first space of daytime is shown, so "<day> <time>"
                // displays as "<day>".
                helper.setText(R.id.tv_date, item.daytime.split(" ")[0]);
                helper.setText(R.id.tv_number, item.count + "张");
            }
        };
    }

    private void initView() {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_photo, null);
        mListView = (ListView) mView.findViewById(R.id.photo_list_view);
        mListView.setAdapter(mAdapter);
        // The header takes list position 0, which onItemClick skips and then subtracts from the
        // position.
        mListView.addHeaderView(ViewUtil.getListViewEmptyHeader(mContext));
        mListView.setOnItemClickListener(this);

        loadView = (LoadEmptyView) mView.findViewById(R.id.loadView);
        loadView.setEmptyText(getString(R.string.no_video_text));
        loadView.setEmptyClick(new LoadEmptyView.ClickListener() {
            @Override
            public void onClick() {
                // A tap on the empty view retries only for a logged-in user with a bound device.
                if (AppStatusUtil.isLogin() && AppStatusUtil.isBind()) {
                    firstLoad();
                }
            }
        });

        ptrFrameLayout = (MyPtrFrameLayout) mView.findViewById(R.id.ptrFrameLayout);
        ptrFrameLayout.setRefreshListener(this);
        ptrFrameLayout.setLoadMoreLitener(this);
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
        // The request uses mPageNo as it stands now: 1 after refreshData, or the value copyData
        // stored for a load-more. It also needs the login data with a default device.
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<OnlinePictureData>() {
            @Override
            public void onSuccess(OnlinePictureData pictureData) {
                // copyData has not run yet, so mPageNo is still the requested page: 1 means a
                // refresh.
                if (mPageNo == 1) {
                    // The empty state is chosen only when both the response and the held rows are
                    // empty.
                    if (pictureData.data.rows.isEmpty() && mSharePictureData.data.rows.isEmpty()) {
                        loadView.changeEmptyView(LoadEmptyView.NO_DATA);
                        return;
                    }
                    // A refresh replaces the held rows instead of appending. For example, a
                    // response with pageNo 1 and page 4 gives setRefreshComplete(2, 4).
                    mSharePictureData.data.rows.clear();
                    copyData(pictureData);
                    loadView.changeEmptyView(LoadEmptyView.DATA_OK);
                    ptrFrameLayout.setRefreshComplete(mPageNo, mPageTotal);
                    isFirstLoad = false;
                } else {
                    copyData(pictureData);
                    ptrFrameLayout.setPtrLoadMoreComplete(mPageNo, mPageTotal);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtil.showShortToast(getActivity(), e.getMessage());
                // mPageNo is left unchanged on failure, so a retry asks for the same page.
                // Existing rows stay, and the network-error view appears only when none are held.
                if (mPageNo == 1) {
                    if (mSharePictureData.data.rows.isEmpty()) {
                        loadView.changeEmptyView(LoadEmptyView.NET_ERR);
                    }
                    ptrFrameLayout.setRefreshComplete();
                } else {
                    ptrFrameLayout.setPtrLoadMoreComplete();
                }
            }
        }, new CarPhotoRequest(String.valueOf(mPageSize), String.valueOf(mPageNo),
                OrangeApplication.loginData.data.defaultDevice.deviceSn));
    }

    private void copyData(OnlinePictureData shareData) {
        // hasNext and hasPrevious are copied across, but paging in this class is driven only by
        // pageNo and page.
        mSharePictureData.data.hasNext = shareData.data.hasNext;
        mSharePictureData.data.hasPrevious = shareData.data.hasPrevious;
        mSharePictureData.data.pageSize = shareData.data.pageSize;
        mSharePictureData.data.host = shareData.data.host;
        mSharePictureData.data.pageNo = shareData.data.pageNo;
        mSharePictureData.data.page = shareData.data.page;
        mSharePictureData.data.total = shareData.data.total;
        // The next page follows the server's pageNo; mPageTotal takes its page value.
        mPageNo = mSharePictureData.data.pageNo + 1;
        mPageTotal = mSharePictureData.data.page;
        // Rows are appended, so a load-more grows the list, while a refresh depends on getData
        // clearing it first.
        mSharePictureData.data.rows.addAll(shareData.data.rows);
    }

    @Override
    public void onStartRefresh() {
        refreshData();
    }

    @Override
    public void onStartLoadMore() {
        getData();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header and rows.size()+1 is the first slot past the last row, so only
        // real rows pass. With 10 rows, positions 1 to 10 map to rows 0 to 9.
        if (position != 0 && position != mSharePictureData.data.rows.size() + 1) {
            int dataPosition = position-1;

            Intent intent = new Intent(getActivity(), BigPictureActivity.class);
            // The tapped row's daytime is passed under BigPictureActivity.HOST, together with a
            // page extra of 2.
            intent.putExtra(BigPictureActivity.HOST, mSharePictureData.data.rows.get(dataPosition).daytime);
            intent.putExtra("page", 2);
            startActivity(intent);
        }
    }
}
