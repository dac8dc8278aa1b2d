/*
 * Shows one bound car's details as a list of label and value rows, and lets the user edit fields,
 * make the car the followed one, or unbind it. setupViews calls initData, which reads the car
 * index passed as "current_car", posts a car-info query for that device's serial number and builds
 * the adapter; either request callback then fills the label rows and wires up the views. Labels
 * and values sit in two parallel lists read by row index, so every edit result rewrites the value
 * at the clicked row. Changes to the shared login data are saved through
 * OrangeApplication.updateLoginData and announced on the "update_data" event bus tag.
 */
package com.valrivik.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activity.base.CommonEditActivity;
import com.valrivik.activity.base.FragmentContainerActivity;
import com.valrivik.activity.base.TitleBaseActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.CarData;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.domain.LoginData;
import com.valrivik.fragment.CarNumberFragment;
import com.valrivik.request.FocusonRequest;
import com.valrivik.request.QueryCarInfoRequest;
import com.valrivik.request.UnBindDevRequest;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.IntentUtils;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.JsonUtils;
import com.valrivik.utils.okhttp.OkHttpUtils;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;

/**
 * Acts as the click listener for the bottom buttons, the follow button and the list rows at once,
 * so onClick and onItemClick tell the sources apart by view id and row position.
 */
public class CarInfoActivity extends TitleBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private ListView mListView;
    /**
     * Built in initAdapter over mCarInfoKey, so the adapter's row count follows the label list,
     * not the value list.
     */
    private CommonAdapter<String> mAdapter;
    public CarData mInfoData;
    /**
     * Server device id from the car-info reply; it stays -1 if the query failed or returned an
     * empty body, and is passed to every edit screen.
     */
    private int mDeviceId = -1;
    /**
     * Row that was clicked last; onActivityResult writes the returned value back at this index.
     */
    private int mPosition = -1;
    private TextView mOwnerButton;
    private LinearLayout mBottomLayout;
    private ImageView mOwnerEnter;
    /**
     * Index into the login data's deviceList for the car on screen, taken from the "current_car"
     * extra; nearly every lookup of the shown car goes through it.
     */
    private int mLastPosition = -1;
    private ArrayList<String> mCarInfoKey;
    private ArrayList<String> mCarInfoVal;
    /**
     * Brand id picked in CarBrandActivity during this visit, used when the stored brand id is
     * still -1.
     */
    private int mBrandId = -1;
    /**
     * Owner's customer id from the car-info reply, compared by isOwner with the logged-in user.
     */
    private int mOwnerId = -1;
    /**
     * Tags tell focusonCurrentDevice's success callback whether the user chose this car or a
     * replacement is being picked after an unbind.
     */
    private static final String USER_FOCUS_TAG = "user_focus_tag";
    private static final String DEAUFLT_FOCUS_TAG = "deauflt_focus_tag";

    @Override
    protected int createView() {
        return R.layout.activity_car_info;
    }

    @Override
    protected void setupViews() {
        setHeaderTitle(R.string.car_info_text);
        initData();
    }

    /**
     * Called only from the request callbacks, after initList, so the adapter it attaches already
     * has its labels; owners get the bottom bar with both unbind actions, others get a single
     * unbind button.
     */
    private void initView(boolean isOwner) {
        mBottomLayout = (LinearLayout) findViewById(R.id.car_bottom_layout);
        findViewById(R.id.unbind_self).setOnClickListener(this);
        findViewById(R.id.unbind_other).setOnClickListener(this);
        TextView userUbind = (TextView) findViewById(R.id.user_unbind);
        mOwnerButton = (TextView) findViewById(R.id.check_owner);
        mOwnerEnter = (ImageView) findViewById(R.id.owner_enter);
        if (isOwner) {
            mBottomLayout.setVisibility(View.VISIBLE);
        } else {
            userUbind.setVisibility(View.VISIBLE);
        }
        setFocusButton(this);
        mListView = (ListView) findViewById(R.id.car_info_list);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
        mBottomLayout.setOnClickListener(this);
        userUbind.setOnClickListener(this);
    }


    /**
     * Before a reply is parsed mOwnerId is -1, so on the failure path this is false and the
     * read-only layout is shown, unless the login id is also -1.
     */
    private boolean isOwner() {
        LogOrange.d("mOwnerId   ", mOwnerId + "");
        LogOrange.d("userId  ", OrangeApplication.loginData.data.customerId + "");
        return mOwnerId == OrangeApplication.loginData.data.customerId;
    }

    /**
     * The label and value lists are created before the request so the adapter can hold them;
     * initAdapter runs right after the post call is issued, and initView, called from the
     * callbacks, hands mAdapter to the list, so the adapter must exist by the time a callback
     * runs.
     */
    private void initData() {
        mCarInfoKey = new ArrayList<>();
        mCarInfoVal = new ArrayList<>();
        mInfoData = new CarData();
        mLastPosition = getIntent().getIntExtra("current_car", -1);
        // deviceList.get(mLastPosition) needs a valid "current_car" extra; a missing extra gives
        // -1 and get throws.
        LogOrange.d("请求之前sn号   " + OrangeApplication.loginData.data.deviceList.get(mLastPosition).deviceSn);
        OkHttpUtils.post(myHttpCycleContext, DialogHelp.getWaitDialog(mContext),
                new OkHttpUtils.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        LogOrange.e("车辆信息", response);
                        onParsCarInfo(response);
                        initList(isOwner());
                        initView(isOwner());
                    }

                    @Override
                    public void onFailure(Exception e) {
                        initList(isOwner());
                        initView(isOwner());
                        ToastUtil.showMessage(CarInfoActivity.this, "异常，请稍后重试");
                    }
                }, new QueryCarInfoRequest(OrangeApplication.loginData.data.deviceList.get(mLastPosition).deviceSn));
        // These sizes are logged right after the post call is issued.
        LogOrange.d("mCarInfoKey大小 " + mCarInfoKey.size() +
                "  mCarInfoVal大小：" + mCarInfoVal.size());
        initAdapter();
    }

    /**
     * Labels are appended and never cleared, so each call must follow a fresh list; only one
     * callback runs per load.
     */
    private void initList(boolean isOwner) {
        if (isOwner) {
            String[] arrs = getResources().getStringArray(R.array.car_info_owner_key);
            for (int j = 0; j < arrs.length; j++) {
                mCarInfoKey.add(arrs[j]);
            }
        } else {
            String[] arrs = getResources().getStringArray(R.array.car_info_normal_key);
            for (int i = 0; i < arrs.length; i++) {
                mCarInfoKey.add(arrs[i]);
            }
        }
        // Values are padded with empty strings only when parsing added none, e.g. after a failed
        // request, so convert can read a value for every label row.
        if (mCarInfoVal.size() == 0) {
            for (int i = 0; i < mCarInfoKey.size(); i++) {
                mCarInfoVal.add("");
            }
        }
    }

    /**
     * An empty body is skipped, leaving the values empty for initList to pad; otherwise the reply
     * replaces mInfoData and sets the device and owner ids before isOwner is asked.
     */
    private void onParsCarInfo(String json) {
        if (!TextUtils.isEmpty(json)) {
            mInfoData = JsonUtils.fromJson(json, CarData.class);
            mCarInfoVal.clear();
            mDeviceId = mInfoData.data.deviceId;
            mOwnerId = mInfoData.data.customerId;
            // Values must be added in the same order as the entries of the matching label array,
            // since rows pair label i with value i; owners get nine values, others five.
            if (isOwner()) {
                mCarInfoVal.add(mInfoData.data.deviceName);
                mCarInfoVal.add(mInfoData.data.deviceSn);
                mCarInfoVal.add(mInfoData.data.autocarName);
                mCarInfoVal.add(mInfoData.data.autocarTag);
                mCarInfoVal.add(mInfoData.data.autocarTel);
                mCarInfoVal.add(mInfoData.data.brandName);
                mCarInfoVal.add(mInfoData.data.modelName);
                mCarInfoVal.add(mInfoData.data.autocarFrame);
                mCarInfoVal.add(mInfoData.data.autocarEngine);
                // The brand is copied into the shown car's entry and persisted, so the model picker sees it.
                OrangeApplication.loginData.data.deviceList.get(mLastPosition).brandId = mInfoData.data.autocarBrand;
                OrangeApplication.updateLoginData(OrangeApplication.loginData);
            } else {
                mCarInfoVal.add(mInfoData.data.deviceName);
                mCarInfoVal.add(mInfoData.data.autocarName);
                mCarInfoVal.add(mInfoData.data.autocarTag);
                mCarInfoVal.add(mInfoData.data.brandName);
                mCarInfoVal.add(mInfoData.data.modelName);
            }
            LogOrange.e("车辆信息界面deviceId",mDeviceId+"");
            LogOrange.e("sn号  " + OrangeApplication.loginData.data.deviceList.get(0).deviceSn);
        }
    }

    private void initAdapter() {
        // Each row shows its label on the left and the value at the same index in the center.
        mAdapter = new CommonAdapter<String>(mContext, R.layout.item_setting, mCarInfoKey) {

            @Override
            public void convert(ViewHolder helper, String item, int position) {
                String value = mCarInfoVal.get(position);
                    helper.setText(R.id.usual_item_left, item);
                    helper.getView(R.id.item_center_text).setVisibility(View.VISIBLE);
                    helper.setText(R.id.item_center_text, value);
                // Rows 1 and 4 are drawn with a thick divider and, for the owner, no enter arrow;
                // onItemClick ignores clicks on these same two rows.
                if (position == 1 || position == 4) {
                    helper.getView(R.id.thick_line).setVisibility(View.VISIBLE);
                } else {
                    helper.getView(R.id.thick_line).setVisibility(View.GONE);
                }
                // isOwner is checked on every row bind, so the arrows follow the owner id as soon
                // as it is parsed.
                if (isOwner()) {
                    helper.getView(R.id.usual_item_enter).setVisibility
                            (position == 1 || position == 4 ? View.GONE : View.VISIBLE);
                } else {
                    helper.getView(R.id.usual_item_enter).setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_owner:
                IntentUtils.startActivity(this, BankInfoActivity.class);
                break;
            case R.id.unbind_self:
                showDialog();
                break;
            // The other-user unbind screen gets the same deviceList index under a different extra
            // name.
            case R.id.unbind_other:
                Intent intent = new Intent(this, UnbindOtherActivity.class);
                intent.putExtra("whichCar", mLastPosition);
                startActivity(intent);
                break;
            case R.id.user_unbind:
                showDialog();
                break;
            // The follow button asks the server to make the shown car the user's followed device;
            // the local default is only switched in the success callback.
            case R.id.focus_on_right:
                String customId = String.valueOf(OrangeApplication.loginData.data.customerId);
                String deviceSn = OrangeApplication.loginData.data.deviceList.get(mLastPosition).deviceSn;
                LogOrange.e(customId);
                LogOrange.e(deviceSn);
                focusonCurrentDevice(customId, deviceSn, USER_FOCUS_TAG);
                break;
        }
    }

    /**
     * Unbinding starts only after the user confirms in the dialog.
     */
    private void showDialog() {
        DialogHelp.getConfirmDialog(mContext, getString(R.string.dialog_unbind_title),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unBindDevice();
                    }
                }).show();
    }

    /**
     * The device's serial number comes from the parsed reply, but the local entry to remove is
     * found again through the "current_car" extra; with -1 no request is sent.
     */
    public void unBindDevice() {
        String deviceSn = mInfoData.data.deviceSn;
        String customerId = String.valueOf(OrangeApplication.loginData.data.customerId);
        final int unbind = getIntent().getIntExtra("current_car", -1);
        LogOrange.e("解绑的id"+customerId);
        LogOrange.e("解绑的sn号"+deviceSn);
        if (unbind != -1) {
            LogOrange.e("错误之后的sn号", OrangeApplication.loginData.data.deviceList.get(unbind).deviceSn);

            OkHttpUtils.post(myHttpCycleContext,
                    DialogHelp.getWaitDialog(mContext, mContext.getString(R.string.unbind_ing), false),
                    new OkHttpUtils.ResultCallback<String>() {
                        @Override
                        public void onSuccess(String response) {
                            // The entry is removed by index before the followed device is
                            // compared, so a replacement picked from position 0 is always a car
                            // that is still bound.
                            mCarInfoVal.clear();
                            String unBindSn = OrangeApplication.loginData.data.deviceList.get(unbind).deviceSn;
                            OrangeApplication.loginData.data.deviceList.remove(unbind);
                            String defaultDevice = OrangeApplication.loginData.data.defaultDevice.deviceSn;
                            int deviceSize = OrangeApplication.loginData.data.deviceList.size();
                            // 被解绑的sn和关注的sn相同，则设置新的关注
                            if (unBindSn.equals(defaultDevice) && deviceSize >= 1) {
                                focusonCurrentDevice(String.valueOf(OrangeApplication.loginData.data.customerId),
                                        OrangeApplication.loginData.data.deviceList.get(0).deviceSn,
                                        DEAUFLT_FOCUS_TAG);
                            }
                            ToastUtil.showMessage(CarInfoActivity.this, getString(R.string.unbind_succeed));

                            // With no cars left the followed device becomes an empty bean and
                            // listeners get "no_car_refresh" in addition to "refresh_ubind" below.
                            if (OrangeApplication.loginData.data.deviceList.isEmpty()) {
                                OrangeApplication.loginData.data.defaultDevice = new LoginData.DataBean.DeviceBean();
                                OrangeApplication.updateLoginData(OrangeApplication.loginData);
                                EventBus.getDefault().post(new EventBusMsg("no_car_refresh"), "update_data");
                            }
                            // Saving and posting happen whether or not a replacement follow was
                            // started; that request's callback runs on its own.
                            OrangeApplication.updateLoginData(OrangeApplication.loginData);
                            EventBus.getDefault().post(new EventBusMsg("refresh_ubind"), "update_data");
                            finish();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            ToastUtil.showShortToast(CarInfoActivity.this, e.getMessage());
                            LogOrange.e("绑定问题" + e.getMessage());
                        }
                    }, new UnBindDevRequest(customerId, deviceSn));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogOrange.e("mCarInfoKey大小 " + mCarInfoKey.size() +
                "  mCarInfoVal大小：" + mCarInfoVal.size());
        // Only the owner can edit, and rows 1 and 4 are read-only; all editors use request code 3
        // and are told apart in onActivityResult by result code.
        if (isOwner() && position != 1 && position != 4) {
            if (position == CommonEditActivity.CAR_NUMBER_EDIT) {
                Intent intent = new Intent(this, FragmentContainerActivity.class);
                intent.putExtra("page_name", CarNumberFragment.class.getName());
                intent.putExtra("device_id", mDeviceId);
                startActivityForResult(intent, 3);
            } else if (position == CommonEditActivity.CAR_BRAND_EDIT) {
                Intent intent = new Intent(this, CarBrandActivity.class);
                intent.putExtra("device_id", mDeviceId);
                intent.putExtra("current_car", mLastPosition);
                startActivityForResult(intent, 3);
            } else if (position == CommonEditActivity.CAR_VERSION_EDIT) {
                // The stored brand id wins; the brand picked in this visit is the fallback.
                // Example: stored -1 and picked 12 sends 12, stored 7 sends 7, both -1 shows a
                // toast and opens nothing.
                int brandId = OrangeApplication.loginData.data.deviceList.get(mLastPosition).brandId;
                LogOrange.d("listbrandid::" + brandId);
                if (brandId == -1 && mBrandId == -1) {
                    ToastUtil.showMessage(this, getString(R.string.choose_brand));
                    return;
                }
                Intent intent = new Intent(this, CarVersionActivity.class);
                intent.putExtra("choosed_brand_id", brandId == -1 ? mBrandId : brandId);
                intent.putExtra("device_id", mDeviceId);
                LogOrange.e("车辆型号brandId:" + mBrandId);
                startActivityForResult(intent, 3);
            } else {
                Intent intent = new Intent(this, CommonEditActivity.class);
                intent.putExtra("edit_info", position);
                intent.putExtra("device_id", mDeviceId);
                startActivityForResult(intent, 3);
            }
            // Saved after the editor is started so onActivityResult knows which row to overwrite.
            mPosition = position;
        }
    }

    /**
     * Sends a follow request for the given user and serial number; on success the tag decides
     * which deviceList entry becomes the local default, listeners are told to refresh, and the
     * screen closes.
     */
    private void focusonCurrentDevice(final String id, final String sn, final String tag) {
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (tag.equals(USER_FOCUS_TAG)) {
                    LogOrange.e("当前关注的车"+ OrangeApplication.loginData.data.defaultDevice.deviceName);
                    // The default now points at the same entry object in deviceList.
                    OrangeApplication.loginData.data.defaultDevice = OrangeApplication.loginData.data.deviceList.get(mLastPosition);
                    ToastUtil.showMessage(CarInfoActivity.this, getString(R.string.focus_sucess));
                    LogOrange.e("修改之后关注的车"+OrangeApplication.loginData.data.defaultDevice.deviceName);
                } else if (tag.equals(DEAUFLT_FOCUS_TAG)) {
                    // Used after an unbind, where deviceList has already lost the removed car, so
                    // index 0 is the first remaining one.
                    OrangeApplication.loginData.data.defaultDevice = OrangeApplication.loginData.data.deviceList.get(0);
                    EventBus.getDefault().post(new EventBusMsg("default_car"), "update_data");
                }
                EventBus.getDefault().post(new EventBusMsg("refresh_bind"), "update_data");
                EventBus.getDefault().post(new EventBusMsg("refresh_photo_video"), "update_data");
                finish();
            }

            @Override
            public void onFailure(Exception e) {
                LogOrange.e(e.getMessage());
                ToastUtil.showMessage(CarInfoActivity.this, "请求失败");
            }
        }, new FocusonRequest(id, sn));
    }

    /**
     * Each branch swaps the value at the last clicked row so the list stays index-aligned, and the
     * final notifyDataSetChanged redraws every row.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == CommonEditActivity.RESULT_EDIT && data != null) {
            String newVal = data.getStringExtra("info_edit");
            // Listeners are told to refresh for any text edit, even for rows the switch below does
            // not copy into mInfoData.
            EventBus.getDefault().post(new EventBusMsg("refresh_bind"), "update_data");
            switch (mPosition) {
                case CommonEditActivity.CAR_NAME_EDIT:
                    mInfoData.data.deviceName = newVal;
                    break;
                case CommonEditActivity.OWNER_NAME_EDIT:
                    mInfoData.data.autocarName = newVal;
                    break;
                case CommonEditActivity.CAR_NUMBER_EDIT:
                    mInfoData.data.autocarTag = newVal;
                    break;
                case CommonEditActivity.OWNER_PHONE_EDIT:
                    mInfoData.data.autocarTel = newVal;
                    break;
            }
            // Remove then add at the same index replaces the row value without changing the list
            // size.
            mCarInfoVal.remove(mPosition);
            mCarInfoVal.add(mPosition, newVal);
        } else if (resultCode == CarBrandActivity.RESULT_BRAND && data != null) {
            String choosedBrand = data.getStringExtra("choosed_brand_name");
            // Kept so a model edit later in this visit can use the new brand before the stored
            // brand id is updated.
            mBrandId = data.getIntExtra("choosed_brand_id", -1);
            LogOrange.d("mBrandId....回调" + mBrandId);
            mCarInfoVal.remove(mPosition);
            mCarInfoVal.add(mPosition, choosedBrand);
            // The row after the brand, the model row in the owner layout, is blanked because the
            // old model may not belong to the newly chosen brand.
            mCarInfoVal.remove(mPosition + 1);
            mCarInfoVal.add(mPosition + 1, "");
            LogOrange.e("请求之后当前关注的sn号   "+ OrangeApplication.loginData.data.defaultDevice.deviceSn);
        } else if (resultCode == CarVersionActivity.RESULT_VERSION && data != null) {
            String choosedVersion = data.getStringExtra("choosed_brand_name");
            mCarInfoVal.remove(mPosition);
            mCarInfoVal.add(mPosition, choosedVersion);
        } else if (resultCode == OwnerCheckActivity.RESULT_PHONE_NUMBER && data != null) {
            String phoneNumber = data.getStringExtra("phone_number");
            mCarInfoVal.remove(mPosition);
            mCarInfoVal.add(mPosition, phoneNumber);
        }
        mAdapter.notifyDataSetChanged();
    }
}
