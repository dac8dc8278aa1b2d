/*
 * Binds a device to the logged-in user after an owner check. The user enters an owner name, a
 * plate number (a province prefix chosen from a dialog plus the typed rest) and a verification
 * code requested for the account phone. onClick routes every tap (submit, code request, province
 * picker and the picker's done button) and validates input before onBindDevice posts the bind
 * request. A successful code request starts a countdown, and onEventBus repaints the code button
 * from messages on the "update_data" tag. A successful bind posts "refresh_bind" on the same tag
 * and closes the screen.
 */
package com.valrivik.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.listener.UpperTransformationMethod;
import com.valrivik.request.BindDevRequest;
import com.valrivik.request.GetValidCodeRequest;
import com.valrivik.request.OwnerCheckRequest;
import com.valrivik.utils.CountDownUtil;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.DialogUtil;
import com.valrivik.utils.GeneralTools;
import com.valrivik.utils.JsonStringUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.NetStatusUtil;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.TopTitleView;
import com.valrivik.view.WaitDialog;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 车主认证相关
 */

public class OwnerCheckActivity extends TopViewBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private EditText mCodeEditText;
    private EditText mOwnerNameEdit;
    private EditText mCarNumberEdit;
    private TextView mProvinceView;
    private CountDownUtil mCountDownUtil;
    private TextView mCodeButton;

    /**
     * Device serial passed in by the caller under "device_sn" and sent with the bind request.
     */
    private String mDeviceSn;
    private boolean isBindOwner;
    /**
     * Account phone number from the login data. The code is requested for it and it is sent with
     * the bind.
     */
    private String phoneNum;
    /**
     * Owner name as last seen by the text watcher. Only the emoji check reads it; the other checks
     * read the box directly.
     */
    private String inputOwnerName;
    private Dialog mProvinceDialog;
    private CommonAdapter<String> mAdapter = null;
    /**
     * Index of the tapped province in the picker, or -1 when none has been tapped yet. It drives
     * both the row highlight and the done button.
     */
    private int currentPosition = -1;
    public static final int RESULT_PHONE_NUMBER = 6;
    /**
     * Province names, reloaded each time the picker opens. The done button indexes this array with
     * currentPosition.
     */
    private String[] cities;
    private WaitDialog progressDialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_check);
        initView();

    }

    private void initView() {
        mDeviceSn = getIntent().getStringExtra("device_sn");
        String titleText = getString(R.string.title_owner);
        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.owner_top);
        topTitleView.setCenterTitle(titleText);
        TextView phoneNumView = (TextView) findViewById(R.id.phone_number);
        phoneNum = OrangeApplication.loginData.data.telephone;
        phoneNumView.setText(phoneNum);
        mProvinceView = (TextView) findViewById(R.id.province_abbr);
        mOwnerNameEdit = (EditText) findViewById(R.id.owner_name);
        mCarNumberEdit = (EditText) findViewById(R.id.car_number);
        mCodeEditText = (EditText) findViewById(R.id.check_code);
        mCodeButton = (TextView) findViewById(R.id.owner_code_button);

        findViewById(R.id.submit_owner).setOnClickListener(this);
        findViewById(R.id.choose_layout).setOnClickListener(this);
        mCodeButton.setOnClickListener(this);
        mCarNumberEdit.setTransformationMethod(new UpperTransformationMethod());

        //输入框监听
        mOwnerNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                inputOwnerName = s.toString();
            }
        });
    }

    @Override
    public void onClick(View v) {
        String validCode = mCodeEditText.getText().toString();
        String ownerName = mOwnerNameEdit.getText().toString();
        // The plate is the province prefix shown in mProvinceView joined with the typed rest, so
        // it is empty only when both parts are.
        String carNumber = mProvinceView.getText().toString() + mCarNumberEdit.getText().toString();
        // Submit checks stop at the first failure, in this order: code, plate, owner name, plate
        // format, then emoji in the name.
        if (v.getId() == R.id.submit_owner) {
            if (TextUtils.isEmpty(validCode)) {
                ToastUtil.showMessage(this, getString(R.string.valid_code_null));
            } else if (TextUtils.isEmpty(carNumber)) {
                ToastUtil.showMessage(this, getString(R.string.car_number_null));
            } else if (TextUtils.isEmpty(ownerName)) {
                ToastUtil.showMessage(this, getString(R.string.owner_name_null));
            } else if (!carNumber.toUpperCase().matches("[\u4E00-\u9FA5]{1}[A-Z]{1}[A-Z_0-9]{5}")) {
                ToastUtil.showMessage(mContext, getString(R.string.car_name_wrong));
            } else if (GeneralTools.containsEmoji(inputOwnerName)) {
                ToastUtil.showMessage(this, getString(R.string.no_emoji));
            } else {
                //提交数据
                progressDialog = DialogHelp.getWaitDialog(mContext, mContext.getString(R.string.submit_tips), true);
                // The wait dialog is built just before onBindDevice, which only changes its
                // message and dismisses it in the callbacks.
                onBindDevice(phoneNum, mDeviceSn, validCode, ownerName, carNumber.toUpperCase());
            }
        } else if (v.getId() == R.id.owner_code_button) {
            // Shows the getting-code text and passes false to changeUi. The failure callback sets
            // the button clickable again so another request can be made.
            GeneralTools.changeUi(mCodeButton, getString(R.string.getting_code), false, R.color.gray_text);
            getCheckCode(phoneNum);
        } else if (v.getId() == R.id.choose_layout) {
            showPovinceDialog();
        } else if (v.getId() == R.id.done) {
            // 未选择省份时不修改
            if (currentPosition >= 0) {
                mProvinceView.setText(cities[currentPosition]);
            }
            // The dialog closes whether or not a province was picked.
            mProvinceDialog.dismiss();
        }
    }

    private void showPovinceDialog() {
        // The names and the list are rebuilt on each open, but the adapter and dialog are created
        // only once, on the first call.
        cities = getResources().getStringArray(R.array.province);
        ArrayList<String> arrayList = DialogUtil.initProvinces(cities);
        if (mProvinceDialog == null) {
            mAdapter = new CommonAdapter<String>(mContext, R.layout.item_provinces, arrayList) {
                @Override
                public void convert(ViewHolder helper, String item, int position) {
                    helper.setText(R.id.city_name, item);
                    // The tapped row gets the yellow background and all others white. onItemClick
                    // refreshes the adapter so this runs again for every row.
                    helper.getView(R.id.city_name).setBackgroundResource(currentPosition == position ?
                            R.drawable.background_corner_yello : R.drawable.background_corner_white);
                }
            };
            // This activity is handed to the dialog as both listeners. onClick handles the done id
            // and onItemClick records the row.
            mProvinceDialog = DialogUtil.getPovinceDialog(mContext, mAdapter, this, this);
        }
        DialogUtil.showBottomDialog(mProvinceDialog);
    }

    private void onBindDevice(final String number, String deviceSN, String validCode, String ownerName, String
            carNumber) {
        //绑定设备
        if (NetStatusUtil.checkNetWorkStatus(OwnerCheckActivity.this)) {
            // Reuses the wait dialog made in onClick and switches its text to the binding message.
            progressDialog.setMessage(mContext.getString(R.string.bind_ing));
            String customerId = OrangeApplication.loginData.data.customerId + "";
            OkHttpUtils.post(myHttpCycleContext,
                    new OkHttpUtils.ResultCallback<String>() {

                        @Override
                        public void onSuccess(String response) {
                            progressDialog.dismiss();
                            LogOrange.d("绑定设备成功 deviceSn: " + deviceSN + " customerId: " + customerId);
                            ToastUtil.showShortToast(mContext, JsonStringUtil.getMessage(response));
                            // Subscribers to "update_data" get "refresh_bind". onEventBus in this
                            // class ignores it, since it matches only the two countdown messages.
                            EventBus.getDefault().post(new EventBusMsg("refresh_bind"), "update_data");
                            finish();
                        }

                        @Override
                        public void onFailure(Exception e) {
                            progressDialog.dismiss();
                            // The exception message is shown as-is and the screen stays open for
                            // another try.
                            ToastUtil.showShortToast(mContext, e.getMessage());
                        }
                    }, new BindDevRequest(customerId, deviceSN, number, validCode, ownerName, carNumber));
        }
    }


    /**
     * 发送验证码请求
     */
    private void getCheckCode(String number) {

        OkHttpUtils.post(myHttpCycleContext,
                new OkHttpUtils.ResultCallback<String>() {

                    @Override
                    public void onSuccess(String response) {
                        ToastUtil.showMessage(OwnerCheckActivity.this, JsonStringUtil.getMessage(response));
                        //开始倒计时
                        if (mCountDownUtil == null) {
                            // The countdown object is made once and restarted after each
                            // successful code request.
                            mCountDownUtil = new CountDownUtil(90000, 1000);
                        }
                        mCountDownUtil.start();
                        //获得焦点
                        mCodeEditText.requestFocus();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        ToastUtil.showMessage(OwnerCheckActivity.this, e.getMessage());
                        // Only failure re-enables the button here. After success it waits for the
                        // countdown's end message.
                        mCodeButton.setClickable(true);
                    }

                }, new GetValidCodeRequest(number, "3"));

    }

    /**
     * 提交数据
     */
    private void submitPost(final String number, final String validCode, final String ownerName, final String
            carNumber) {
        progressDialog = DialogHelp.getWaitDialog(mContext, mContext.getString(R.string.submit_tips), true);
        OkHttpUtils.post(myHttpCycleContext,
                new OkHttpUtils.ResultCallback<String>() {

                    @Override
                    public void onSuccess(String response) {
                        isBindOwner = getIntent().getBooleanExtra("is_bind_owner", false);
                        if (isBindOwner) {
                            onBindDevice(number, mDeviceSn, validCode, ownerName, carNumber);
                        } else {
                            progressDialog.dismiss();
                            ToastUtil.showMessage(OwnerCheckActivity.this, JsonStringUtil.getMessage(response));
                            Intent intent = new Intent();
                            intent.putExtra("phone_number", number);
                            setResult(RESULT_PHONE_NUMBER, intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        progressDialog.dismiss();
                        ToastUtil.showMessage(OwnerCheckActivity.this, e.getMessage());
                    }

                }, new OwnerCheckRequest(number, validCode, mDeviceSn));

    }

    @Subscriber(tag = "update_data")
    private void onEventBus(EventBusMsg msg) {
        if (msg.getMsg().equals("request_code")) {
            // getWhat carries remaining milliseconds, and integer division by 1000L drops the
            // remainder, so 89500 shows as 89 followed by the after_second text.
            GeneralTools.changeUi(mCodeButton, msg.getWhat() / 1000L + getString(R.string.after_second), false, R.color.gray_text);
        } else if (msg.getMsg().equals("receive_code")) {
            //倒计时结束
            GeneralTools.changeUi(mCodeButton, getResources().getString(R.string.get_check_code), true, R.color.gray_text);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only marks the choice and redraws the highlights. mProvinceView changes when done is
        // tapped.
        currentPosition = position;
        mAdapter.notifyDataSetChanged();
    }
}
