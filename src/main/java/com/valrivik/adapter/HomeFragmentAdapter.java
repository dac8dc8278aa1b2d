/*
 * Fills a grid with cells that each show mIcons[i] above mTitles[i]. A recycled cell view is
 * reused, and only its icon and text are set again.
 */
package com.valrivik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrivik.R;

/**
 * Cells of the function grid of the device page: an icon above its title, paired by index.
 */
public class HomeFragmentAdapter extends BaseAdapter {
    private Context mContext;
    private int[] mIcons;
    private String[] mTitles;

    public HomeFragmentAdapter(Context context, int[] icons, String[] titles) {
        mContext = context;
        mIcons = icons;
        mTitles = titles;
    }

    @Override
    public int getCount() {
        // The titles set the count, so the icons array needs at least as many entries, or getView
        // throws at the missing index.
        return mTitles.length;
    }

    @Override
    public Object getItem(int position) {
        return mTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is kept, so the two children are found by id again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.base_item_home_grid, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.base_grid_icon);
        TextView title = (TextView) convertView.findViewById(R.id.base_grid_title);
        icon.setImageResource(mIcons[position]);
        title.setText(mTitles[position]);
        return convertView;
    }
}
