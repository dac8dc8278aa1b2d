/*
 * Hosts a Baidu map view and gives subclasses map, search and location helpers, and reports
 * results through empty hook methods that subclasses override. A subclass must call the matching
 * setup method before each feature will run: setOnGetGeoCodeResultListener before reverseGeoCode,
 * setOnGetSuggestionResultListener before requestSuggestion, and getMyLocation to receive
 * onMyLocation. getCarLocation sends a notify request for the default device, then polls for its
 * position with a Handler, retrying once a second until a result arrives or eleven polls have
 * failed. A successful poll stores the coordinates in preferences, where moveMaptoLast reads them
 * back; onDestroy releases the map, location client, pending polls and search objects.
 */
package com.valrivik.activity.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.LocationData;
import com.valrivik.request.GetSshMonitorDataRequest;
import com.valrivik.request.SshMonitorRequest;
import com.valrivik.utils.JsonStringUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.PreferenceUtils;
import com.valrivik.utils.StringUtils;
import com.valrivik.utils.okhttp.OkHttpUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The three interfaces make this activity the listener for map status, geocoder and suggestion
 * callbacks, but each one is only registered when its setter below is called.
 */
public class MapBaseActivity extends TopViewBaseActivity implements BaiduMap.OnMapStatusChangeListener, OnGetGeoCoderResultListener,
        OnGetSuggestionResultListener {

    WeakReference<Context> weakReference;
    public MapView mMapView;
    protected BaiduMap mBaiduMap;
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();

    private MarkerOptions mMarkerOptions;
    private HashMap<LatLng, InfoWindow> mInfoWindMap;

    public SharedPreferences mStatusSP;

    /**
     * The message code that triggers each poll; removeMessages uses it to cancel a pending retry.
     */
    private int GET_CAR_LOCATION = 0;
    private Handler mHandler;
    public float defaultZoom = 18;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initMap runs before mStatusSP is assigned, so nothing reached from initMap may read
        // preferences.
        initMap();
        mStatusSP = PreferenceUtils.getPreferences(this);
    }

    @Override
    protected void onDestroy() {
        // Each resource is nulled after release; the null checks in reverseGeoCode and
        // requestSuggestion then skip calls made after destroy.
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient = null;
        }

        if (mHandler != null) {
            // Removing the queued poll stops a retry from firing against a destroyed activity.
            mHandler.removeMessages(GET_CAR_LOCATION);
            mHandler = null;
        }
        if (mSuggestionSearch != null) {
            mSuggestionSearch.destroy();
            mSuggestionSearch = null;
        }
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }

        super.onDestroy();
    }

    /**
     * 初始化地图控制
     */
    public void initMap() {
        // The map view is built from the inherited mContext and attached to no layout here, so a
        // subclass has to add mMapView to its own views.
        weakReference = new WeakReference<Context>(mContext);
        mMapView = new MapView(weakReference.get());
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        setMarkerClick();
    }

    private GeoCoder mSearch = null;

    public void setOnMapStatusChangeListener() {
        mBaiduMap.setOnMapStatusChangeListener(this);
    }

    public void setOnGetGeoCodeResultListener() {
        //实例化地理编码查询
        mSearch = GeoCoder.newInstance();
        //给地理编码组件设置监听
        mSearch.setOnGetGeoCodeResultListener(this);
    }

    /**
     * POI数据
     *
     * @param latLng
     */
    public void reverseGeoCode(LatLng latLng) {
        // Nothing happens unless setOnGetGeoCodeResultListener has created the geocoder; results
        // arrive in onGetReverseGeoCodeResult.
        if (mSearch != null) {
            mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
        }
    }

    private SuggestionSearch mSuggestionSearch = null;

    public void setOnGetSuggestionResultListener() {
        // 初始化建议搜索模块，注册建议搜索事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
    }


    public void requestSuggestion(String key, String city) {
        // Nothing happens unless setOnGetSuggestionResultListener has run; results arrive in
        // onGetSuggestionResult.
        if (mSuggestionSearch != null) {
            mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(key).city(city));
        }
    }


    /**
     * Counts poll attempts in the current getCarLocation run; the failure callback reads it to
     * decide when to stop retrying.
     */
    private int LocationCount = 0;

    public void getCarLocation() {
        // This first request only notifies the device; its success starts polling by sending the
        // first GET_CAR_LOCATION message, and its failure goes straight to onCarLocationErr.
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                String msg = JsonStringUtil.getMessage(data);
                LogOrange.d("给车机发通知:" + msg);
                mHandler.sendEmptyMessage(GET_CAR_LOCATION);
            }

            @Override
            public void onFailure(Exception e) {
                LogOrange.d("给车机发通知:" + e.getMessage());
                onCarLocationErr(e);
            }
        }, new SshMonitorRequest(OrangeApplication.loginData.data.defaultDevice.deviceSn, "1"));
        LocationCount = 0;
        // The Handler is bound to the calling thread's Looper, so getCarLocation must be called on
        // a thread that has one, such as the main thread.
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                // Each delivered message is one poll: the count goes up and a data request is
                // posted with resultCallback.
                LocationCount++;
                OkHttpUtils.post(myHttpCycleContext, resultCallback,
                        new GetSshMonitorDataRequest(OrangeApplication.loginData.data.defaultDevice.deviceSn, "1"));
                return false;
            }
        });
    }

    private OkHttpUtils.ResultCallback<LocationData> resultCallback = new OkHttpUtils.ResultCallback<LocationData>() {
        @Override
        public void onSuccess(LocationData locationData) {
            //保存car位置
            onSaveLocationData(locationData);
            // Preferences are written before the hook runs, so a subclass can call moveMaptoLast
            // from onCarLocationSucceed.
            onCarLocationSucceed(locationData);
            mHandler.removeMessages(GET_CAR_LOCATION);
        }


        @Override
        public void onFailure(Exception e) {
            // The first poll sets the count to 1, so failures at counts 1 to 10 schedule another
            // poll a second later, and the eleventh failure ends polling with onCarLocationErr.
            if (LocationCount > 10) {
                mHandler.removeMessages(GET_CAR_LOCATION);
                onCarLocationErr(e);
            } else {
                mHandler.sendEmptyMessageDelayed(GET_CAR_LOCATION, 1000);

            }

        }
    };

    public void onCarLocationSucceed(LocationData locationData) {
    }

    public void onCarLocationErr(Exception e) {

    }

    /**
     * 获取手机位置
     */
    public void getMyLocation() {
        //定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        // GPS is switched on, fixes use bd09ll coordinates, and a scan span of 1000 ms asks for
        // repeated updates.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * 手机位置监听回调
     *
     * @param location
     */
    public void onMyLocation(BDLocation location) {

    }

    /**
     * Receives fixes from the client started in getMyLocation.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //如果不需要定位服务就停止掉，提高效率，省电
            mLocClient.stop();
            onMyLocation(location);
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * 保存车机位置
     *
     * @param locationData
     */
    public void onSaveLocationData(LocationData locationData) {
        SharedPreferences.Editor editor = mStatusSP.edit();
        Double longitude = StringUtils.toDouble(locationData.getData().members.getLng());
        Double latitude = StringUtils.toDouble(locationData.getData().members.getLat());
        // Coordinates are narrowed from double to float, so they keep only about seven significant
        // digits.
        editor.putFloat("shared_current_latitude", (float) latitude.doubleValue());
        editor.putFloat("shared_current_longitude", (float) longitude.doubleValue());
        editor.commit();
    }

    /**
     * 移至上次定位点
     */
    public void moveMaptoLast() {
        // A missing key reads as 0.
        LatLng mLatLng = new LatLng(mStatusSP.getFloat("shared_current_latitude", 0),
                mStatusSP.getFloat("shared_current_longitude", 0));
        // A zero in either coordinate counts as no saved position, and the map stays where it is.
        if (mLatLng.longitude == 0 || mLatLng.latitude == 0) {
            return;
        }
        animateMoveMap(mLatLng);
    }


    private void setMarkerClick() {
        //标记点击事件
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                mapMarkerClick(marker);
                return false;
            }
        });
    }

    public void mapMarkerClick(Marker marker) {

    }

    public void animateMoveMap(LatLng latLng) {
        // Only the target is set, so the current zoom level is kept.
        MapStatus.Builder builder = new MapStatus.Builder().target(latLng);
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    public void animateMoveMap(LatLng latLng, float level) {
        // Centers on the point and sets zoom 17 in a single animated update.
        MapStatusUpdate mapstatusupdate = MapStatusUpdateFactory.newLatLngZoom(latLng, 17.0F);
        mBaiduMap.animateMapStatus(mapstatusupdate);
    }

    /**
     * 标记卡片
     *
     * @param mLatlng
     * @param mResource
     */
    public Marker addMarker(LatLng mLatlng, int mResource, int mIndex) {
        //构建Marker图标, for each position and icon asked for
        mMarkerOptions = new MarkerOptions().position(mLatlng)
                .icon(BitmapDescriptorFactory.fromResource(mResource)).draggable(true).zIndex(mIndex);
        //在地图上添加Marker，并显示
        return (Marker) mBaiduMap.addOverlay(mMarkerOptions);
    }

    /**
     * 信息卡
     *
     * @param mLatlng
     * @param mView
     */
    public void showInfoWindows(LatLng mLatlng, View mView, int yOffset) {
        // Caches one InfoWindow per LatLng key; a later call whose point matches a cached key
        // reuses the first bitmap, so later changes to mView are not shown.
        InfoWindow mInfoWindow = null;
        if (mInfoWindMap == null) {
            mInfoWindMap = new HashMap<LatLng, InfoWindow>();
        } else {
            mInfoWindow = mInfoWindMap.get(mLatlng);
        }
        if (mInfoWindow == null) {
            // The view is captured as a bitmap at this point and raised by yOffset, and the null
            // argument means the window has no click listener.
            mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(mView), mLatlng, yOffset, null);
            mInfoWindMap.put(mLatlng, mInfoWindow);
        }
        // Showing a window replaces any window already shown, and hideInfoWindows removes it.
        mBaiduMap.showInfoWindow(mInfoWindow);
    }

    public void hideInfoWindows() {
        mBaiduMap.hideInfoWindow();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

    }


    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {

    }
}
