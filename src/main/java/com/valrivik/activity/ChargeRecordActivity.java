/*
 * Shows the charge records of the logged-in user's default device in a list. onCreate binds the
 * title, list and empty view, then initData posts one request built from the device ICC ID and
 * fills mRecordList from the parsed reply. The list adapter and the request callback share
 * mRecordList, so the callback only replaces its contents and notifies the adapter. A failed
 * request shows the no-data view. A successful reply with zero records leaves the list as it was
 * and the empty view untouched.
 */
package com.valrivik.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.ChargeData;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.okhttp.JsonUtils;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.ItemView;
import com.valrivik.view.LoadEmptyView;
import com.valrivik.view.TopTitleView;

import java.util.ArrayList;

/**
 * 充电记录
 */
public class ChargeRecordActivity extends TopViewBaseActivity {

    /**
     * Starts as an empty object and is replaced by each parsed reply.
     */
    private ChargeData mChargeData = new ChargeData();
    private LoadEmptyView mLoadEmptyView;
    private CommonAdapter<ChargeData.ChargeInfo> mAdapter;
    private ArrayList<ChargeData.ChargeInfo> mRecordList = new ArrayList<>();
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_manage);
        initView();
        initData();
    }


    private void initView() {
        TopTitleView mTopTitle = (TopTitleView) findViewById(R.id.car_manage_top);
        mTopTitle.setCenterTitle(getString(R.string.charge_record));
        findViewById(R.id.car_manage_gray_line).setVisibility(View.GONE);
        mListView = (ListView) findViewById(R.id.car_owner_listview);
        mLoadEmptyView = (LoadEmptyView) findViewById(R.id.loadView);
    }


    private void initData() {
        // Needs a logged-in user with a default device, since the ICC ID is read through that
        // chain; the other arguments are the fixed values "1" and "20".
        ArrayList relHpm = OkHttpUtils.getParams(2, OrangeApplication.loginData.data.defaultDevice.deviceIccId, "1","20");
        OkHttpUtils.post(myHttpCycleContext, DialogHelp.getWaitDialog(mContext, getString(R.string.to_load)), "http://gprs.vendor.example/app/api/paylog", new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                mChargeData = JsonUtils.fromJson(response, ChargeData.class);
                // Only a non-empty record list replaces the shown rows; an empty one keeps
                // whatever was displayed.
                if (mChargeData.data.size() > 0) {
                    mRecordList.clear();
                    mRecordList.addAll(mChargeData.data);
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Exception e) {
                mLoadEmptyView.setVisibility(View.VISIBLE);
                mLoadEmptyView.changeEmptyView(LoadEmptyView.NO_DATA);
            }
        }, relHpm);

        // The adapter is built once and wraps mRecordList itself, so the clear and addAll calls on
        // that list are what the ListView shows.
        if (mAdapter == null) {
            mAdapter = new CommonAdapter<ChargeData.ChargeInfo>(this, R.layout.item_charge_record, mRecordList) {
                @Override
                public void convert(ViewHolder helper, ChargeData.ChargeInfo item, int position) {
                    ItemView taocan = (ItemView) helper.getView(R.id.taocan);
                    taocan.fillDate(getString(R.string.taocan), item.gprs_amount);

                    ItemView price = (ItemView) helper.getView(R.id.price);
                    price.fillDate(getString(R.string.price), item.gprs_price);

                    ItemView type = (ItemView) helper.getView(R.id.charge_type);
                    // Pay method "1" is shown with the paied_wechat string resource; any other
                    // value is shown as the raw string.
                    if (item.pay_method.equals("1") ) {
                        type.fillDate(getString(R.string.charge_type), getString(R.string.paied_wechat));
                    }else {
                        type.fillDate(getString(R.string.charge_type), item.pay_method);
                    }

                    ItemView time = (ItemView) helper.getView(R.id.charge_time);
                    time.fillDate(getString(R.string.charge_time), item.time_added);
                }
            };
        }
        mListView.setAdapter(mAdapter);
    }
}
