// Stand-in for SwipeToLoadLayout (not served here): called when SwipeToLoadLayout starts to refresh.
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
