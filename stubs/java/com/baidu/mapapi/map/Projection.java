// Stand-in for the Baidu map SDK (not served here): turns points into pixels of the map view,
// the centre of the view being the map centre and a tile of 256 px spanning 360 / 2^zoom degrees.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final BaiduMap mMap;

    Projection(BaiduMap map) {
        mMap = map;
    }

    public Point toScreenLocation(LatLng latLng) {
        MapStatus status = mMap.getMapStatus();
        double degreesPerPixel = 360d / (256d * Math.pow(2, status.zoom));
        int x = (int) Math.round(mMap.getWidth() / 2d + (latLng.longitude - status.target.longitude) / degreesPerPixel);
        int y = (int) Math.round(mMap.getHeight() / 2d - (latLng.latitude - status.target.latitude) / degreesPerPixel);
        return new Point(x, y);
    }
}
