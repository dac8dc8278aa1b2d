// Stand-in for the Baidu map SDK (not served here): a line through points.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies its points and fixes them, the width and the colour when built; Baidu's Polyline can
 * change all three through setters.
 */
public class Polyline extends Overlay {
    private final List<LatLng> mPoints;
    private final int mWidth;
    private final int mColor;

    Polyline(List<LatLng> points, int width, int color, int zIndex) {
        mPoints = new ArrayList<LatLng>(points);
        mWidth = width;
        mColor = color;
        mZIndex = zIndex;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getColor() {
        return mColor;
    }
}
