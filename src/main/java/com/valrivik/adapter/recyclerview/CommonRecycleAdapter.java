/*
 * Turns the multi-type RecyclerView adapter into a single-layout one. The constructor registers
 * one delegate that accepts every item, inflates layoutId for each item and sends binding to the
 * subclass's convert.
 */
package com.valrivik.adapter.recyclerview;

import android.content.Context;

import com.valrivik.adapter.recyclerview.base.ItemViewDelegate;
import com.valrivik.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * RecyclerView adapter with one item layout; subclasses fill an item in convert.
 */
public abstract class CommonRecycleAdapter<T> extends MultiItemTypeAdapter<T> {

    public CommonRecycleAdapter(Context context, final int layoutId, List<T> datas) {
        super(context, datas);
        addItemViewDelegate(new ItemViewDelegate<T>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutId;
            }

            @Override
            public boolean isForViewType(T item, int position) {
                // Because it accepts every item, this delegate always wins, so every item has view
                // type 0.
                return true;
            }

            @Override
            public void convert(ViewHolder holder, T t, int position) {
                CommonRecycleAdapter.this.convert(holder, t, position);
            }
        });
    }

    @Override
    protected abstract void convert(ViewHolder holder, T t, int position);
}
