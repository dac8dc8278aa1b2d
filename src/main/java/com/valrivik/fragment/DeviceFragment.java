/*
 * Home screen of the device features, with a grid of feature entries and a header whose title is
 * the current default device's name. Grid taps open a feature only when the user is logged in, has
 * a bound device and has the network on. When two or more devices exist, the centre header box
 * opens a dialog listing the devices. Picking one posts a focus request, and on success the shared
 * login data gets a new defaultDevice and update_data events are broadcast. The view and grid
 * adapter are built in onCreate, initData before initView, and createView just returns that view.
 * An update_data subscriber refreshes the title or starts a socket thread.
 */
package com.valrivik.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.valrivik.R;
import com.valrivik.activity.LocActivity;
import com.valrivik.activity.LocalGalleryActivity;
import com.valrivik.activity.MonitorActivity;
import com.valrivik.activity.NavActivity;
import com.valrivik.activity.TraceQueryActivity;
import com.valrivik.activity.WifiConnectActivity;
import com.valrivik.adapter.HomeFragmentAdapter;
import com.valrivik.adapter.recyclerview.CommonRecycleAdapter;
import com.valrivik.adapter.recyclerview.base.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.compress.VideoCompress;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.domain.LoginData;
import com.valrivik.fragment.Live.LiveFragment_txtureView_ijkplayer_parser;
import com.valrivik.fragment.base.NavLeftBaseFragment;
import com.valrivik.fragment.safe.SafeManagerFragment;
import com.valrivik.request.FocusonRequest;
import com.valrivik.socket.WifiClient;
import com.valrivik.utils.AppStatusUtil;
import com.valrivik.utils.DialogUtil;
import com.valrivik.utils.IntentUtils;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.NetStatusUtil;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.HomeGridView;
import com.valrivik.zbar.SimpleScannerActivity;

import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 设备界面功能combox有关的一堆fragment
 */
public class DeviceFragment extends NavLeftBaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Request code used when starting the scanner from the header's right button, and also when
     * starting MonitorActivity.
     */
    private static final int REQUEST_CODE_SCAN = 0;

    /**
     * Inflated without a parent in onCreate by initView and returned as is from createView.
     */
    private View mView;

    private boolean isChecked = false;

    VideoCompress mCompress;
    String srvVideo = "/sdcard/Orange/video/test_video.mp4";
    String dstVideo = "/sdcard/Orange/video/test000.mp4";

    private HomeGridView mGridView;

    /**
     * 汽车选择的下拉菜单
     */
    private Dialog mChangeDialog;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Depends on onCreate having run initView first; otherwise this returns null.
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume, so the dropdown box appears only while two or more
        // devices are in the login data.
        setCenterBoxVisiblity(getCarNumber() >= 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run first: it creates mAdapter, which initView sets on the grid.
        initData();
        initView();
    }

    // 获取车辆的数量
    private int getCarNumber() {
        // Counts the devices in the application-wide login data; every caller depends on
        // loginData.data and deviceList being present.
        return OrangeApplication.loginData.data.deviceList.size();
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        initCenterTitle();
        setCenterBoxChecked(false);
        setHeaderRightSrc(R.mipmap.nav_add_n);
    }

    private void initCenterTitle() {
        // Read from the shared login data before the login check, so that data must exist even
        // when logged out.
        String currentCarName = OrangeApplication.loginData.data.defaultDevice.deviceName;

        // 如果没有登录，或者是不能获取到车辆名称，就显示默认的车辆
        if (!AppStatusUtil.isLogin() || TextUtils.isEmpty(currentCarName) || getCarNumber() <= 0) {
            currentCarName = getString(R.string.device);
        }

        // For example, when logged in with one device whose name is empty, the title falls back to
        // the device string resource.
        setHeaderTitle(currentCarName);
    }

    private HomeFragmentAdapter mAdapter;

    // 初始化gridview的data与图片
    private void initData() {
        // The order of these titles must match the icon array below, and grid positions 0 to 4
        // select the branches in onItemClick.
        String[] mTitles = new String[] {
                getString(R.string.current_location),
                getString(R.string.book_navigate),
                getString(R.string.trail_check),
                getString(R.string.faraway_control),
                getString(R.string.security),
                };

        // griview
        mAdapter = new HomeFragmentAdapter(getActivity(), new int[] {
                R.mipmap.home_a_location_n, R.mipmap.home_b_navigation_n, R.mipmap.home_c_icon_trail_n,
                R.mipmap.home_d_monitor_n,
                R.mipmap.home_g_security_n, }, mTitles);

    }

    private void initView() {
        mView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, null);

        mGridView = (HomeGridView) mView.findViewById(R.id.fun_gridview);
        mView.findViewById(R.id.next_page_layout).setOnClickListener(this);
        mView.findViewById(R.id.connect_button).setOnClickListener(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    protected void onRightClick() {
        // 如果没有登陆，不响应弹出扫描器
        if (AppStatusUtil.isLogin(mContext)) {
            Intent intent = new Intent(getActivity(), SimpleScannerActivity.class);
            // Only logged-in users reach the scanner; otherwise the tap is ignored without a
            // message.
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        }
    }

    @Override
    protected void onCenterClick() {
        super.onCenterClick();

        if (!AppStatusUtil.isLogin()) {
            ToastUtil.showMessage(getActivity(), "请先登录");
            return;
        }

        // With zero or one device there is nothing to switch to, so the dialog does not open.
        if (getCarNumber() < 2) {
            return;
        }

        // 点击中间的发展车牌号的下拉列表
        if (null == mChangeDialog) {
            // The dialog is created once, but its content is rebuilt on every open so the list
            // reflects the current deviceList.
            mChangeDialog = new Dialog(getActivity(), R.style.style_photo_dialog);
        }

        mChangeDialog.setContentView(getDialogView());
        // Sizes the dialog using the header's title height.
        DialogUtil.initHeight(mChangeDialog, getTitleHeight());
        mChangeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        mChangeDialog.show();

    }

    private View getDialogView() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_layout_car_change, null);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.car_change_recyler);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter uses this same list, so the position passed to focusonCurrentDevice indexes
        // deviceList directly in onSuccess.
        List<LoginData.DataBean.DeviceBean> deviceList = OrangeApplication.loginData.data.deviceList;

        CommonRecycleAdapter<LoginData.DataBean.DeviceBean> recycleAdapter = new CommonRecycleAdapter<LoginData.DataBean.DeviceBean>(mContext, R.layout.item_car_change, deviceList) {
            @Override
            protected void convert(ViewHolder holder, final LoginData.DataBean.DeviceBean carData, final int position) {

                holder.setText(R.id.item_center_text, carData.deviceName);

                holder.setOnClickListener(R.id.car_change_item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes and the header shows the new name before the request
                        // returns; defaultDevice changes only in onSuccess.
                        mChangeDialog.dismiss();
                        // 给上面显示关注的设备名称
                        setHeaderTitle(carData.deviceName);
                        String customerId = String.valueOf(OrangeApplication.loginData.data.customerId);
                        focusonCurrentDevice(customerId, carData.deviceSn, position);

                    }
                });
            }
        };

        recyclerView.setAdapter(recycleAdapter);
        return view;
    }

    // 首页界面gridView的item点击处理
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 当前用户已经登陆并且已经绑定设备
        if (!(AppStatusUtil.isLogin(getActivity()) && AppStatusUtil.isBind(getActivity()))) {
            return;
        }

        if (!NetStatusUtil.isNetworkOpen(getActivity())) {
            ToastUtil.showMessage(getActivity(), getString(R.string.network_error));
            return;
        }

        // Each position opens one feature screen, in the same order as the titles in initData.
        if (position == 0) {
            // 当前位置
            IntentUtils.startActivity(getActivity(), LocActivity.class);
        } else if (position == 1) {
            // 导航
            IntentUtils.startActivity(getActivity(), NavActivity.class);
        } else if (position == 2) {
            IntentUtils.startActivity(getActivity(), TraceQueryActivity.class);
        } else if (position == 3) {
            // 远程监控
            Intent intent = new Intent(getActivity(), MonitorActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SCAN);
        } else if (position == 4) {
            // 车辆安保程序
            IntentUtils.startFragment(mContext, SafeManagerFragment.class);
        } else if (position == 5) {
            IntentUtils.startFragment(mContext, LiveFragment_txtureView_ijkplayer_parser.class);
        } else if (position == 6) {
            IntentUtils.startFragment(mContext, SafeManagerFragment.class);
        } else {
            IntentUtils.startFragment(mContext, LiveFragment_txtureView_ijkplayer_parser.class);
        }

    }

    @Override
    public void onClick(View v) {
        // The gallery and Wi-Fi connect screens open without the login, bind or network checks
        // used by the grid.
        if (v.getId() == R.id.next_page_layout) {
            Intent intent = new Intent(getActivity(), LocalGalleryActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.connect_button) {
            Intent intent = new Intent(getActivity(), WifiConnectActivity.class);
            startActivity(intent);
        }
    }

    // 关注当前的设备
    private void focusonCurrentDevice(String id, String sn, final int position) {
        // The request sends the customer id and the device serial number; failures are only
        // logged.
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {

                // 修改当前的化设备号，和名称
                LogOrange.d("当前关注的车" + OrangeApplication.loginData.data.defaultDevice.deviceName);
                // Replaces the default device in the shared login data with the list entry at the
                // tapped position.
                OrangeApplication.loginData.data.defaultDevice = OrangeApplication.loginData.data.deviceList.get(position);
                ToastUtil.showMessage(mContext, getString(R.string.change_sucess));
                LogOrange.d("修改之后关注的车" + OrangeApplication.loginData.data.defaultDevice.deviceName);
                // 通知首页当前绑定设备的信息
                EventBus.getDefault().post(new EventBusMsg("refresh_bind"), "update_data");
                // 通知照片视频列表刷新默认的device
                EventBus.getDefault().post(new EventBusMsg("refresh_photo_video"), "update_data");
            }

            @Override
            public void onFailure(Exception e) {
                LogOrange.e(e.getMessage());
            }

        }, (new FocusonRequest(id, sn)));
    }

    @Subscriber(tag = "update_data")
    private void onEventBus(EventBusMsg msg) {
        if (msg.getMsg().equals("refresh_bind")) {
            // 如果接受到了刷新绑定的设备，那么刷新一下当前的车的信息
            initCenterTitle();
        } else if (msg.getMsg().equals("refresh_again")) {
            initCenterTitle();
        } else if (msg.getMsg().equals("refresh_all")) {
            initCenterTitle();
        } else if (msg.getMsg().equals("no_car_refresh")) {
            initCenterTitle();
        } else if (msg.getMsg().equals("check_car_wifi")) {
            // Each check_car_wifi message starts a new thread with its own client.
            new ConnectThread().start();
        } else if (msg.getMsg().equals("default_car")) {
            initCenterTitle();
        }

    }

    private void setBoxChecked() {
        isChecked = !isChecked;
        setCenterBoxChecked(isChecked);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The device dialog may never have been created, so DialogUtil.releaseDialog is given
        // whatever mChangeDialog holds.
        DialogUtil.releaseDialog(mChangeDialog);
    }

    /**
     * A static nested class holds no reference to the fragment, so the thread can outlive it.
     */
    public static class ConnectThread extends Thread {
        WifiClient wifiClient;

        @Override
        public void run() {
            super.run();
            try {

                LogOrange.d("开启线程，socket通信...");
                if (null == wifiClient) {
                    // A new thread always starts with a null client, so one is created on every
                    // run.
                    wifiClient = new WifiClient();

                }
                // Connects to the device host setting on a fixed port. Any exception is only
                // logged and the thread ends.
                wifiClient.init(com.valrivik.utils.PreferenceUtils.getString(OrangeApplication.AppContext, "192.168.43.1", "192.168.43.1"), 7168).listen();

            } catch (Exception e) {
                LogOrange.d("scoket异常信息：：" + e.getMessage());
            }
        }
    }
}
