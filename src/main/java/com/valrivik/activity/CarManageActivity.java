/*
 * Lists the customer's bound devices, ticks the default one, and starts binding a new device from
 * a scanned code. refreshInfo fetches the bound devices and default device from the server and
 * passes the response to OrangeApplication.refreshCarData. It then copies
 * OrangeApplication.loginData.data.deviceList into the adapter's list. When exactly one device
 * remains, focusonCurrentDevice follows it and makes it the default. A scan result can arrive in
 * the launch intent or through onNewIntent; handleScanner takes the serial from it and
 * JudgeDeviceByCustomer routes to the matching binding screen. State is shared with other screens
 * through OrangeApplication.loginData and EventBus messages on the "update_data" tag.
 */
package com.valrivik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.valrivik.R;
import com.valrivik.activity.base.CommonEditActivity;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.domain.LoginData;
import com.valrivik.request.FocusonRequest;
import com.valrivik.request.GetBindSnsAndDefaultSnRequest;
import com.valrivik.request.JudgeDeviceByCustomerRequest;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.TopTitleView;
import com.valrivik.zbar.SimpleScannerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 车辆管理页
 */
public class CarManageActivity extends TopViewBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final int REQUEST_CODE_SCAN = 0;
    private static final int RESULT_UNBIND = 3;

    private static final String TAG = "CarManageActivity";
    private CommonAdapter mAdapter;
    /**
     * Backing list of the adapter built in initData; it is always changed in place with
     * clear/addAll, so the adapter keeps seeing the same list object.
     */
    private List<LoginData.DataBean.DeviceBean> mBindDeviceList = new ArrayList<>();
    private ListView                            mListView;
    /**
     * Set by handleScanner before JudgeDeviceByCustomer runs; that request and the intents it
     * starts read this value.
     */
    private String                              device_sn;
    private static final int REQUEST_CODE       = 2;//返回的id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_manage);
        // initView must run first because initData attaches the adapter to mListView;
        // handleScanner runs last so a scan result carried in the launch intent is checked at
        // once.
        initView();
        initData();
        refreshInfo();
        handleScanner(getIntent());
    }

    /**
     * 查找控件
     */
    public void initView() {
        TopTitleView titleView = (TopTitleView) findViewById(R.id.car_manage_top);
        titleView.setCenterTitle(getString(R.string.car_manage));
        titleView.setRightImageSrc(R.mipmap.nav_add_n, this);
        findViewById(R.id.add_device).setOnClickListener(this);
        findViewById(R.id.add_device).setVisibility(View.VISIBLE);
        mListView = (ListView) findViewById(R.id.car_owner_listview);
        mListView.setOnItemClickListener(this);
    }

    public void initData() {
        mListView.setAdapter(
                mAdapter = new CommonAdapter<LoginData.DataBean.DeviceBean>(mContext, R.layout
                        .item_car_manage, mBindDeviceList) {
                    @Override
                    public void convert(ViewHolder helper, LoginData.DataBean.DeviceBean item,
                                        int position) {
                        String deviceName;
                        // TextUtils.isEmpty is true for both null and "", so an unnamed device
                        // shows the placeholder text.
                        if (!(TextUtils.isEmpty(mBindDeviceList.get(position).deviceName)))
                            deviceName = mBindDeviceList.get(position).deviceName;
                        else
                            deviceName = "未设置";
                        helper.setText(R.id.info_key, deviceName);

                        CheckBox cb=(CheckBox) helper.getView(R.id.item_checkbox);
                        // Rows are reused, so both branches set the checkbox visibility; only the
                        // row whose deviceId equals the current default device's shows a checked
                        // box.
                        if (mBindDeviceList.get(position).deviceId == OrangeApplication.loginData.data.defaultDevice.deviceId) {
                            cb.setVisibility(View.VISIBLE);
                            cb.setChecked(true);
                        } else{
                            helper.getView(R.id.item_checkbox).setVisibility(View.GONE);
                        }

                    }
                });

    }

    /**
     * "refresh_bind" reloads from the server, while "refresh_ubind" only rebuilds the list from
     * the in-memory login data. The "refresh_photo_video" message this class posts on the same tag
     * falls to the default case.
     */
    @Subscriber(tag = "update_data")
    private void onEventBus(EventBusMsg event) {
        switch (event.getMsg()) {
            case "refresh_bind":
                LogOrange.d("绑定刷新 ");
                refreshInfo();
                break;
            case "refresh_ubind":
                LogOrange.d("解除绑定刷新 ");
                mBindDeviceList.clear();
                mBindDeviceList.addAll(OrangeApplication.loginData.data.deviceList);
                mAdapter.notifyDataSetChanged();
                EventBus.getDefault().post(new EventBusMsg("refresh_photo_video"), "update_data");
                // The sole remaining device is followed so that it becomes the default, as in
                // refreshInfo.
                if(mBindDeviceList.size()==1){
                    //绑定设备只剩下一个，默认关注
                    focusonCurrentDevice(OrangeApplication.loginData.data.customerId+"",mBindDeviceList.get(0).deviceSn);
                }
                break;
            default:
                break;
        }
    }

    /**
     *  关注当前设备
     * @param customerId  客户ID
     * @param sn  设备sn
     */
    private void focusonCurrentDevice(String customerId,String sn) {
        // On success the first entry of the global device list becomes the default. Callers pass
        // the serial of that same first entry, because mBindDeviceList is copied from deviceList.
        // notifyDataSetChanged then redraws the checkbox. On failure the default is left unchanged
        // and only a toast is shown.
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                OrangeApplication.loginData.data.defaultDevice = OrangeApplication.loginData
                    .data.deviceList.get(0);  //数据源变了
                LogOrange.e("修改之后关注的车"+OrangeApplication.loginData.data.defaultDevice.deviceName);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Exception e) {
                LogOrange.e(e.getMessage());
                ToastUtil.showMessage(CarManageActivity.this, "请求失败");
            }
        }, new FocusonRequest(customerId, sn));
    }

    /**
     * 请求刷新页面
     */
    private void refreshInfo() {
        // Shows a blocking wait dialog while the request runs; the customer id is sent as a string
        // through the + "" concatenation.
        OkHttpUtils.post(myHttpCycleContext,
                DialogHelp.getWaitDialog(mContext, mContext.getString(R.string.loading), false),
                new OkHttpUtils.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // The checks below read OrangeApplication.loginData after refreshCarData
                        // has been handed the response, so this call has to come first.
                        OrangeApplication.refreshCarData(response);
                        LogOrange.d("最新车辆信息：：" + response);
                        if (OrangeApplication.loginData.data.deviceList.size() > 0) {
                            mBindDeviceList.clear();
                            mBindDeviceList.addAll(OrangeApplication.loginData.data.deviceList);
                        } else {
                            mBindDeviceList.clear();
                            EventBus.getDefault().post(new EventBusMsg("no_car_refresh"), "update_data");
                        }
                        if(mBindDeviceList.size()==1){
                            //绑定设备只剩下一个，默认关注
                            focusonCurrentDevice(OrangeApplication.loginData.data.customerId+"",OrangeApplication.loginData.data.deviceList.get(0).deviceSn);
                        }
                        // Other screens are told to reload photos and data only after the local
                        // list has been rebuilt.
                        EventBus.getDefault().post(new EventBusMsg("refresh_photo_video"), "update_data");
                        mAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new EventBusMsg("refresh_again"), "update_data");
                    }

                    @Override
                    public void onFailure(Exception e) {
                        ToastUtil.showShortToast(mContext, e.getMessage());
                    }
                }, new GetBindSnsAndDefaultSnRequest(OrangeApplication.loginData.data
                        .customerId + ""));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The add button and the title bar's right icon both open the scanner.
            case R.id.add_device://添加车辆
            case R.id.iv_right_button:
                Intent intent = new Intent(this, SimpleScannerActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
                break;
        }
    }

    /**
     * 检查该设备是否被绑定
     */
    private void JudgeDeviceByCustomer() {
        // Asks the server whether device_sn can be bound by this customer; device_sn must already
        // hold the scanned serial.
        OkHttpUtils.post(myHttpCycleContext, DialogHelp.getWaitDialog(mContext), new OkHttpUtils
                .ResultCallback<String>() {

            @Override
            public void onSuccess(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.optJSONObject("data");
                    String isBind = data.optString("isBind");//0 可以绑定 1 已经绑定
                    String isCarMaster = data.optString("isCarMaster");//是否为车主
                    String autocarTel = data.optString("autocarTel");//车主电话
                    LogOrange.d("autocarTel:" + autocarTel);
                    LogOrange.d("isBind:" + isBind);
                    LogOrange.d("isCarMaster:" + isCarMaster);
                    // isBind "0" means the device can be bound. If isCarMaster is also "0",
                    // OwnerCheckActivity receives the serial with is_bind_owner set. Otherwise
                    // CommonEditActivity opens in APPLY_NAME mode with the owner's phone. Any
                    // other isBind value only shows the already-bound toast.
                    if (isBind.equals("0")) {
                        Intent intent;
                        if (isCarMaster.equals("0")) {//确定给该设备没有被绑定  但你不是车主,

                            intent = new Intent(mContext, OwnerCheckActivity.class);
                            intent.putExtra("device_sn", device_sn);//传设备的SN号
                            intent.putExtra("is_bind_owner", true);
                        } else {
                            intent = new Intent(mContext, CommonEditActivity.class);
                            intent.putExtra("edit_title", getString(R.string.apply_bind_tips));
                            intent.putExtra("edit_info", CommonEditActivity.APPLY_NAME);
                            intent.putExtra("master_mobile", autocarTel);
                            intent.putExtra("", device_sn);
                        }

                        startActivity(intent);
                    } else {
                          ToastUtil.showShortToast(mContext,"您已经绑定过该设备");
                    }
                } catch (JSONException e) {
                    // A response that is not valid JSON is only logged; the user gets no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtil.showShortToast(mContext, e.getMessage());
            }
        }, new JudgeDeviceByCustomerRequest(OrangeApplication.loginData.data
                .customerId + "", device_sn) {
        });
    }

    /**
     * @param parent   适配器内容
     * @param view     点击的条目
     * @param position 条目的下标
     * @param id       下标id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(CarManageActivity.this, CarInfoActivity.class);
        // The row position is passed as the car index; it matches loginData.deviceList order
        // because mBindDeviceList is copied from that list.
        intent.putExtra("current_car", position);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Delivers a scan result to an instance that is already running, so binding works without
        // recreating the screen.
        super.onNewIntent(intent);
        LogOrange.d("onNewIntent");
        handleScanner(intent);
    }

    /**
     * 处理扫描的结果
     */
    private void handleScanner(Intent intent) {
        String result = intent.getStringExtra("codedContent");
        LogOrange.d(TAG,result);
        if (result != null) {
            // Keeps the text after the first '?'. For "x?SN01" the result is "SN01". With no '?',
            // indexOf gives -1, the start becomes 0, and the whole string is used.
            device_sn = result.substring(result.indexOf("?") + 1);
            JudgeDeviceByCustomer();
        }
    }
}
