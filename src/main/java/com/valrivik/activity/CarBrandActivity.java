/*
 * Lets the user pick a car brand for a device. It fetches the brand list once and shows the brand
 * names. On a tap it sends the chosen brandId for the intent's device_id. Once the server accepts,
 * it writes the brand into the cached login data at the current_car index, returns id and name
 * with result code RESULT_BRAND, and closes.
 */
package com.valrivik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.CarBrandData;
import com.valrivik.request.CommonEditRequest;
import com.valrivik.request.QueryBrandRequest;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.okhttp.JsonUtils;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.TopTitleView;

/**
 * 选择车型Activity
 */

public class CarBrandActivity extends TopViewBaseActivity implements
        AdapterView.OnItemClickListener {
    private ListView mListView;
    private CommonAdapter<CarBrandData.CarInfo> mAdapter;
    /**
     * Result code sent back with the chosen brand.
     */
    public static final int RESULT_BRAND = 3;

    public CarBrandData mCarBrandData = new CarBrandData();
    /**
     * Stays -1 until a row is tapped.
     */
    private int mBrandId = -1;
    /**
     * Index into loginData.data.deviceList, taken from the current_car extra. It defaults to -1,
     * so the caller must supply a valid index before the success path runs.
     */
    private int mLastPosition;
    private String mBrandName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_car_brand);
        TopTitleView topTitleView = (TopTitleView) this.findViewById(R.id.car_brand_top);
        topTitleView.setCenterTitle(getString(R.string.car_brand));
        mListView = (ListView) findViewById(R.id.car_brand_list);
        mListView.setOnItemClickListener(this);
        mLastPosition = getIntent().getIntExtra("current_car", -1);
    }

    private void initData() {
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        onParsCarBrand(response);
                        // The adapter is built only after parsing, because fromJson replaces
                        // mCarBrandData. Built earlier, it would wrap the initial object's list
                        // instead of the fetched one.
                        initAdapter();
                        mListView.setAdapter(mAdapter);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // On failure the list gets no adapter; only a log line is written.
                        Log.e("车辆品牌", "访问失败....");
                    }
                },
                new QueryBrandRequest());
    }

    private void onParsCarBrand(String json) {
        if (!TextUtils.isEmpty(json)) {
            // An empty response leaves mCarBrandData empty.
            mCarBrandData = JsonUtils.fromJson(json, CarBrandData.class);
        }
    }

    private void initAdapter() {
        mAdapter = new CommonAdapter<CarBrandData.CarInfo>(this, R.layout.item_setting, mCarBrandData.data) {
            @Override
            public void convert(ViewHolder helper,
                                CarBrandData.CarInfo item, int position) {
                helper.setText(R.id.usual_item_left, item.brandName);
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions map directly into mCarBrandData.data, the list the adapter wraps.
        mBrandId = mCarBrandData.data.get(position).brandId;
        mBrandName = mCarBrandData.data.get(position).brandName;
        submitUpdate();
    }

    private void submitUpdate() {
        // A missing device_id is sent as "-1".
        int deviceId = getIntent().getIntExtra("device_id", -1);
        Log.e("选择车辆型号参数brandId", "" + mBrandId);
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        LogOrange.e("提交车辆型号结果", response);
                        Intent intent = new Intent();
                        intent.putExtra("choosed_brand_id", mBrandId);
                        intent.putExtra("choosed_brand_name", mBrandName);
                        // The cached device entry is changed only in the success callback. On
                        // failure only a log line is written and the screen stays open.
                        OrangeApplication.loginData.data.deviceList.get(mLastPosition).brandId = mBrandId;
                        setResult(RESULT_BRAND, intent);
                        finish();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e("提交车辆型号结果", "" + e.getMessage());
                    }
                }, new CommonEditRequest(String.valueOf(deviceId),
                        "autocarBrand", String.valueOf(mBrandId)));
    }
}
