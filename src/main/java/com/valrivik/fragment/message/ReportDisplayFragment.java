/*
 * Shows report messages in the message list, built on MsgDisplayBaseFragment: it supplies the
 * header title, the generic type MsgBase<MsgReport>, the row layout, and the binding of each
 * MsgReport into a row. The detail line and button are shown only when the report's isperfect
 * value is "0". Tapping the row opens BankInfoActivity only while that button is showing, so the
 * click rule follows the visibility set during binding.
 */
package com.valrivik.fragment.message;

import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.valrivik.R;
import com.valrivik.activity.BankInfoActivity;
import com.valrivik.adapter.recyclerview.base.ViewHolder;
import com.valrivik.domain.MsgBase;
import com.valrivik.domain.MsgReport;
import com.valrivik.utils.IntentUtils;

import java.lang.reflect.Type;

/**
 * 报告
 */

public class ReportDisplayFragment extends MsgDisplayBaseFragment {
    /**
     * Matched against MsgReport.isperfect; an equal value makes the detail line and button
     * visible.
     */
    private static String UN_WRITE = "0";

    @Override
    protected String getHeadTitle() {
        return getString(R.string.weizhang_report);
    }

    @Override
    protected Type getType() {
        // The anonymous TypeToken subclass keeps the full generic type MsgBase<MsgReport>, which a
        // plain class literal cannot express.
        return new TypeToken<MsgBase<MsgReport>>(){}.getType();
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_msg_report;
    }

    @Override
    protected void subConvert(final ViewHolder helper, final Object item, final int position) {
        final MsgReport notific = (MsgReport) item;
        helper.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the button's visibility at click time ties navigation to the branch
                // taken below, so rows with hidden buttons ignore taps.
                if(helper.getView(R.id.check_detail_btn).isShown() && notific != null) {
                    IntentUtils.startActivity(mContext, BankInfoActivity.class);
                }
            }
        });
        helper.setText(R.id.message_date,notific.noticeTime);
        helper.setText(R.id.message_title,notific.noticeTitle);
        helper.setText(R.id.first_field,getString(R.string.car_name) + ":  " + notific.deviceName);
        helper.setText(R.id.second_field,getString(R.string.car_no) + ":  " + notific.deviceNumber);
        helper.setText(R.id.third_field,getString(R.string.report_time) + ":  " + notific.noticeTime);
        helper.setText(R.id.fourth_field,getString(R.string.warm_tips) + ":  " + notific.noticeDesc);


        // Both views are set in each branch because holders are recycled, and a row must not keep
        // an earlier row's visibility.
        if(notific.isperfect.equals(UN_WRITE)) {
            helper.getView(R.id.check_detail_line).setVisibility(View.VISIBLE);
            helper.getView(R.id.check_detail_btn).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.check_detail_line).setVisibility(View.GONE);
            helper.getView(R.id.check_detail_btn).setVisibility(View.GONE);
        }
    }
}
