/*
 * Gives LoadMoreBaseFragment a stock layout and a subSuccess that parses each reply into msgBase
 * and appends its rows. Subclasses supply only getType, plus the request, title and row binding
 * the base class asks for.
 */
package com.valrivik.fragment.base;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.valrivik.R;
import com.valrivik.domain.MsgBase;
import com.valrivik.utils.okhttp.JsonUtils;
import com.valrivik.view.LoadEmptyView;

import java.lang.reflect.Type;

/**
 * Paged list over the common reply shape: "data" holds a MsgBase of getType() with the rows of
 * the page, the host their paths are relative to and pageTotal, the number of pages.
 */
public abstract class CommonLoadMoreFragment extends LoadMoreBaseFragment {

    private SwipeToLoadLayout swipeToLoadLayout;
    private RecyclerView mRecyclerView;
    private LoadEmptyView mLoadView;

    protected MsgBase<Object> msgBase = new MsgBase<>();

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout_ attributes on the layout's root are not
        // applied.
        return inflater.inflate(R.layout.fragment_load_more_base, null);
    }

    @Override
    protected void findViews(View view) {
        swipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        mLoadView = (LoadEmptyView) view.findViewById(R.id.load_empty_view);
    }

    @Override
    protected SwipeToLoadLayout getSwipeToLoadLayout() {
        return swipeToLoadLayout;
    }

    @Override
    protected RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    @Override
    protected LoadEmptyView getLoadView() {
        return mLoadView;
    }

    @Override
    protected String getEmptyDes() {
        return getString(R.string.no_data_text);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void subSuccess(String response) {
        stopLoadLayout();
        // The cast is unchecked. getType must describe a MsgBase whose rows match what subConvert
        // expects, or the mismatch only surfaces when rows are bound.
        msgBase = (MsgBase<Object>) JsonUtils.fromJson(JsonUtils.getJsonString(response, "data"), getType());
        // A first page replaces the list and turns load-more back on, since the last page of an
        // earlier pass may have turned it off.
        if (pageNo == 1) {
            mDatas.clear();
            setLoadMoreEnabled(true);
        }
        pageTotal = msgBase.pageTotal;
        mDatas.addAll(msgBase.rows);
        notifyDataSetChanged();
        pageNo++;
        // Example: with pageTotal 3, pages 1, 2 and 3 move pageNo to 2, 3 and 4, and after the
        // third 4 > 3 turns load-more off. An empty reply with pageTotal 0 turns it off at once,
        // and the empty view reacts to size 0.
        if (pageNo > pageTotal) {
            setLoadMoreEnabled(false);
        }
        setEmptyViewStatus(mDatas.size(), false);
    }

    protected abstract Type getType();
}
