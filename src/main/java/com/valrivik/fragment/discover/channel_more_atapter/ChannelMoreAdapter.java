/*
 * Builds a multi-type list adapter over content items by registering three row delegates, each
 * given the same host prefix and resourceSource; the delegates pick rows by resType, and picture
 * rows are further split by how many URLs resUrl holds.
 */
package com.valrivik.fragment.discover.channel_more_atapter;

import android.content.Context;

import com.valrivik.adapter.recyclerview.MultiItemTypeAdapter;

import java.util.List;

public class ChannelMoreAdapter extends MultiItemTypeAdapter<Object> {
    public ChannelMoreAdapter(Context context, List<Object> datas,String host,int resourceSource) {
        super(context,datas);
        addItemViewDelegate(new VideoItemDelagate(host,resourceSource));
        addItemViewDelegate(new PicMoreItemDelagate(host,resourceSource));
        addItemViewDelegate(new PicOneItemDelagate(host,resourceSource));
    }
}
