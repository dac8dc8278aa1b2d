/*
 * Fetches usage figures for the default device's SIM card and shows them as six label/value rows.
 * onCreate lays out the screen and posts the request behind a wait dialog. On success, parseJson
 * builds the labels, decodes the response and copies the first record's six fields into a value
 * list in label order, then binds the adapter. On failure, an empty view and a toast are shown.
 */
package com.valrivik.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.TrafficData;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.JsonUtils;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.LoadEmptyView;
import com.valrivik.view.TopTitleView;

import java.util.ArrayList;

public class TrafficQueryActivity extends TopViewBaseActivity {

    private ListView mListView;
    private CommonAdapter<String> mAdapter;
    private ArrayList<String> mTrafficKey;
    private ArrayList<String> mTrafficVal;
    private TrafficData mTrafficData;
    private LoadEmptyView mLoadEmptyView;

    /**
     * Starts with an empty TrafficData so the field is never null before a response arrives.
     */
    public TrafficQueryActivity() {
        mTrafficData = new TrafficData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_manage);
        initView();
        getTrafiicData();
    }

    private void initView() {
        TopTitleView mTopTitle = (TopTitleView) findViewById(R.id.car_manage_top);
        mTopTitle.setCenterTitle(getString(R.string.traffic_query));
        mListView = (ListView) findViewById(R.id.car_owner_listview);
        mLoadEmptyView = (LoadEmptyView) findViewById(R.id.loadView);
    }

    private void initAdapter() {
        if (mAdapter == null) {
            // The adapter is created once over mTrafficKey. Each row always shows its label. The
            // value is shown only when mTrafficVal has entries and is read at the same position,
            // so both lists must keep the same order and length.
            mAdapter = new CommonAdapter<String>(this, R.layout.item_setting, mTrafficKey) {
                @Override
                public void convert(ViewHolder helper, String item, int position) {
                    helper.setText(R.id.usual_item_left, item);
                    if (mTrafficVal.size() > 0) {
                        helper.setText(R.id.usual_item_left, item);
                        helper.getView(R.id.item_center_text).setVisibility(View.VISIBLE);
                        helper.setText(R.id.item_center_text, mTrafficVal.get(position));
                    }
                }
            };
        }
        mListView.setAdapter(mAdapter);
    }

    private void initTrafficKey() {
        if (mTrafficKey == null) {
            mTrafficKey = new ArrayList<>();
            mTrafficKey.add(getString(R.string.iccid_text));
            mTrafficKey.add(getString(R.string.total_used));
            mTrafficKey.add(getString(R.string.charge_before));
            mTrafficKey.add(getString(R.string.month_used));
            mTrafficKey.add(getString(R.string.extra));
            mTrafficKey.add(getString(R.string.last_charge));
        }
        // The value list is replaced on every parse, so a repeated response does not append a
        // second set of values.
        mTrafficVal = new ArrayList<>();
    }

    private void getTrafiicData() {
        // Request parameters are built from the default device's ICCID.
        ArrayList paramList = OkHttpUtils.getParams(1, OrangeApplication.loginData.data.defaultDevice.deviceIccId, "", "");
        OkHttpUtils.post(myHttpCycleContext, DialogHelp.getWaitDialog(mContext, getString(R.string.to_load)), "http://gprs.vendor.example/app/api/info", new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                parseJson(response);
            }

            @Override
            public void onFailure(Exception e) {
                mLoadEmptyView.setVisibility(View.VISIBLE);
                mLoadEmptyView.changeEmptyView(LoadEmptyView.NO_DATA);
                ToastUtil.showMessage(TrafficQueryActivity.this, "暂无记录，请检查流量卡");
            }
        }, paramList);
    }

    private void parseJson(String response) {
        if (!TextUtils.isEmpty(response)) {
            initTrafficKey();
            mTrafficData = JsonUtils.fromJson(response, TrafficData.class);
            LogOrange.d("" + mTrafficData.data.size());
            // If the response holds no records, mTrafficVal stays empty and initAdapter still
            // runs, so the six labels appear without values.
            if (mTrafficData.data.size() > 0) {
                mTrafficVal.add(mTrafficData.data.get(0).card_iccid);
                // Usage fields get an M suffix, for example a used_total of 120 shows as "120M".
                // The ICCID and payment time are shown as they are.
                mTrafficVal.add(mTrafficData.data.get(0).used_total + "M");
                mTrafficVal.add(mTrafficData.data.get(0).pay_total + "M");
                mTrafficVal.add(mTrafficData.data.get(0).used_month + "M");
                mTrafficVal.add(mTrafficData.data.get(0).max_unused + "M");
                mTrafficVal.add(mTrafficData.data.get(0).time_paid);
                LogOrange.d(mTrafficData.data.get(0).card_iccid);
            }
            initAdapter();
        }
    }



}
