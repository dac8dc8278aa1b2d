/*
 * Shows all content resources of one category, reached from ChannelFragment's "more" link. onEnter
 * reads the category code, the name and the resource source from the Bundle, and these values then
 * drive the title, the MoreChannelRequest paging and the ChannelMoreAdapter. They must therefore
 * be set before the title or the request is asked for.
 */
package com.valrivik.fragment.discover;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.valrivik.adapter.recyclerview.base.ViewHolder;
import com.valrivik.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.valrivik.domain.ContentResourcesData;
import com.valrivik.domain.MsgBase;
import com.valrivik.fragment.base.CommonLoadMoreFragment;
import com.valrivik.fragment.discover.channel_more_atapter.ChannelMoreAdapter;
import com.valrivik.request.BaseRequest;
import com.valrivik.request.MoreChannelRequest;
import com.valrivik.utils.ViewUtil;

import java.lang.reflect.Type;

public class ChannelMoreFragment extends CommonLoadMoreFragment
{
    private static final String TAG = ChannelMoreFragment.class.getSimpleName();
    private String categoryCode, categoryName;
    private int resourceSource;
    private Bundle param;
    private ChannelMoreAdapter moreAdapter;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;

    /**
     * Both the item layout id and subConvert are left empty; rows here are bound by
     * ChannelMoreAdapter, which getSubAdapter and notifyDataSetChanged build.
     */
    @Override
    protected int getItemLayoutId()
    {
        return -1;
    }

    @Override
    protected void subConvert(ViewHolder holder, Object object, int position)
    {
    }


    @Override
    protected Type getType()
    {
        return new TypeToken<MsgBase<ContentResourcesData>>()
        {
        }.getType();
    }

    @Override
    protected String getHeadTitle()
    {
        return categoryName;
    }

    @Override
    public void onEnter(Object data)
    {
        super.onEnter(data);
        param = (Bundle) data;
        categoryCode = (String) param.get("categoryCode");
        // The cast unboxes the stored Integer, so a Bundle without "resourceSource" throws
        // NullPointerException here.
        resourceSource = (int) param.get("resourceSource");
        categoryName  = (String) param.get("categoryName");
    }

    @Override
    protected RecyclerView.Adapter getSubAdapter()
    {
        moreAdapter = new ChannelMoreAdapter(mContext, mDatas,msgBase.host,resourceSource);
        return moreAdapter;
    }


    /**
     * On the first call a fresh ChannelMoreAdapter is built over mDatas and msgBase.host, wrapped
     * with one empty header view and attached; later calls only refresh through that wrapper.
     */
    @Override
    public void notifyDataSetChanged() {
        if(mHeaderAndFooterWrapper == null)
        {
            moreAdapter = new ChannelMoreAdapter(mContext, mDatas,msgBase.host,resourceSource);
            mHeaderAndFooterWrapper = new HeaderAndFooterWrapper(moreAdapter);
            mHeaderAndFooterWrapper.addHeaderView(ViewUtil.getRecyclerViewEmptyHeader_ii(mContext));
            setAdapter(mHeaderAndFooterWrapper);
        }
        mHeaderAndFooterWrapper.notifyDataSetChanged();
    }

    @Override
    protected BaseRequest getBaseRequest()
    {
        return new MoreChannelRequest(pageSize,pageNo,categoryCode);
    }
}
