// Stand-in for SwipeToLoadLayout (not served here): a header told when refreshing starts.
package com.aspsine.swipetoloadlayout;

public interface SwipeRefreshTrigger {
    void onRefresh();
}
