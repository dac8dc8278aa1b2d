/*
 * Replays a recorded route from the intent's TrackData on a Baidu map: a polyline through every
 * point, start and stop markers, and a car marker that steps along the points. onCreate reads the
 * data, centres the map on the first point and adds the overlays. The map-loaded callback stores
 * the projection and posts the first message. Each message moves the car, recentres the map if the
 * car is off screen, and posts the next step. onDestroy tears down the map, recycles the icons and
 * drops any pending step.
 */
package com.valrivik.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.domain.TrackData;
import com.valrivik.utils.ScreenUtils;
import com.valrivik.view.TopTitleView;

public class TrackActivity extends TopViewBaseActivity {

    /**
     * Starting zoom for the first point; initOverlay also reuses it, truncated to 12, as the
     * z-index of the markers and the polyline.
     */
    public float defaultZoom = 12.0f;
    private TrackData mTrackData;
    MapView mMapView;
    BaiduMap mBaiduMap;
    Polyline mPolyline;
    private int index;
    private Marker mMarkerA;
    private Marker mMarkerB;
    private LatLng llA;
    private LatLng llB;
    private MarkerOptions ooA;
    private MarkerOptions ooB;
    private Marker mMarkerCar;
    private MarkerOptions ooCar;
    private LatLng mLatLng;
    private Projection projection;
    private int dataSize;
    private int count;
    private int screenWidth;
    private int screenHeight;
    private Handler mHandler;

    //绘制过程需要用到的绘制图片资源
    BitmapDescriptor mRedTexture = BitmapDescriptorFactory.fromAsset("icon_road_red_arrow.png");
    BitmapDescriptor mBlueTexture = BitmapDescriptorFactory.fromAsset("icon_road_blue_arrow.png");
    BitmapDescriptor mGreenTexture = BitmapDescriptorFactory.fromAsset("icon_road_green_arrow.png");
    /**
     * Icons for the start, stop and moving-car markers; all three are recycled in onDestroy.
     */
    BitmapDescriptor bdStart = BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_start);
    BitmapDescriptor bdStop = BitmapDescriptorFactory.fromResource(R.mipmap.icon_map_stop);
    BitmapDescriptor bdCar = BitmapDescriptorFactory.fromResource(R.mipmap.icon_move);
    private int UPDATA_THRACE = 0;
    private int SPACE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);
        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.trace_map_top);
        topTitleView.setCenterTitle(getString(R.string.trail_check));
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mMapView.showZoomControls(false);
        mTrackData = (TrackData) getIntent().getSerializableExtra("trace_data");
        screenWidth = ScreenUtils.getScreenWidth(mContext);
        screenHeight = ScreenUtils.getScreenHeight(mContext);
        dataSize = mTrackData.getLatLngs().size();
        // Each step reads point count, so the handler relies on count staying below dataSize,
        // which the check before re-posting keeps.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // projection is only set in the map-loaded callback, so no step runs before the
                // map has loaded.
                if (projection != null) {
                    LatLng mLatLng = mTrackData.getLatLngs().get(count);
                    Point p = mBaiduMap.getProjection().toScreenLocation(mLatLng);
                    // Converts the point to screen pixels and pans only when it falls outside
                    // 0..screenWidth horizontally or 0..screenHeight vertically, so the camera
                    // follows the car without moving on every step.
                    if (p.x > screenWidth || p.x < 0) {
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mLatLng));
                    } else if (p.y > screenHeight || p.y < 0) {
                        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mLatLng));
                    }
                    mMarkerCar.setPosition(mLatLng);
                    // Steps over every other point. With 7 points the car visits 0, 2, 4 and 6,
                    // then count becomes 8 and posting stops. With 6 points it stops after 4.
                    count += 2;
                    if (count < dataSize)
                        mHandler.sendEmptyMessage(UPDATA_THRACE);
                }
            }
        };
        mLatLng = mTrackData.getLatLngs().get(0);
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(mLatLng, defaultZoom));
        mBaiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                projection = mBaiduMap.getProjection();
                mHandler.sendEmptyMessage(UPDATA_THRACE);
            }
        });
        // initOverlay must run first because it sets index, which addCustomElementsDemo uses as
        // the polyline's z-index.
        initOverlay();
        addCustomElementsDemo();
    }

    /**
     * 添加路线
     */
    public void addCustomElementsDemo() {
        OverlayOptions ooPolyline = new PolylineOptions()
                .width(10)
                .color(0xFF393D59)
                .points(mTrackData.getLatLngs())
                .zIndex(index);
        mPolyline = (Polyline) mBaiduMap.addOverlay(ooPolyline);
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removes the route and destroys the map before recycling the icons it drew with, then
        // clears queued steps so none runs after teardown.
        mPolyline.remove();
        mMapView.removeAllViews();
        mMapView.onDestroy();
        // 回收 bitmap 资源
        mRedTexture.recycle();
        mBlueTexture.recycle();
        mGreenTexture.recycle();
        bdStart.recycle();
        bdStop.recycle();
        bdCar.recycle();
        mHandler.removeMessages(UPDATA_THRACE);
        mHandler = null;
        super.onDestroy();
    }

    /**
     * 添加起点、终点和车辆覆盖物
     */
    public void initOverlay() {
        // 12.0f truncates to 12, so all three markers and the polyline share one z-index.
        index = (int)defaultZoom;
        llA = mTrackData.getLatLngs().get(0);
        // Last recorded point; with a single point the start and stop markers sit on the same
        // spot.
        llB = mTrackData.getLatLngs().get(mTrackData.getLatLngs().size() - 1);
        ooA = new MarkerOptions().position(llA).icon(bdStart)
                .zIndex(index).draggable(true);
        mMarkerA = (Marker) mBaiduMap.addOverlay(ooA);

        ooB = new MarkerOptions().position(llB).icon(bdStop)
                .zIndex(index).draggable(true);
        mMarkerB = (Marker) mBaiduMap.addOverlay(ooB);

        // The car starts on the first point, under the start marker, where the first handler step
        // also places it.
        LatLng llCar = mTrackData.getLatLngs().get(0);
        ooCar = new MarkerOptions().position(llCar).icon(bdCar)
                .zIndex(index).draggable(true);
        mMarkerCar = (Marker) mBaiduMap.addOverlay(ooCar);
    }
}
