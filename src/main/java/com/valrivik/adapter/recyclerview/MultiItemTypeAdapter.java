/*
 * Lets a RecyclerView show items of several layouts. Delegates are stored under keys 0, 1, 2 in
 * the order added, and getItemViewType returns the key of the first delegate that accepts the
 * item. onCreateViewHolder inflates that delegate's layout. onBindViewHolder binds through the
 * delegate found by the holder's own view type.
 */
package com.valrivik.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.valrivik.adapter.recyclerview.base.ItemViewDelegate;
import com.valrivik.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * RecyclerView adapter whose items are made by the first added ItemViewDelegate that accepts the
 * item; each delegate is one view type. Delegates get the holder's adapter position, which counts
 * the headers of a wrapping adapter.
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected List<T> mDatas;

    private SparseArray<ItemViewDelegate<T>> mDelegates = new SparseArray<ItemViewDelegate<T>>();

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> itemViewDelegate) {
        mDelegates.put(mDelegates.size(), itemViewDelegate);
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        T item = mDatas.get(position);
        for (int i = 0; i < mDelegates.size(); i++) {
            if (mDelegates.valueAt(i).isForViewType(item, position)) {
                return mDelegates.keyAt(i);
            }
        }
        // An item that no delegate accepts throws, so the delegates together must cover every
        // item.
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemViewDelegate<T> delegate = mDelegates.get(viewType);
        return ViewHolder.createViewHolder(mContext, parent, delegate.getItemViewLayoutId());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item is fetched by the bound position. The delegate receives getAdapterPosition()
        // instead, which is NO_POSITION (-1) while an update is pending. For example, under a
        // wrapper with one header, item 0 is passed as 1.
        convert(holder, mDatas.get(position), holder.getAdapterPosition());
    }

    protected void convert(ViewHolder holder, T t, int position) {
        // The holder's type was fixed at creation, so the delegates are not asked again here.
        mDelegates.get(holder.getItemViewType()).convert(holder, t, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
