/*
 * Shows a paged list of knock records for the logged-in user's default device, each row with a
 * picture, location and time. LoadMoreBaseFragment drives the paging: getBaseRequest builds a
 * request from pageSize and pageNo, and subSuccess parses each response, appends its rows to
 * mDatas and advances pageNo. The host from the latest response is shared state. It is prefixed to
 * each row's picture path and passed to BigPictureActivity along with all loaded rows when a
 * picture is tapped.
 */
package com.valrivik.fragment.safe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.bumptech.glide.Glide;
import com.valrivik.R;
import com.valrivik.activity.BigPictureActivity;
import com.valrivik.adapter.recyclerview.CommonRecycleAdapter;
import com.valrivik.adapter.recyclerview.base.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.KnockedData;
import com.valrivik.fragment.base.LoadMoreBaseFragment;
import com.valrivik.request.BaseRequest;
import com.valrivik.request.SafeManagerRequest;
import com.valrivik.utils.okhttp.JsonUtils;
import com.valrivik.view.LoadEmptyView;

public class SafeManagerFragment extends LoadMoreBaseFragment {
    private SwipeToLoadLayout swipeToLoadLayout;
    private LoadEmptyView loadView;
    private RecyclerView recyclerView;

    /**
     * Empty until the first response, so before then host + purl1 is just the relative path.
     */
    private String host = "";

    private KnockedData mKnockedData;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.fragment_load_more_base, null);
    }

    @Override
    protected void findViews(View view) {
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        loadView = (LoadEmptyView) view.findViewById(R.id.load_empty_view);
        recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
    }

    @Override
    protected SwipeToLoadLayout getSwipeToLoadLayout() {
        return swipeToLoadLayout;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    protected LoadEmptyView getLoadView() {
        return loadView;
    }

    @Override
    protected String getEmptyDes() {
        return getString(R.string.no_data_text);
    }

    @Override
    protected BaseRequest getBaseRequest() {
        // Requires login data with a default device; the request uses the current pageSize and
        // pageNo.
        return new SafeManagerRequest(OrangeApplication.loginData.data.defaultDevice.deviceSn,
                pageSize, pageNo);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_safe;
    }

    @Override
    protected void subSuccess(String res) {
        stopLoadLayout();
        mKnockedData = JsonUtils.fromJson(res, KnockedData.class);
        // When pageNo is 1, earlier rows are dropped and load-more is turned back on, so a
        // first-page result replaces the list instead of appending to it.
        if (pageNo == 1) {
            setLoadMoreEnabled(true);
            mDatas.clear();
        }
        // The total is compared with the number of rows gathered across all pages, not with the
        // size of this page.
        pageTotal = mKnockedData.data.total;
        host = mKnockedData.data.host;
        mDatas.addAll(mKnockedData.data.rows);
        notifyDataSetChanged();
        // pageNo advances only on success, so the next request asks for the following page.
        pageNo++;
        // With a total of 25 and a pageSize of 10, the third page brings mDatas to 25, and 25 >=
        // 25 disables load-more.
        if(mDatas.size() >= pageTotal) {
            setLoadMoreEnabled(false);
        }
        // Uses the final row count, so zero rows shows the empty description.
        setEmptyViewStatus(mDatas.size(), false);
    }

    @Override
    protected void subConvert(ViewHolder viewHolder, Object item, final int position) {
        final KnockedData.KnockedDetail detail = (KnockedData.KnockedDetail) item;
        ImageView imageView = viewHolder.getView(R.id.knocked_picture);
        // Picture paths are relative and are joined to the host from the latest response.
        Glide.with(this).load(host + detail.purl1).into(imageView);

        viewHolder.setText(R.id.location_text, detail.location);
        viewHolder.setText(R.id.knocked_date, detail.timeAdded);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), BigPictureActivity.class);
                intent.putExtra("page", 3);
                intent.putExtra("picPosition", position);
                // The viewer receives every listed row, from all pages loaded, so the position
                // names the tapped row.
                KnockedData listed = new KnockedData();
                // This relies on KnockedData's constructor creating data and its rows list; the
                // host is copied so the viewer can build the same picture URLs.
                listed.data.host = host;
                for (Object row : mDatas) {
                    listed.data.rows.add((KnockedData.KnockedDetail) row);
                }
                intent.putExtra("knocked_data", listed);
                startActivity(intent);
            }
        });
    }

    @Override
    protected RecyclerView.Adapter getSubAdapter() {
        // The adapter wraps mDatas itself, so notifyDataSetChanged after addAll shows the new
        // rows.
        return new CommonRecycleAdapter<Object>(mContext, R.layout.item_safe, mDatas) {
            @Override
            protected void convert(ViewHolder viewHolder, Object item, int position) {
                subConvert(viewHolder, item, position);
            }
        };
    }

    @Override
    protected String getHeadTitle() {
        return getString(R.string.security);
    }
}
