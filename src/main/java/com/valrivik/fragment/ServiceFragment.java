/*
 * Shows a service screen that pairs today's weather with the user's list of cars and their
 * violation counts, deducted points and fines. On creation it binds the widgets, starts a location
 * fix and loads the car list. The first location fix sets the city, which triggers a weather query
 * whose parsed answer fills the weather widgets. Car rows come from the server when logged in and
 * online, otherwise from the local database. Local cars not yet uploaded are pushed first, and
 * each successful upload marks them synced and re-queries the server. Event-bus messages tagged
 * "update_data" rerun these loads.
 */
package com.valrivik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valrivik.R;
import com.valrivik.activity.AddCarActivity;
import com.valrivik.activity.BrokenListActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.AllBrokenData;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.domain.ForecastData;
import com.valrivik.domain.ServiceCarData;
import com.valrivik.fragment.base.NavLeftBaseFragment;
import com.valrivik.request.AddBrokenCarRequest;
import com.valrivik.request.QueryBrokenRequest;
import com.valrivik.utils.AppStatusUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.NetStatusUtil;
import com.valrivik.utils.PreferenceUtils;
import com.valrivik.utils.TimeUtils;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.JsonUtils;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.LoadEmptyView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.simple.eventbus.Subscriber;

public class ServiceFragment extends NavLeftBaseFragment implements
		AdapterView.OnItemClickListener {
	private LocationClient mLocClient;
	private TextView mTemp;
	private TextView mCity;
	private TextView mDate;
	private TextView mDay;
	private TextView mWeather;
	private TextView mCanWash;
	private ListView mListView;
	private CommonAdapter<AllBrokenData.BrokenCarDetail> mAdapter;
	private ImageView mWeatherIcon;
	private String cityName;
	/**
	 * Created with the fragment but only registered with the client in getMyLocation, so it
	 * receives fixes only after that call.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	private LoadEmptyView mEmptyView;
	/**
	 * getBreakCar sends mPageNo and mPageSize, so the server is asked for page 1 of ten rows; no
	 * shown code changes these values.
	 */
	protected int mPageNo = 1;
	protected int mPageTotal = 0;
	protected int mPageSize = 10;
	/**
	 * The single list the adapter was built over, so parseCar and getLocalData clear and refill it
	 * in place and then call notifyDataSetChanged. onItemClick indexes it directly by row
	 * position.
	 */
	private ArrayList<AllBrokenData.BrokenCarDetail> mBrokenCars = new ArrayList<AllBrokenData.BrokenCarDetail>();

	/**
	 * Null until a weather answer passes the checks in parseWeather. fillWeather and
	 * setWeatherIcon read deep fields from it without checks, so they may run only when it is
	 * non-null.
	 */
	private ForecastData mForecastData;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getContext(), R.layout.fragment_service, null);
		// Must run before initCarData, because getLocalData and parseCar use mAdapter and
		// mEmptyView, which initView sets up. The location request is asynchronous, so weather
		// arrives later.
		initView(view);
		getMyLocation();
		initCarData();
		return view;
	}

	@Override
	protected void onLeftClick() {
		super.onLeftClick();
	}

	public void initView(View view) {
		if (null != view) {
			mTemp = (TextView) view.findViewById(R.id.temperature);
			mCity = (TextView) view.findViewById(R.id.city_name);
			mDate = (TextView) view.findViewById(R.id.date);
			mDay = (TextView) view.findViewById(R.id.day);
			mWeather = (TextView) view.findViewById(R.id.weather);
			mCanWash = (TextView) view.findViewById(R.id.can_wash);
			mListView = (ListView) view.findViewById(R.id.service_listView);
			mWeatherIcon = (ImageView) view.findViewById(R.id.weather_icon);
			mListView.setOnItemClickListener(this);
			mEmptyView = (LoadEmptyView) view.findViewById(R.id.empty_view);
			initDayAndDate();
			initAdapter();
		}
	}

	@Override
	protected void setupViews(View view) {
		super.setupViews(view);
		setHeaderTitle(R.string.query_traffic_violations);
		setHeaderRightSrc(R.mipmap.nav_add_n);
	}

	@Override
	protected void onRightClick() {
		// 打开添加车辆页面
		Intent intent = new Intent(getContext(), AddCarActivity.class);
		intent.putExtra("which_page", AddCarActivity.ADD_CAR_PAGE);
		startActivity(intent);
	}

	/**
	 * 定位
	 */
	public void getMyLocation() {
		// 定位初始化
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// Asks for a fix every 1000 ms; the listener stops the client after the first one, so in
		// practice one fix is used.
		option.setScanSpan(1000);
		// The address is needed because the listener reads the city and province from it.
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A click whose position equals the number of cars is ignored, so only rows backed by an
		// entry in mBrokenCars open the detail screen.
		if (position != mBrokenCars.size()) {
			LogOrange.d(mBrokenCars.get(position).cityName + "传递之前cityName");

			Intent intent = new Intent(getActivity(), BrokenListActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("carDetail", mBrokenCars.get(position));
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	// ////////////////////////////////////天气请求////////////////////////////
	private void getWeather(String cityName) {
		if (null != cityName) {
			// The one-argument encode uses the platform default charset to percent-encode the city
			// name for the query string.
			String encode = URLEncoder.encode(cityName);
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append("http://op.juhe.cn/onebox/weather/query");
			stringBuffer.append("?cityname=" + encode);
			stringBuffer.append("&key=YOUR_JUHE_API_KEY");
			OkHttpUtils.get(myHttpCycleContext, stringBuffer.toString(),
					new OkHttpUtils.ResultCallback<String>() {

						@Override
						public void onSuccess(String response) {
							// The fields are filled only after parsing sets mForecastData, since
							// fillWeather reads it; an error answer leaves it null and shows nothing.
							parseWeather(response);
							if (mForecastData != null) {
								fillWeather();
							}
						}

						@Override
						public void onFailure(Exception e) {

						}

					});
		}
	}

	/**
	 * 解析天气
	 * 
	 * @param result
	 */
	private void parseWeather(String result) {
		if (!TextUtils.isEmpty(result)) {
			mForecastData = new ForecastData();
			mForecastData = JsonUtils.fromJson(result, ForecastData.class);
			// An error answer (a bad key, an unknown city) carries no weather.
			ForecastData.Result r = mForecastData == null ? null : mForecastData.result;
			// These checks cover every field that fillWeather, setWeatherIcon and the log line
			// below dereference. A non-null mForecastData therefore guarantees those reads can
			// proceed.
			if (r == null || r.data == null || r.data.realtime == null || r.data.realtime.weather == null
					|| r.data.life == null || r.data.life.info == null
					|| r.data.life.info.chuanyi.length == 0 || r.data.life.info.xiche.length == 0) {
				mForecastData = null;
				return;
			}

			LogOrange.d(mForecastData.result.data.life.info.chuanyi[0]
					+ "  穿衣指数");

		}
	}

	/**
	 * 设置当前的周和日期
	 */
	private void initDayAndDate() {
		String curDateFormat = TimeUtils.getCurDateFormat();
		mDate.setText(curDateFormat);
		mDay.setText(TimeUtils.getDayOfWeek());
	}

	/**
	 * 填充天气数据
	 */
	private void fillWeather() {

		// A temperature of 26 is shown as "26°". The wash advice is the first entry of xiche
		// followed by the word for car wash.
		mTemp.setText(mForecastData.result.data.realtime.weather.temperature
				+ "°");
		mCity.setText(cityName);
		mWeather.setText(mForecastData.result.data.realtime.weather.info);
		mCanWash
				.setText(mForecastData.result.data.life.info.xiche[0] + "洗车");
		// 设置天气图片
		setWeatherIcon(isDayOrNight());

	}

	private void initAdapter() {
		// The adapter receives mBrokenCars itself. convert fills each row with the plate,
		// violation count, deducted points and fine.
		mListView.setAdapter(mAdapter = new CommonAdapter<AllBrokenData.BrokenCarDetail>(
				getActivity(), R.layout.item_broke_rule, mBrokenCars) {

			@Override
			public void convert(ViewHolder helper,
					AllBrokenData.BrokenCarDetail item, int position) {
				helper.setText(R.id.car_number, item.carNumber);
				helper.setText(R.id.broke_times, "违章:"
						+ item.violateCount);
				helper.setText(R.id.reduce_score, "扣分:"
						+ item.deductPoints);
				helper.setText(R.id.fine, "罚款:" + item.penaltyAmount);
			}
		});

	}

	/**
	 * 初始化车辆数据
	 */
	private void initCarData() {
		boolean netOpen = NetStatusUtil.isNetworkOpen(getActivity());
		// 已登录且有网络则先同步未上传的车辆再查询服务器，否则展示本地数据
		if (AppStatusUtil.isLogin() && netOpen) {
			// Rows with isUpdate 0 are cars saved locally that the server has not yet accepted.
			// updateSynchronizeStatus flips them to 1.
			List<ServiceCarData> unSynchronize = DataSupport.where(
					"isUpdate = ?", "0").find(ServiceCarData.class);
			LogOrange.d(unSynchronize.size() + "未同步的数据个数");
			if (unSynchronize.size() == 0) {
				// 查询接口
				getBreakCar();
			} else {
				getUnSynData(unSynchronize);
			}

		} else {
			getLocalData();
		}
	}

	/**
	 * 查询服务器上该用户的所有车辆
	 */
	private void getBreakCar() {
		// Only the first page is requested. On success the server rows replace the current list;
		// on failure the local database is shown instead.
		OkHttpUtils.post(myHttpCycleContext,
				new OkHttpUtils.ResultCallback<String>() {

					@Override
					public void onSuccess(String response) {
						parseCar(response);
					}

					@Override
					public void onFailure(Exception e) {
						getLocalData();
					}
				}, new QueryBrokenRequest(mPageSize, mPageNo,
						OrangeApplication.loginData.data.customerId));

	}

	private void parseCar(String result) {
		if (!TextUtils.isEmpty(result)) {
			AllBrokenData allDate = JsonUtils.fromJson(result,
					AllBrokenData.class);
			// The list is emptied before refilling, so an answer with no rows leaves the list
			// empty. This path does not change the empty view.
			mBrokenCars.clear();
			if (allDate.data.rows.size() > 0) {
				mBrokenCars.addAll(allDate.data.rows);
			}
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 从本地数据库获取数据
	 */
	private void getLocalData() {
		// Sorting by id descending lists the most recently stored cars first.
		ArrayList<ServiceCarData> localDatas = (ArrayList<ServiceCarData>) DataSupport
				.order("id desc").find(ServiceCarData.class);
		LogOrange.d("数量" + localDatas.size());
		mBrokenCars.clear();
		for (int i = 0; i < localDatas.size(); i++) {
			AllBrokenData.BrokenCarDetail carDetail = new AllBrokenData.BrokenCarDetail();
			carDetail.carNumber = localDatas.get(i).getCarNumber();
			carDetail.violateCount = localDatas.get(i).getBrokenTimes();
			carDetail.deductPoints = localDatas.get(i).getDeductPoints();
			carDetail.cityCode = localDatas.get(i).getCityCode();
			carDetail.isUpdate = localDatas.get(i).getIsUpdate();
			carDetail.engineNumber = localDatas.get(i).getEngineNumber();
			// The local VIN is carried in the classNumber field of the detail object.
			carDetail.classNumber = localDatas.get(i).getVin();
			carDetail.carType = localDatas.get(i).getCarType();
			carDetail.cityName = localDatas.get(i).getCityName();
			carDetail.carId = localDatas.get(i).getCarId();
			mBrokenCars.add(carDetail);
		}
		// The empty view switches to NO_DATA only when the database held no cars, and back to
		// DATA_OK otherwise.
		if (mBrokenCars.size() == 0) {
			mEmptyView.changeEmptyView(LoadEmptyView.NO_DATA);
		} else {
			mEmptyView.changeEmptyView(LoadEmptyView.DATA_OK);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 将未同步车辆筛选出来再添加
	 */
	private void getUnSynData(List<ServiceCarData> unSynchronize) {
		LogOrange.d("未同步的数据取出来再添加一次");
		for (int i = 0; i < unSynchronize.size(); i++) {
			ServiceCarData unSynData = unSynchronize.get(i);
			String carNumber = unSynData.getCarNumber();
			String carType = unSynData.getCarType();
			String cityCode = unSynData.getCityCode();
			String cityName = unSynData.getCityName();
			String engineNumber = unSynData.getEngineNumber();
			String vinNumber = unSynData.getVin();
			// One upload request goes out per unsynced car, and the requests are not chained. With
			// three unsynced cars, up to three server queries follow, and each replaces the list.
			addCarToService(carNumber, carType, cityCode, cityName,
					engineNumber, vinNumber);
		}
	}

	/**
	 * 添加车辆
	 */
	private void addCarToService(String carNUmber, String carType,
			String cityCode, String cityName, String engineNumber,
			String vinNumber) {
		// 添加到服务器
		OkHttpUtils.post(myHttpCycleContext,
				new OkHttpUtils.ResultCallback<String>() {

					@Override
					public void onSuccess(String response) {
						LogOrange.d("OkHttpUtils", "同步成功，将字段isUpdateSucess置为true");
						// The car is marked synced before the server list is re-queried, so a
						// later initCarData will not upload it again.
						updateSynchronizeStatus(carNUmber);
						getBreakCar();
					}

					@Override
					public void onFailure(Exception e) {
						// On failure the row keeps isUpdate 0, so the next initCarData while
						// logged in and online uploads it again.
						ToastUtil.showMessage(getActivity(),
								getString(R.string.operate_error));
					}
				}, new AddBrokenCarRequest(
						OrangeApplication.loginData.data.customerId,
						carNUmber, carType, cityCode, cityName, engineNumber,
						vinNumber));
	}

	/**
	 * 修改同步状态，将本地车辆标记为已同步
	 * 
	 * @param carNUmber
	 */
	private void updateSynchronizeStatus(String carNUmber) {
		ServiceCarData mServiceCarData = new ServiceCarData();
		mServiceCarData.setIsUpdate(1);
		LogOrange.d("修改同步状态的车牌号" + carNUmber);
		// Sets isUpdate to 1 on every local row with this car number, duplicates included.
		// updateAll returns how many rows changed, and 0 means no local row matched.
		int updateAll = mServiceCarData.updateAll("carNumber = ?", carNUmber);
		if (updateAll > 0) {
			LogOrange.d("OkHttpUtils", "添加：车辆同步成功");
		}
	}

	@Subscriber(tag = "update_data")
	private void onEventBus(EventBusMsg msg) {
		// "refresh_add_car" and "delete_all" rerun the full load decision, "delete_local_sucess"
		// shows only local rows, and "weather_change" repeats the weather query.
		if (msg.getMsg().equals("refresh_add_car")) {
			LogOrange.d("车辆变化刷新列表 ");
			initCarData();
		} else if (msg.getMsg().equals("delete_local_sucess")) {
			getLocalData();
		} else if (msg.getMsg().equals("delete_all")) {
			LogOrange.d("本地和服务器均已删除");
			initCarData();
		} else if (msg.getMsg().equals("weather_change")) {
			// Uses the city from the last location fix. Before any fix cityName is null, and
			// getWeather does nothing.
			getWeather(cityName);
		}
	}

	/**
	 * 设置天气图片
	 * 
	 * @param whichPicture
	 */
	private void setWeatherIcon(int whichPicture) {
		int numId = 0;
		String numAccelerator = mForecastData.result.data.realtime.weather.img;
		String packageName = getActivity().getPackageName();
		// The icon name combines a day or night prefix with the code in weather.img. For code "01"
		// by day, the name looked up is "w_d_01" among mipmap resources.
		switch (whichPicture) {
		case 1:
			numId = getResources().getIdentifier("w_d_" + numAccelerator,
					"mipmap", packageName);
			break;
		case 2:
			numId = getResources().getIdentifier("w_n_" + numAccelerator,
					"mipmap", packageName);
			break;
		default:
			break;
		}
		// numId stays 0 when whichPicture is neither 1 nor 2 or when getIdentifier finds no
		// resource with that name.
		mWeatherIcon.setImageResource(numId);
	}

	/**
	 * 判断是白天还是夜晚
	 * 
	 * @return 1---白天 2---夜晚
	 */
	private int isDayOrNight() {
		Calendar calendar = Calendar.getInstance();
		int nowIs = calendar.getTime().getHours();
		LogOrange.d("几点  " + nowIs);
		// Both bounds are exclusive, so only hours 7 to 17 count as day. For example, 7 returns 1,
		// while 6 and 18 return 2.
		if (nowIs > 6 && nowIs < 18) {
			return 1;
		} else {
			return 2;
		}
	}

	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A missing city falls back to a fixed default city name, so a weather query is still
			// sent.
			cityName = location.getAddress().city != null ? location
					.getAddress().city : "深圳";
			String provinceName = location.getAddress().province != null ? location
					.getAddress().province.substring(0, 2) : "广东";
			LogOrange.d(location.getAddress().city + " :市名称");
			LogOrange.d(provinceName + " :省名称");
			PreferenceUtils.putString(getActivity(), "province_key",
					provinceName);
			// Stopping after the first fix ends the repeating 1000 ms requests set in
			// getMyLocation, so weather is fetched once per location start.
			mLocClient.stop();
			if (cityName != null && !TextUtils.isEmpty(cityName)) {
				getWeather(cityName);
			} else {
				LogOrange.d("天气定位失败");
				LogOrange.d(location.toString());
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}
}
