/*
 * Shows a three-row menu for the default device's data SIM and routes taps. The first two rows
 * open the traffic-query and charge-record screens, and the third opens an online charge page in a
 * browser, keyed by the default device's ICCID. While the menu is set up, an empty ICCID triggers
 * a request for the customer's bound devices. Its response goes to
 * OrangeApplication.refreshCarData.
 */
package com.valrivik.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.request.GetBindSnsAndDefaultSnRequest;
import com.valrivik.utils.IntentUtils;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.TopTitleView;

import java.util.ArrayList;

public class TrafficManageActivity extends TopViewBaseActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private ArrayList<String> mLeftTitle;
    private CommonAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_manage);
        initView();
        initData();
    }

    private void initView() {
        TopTitleView mTopTitle = (TopTitleView) findViewById(R.id.car_manage_top);
        mTopTitle.setCenterTitle(getString(R.string.traffic_manage));
        mListView = (ListView) findViewById(R.id.car_owner_listview);
        mListView.setOnItemClickListener(this);
    }

    private void initData() {
        // The lazy checks build the list and adapter once. The row order here fixes positions 0 to
        // 2 that onItemClick switches on.
        if (mLeftTitle == null) {
            mLeftTitle = new ArrayList<>();
            mLeftTitle.add(getString(R.string.traffic_query));
            mLeftTitle.add(getString(R.string.charge_record));
            mLeftTitle.add(getString(R.string.charge_online));
        }
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<String>(this, R.layout.item_car_manage, mLeftTitle) {
                @Override
                public void convert(ViewHolder helper, String item, int position) {
                    helper.setText(R.id.info_key, item);
                }
            };
        }
        mListView.setAdapter(mAdapter);
        // The device lookup is only requested when the stored ICCID is empty.
        if (TextUtils.isEmpty(OrangeApplication.loginData.data.defaultDevice.deviceIccId)) {
            getIccid();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            IntentUtils.startActivity(TrafficManageActivity.this, TrafficQueryActivity.class);
        } else if (position == 1) {
            IntentUtils.startActivity(TrafficManageActivity.this, ChargeRecordActivity.class);
        } else if (position == 2) {
            // A VIEW intent with an http URI lets the system pick a browser. The ICCID is read at
            // tap time and appended as the iccid query value. An empty ICCID gives an empty value.
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            String url = "http://gprs.vendor.example/app/main/info?iccid=" + OrangeApplication.loginData.data.defaultDevice.deviceIccId;
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            startActivity(intent);
        }
    }

    private void getIccid() {
        // The request carries the customer id as a string. Failures are ignored, so the ICCID
        // stays empty and the lookup runs again the next time the menu is set up.
        OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                OrangeApplication.refreshCarData(response);
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, new GetBindSnsAndDefaultSnRequest("" + OrangeApplication.loginData.data.customerId));
    }
}
