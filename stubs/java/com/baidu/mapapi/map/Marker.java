// Stand-in for the Baidu map SDK (not served here): an icon at a point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private LatLng mPosition;
    private final BitmapDescriptor mIcon;
    private final boolean mDraggable;

    Marker(LatLng position, BitmapDescriptor icon, boolean draggable, int zIndex) {
        mPosition = position;
        mIcon = icon;
        mDraggable = draggable;
        mZIndex = zIndex;
    }

    /**
     * Null is kept here; the Baidu SDK rejects a null position with IllegalArgumentException.
     */
    public void setPosition(LatLng position) {
        mPosition = position;
        if (mMap != null) {
            mMap.overlaysChanged();
        }
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public boolean isDraggable() {
        return mDraggable;
    }
}
