/*
 * Holds one list row. get inflates a new row when nothing is recycled, and the holder stores
 * itself in the row's tag, so a recycled row gives back the same holder with its position updated.
 * getView finds a child by id once and caches it. Each setter uses that child and returns this, so
 * calls can be chained.
 */
package com.valrivik.adapter.abslistview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valrivik.utils.PhotoUtils;

/**
 * Row holder of an AbsListView adapter: kept in the tag of the row view, it caches the row's child
 * views by id.
 */
public class ViewHolder {
    private SparseArray<View> mViews;
    protected int mPosition;
    private View mConvertView;
    private Context mContext;

    public ViewHolder(Context context, View itemView, ViewGroup parent, int position) {
        mContext = context;
        mConvertView = itemView;
        mPosition = position;
        mViews = new SparseArray<View>();
        // Storing the holder in the tag is what lets get recover it from a recycled row.
        mConvertView.setTag(this);
    }

    /**
     * convertView must be a row created here, or the cast of its tag fails. A reused row keeps the
     * layout it was inflated with, which fits because the list only passes back rows of the same
     * view type.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            return new ViewHolder(context, itemView, parent, position);
        } else {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.mPosition = position;
            return holder;
        }
    }

    /**
     * The cast is unchecked, so asking for the wrong view class fails where the result is used. An
     * id missing from the row caches null and is searched for again on every call.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    /**
     * Loads a picture from a URL or a local file path.
     */
    public ViewHolder setImageResource(int viewId, String url) {
        ImageView view = getView(viewId);
        // Glide ties the load to mContext, and a new load into a recycled row's view replaces the
        // earlier request on that view.
        Glide.with(mContext).load(url).into(view);
        return this;
    }

    public ViewHolder setImageRoundResource(int viewId, String url) {
        ImageView view = getView(viewId);
        PhotoUtils.setRoundPhoto(mContext, url, view);
        return this;
    }

    public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
        ImageView view = getView(viewId);
        view.setImageBitmap(bitmap);
        return this;
    }

    public ViewHolder setTextColorRes(int viewId, int colorRes) {
        TextView view = getView(viewId);
        // colorRes must be a color resource id. It is resolved through the single-argument
        // Resources.getColor, without a theme.
        view.setTextColor(mContext.getResources().getColor(colorRes));
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        // Hidden views use GONE, so they take no space in the row.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }
}
