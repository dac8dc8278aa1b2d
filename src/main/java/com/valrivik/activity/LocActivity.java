/*
 * Shows the car's reported position on a map, with an info window holding its address. On create
 * it moves the map to the last position and requests the car location. Results arrive in
 * onCarLocationSucceed or onCarLocationErr. On success it animates to the point, adds a car marker
 * and builds the address TextView. It then shows the address from the data at once, or starts a
 * reverse geocode whose result fills the same view. The refresh button repeats the request with
 * the loading overlay shown, and tapping the car marker shows or hides the info window.
 */
package com.valrivik.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.valrivik.R;
import com.valrivik.activity.base.MapBaseActivity;
import com.valrivik.autolayout.utils.AutoUtils;
import com.valrivik.domain.LocationData;
import com.valrivik.utils.StringUtils;
import com.valrivik.utils.ToastUtil;
import com.valrivik.view.LoadLayout;
import com.valrivik.view.TopTitleView;

import java.util.List;

public class LocActivity extends MapBaseActivity {

	private TopTitleView mTopTitleView;
	private LoadLayout loadLayout;
	private LinearLayout ll_map_content;
	private LatLng mLatLng;
	/**
	 * Set from defaultZoom and passed as the third argument of addMarker.
	 */
	private int index;
	private String TAG = "LocActivity";
	/**
	 * Starts false and flips on each tap of the car marker; true means the next tap shows the
	 * window, false means it hides it.
	 */
	private boolean isShowInfo = false;
	/**
	 * The car marker; mapMarkerClick compares taps against it by reference.
	 */
	private Marker mAddMarker;
	private GeoCoder mSearch = null; // 搜索模块，也可去掉地图模块独立使用
	/**
	 * Shared info-window content, filled by both the direct-address path and the reverse-geocode
	 * path; null until the first successful fetch.
	 */
	private TextView addr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loc);
		// initData runs first, so the location request starts before loadLayout and the map
		// container are looked up.
		initData();
		initView();
	}

	private void initView() {
		// The int cast drops any fractional part of defaultZoom, e.g. 15.5 becomes 15.
		index = (int) defaultZoom ;
		mTopTitleView = (TopTitleView) findViewById(R.id.location_top);
		mTopTitleView.initTopView(TopTitleView.PAGE_LOCATION);
		mTopTitleView.iv_refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlay is hidden again by the error callback, the direct-address branch or
				// the reverse-geocode result.
				loadLayout.show();
				getCarLocation();
			}
		});
		ll_map_content = (LinearLayout) findViewById(R.id.ll_map_content);
		loadLayout = (LoadLayout) findViewById(R.id.load_layout);
		// Attaches the map view held by the base class into this layout's container.
		ll_map_content.addView(mMapView);

	}

	private void initData() {
		moveMaptoLast();
		getCarLocation();
	}

	/**
	 * 获取车辆位置信息失败
	 */
	@Override
	public void onCarLocationErr(Exception e) {
		loadLayout.hide();
		ToastUtil.showShortToast(this, e.getMessage());
	}

	/**
	 * 获取车辆位置信息成功
	 */
	@Override
	public void onCarLocationSucceed(LocationData locationData) {
		// Coordinates arrive as strings and are parsed to doubles before building the LatLng.
		double lat = StringUtils.toDouble(locationData.getData().members.getLat());
		double lng = StringUtils.toDouble(locationData.getData().members.getLng());
		mLatLng = new LatLng(lat, lng);
		// 地图动画移动到指定经纬度
		animateMoveMap(mLatLng, defaultZoom);
		// 添加地图Marker
		mAddMarker = addMarker(mLatLng, R.mipmap.icon_car_location, index);
		// 创建初始化mSearch对象
		mSearch = GeoCoder.newInstance();
		// The listener is this activity, so reverse-geocode results come back to
		// onGetReverseGeoCodeResult.
		mSearch.setOnGetGeoCodeResultListener(this);
		addr = new TextView(mContext);
		addr.setTextColor(getResources().getColor(R.color.txt_primary_blue));
		// Text size is the dimension resource in pixels, scaled by AutoUtils to the screen height.
		addr.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				AutoUtils.getPercentHeightSize((int) (getResources().getDimension(R.dimen.item_txt_size))));
		addr.setBackgroundResource(R.drawable.shape_info_windows_black);
		addr.setPadding(AutoUtils.getPercentHeightSize(100), AutoUtils.getPercentHeightSize(60),
				AutoUtils.getPercentHeightSize(100), AutoUtils.getPercentHeightSize(60));
		// With an address already present the window shows at once; otherwise the overlay stays up
		// until the reverse geocode answers.
		if (!TextUtils.isEmpty(locationData.getData().members.getAddr())) {
			loadLayout.hide();
			addr.setText("您的爱车当前位置:\n" + locationData.getData().members.getAddr());
			// -300 is the offset handed to showInfoWindows, the same value used at every call in
			// this class.
			showInfoWindows(mLatLng, addr, -300);
		} else {
			reverseGeoCode(new LatLng(lat, lng));
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		loadLayout.hide();
		// A null or failed result only shows a toast; the overlay is already hidden above, and no
		// window appears.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		List<PoiInfo> poiList = result.getPoiList();
		// Only the first POI's address is shown; an empty or null list leaves the window
		// unchanged.
		if (poiList != null && poiList.size() > 0) {
			PoiInfo poiInfo = poiList.get(0);
			addr.setText("您的爱车当前位置:\n" + poiInfo.address);
			showInfoWindows(mLatLng, addr, -300);
		}
	}

	@Override
	public void reverseGeoCode(LatLng mLatLng) {
		// 执行反地理编码，根据经纬度找address
		if (mSearch != null) {
			mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mLatLng));
		}
	}

	@Override
	public void mapMarkerClick(Marker marker) {
		// Taps on any other marker are ignored.
		if (mAddMarker == marker) {
			if (isShowInfo) {
				showInfoWindows(mLatLng, addr, -300);
			} else {
				hideInfoWindows();
			}
			isShowInfo = !isShowInfo;
		}
	}


}
