/*
 * Shows the data-plan packages offered for the logged-in user's default device, and its name, with
 * a wait dialog while loading. initData builds the adapter once over mTrafficList and posts the
 * device's ICCID to a fixed address. parseJson appends the parsed packages to that list and
 * refreshes the adapter. Tapping a package only shows a message.
 */
package com.valrivik.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.BuyTrafficData;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.JsonUtils;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.TopTitleView;

import java.util.ArrayList;

public class ChargeOnlineActivity extends TopViewBaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Backing list for mAdapter. parseJson only appends to it, so every successful load adds its
     * packages after any already shown.
     */
    private ArrayList<BuyTrafficData.TrafficAmount> mTrafficList = new ArrayList<>();
    private ListView mListView;
    private CommonAdapter<BuyTrafficData.TrafficAmount> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_traffic);
        initView();
        initData();
    }

    private void initView() {
        TopTitleView mTopTitle = (TopTitleView) findViewById(R.id.buy_traffic_top);
        mTopTitle.setCenterTitle(getString(R.string.charge_online));

        RelativeLayout titleLayout = (RelativeLayout) findViewById(R.id.price_deadline_layout);
        titleLayout.setBackgroundColor(getResources().getColor(R.color.gray_background));
        TextView focusCar = (TextView)findViewById( R.id.focus_car_value);
        // Needs OrangeApplication.loginData to hold a default device before this screen opens,
        // since the device name and ICCID are read from it directly.
        focusCar.setText(OrangeApplication.loginData.data.defaultDevice.deviceName);
        mListView = (ListView)findViewById(R.id.traffic_type_list);
        mListView.setOnItemClickListener(this);


    }

    private void initData() {
        // The adapter is built only once, so later calls reuse it and its list.
        if (null == mAdapter) {
            mAdapter = new CommonAdapter<BuyTrafficData.TrafficAmount>(this, R.layout.item_buy_traffic, mTrafficList) {
                @Override
                public void convert(ViewHolder helper, BuyTrafficData.TrafficAmount item, int position) {
                    // Only the first package is titled by its amount, for example gprs_amount 500
                    // gives "500M". Every other package shows its gprs_memo. Duration and price
                    // get the "个月" and "元" suffixes.
                    helper.setText(R.id.traffic_title, position == 0 ? item.gprs_amount+"M" : item.gprs_memo);
                    helper.setText(R.id.dead_line, item.live_month+"个月");
                    helper.setText(R.id.traffic_price, item.gprs_price+"元");
                    TextView tv = (TextView) helper.getView(R.id.traffic_price);
                    // The price colours are set on every bind, so recycled rows always get them.
                    tv.setTextColor(getResources().getColor(R.color.white));
                    tv.setBackgroundColor(getResources().getColor(R.color.primary_blue));

                }
            };
        }
        mListView.setAdapter(mAdapter);
        LogOrange.d(OrangeApplication.loginData.data.defaultDevice.deviceIccId + " iccid");
        // Builds the request parameters from the default device's ICCID.
        final ArrayList pairList = OkHttpUtils.getParams(1, OrangeApplication.loginData.data.defaultDevice.deviceIccId, "", "");
        // The wait dialog is passed to the post call. On failure the exception message is shown as
        // a toast.
        OkHttpUtils.post(myHttpCycleContext, DialogHelp.getWaitDialog(mContext, getString(R.string.to_load)), "http://gprs.example//app/api/paypack", new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                parseJson(response);
            }

            @Override
            public void onFailure(Exception e) {
                ToastUtil.showMessage(ChargeOnlineActivity.this, e.getMessage());
            }
        }, pairList);
    }

    private void parseJson(String response) {
        if (!TextUtils.isEmpty(response)) {
            BuyTrafficData trafficData = JsonUtils.fromJson(response, BuyTrafficData.class);
            // A reply that parses to null, or has no packages, leaves the list and adapter
            // unchanged.
            if (trafficData != null && trafficData.data.size() > 0) {
                mTrafficList.addAll(trafficData.data);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any tapped package only shows the other_function message.
        ToastUtil.showMessage(this, getString(R.string.other_function));
    }


}
