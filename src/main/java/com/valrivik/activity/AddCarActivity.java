/*
 * Activity for adding a new car, or editing and deleting an existing one, chosen by the
 * "which_page" intent extra. initView fills the form, either from the stored province preference
 * or from a serialized car detail. Dialogs and PickCityActivity (through an "update_cities" event)
 * feed the province abbreviation, car type and city fields. Save reads every field in getAllText
 * and then adds or updates. Local LitePal rows and server requests are kept in step: server
 * success marks the row synced, posts an "update_data" event and finishes the screen.
 */
package com.valrivik.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.AllBrokenData;
import com.valrivik.domain.BrokenProvinceData;
import com.valrivik.domain.CheckedCityData;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.domain.ServiceCarData;
import com.valrivik.listener.UpperTransformationMethod;
import com.valrivik.request.AddBrokenCarRequest;
import com.valrivik.request.DeleteBrokenCarRequest;
import com.valrivik.request.UpdateBrokenCarRequest;
import com.valrivik.utils.AppStatusUtil;
import com.valrivik.utils.DialogUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.NetStatusUtil;
import com.valrivik.utils.PreferenceUtils;
import com.valrivik.utils.ProvinceUtil;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.TitleHeaderBar;

import java.util.ArrayList;

import org.litepal.crud.DataSupport;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class AddCarActivity extends TopViewBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	public static final int ADD_CAR_PAGE = 1;
	public static final int UPDATE_CAR_PAGE = 2;
	private static final String CAR_REGEX = "[\u4E00-\u9FA5]{1}[A-Z]{1}[A-Z_0-9]{5}";
	/**
	 * Set from the intent in initView. Any value other than ADD_CAR_PAGE or UPDATE_CAR_PAGE sets
	 * no title, and saveCarInfo then does nothing.
	 */
	private int whichPage;

	private Dialog mProvinceDialog;
	private String[] cities;
	/**
	 * Index into cities of the row picked in the province dialog; -1 means nothing picked, so
	 * "done" keeps the current abbreviation.
	 */
	private int currentPosition = -1;
	/**
	 * 1 is small car and 2 is big car; -1 (nothing chosen yet) is saved as type "01", the same as
	 * small.
	 */
	private int currentCartype = -1;
	private CommonAdapter<String> mAdapter = null;
	private TextView mBigCar;
	private TextView mSmallCar;
	private Dialog mCarTypeDialog;
	/**
	 * One city code, or several joined by commas when more than one city was picked; an empty
	 * value blocks saving.
	 */
	private String cityCode = "";
	private String carType = "";
	/**
	 * Built the same way as cityCode, with names joined by commas in the same order.
	 */
	private String cityName = "";

	private TextView mBigSmall;
	private TextView twoCity;
	private EditText mNumberEditext;
	private EditText mEngineEditext;
	private EditText mVinEditext;
	private TextView mCarPlace;

	//保存时用的几个全局变量
	private String carNumber;
	private String engineNumber;
	private String vinNumber;
	private String choosedCity;

	//用于删除车辆的全局变量
	private TextView mDeleteButton;
	private String deleteCarNumber = "";
	private AllBrokenData.BrokenCarDetail mCarDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_car);
		
		initView();
	}



	private void initView() {
		TitleHeaderBar mTitleHeaderBar = (TitleHeaderBar) findViewById(R.id.add_car_top);
		mDeleteButton = (TextView) findViewById(R.id.delete_button);
		// Defaults to -1 when the extra is absent.
		whichPage = getIntent().getIntExtra("which_page", -1);
		mBigSmall = (TextView) findViewById(R.id.big_or_small);
		twoCity = (TextView) findViewById(R.id.query_city);
		mCarPlace = (TextView) findViewById(R.id.province_abbr);
		mNumberEditext = (EditText) findViewById(R.id.car_number_editext);
		mEngineEditext = (EditText) findViewById(R.id.engine_number_edit);
		mVinEditext = (EditText) findViewById(R.id.car_id_number);

		if (whichPage == ADD_CAR_PAGE) {
			mTitleHeaderBar.setTitle(getString(R.string.add_car));

			//设置默认的简称
			String province = PreferenceUtils.getString(this, "province_key");

			// On the add page the abbreviation defaults to the one for the province stored in
			// preferences under "province_key".
			ProvinceUtil provinceUtil = new ProvinceUtil(this);
			String provinceAbbr = provinceUtil.getProvinceAbbr(province);
			mCarPlace.setText(provinceAbbr);
		} else if (whichPage == UPDATE_CAR_PAGE) {
			mTitleHeaderBar.setTitle(getString(R.string.update_carr));
			mCarDetail = (AllBrokenData.BrokenCarDetail)getIntent().getSerializableExtra("carDetail");
			// The plate is split into its first character (the province abbreviation) and the
			// rest. For example "X12345" becomes "X" and "12345". The car number must be non-empty
			// or substring throws.
			mCarPlace.setText(mCarDetail.carNumber.substring(0, 1));
			mNumberEditext.setText(mCarDetail.carNumber.substring(1));
			twoCity.setText(mCarDetail.cityName);
			mEngineEditext.setText(mCarDetail.engineNumber);
			mVinEditext.setText(mCarDetail.classNumber);
			mBigSmall.setText(mCarDetail.carType);
			cityCode = mCarDetail.cityCode;
			cityName = mCarDetail.cityName;
			// Only "02" maps to big (2); any other stored type counts as small (1).
			currentCartype = "02".equals(mCarDetail.carType) ? 2 : 1;

			mDeleteButton.setVisibility(View.VISIBLE);
			mDeleteButton.setOnClickListener(this);
			// Kept apart from carNumber so deletion and update target the plate the car was opened with,
			// even if the fields were edited.
			deleteCarNumber = mCarDetail.carNumber;
		}
		mTitleHeaderBar.setRightViewTxt(R.string.save_nick);
		mTitleHeaderBar.setRightOnClickListener(this);
		CheckBox choosePlace = (CheckBox) findViewById(R.id.car_place_choose);
		RelativeLayout cityLayout = (RelativeLayout) findViewById(R.id.city_layout);
		ImageView chooseType = (ImageView) findViewById(R.id.car_type_choose);
		mBigSmall.setOnClickListener(this);
		mCarPlace.setOnClickListener(this);
		choosePlace.setOnClickListener(this);
		chooseType.setOnClickListener(this);
		cityLayout.setOnClickListener(this);

		initEditextListener();
	}

	private void initEditextListener() {
		// The transformation only changes what is shown, so getAllText still upper-cases the raw
		// text itself.
		mNumberEditext.setTransformationMethod(new UpperTransformationMethod());
		mEngineEditext.setTransformationMethod(new UpperTransformationMethod());
		mVinEditext.setTransformationMethod(new UpperTransformationMethod());
	}

	@Override
	public void onClick(View v) {
		// One listener serves the title bar, the form and the views inside both dialogs, so view
		// ids decide the action.
		switch (v.getId()) {
		case R.id.car_place_choose:
			showPovinceDialog();
			break;
		case R.id.car_type_choose:
			showCarChooseDialog();
			break;
		case R.id.city_layout:
			Intent intent = new Intent(this, PickCityActivity.class);
			startActivity(intent);
			break;
		case R.id.delete_button:
			deleteData();
			break;
		case R.id.ly_title_bar_right:
			// The checks run in order and the first empty field shows its toast and stops the
			// save, so cityCode is checked last.
			getAllText();
			LogOrange.d(carNumber + "车牌号码大写");
			if (TextUtils.isEmpty(carNumber)) {
				ToastUtil.showMessage(this, getString(R.string.car_number_null));
				break;
			}
			if (TextUtils.isEmpty(engineNumber)) {
				ToastUtil.showMessage(this, getString(R.string.engine_number_null));
				break;
			}
			if (TextUtils.isEmpty(vinNumber)) {
				ToastUtil.showMessage(this, getString(R.string.carid_number_null));
				break;
			}
			if (TextUtils.isEmpty(cityCode)) {
				LogOrange.d("cityCode为空");
				ToastUtil.showMessage(this, getString(R.string.choose_city));
				break;
			}
			saveCarInfo();
			break;
		case R.id.cancle:
			mProvinceDialog.dismiss();
			break;
		case R.id.done:
			mProvinceDialog.dismiss();
			// Without a pick the abbreviation shown before stays in place.
			if (currentPosition != -1) {
				mCarPlace.setText(cities[currentPosition]);
			}
			break;
		case R.id.cancle_car:
			mCarTypeDialog.dismiss();
			break;
		case R.id.done_car:
			mCarTypeDialog.dismiss();
			// Only writes the label when one of the two options was tapped in the dialog.
			if (currentCartype == 1) {
				mBigSmall.setText(getString(R.string.small_car));
			} else if (currentCartype == 2) {
				mBigSmall.setText(getString(R.string.big_car));
			}
			break;
		// The photo-dialog layout is reused: its first option stands for small car and its second
		// for big car, each highlighted when tapped.
		case R.id.take_a_photo:
			mSmallCar.setTextColor(getResources().getColor(R.color.login_yello));
			mBigCar.setTextColor(getResources().getColor(R.color.text_color_normal));
			currentCartype = 1;
			break;
		case R.id.choose_a_photo:
			mBigCar.setTextColor(getResources().getColor(R.color.login_yello));
			mSmallCar.setTextColor(getResources().getColor(R.color.text_color_normal));
			currentCartype = 2;
			break;
		default:
			break;
		}
	}

	/**
	 * 获取TextView和EditText的文本,并给一些全局变量赋值
	 */
	private void getAllText() {
		String provinceAbbr = mCarPlace.getText().toString().trim();
		// The number part is upper-cased but not trimmed, unlike the engine and VIN values.
		String number = mNumberEditext.getText().toString().toUpperCase();
		// For example abbreviation "X" and typed "ab123" give carNumber "XAB123".
		carNumber = provinceAbbr + number;
		engineNumber = mEngineEditext.getText().toString().trim().toUpperCase();
		vinNumber = mVinEditext.getText().toString().trim().toUpperCase();
		// Only big car (2) gives "02"; small car and the unset -1 both give "01".
		if (currentCartype == 2) {
			carType = "02";
		} else {
			carType = "01";
		}
		choosedCity = twoCity.getText().toString();

		LogOrange.d("carNumber" + carNumber);
		LogOrange.d("engineNumber" + engineNumber);
		LogOrange.d("vinNumber" + vinNumber);
	}



	private void showCarChooseDialog() {
		if (mCarTypeDialog == null) {
			mCarTypeDialog = new Dialog(this, R.style.style_photo_dialog);
		}
		// The content view is inflated again each time, so mSmallCar and mBigCar always point at
		// the views now on screen and their colors start fresh.
		View view = getLayoutInflater().inflate(R.layout.dialog_choose_photo, null);
		mCarTypeDialog.setContentView(view);
		mSmallCar = (TextView) view.findViewById(R.id.take_a_photo);
		mBigCar = (TextView) view.findViewById(R.id.choose_a_photo);
		mSmallCar.setOnClickListener(this);
		mBigCar.setOnClickListener(this);
		mSmallCar.setText(getString(R.string.small_car));
		mBigCar.setText(getString(R.string.big_car));
		RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.done_layout);
		layout.setVisibility(View.VISIBLE);
		TextView cancle = (TextView) view.findViewById(R.id.cancle_car);
		TextView done = (TextView) view.findViewById(R.id.done_car);
		cancle.setOnClickListener(this);
		done.setOnClickListener(this);
		DialogUtil.showBottomDialog(mCarTypeDialog);
	}
	
	private void showPovinceDialog() {
		if (mProvinceDialog == null) {
			// The dialog and adapter are built once. currentPosition indexes cities directly, so
			// the list from initProvinces must keep the same order as the array.
			cities = getResources().getStringArray(R.array.province);
			mAdapter = new CommonAdapter<String>(this, R.layout.item_provinces, DialogUtil.initProvinces(cities)) {
				@Override
				public void convert(ViewHolder helper, String item, int position) {
					helper.setText(R.id.city_name, item);
					// The picked row is drawn with the yellow background and every other row with
					// the white one.
					helper.getView(R.id.city_name).setBackgroundResource(currentPosition == position ?
							R.drawable.background_corner_yello : R.drawable.background_corner_white);
				}
			};
			mProvinceDialog = DialogUtil.getPovinceDialog(this, mAdapter, this, this);
		}
		DialogUtil.showBottomDialog(mProvinceDialog);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only records the pick and redraws the highlight; the abbreviation changes when "done" is
		// tapped.
		currentPosition = position;
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 保存车辆信息
	 */
	private void saveCarInfo() {
		LogOrange.d(cityCode + "保存信息时");
		if (whichPage == ADD_CAR_PAGE) {
			addCar();
		} else if (whichPage == UPDATE_CAR_PAGE) {
			updateCar();
		}
	}

	/**
	 * 添车辆到本地和服务器
	 */
	private void addCar() {
		ServiceCarData carData = new ServiceCarData();
		carData.setCarNumber(carNumber);
		carData.setCarType(carType);
		carData.setCities(twoCity.getText().toString());
		carData.setCityCode(cityCode);
		carData.setEngineNumber(engineNumber);
		carData.setVin(vinNumber);
		carData.setCityName(cityName);

		//判断数据库中是否已经存在这辆车
		boolean isExist = DataSupport.isExist(ServiceCarData.class, "carNumber = ?", carNumber);
		LogOrange.d(isExist + "是否存在车辆网络开启情况" + NetStatusUtil.isNetworkOpen(this));

		// Logged in and online: a plate already stored locally goes straight to the server, and a
		// new one is saved locally first. If that local save fails, nothing further happens.
		if (AppStatusUtil.isLogin() && NetStatusUtil.isNetworkOpen(this)) {
			if  (isExist){
				//若存在这辆车,本地不做任何操作,直接添加在服务器上
				addCarToService();
			}else if(carData.save()) {
				ToastUtil.showMessage(this, getString(R.string.save_success));
				addCarToService();
			}
		}  else {
			//未登录或无网络的情况下,直接入库
			if (carData.save()) {
				ToastUtil.showMessage(this, getString(R.string.save_success));
				EventBus.getDefault().post(new EventBusMsg("refresh_add_car"), "update_data");
				finish();
			}
		}
	}

	/**
	 * 添车辆到服务器上
	 */
	private void addCarToService() {

		// The screen stays open on failure, so the user can retry. The row saved just before is
		// kept and its synced flag is not set.
		OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				LogOrange.d("OkHttpUtils", "同步成功，将字段isUpdateSucess置为true");
				// Marks the local row whose plate is carNumber as synced before the list is told
				// to refresh.
				updateSynchronizeStatus();
				//同步成功后通知刷新列表
				EventBus.getDefault().post(new EventBusMsg("refresh_add_car"), "update_data");
				finish();
			}

			@Override
			public void onFailure(Exception e) {
				ToastUtil.showMessage(AddCarActivity.this, getString(R.string.operate_error));
			}
		}, new AddBrokenCarRequest(OrangeApplication.loginData.data.customerId, carNumber, carType,
				cityCode, cityName, engineNumber, vinNumber));
	}


	/**
	 * 更新车辆
	 */
	private void updateCar() {
		ContentValues values = new ContentValues(); // 实例化一个ContentValues用来装载待更新的数据
		values.put("engineNumber", engineNumber);
		values.put("vin", vinNumber);
		values.put("carType", carType);
		values.put("cityCode", cityCode);
		values.put("cityName", cityName);
		values.put("carNumber", carNumber);
		// When logged in the local update runs first, and the server is called only if at least
		// one row changed. A plate with no local row is therefore never sent.
		if (AppStatusUtil.isLogin()) {
			// Rows are matched by the plate the car was opened with, so an edited plate is saved too.
			int result = DataSupport.updateAll(ServiceCarData.class, values, "carNumber = ?", deleteCarNumber);
			// The network state is not checked here, so offline the server request fails and the
			// failure toast is shown.
			if (result > 0) {
				//更新服务器数据
				updateService();
			}
		} else {
			//更新本地数据
			int result = DataSupport.updateAll(ServiceCarData.class, values, "carNumber = ?", deleteCarNumber);
			// Not logged in: the local update alone counts as saved. Zero matched rows leaves the
			// screen open with no message.
			if (result > 0) {
				ToastUtil.showMessage(this, getString(R.string.upload_sucess));
				finish();
			}
		}
	}

	/**
	 * 删除车辆
	 */
	private void deleteData() {
		// Online deletion removes the server copy first and the local row only after the server
		// succeeds. Offline deletion removes only the local row.
		if (AppStatusUtil.isLogin() && NetStatusUtil.isNetworkOpen(this)) {
			//在服务器上删除
			deleteOnService();
		} else {
			//在本地数据库删除
			deleteLocal();
			// The screen finishes even when no local row matched the plate.
			finish();
			EventBus.getDefault().post(new EventBusMsg("delete_local_sucess"), "update_data");
		}
	}

	/**
	 * 更新车辆同步状态为已同步
	 */
	private void updateSynchronizeStatus() {
		// Only isUpdate is set on this instance, so updateAll changes just that column on the
		// matching rows.
		ServiceCarData carData = new ServiceCarData();
		carData.setIsUpdate(1);
		LogOrange.d("修改同步状态的车牌号" + carNumber);
		// Matches the current carNumber. After an update that changed the plate, this is the
		// edited plate that updateCar has already written.
		int result = carData.updateAll("carNumber = ?", carNumber);
		if (result > 0) {
			LogOrange.d("OkHttpUtils", "添加：车辆同步成功");
		}

	}

	/**
	 * 删除本地车辆
	 */
	private void deleteLocal() {
		// Deletes by the plate the car was opened with, so editing the plate field before deleting
		// does not change the target.
		int result =  DataSupport.deleteAll(ServiceCarData.class, "carNumber = ?", deleteCarNumber);
		if (result > 0) {
			ToastUtil.showMessage(this, "删除成功");
			LogOrange.d("未登录情况：删除本地数据成功");
		}
	}

	/**
	 * 删除服务器车辆
	 */
	private void deleteOnService() {
		// Uses mCarDetail.carId, which only exists on the update page. The delete button is shown
		// only there.
		OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				deleteLocal();
				EventBus.getDefault().post(new EventBusMsg("delete_all"), "update_data");
				finish();
			}

			@Override
			public void onFailure(Exception e) {
				ToastUtil.showMessage(AddCarActivity.this, getString(R.string.delete_failed));
				LogOrange.d("删除失败");
			}
		}, new DeleteBrokenCarRequest(mCarDetail.carId));
	}

	@Subscriber(tag = "update_cities")
	private void onEventBus(Message msg) {
		// Only messages with what == 2 and a payload carry a city pick; other messages are
		// ignored.
		if (msg.what == 2 && msg.obj != null) {
			CheckedCityData checkedCityData = (CheckedCityData)msg.obj;
			ArrayList<BrokenProvinceData.City> listData = checkedCityData.checkedCities;
			// A single city also updates the engine and VIN hints from its rules. An empty list
			// leaves the values as they were but still redisplays choosedCity.
			if (listData.size() == 1) {
				choosedCity = listData.get(0).city_name;
				cityName = listData.get(0).city_name;
				cityCode = listData.get(0).city_code;
				//设置提示信息
				setHint(listData.get(0).engine, listData.get(0).engineno, mEngineEditext, ENGINE_TYPE);
				setHint(listData.get(0).classa, listData.get(0).classno, mVinEditext, CLASSA_TYPE);
			} else if (listData.size() > 1) {
				//重新拼接,不保留之前选择的城市
				cityCode = "";
				cityName = "";
				// Joins every code and name with commas and no trailing comma. For example codes
				// "A", "B" and "C" give "A,B,C".
				for (int i=0;i<listData.size();i++) {
					if (i == listData.size() - 1) {
						cityCode = cityCode + listData.get(i).city_code;
						cityName = cityName + listData.get(i).city_name;
					} else {
						cityCode = cityCode + listData.get(i).city_code + ",";
						cityName = cityName + listData.get(i).city_name + ",";
					}
				}
				// Only the first two names are shown, followed by the "those cities" suffix.
				choosedCity = listData.get(0).city_name + " " + listData.get(1).city_name + getString(R.string.those_cities);
			}
			twoCity.setText(choosedCity);
			LogOrange.d(cityCode + "  城市代码拼接");
			LogOrange.d(cityName + "  城市名称拼接");
		}
	}

	private static final int RECORD_TYPE = 2;
	/**
	 * Same value as RECORD_TYPE; setHint tells the two fields apart with this and ENGINE_TYPE.
	 */
	private static final int CLASSA_TYPE = 2;
	private static final int ENGINE_TYPE = 1;
	private static final int ADD_TYPE = 1;

	/**
	 * 根据信息设置提示信息
	 * @param engine 是否需要输入提示信息, "1" 为需要
	 * @param engineno 需要输入的位数, "0" 为全部
	 * @param editText 用于设置提示信息
	 * @param engineOrClassa 1 为发动机号, 2 为车架号
	 */
	private void setHint(String engine, String engineno, EditText editText, int engineOrClassa) {
		// Both strings must be non-null because equals is called on them. An engine flag other
		// than "1" leaves the field's hint unchanged.
		if (engine.equals("1")) {
			// "0" asks for the full number. Any other value is shown as a digit count, so "6"
			// gives a hint asking for the last 6 characters.
			if (engineno.equals("0")) {
				if (engineOrClassa == ENGINE_TYPE) {
					editText.setHint(getString(R.string.input_all_engine));
				} else if (engineOrClassa == CLASSA_TYPE) {
					editText.setHint(getString(R.string.input_all_classa));
				}
			} else {
				if (engineOrClassa == ENGINE_TYPE) {
					editText.setHint("请输入发动机后" + engineno + "位");
				} else if (engineOrClassa == CLASSA_TYPE) {
					editText.setHint("请输入车架号后" + engineno + "位");
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//移除dialog
		if (mCarTypeDialog != null) {
			// Only the car type dialog is dismissed here; the province dialog is left as it is.
			mCarTypeDialog.dismiss();
			mCarTypeDialog = null;
		}
	}

	/**
	 * 更新服务器上的车辆信息
	 */
	private void updateService() {
		// The request sends the city name picked in this screen, or the car's own when none was.
		String newCityName = cityName;
		// Success follows the same path as adding: the row is marked synced, the list is refreshed
		// and the screen closes. Failure only shows a toast, while the local row already holds the
		// new values.
		OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				LogOrange.d("OkHttpUtils", "同步成功，将字段isUpdateSucess置为true");
				updateSynchronizeStatus();
				//同步成功后通知刷新列表
				EventBus.getDefault().post(new EventBusMsg("refresh_add_car"), "update_data");
				finish();
			}

			@Override
			public void onFailure(Exception e) {
				ToastUtil.showMessage(AddCarActivity.this, getString(R.string.operate_error));
			}
		}, new UpdateBrokenCarRequest(mCarDetail.carId, carNumber, carType,
				cityCode, newCityName, engineNumber, vinNumber));
	}
}
