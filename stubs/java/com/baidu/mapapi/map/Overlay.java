// Stand-in for the Baidu map SDK (not served here): something drawn on the map, removable.
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap mMap;
    int mZIndex;

    public void remove() {
        if (mMap != null) {
            mMap.removeOverlay(this);
            mMap = null;
        }
    }

    public int getZIndex() {
        return mZIndex;
    }
}
