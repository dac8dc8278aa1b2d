/*
 * Shows data-traffic reminder messages on MsgDisplayBaseFragment: it supplies the header title,
 * the type MsgBase<MsgTraffic>, the row layout, and the binding of each MsgTraffic into five
 * labelled text fields. These fields are remaining traffic, car name, car number, end time and
 * tips. Unlike report rows, every traffic row shows its detail line and button.
 */
package com.valrivik.fragment.message;

import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.valrivik.R;
import com.valrivik.adapter.recyclerview.base.ViewHolder;
import com.valrivik.domain.MsgBase;
import com.valrivik.domain.MsgTraffic;

import java.lang.reflect.Type;

/**
 * 流量提醒
 */

public class TrafficDisplayFragment extends MsgDisplayBaseFragment {
    private static final String ALARM_SHOCK_TYPE = "0";

    @Override
    protected String getHeadTitle() {
        return getString(R.string.Traffic_remind);
    }

    @Override
    protected Type getType() {
        return new TypeToken<MsgBase<MsgTraffic>>(){}.getType();
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_traffic_remind;
    }

    @Override
    protected void subConvert(final ViewHolder helper, final Object item, final int position) {
        // The cast expects the list to hold MsgTraffic items, matching the type returned by
        // getType.
        final MsgTraffic notific = (MsgTraffic) item;
        helper.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(helper.getView(R.id.check_detail_btn).isShown() && notific != null) {
                }
            }
        });
        // Each field is a localized label, ":  " and the value, so by string concatenation a null
        // value shows as the text "null".
        helper.setText(R.id.message_date,notific.noticeTime);
        helper.setText(R.id.message_title,notific.noticeTitle);
        helper.setText(R.id.first_field,getString(R.string.The_remaining_traffic) + ":  " + notific.gprsFlow);
        helper.setText(R.id.second_field,getString(R.string.car_name) + ":  " + notific.deviceName);
        helper.setText(R.id.third_field,getString(R.string.car_no) + ":  " + notific.deviceNumber);
        helper.setText(R.id.fourth_field,getString(R.string.end_time) + ":  " + notific.gprsTime);
        helper.setText(R.id.five_field,getString(R.string.warm_tips) + ":  " + notific.noticeDesc);

        // Made visible on every bind, so recycled holders never keep a hidden state.
        helper.getView(R.id.check_detail_line).setVisibility(View.VISIBLE);
        helper.getView(R.id.check_detail_btn).setVisibility(View.VISIBLE);
    }
}
