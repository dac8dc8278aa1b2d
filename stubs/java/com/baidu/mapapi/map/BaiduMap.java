// Stand-in for the Baidu map SDK (not served here): keeps the map status, overlays and info window
// the app sets (getMapStatus, getOverlays, getShownInfoWindow) and tells its listeners of changes
// on the main looper. It starts centred on the phone's place (system property valrivik.location).
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView mView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private final Projection mProjection = new Projection(this);
    private MapStatus mStatus;
    private InfoWindow mInfoWindow;
    private OnMapStatusChangeListener mStatusListener;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapLoadedCallback mLoadedCallback;
    private boolean mLoaded;

    BaiduMap(MapView view) {
        mView = view;
        String[] location = System.getProperty("valrivik.location", "31.2304,121.4737").split(",");
        mStatus = new MapStatus(new LatLng(Double.parseDouble(location[0].trim()),
                Double.parseDouble(location[1].trim())), 12f);
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        moveTo(update.applyTo(mStatus));
    }

    /**
     * This moves at once, exactly as setMapStatus does, unlike the Baidu SDK, which animates to
     * the new status.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        moveTo(update.applyTo(mStatus));
    }

    private void moveTo(final MapStatus status) {
        mStatus = status;
        mView.invalidate();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener listener = mStatusListener;
                if (listener != null) {
                    listener.onMapStatusChangeStart(status);
                    listener.onMapStatusChange(status);
                    listener.onMapStatusChangeFinish(status);
                }
            }
        });
    }

    void dragged(MapStatus status, boolean first, boolean last) {
        mStatus = status;
        mView.invalidate();
        if (mStatusListener != null) {
            if (first) {
                mStatusListener.onMapStatusChangeStart(status);
            }
            mStatusListener.onMapStatusChange(status);
            if (last) {
                mStatusListener.onMapStatusChangeFinish(status);
            }
        }
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.mMap = this;
        mOverlays.add(overlay);
        mView.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
        mView.invalidate();
    }

    void overlaysChanged() {
        mView.invalidate();
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(mOverlays);
    }

    public void showInfoWindow(InfoWindow infoWindow) {
        mInfoWindow = infoWindow;
        mView.invalidate();
    }

    public void hideInfoWindow() {
        mInfoWindow = null;
        mView.invalidate();
    }

    public InfoWindow getShownInfoWindow() {
        return mInfoWindow;
    }

    public Projection getProjection() {
        return mProjection;
    }

    int getWidth() {
        return mView.getWidth();
    }

    int getHeight() {
        return mView.getHeight();
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        mStatusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    void markerClicked(Marker marker) {
        if (mMarkerClickListener != null) {
            mMarkerClickListener.onMarkerClick(marker);
        }
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mLoadedCallback = callback;
        if (mLoaded) {
            postLoaded();
        }
    }

    void loaded() {
        if (!mLoaded) {
            mLoaded = true;
            postLoaded();
        }
    }

    private void postLoaded() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mLoadedCallback != null) {
                    mLoadedCallback.onMapLoaded();
                }
            }
        });
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
