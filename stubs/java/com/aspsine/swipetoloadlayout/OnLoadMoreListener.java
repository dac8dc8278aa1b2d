// Stand-in for SwipeToLoadLayout (not served here): called when SwipeToLoadLayout starts to load more.
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
