/*
 * Shows a pull-to-refresh, load-more list of the accounts the logged-in user follows, fetched page
 * by page from the server. The first page is requested as soon as the view is created. Each
 * response is appended to a shared list that backs the adapter. mPageNo decides whether a response
 * replaces the list (page 1) or extends it, and the server's page number advances it. Tapping a
 * row opens that account's follow screen.
 */
package com.valrivik.fragment.discover;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.valrivik.R;
import com.valrivik.activity.FollowActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.FollowData;
import com.valrivik.fragment.base.BaseFragment;
import com.valrivik.request.GetFansRequest;
import com.valrivik.utils.PhotoUtils;
import com.valrivik.utils.okhttp.JsonUtils;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.LoadEmptyView;
import com.valrivik.view.MyPtrFrameLayout;

import java.util.ArrayList;

public class FocusFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        MyPtrFrameLayout.LoadMoreListener, MyPtrFrameLayout.RefreshListener {


    private ListView mListView;
    private CommonAdapter<FollowData.Star> mAdapter;

    /**
     * Backs the adapter directly, so each change must be followed by notifyDataSetChanged to show
     * up.
     */
    private ArrayList<FollowData.Star> mStartDatas;

    private MyPtrFrameLayout ptrFrameLayout;
    private LoadEmptyView mEmptyView;

    /**
     * Empty until the first non-empty response, so avatar URLs are bare icon paths until then.
     */
    private String mHost = "";//前缀

    /**
     * Holds the next page to request, not the page last shown, because copyData sets it to the
     * server's page number plus one.
     */
    protected int mPageNo = 1; //当前页数
    protected int mPageTotal = 0; //总页数
    protected int mPageSize = 10;//每页容量

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = View.inflate(getContext(), R.layout.fragment_focus, null);
        initView(view);
        // Called after initView because the callbacks use the list, adapter, empty view and
        // refresh layout that it assigns.
        getStarData();
        return view;
    }

    private void initView(View view) {
        if (view != null) {

            ptrFrameLayout = (MyPtrFrameLayout) view.findViewById(R.id.focus_ptrFrameLayout);
            mEmptyView = (LoadEmptyView) view.findViewById(R.id.empty_view);

            ptrFrameLayout.setLoadMoreLitener(this);
            ptrFrameLayout.setRefreshListener(this);

            mListView = (ListView) view.findViewById(R.id.focus_star_list);
            mStartDatas = new ArrayList<>();
            mListView.setAdapter(mAdapter = new CommonAdapter<FollowData.Star>(getActivity(), R.layout.item_stars, mStartDatas) {
                @Override
                public void convert(ViewHolder helper, FollowData.Star item, int position) {

                    ImageView headView = helper.getView(R.id.star_imageView);
                    // The avatar URL is the server host followed by the row's icon path.
                    PhotoUtils.setRoundPhoto(getActivity(), mHost + mStartDatas.get(position).icon, headView);
                    helper.setText(R.id.star_name, mStartDatas.get(position).lastname);
                    // Builds the fan text as the fans label, then the count, then the unit label.
                    helper.setText(R.id.fans_number, getString(R.string.fans) + mStartDatas.get(position).fansCount + getString(R.string.ren));
                }
            });
            mListView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Sends one page request for the current mPageNo and mPageSize, using the logged-in customer
     * id; the callback updates the list and ends the refresh or load-more spinner.
     */
    public void getStarData() {
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<FollowData>() {
            @Override
            public void onSuccess(FollowData followData) {
                if (mPageNo == 1) {
                    // The "no data" state is shown only when both the response and the list are
                    // empty, so a refresh that returns nothing over a shown list falls to the
                    // other branch.
                    if (followData.data.rows.isEmpty() && mStartDatas.isEmpty()) {
                        mEmptyView.changeEmptyView(LoadEmptyView.NO_DATA);
                        ptrFrameLayout.setRefreshComplete();
                    } else {

                        // Clearing before copying makes a first-page response replace stale rows
                        // instead of duplicating them after a pull to refresh.
                        mStartDatas.clear();
                        copyData(followData);
                        mEmptyView.changeEmptyView(LoadEmptyView.DATA_OK);
                        // Example: if the server answers pageNo 1 of pageTotal 3, mPageNo is
                        // already 2 here, so the next load more asks for page 2.
                        ptrFrameLayout.setRefreshComplete(mPageNo, mPageTotal);
                    }

                } else {

                    copyData(followData);
                    ptrFrameLayout.setPtrLoadMoreComplete(mPageNo, mPageTotal);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (mPageNo == 1) {
                    // The network error view replaces only an empty list; rows that are already
                    // shown stay visible after a failed refresh.
                    if (mStartDatas.isEmpty()) {
                        mEmptyView.changeEmptyView(LoadEmptyView.NET_ERR);
                    }
                    ptrFrameLayout.setRefreshComplete();
                } else {
                    // Ends load more without page counts, and mPageNo is left unchanged, so the
                    // next load more asks for the same page again.
                    ptrFrameLayout.setPtrLoadMoreComplete();
                }
            }
        }, new GetFansRequest(OrangeApplication.loginData.data.customerId, mPageSize, mPageNo));
    }


    public void refreshData() {
        // Resetting to 1 sends the next response down the first-page branch, which clears the
        // list.
        mPageNo = 1;
        getStarData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A click whose position equals the row count (one past the last row) opens nothing.
        if (position != mStartDatas.size()) {
            Intent intent = new Intent(getActivity(), FollowActivity.class);
            int customerId = mStartDatas.get(position).customerId;
            // The follow screen receives the tapped account's customerId under the extra key
            // "starId".
            intent.putExtra("starId", customerId);
            startActivity(intent);
        }
    }

    private void parseStarData(String json) {
        if (!TextUtils.isEmpty(json)) {
            FollowData followData = JsonUtils.fromJson(json, FollowData.class);
            if (followData == null || followData.data.rows.size() == 0) {
                return;
            }
            mHost = followData.data.host;
            mStartDatas.addAll(followData.data.rows);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void copyData(FollowData followData) {
        // An empty or null response changes nothing, including mPageNo and mPageTotal.
        if (followData != null && followData.data.rows.size() > 0) {
            mHost = followData.data.host;
            mPageTotal = followData.data.pageTotal;
            // The next page is derived from the server's answer rather than by incrementing
            // locally, so it stays in step with what was actually returned.
            mPageNo = followData.data.pageNo + 1;
            mStartDatas.addAll(followData.data.rows);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStartLoadMore() {
        getStarData();
    }

    @Override
    public void onStartRefresh() {
        refreshData();
    }
}
