// Stand-in for the Baidu map SDK (not served here): describes a polyline.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
    private List<LatLng> mPoints = new ArrayList<LatLng>();
    private int mWidth = 5;
    private int mColor = 0xFF000000;
    private int mZIndex;

    public PolylineOptions width(int width) {
        mWidth = width;
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        // Takes any list, even null or one with fewer than two points, which the Baidu SDK
        // rejects.
        mPoints = points;
        return this;
    }

    public PolylineOptions zIndex(int zIndex) {
        mZIndex = zIndex;
        return this;
    }

    @Override
    Overlay newOverlay() {
        return new Polyline(mPoints, mWidth, mColor, mZIndex);
    }
}
