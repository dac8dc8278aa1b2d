/*
 * Lists the car models for the brand id passed in the launching intent, and saves the one the user
 * taps as the device's model. initData posts a QueryVersionRequest and parses the reply into
 * mCarBrandData. It then builds the adapter over that object's data list, and onItemClick reads
 * from the same list, so rows and taps stay in step. A tap sends the model edit, returns the
 * chosen name under RESULT_VERSION and finishes without waiting for the edit's reply.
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
import com.valrivik.domain.CarBrandData;
import com.valrivik.request.CommonEditRequest;
import com.valrivik.request.QueryVersionRequest;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.JsonUtils;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.TopTitleView;

public class CarVersionActivity extends TopViewBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Result code passed to setResult when a model is picked.
     */
    public static final int RESULT_VERSION = 5;

    private String mBrandName;
    /**
     * Replaced as a whole by onParsCarVersion, so the adapter has to be built after parsing to see
     * the new list.
     */
    public CarBrandData mCarBrandData = new CarBrandData();
    private ListView mListView;
    private CommonAdapter<CarBrandData.CarInfo> mAdapter;
    /**
     * Holds the brand passed in at first, then is overwritten with the tapped model's brandId
     * before submitUpdate reads it. The value -1 means no id was given.
     */
    private int mBrandId = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    private void initView() {
        setContentView(R.layout.activity_car_version);
        TopTitleView mTopTitle = (TopTitleView) findViewById(R.id.car_version_top);
        mTopTitle.setCenterTitle(getString(R.string.car_version));

        mListView = (ListView) findViewById(R.id.car_version_list);
        mListView.setOnItemClickListener(this);
    }

    private void initData() {
        mBrandId = getIntent().getIntExtra("choosed_brand_id", -1);
        LogOrange.e(" 查询时候的mBrandId", mBrandId + "");
        // With no "choosed_brand_id" extra nothing is requested, and the list never gets an
        // adapter.
        if (mBrandId != -1) {
            OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    LogOrange.e("车辆型号", response);
                    onParsCarVersion(response);
                    // initAdapter wraps mCarBrandData.data, so it must run after the response is
                    // parsed. An empty response leaves mCarBrandData empty.
                    initAdapter();
                    mListView.setAdapter(mAdapter);
                }

                @Override
                public void onFailure(Exception e) {

                }
            }, new QueryVersionRequest(String.valueOf(mBrandId)));
        }
    }

    private void onParsCarVersion(String json) {
        // A null or empty reply keeps the current mCarBrandData object.
        if (!TextUtils.isEmpty(json)) {
            mCarBrandData = JsonUtils.fromJson(json, CarBrandData.class);
        }
    }

    private void initAdapter() {
        // Each row shows only the brandName of its CarInfo.
        mAdapter = new CommonAdapter<CarBrandData.CarInfo>(this, R.layout.item_setting, mCarBrandData.data) {
            @Override
            public void convert(ViewHolder helper, CarBrandData.CarInfo item, int position) {
                helper.setText(R.id.usual_item_left, item.brandName);
            }
        };
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list has no header view, so the tapped position indexes mCarBrandData.data directly.
        mBrandName = mCarBrandData.data.get(position).brandName;
        mBrandId = mCarBrandData.data.get(position).brandId;
        // The edit is sent asynchronously, while the result is set and the activity finishes
        // straight after.
        submitUpdate();
        Intent intent = new Intent();
        intent.putExtra("choosed_brand_name", mBrandName);
        setResult(RESULT_VERSION, intent);
        finish();
    }

    private void submitUpdate() {
        // The device comes from the launching intent. If the extra is absent, -1 is sent as "-1".
        int deviceId = getIntent().getIntExtra("device_id", -1);
        Log.e("选择车辆型号参数mBrandId", mBrandId + "");
        // Posts an edit that sets the "autocarModel" field of this device to the chosen id as
        // text. Success shows the upload toast, and failure only logs.
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {

            @Override
            public void onSuccess(String response) {
                LogOrange.e("提交车辆型号结果", response);
                ToastUtil.showMessage(CarVersionActivity.this, getString(R.string.upload_sucess));
            }

            @Override
            public void onFailure(Exception e) {
                Log.e("提交车辆型号结果", "" + e.getMessage());
            }
        }, new CommonEditRequest(String.valueOf(deviceId), "autocarModel", mBrandId + ""));
    }

}
