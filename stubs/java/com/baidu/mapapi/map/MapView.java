// Stand-in for the Baidu map SDK (not served here): a view that draws the overlays and the info
// window of its BaiduMap on a plain background; dragging moves the centre, a tap on a marker
// clicks it. The map counts as loaded once the view has a size.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class MapView extends FrameLayout {
    private final BaiduMap mMap = new BaiduMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private MapStatus mDownStatus;
    private boolean mDragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(0xFFEDEAE2);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public BaiduMap getMap() {
        return mMap;
    }

    /**
     * This is ignored in this stub, while the SDK's MapView shows or hides its zoom buttons.
     */
    public void showZoomControls(boolean show) {
    }

    /**
     * onResume and onPause do nothing here, unlike the SDK's MapView, which resumes and pauses map
     * rendering along with the activity.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * This only clears the three listeners, while the SDK's onDestroy releases the map itself.
     */
    public void onDestroy() {
        mMap.setOnMapStatusChangeListener(null);
        mMap.setOnMarkerClickListener(null);
        mMap.setOnMapLoadedCallback(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (right > left && bottom > top) {
            mMap.loaded();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = mMap.getProjection();
        for (Overlay overlay : mMap.getOverlays()) {
            if (overlay instanceof Polyline) {
                Polyline line = (Polyline) overlay;
                mPaint.setColor(line.getColor());
                mPaint.setStrokeWidth(line.getWidth());
                List<LatLng> points = line.getPoints();
                for (int i = 1; i < points.size(); i++) {
                    Point a = projection.toScreenLocation(points.get(i - 1));
                    Point b = projection.toScreenLocation(points.get(i));
                    canvas.drawLine(a.x, a.y, b.x, b.y, mPaint);
                }
            }
        }
        for (Overlay overlay : mMap.getOverlays()) {
            if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                Point p = projection.toScreenLocation(marker.getPosition());
                Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
                if (icon != null) {
                    canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), null);
                } else {
                    mPaint.setColor(Color.RED);
                    canvas.drawCircle(p.x, p.y, 12, mPaint);
                }
            }
        }
        InfoWindow window = mMap.getShownInfoWindow();
        View view = window == null || window.getBitmapDescriptor() == null ? null : window.getBitmapDescriptor().getView();
        if (view != null) {
            view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            Point p = projection.toScreenLocation(window.getPosition());
            canvas.save();
            canvas.translate(p.x - view.getMeasuredWidth() / 2f, p.y + window.getYOffset() - view.getMeasuredHeight() / 2f);
            view.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Only a one-finger drag and a tap on a marker are handled here. Pinch zoom and the SDK map's
     * other gestures have no effect.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDownStatus = mMap.getMapStatus();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - mDownX;
                float dy = event.getY() - mDownY;
                boolean up = event.getActionMasked() == MotionEvent.ACTION_UP;
                boolean first = !mDragging && Math.hypot(dx, dy) > mTouchSlop;
                if (first || mDragging) {
                    mDragging = true;
                    double degreesPerPixel = 360d / (256d * Math.pow(2, mDownStatus.zoom));
                    LatLng target = new LatLng(mDownStatus.target.latitude + dy * degreesPerPixel,
                            mDownStatus.target.longitude - dx * degreesPerPixel);
                    mMap.dragged(new MapStatus(target, mDownStatus.zoom), first, up);
                } else if (up) {
                    clickMarkerAt(event.getX(), event.getY());
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void clickMarkerAt(float x, float y) {
        float radius = 24 * getResources().getDisplayMetrics().density;
        List<Overlay> overlays = mMap.getOverlays();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i) instanceof Marker) {
                Marker marker = (Marker) overlays.get(i);
                Point p = mMap.getProjection().toScreenLocation(marker.getPosition());
                if (Math.hypot(p.x - x, p.y - y) <= radius) {
                    mMap.markerClicked(marker);
                    return;
                }
            }
        }
    }
}
