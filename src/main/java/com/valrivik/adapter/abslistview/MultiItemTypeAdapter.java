/*
 * Lets an AbsListView show rows of several layouts. Delegates are stored under keys 0, 1, 2 in the
 * order they are added, and that key is a row's view type. getItemViewType asks each delegate in
 * turn and takes the first one that accepts the item. getView picks the delegate by that type,
 * gets a ViewHolder for its layout (reusing a recycled row) and binds through convert. Delegates
 * have to be added before the list reads the view type count.
 */
package com.valrivik.adapter.abslistview;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrivik.adapter.abslistview.base.ItemViewDelegate;

import java.util.List;

/**
 * AbsListView adapter whose rows are made by the first added ItemViewDelegate that accepts the
 * item; each delegate is one view type.
 */
public class MultiItemTypeAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;

    private SparseArray<ItemViewDelegate<T>> mDelegates = new SparseArray<ItemViewDelegate<T>>();

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> itemViewDelegate) {
        // The key is the current size, so keys run from 0 to n-1 and stay below getViewTypeCount,
        // as the list requires.
        mDelegates.put(mDelegates.size(), itemViewDelegate);
        return this;
    }

    private boolean useItemViewDelegateManager() {
        return mDelegates.size() > 0;
    }

    @Override
    public int getViewTypeCount() {
        if (useItemViewDelegateManager()) {
            return mDelegates.size();
        }
        // With no delegates this falls back to BaseAdapter's single type, but getView still needs
        // at least one delegate to build a row.
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (useItemViewDelegateManager()) {
            T item = mDatas.get(position);
            for (int i = 0; i < mDelegates.size(); i++) {
                if (mDelegates.valueAt(i).isForViewType(item, position)) {
                    return mDelegates.keyAt(i);
                }
            }
            // An item that no delegate accepts throws here, so some delegate has to accept every
            // item the list may hold.
            throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position);
        }
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewDelegate<T> delegate = mDelegates.get(getItemViewType(position));
        ViewHolder viewHolder = ViewHolder.get(mContext, convertView, parent, delegate.getItemViewLayoutId(), position);
        convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }

    protected void convert(ViewHolder viewHolder, T item, int position) {
        // The type is worked out again here, so isForViewType must give the same answer for the
        // same item and position as it did in getView.
        ItemViewDelegate<T> delegate = mDelegates.get(getItemViewType(position));
        delegate.convert(viewHolder, item, position);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
