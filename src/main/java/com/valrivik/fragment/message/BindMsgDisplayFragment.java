/*
 * Shows one page of bind notices, each parsed by Gson as MsgBind from a MsgBase wrapper and drawn
 * into item_message. Items that name an applicant show a details button and open
 * BindMsgHandleFragment with the notice when tapped. Items without an applicant show the apply
 * result instead and ignore taps.
 */
package com.valrivik.fragment.message;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.valrivik.R;
import com.valrivik.activity.base.OrangeFragmentActivity;
import com.valrivik.adapter.recyclerview.base.ViewHolder;
import com.valrivik.domain.MsgBase;
import com.valrivik.domain.MsgBind;

import java.lang.reflect.Type;

/**
 * 绑定消息展示
 */
public class BindMsgDisplayFragment extends MsgDisplayBaseFragment {

	private static final String TAG = BindMsgDisplayFragment.class.getSimpleName();

	@Override
	protected int getItemLayoutId() {
		return R.layout.item_message;
	}

	@Override
	protected String getHeadTitle() {
		return getString(R.string.bind_message);
	}

	@Override
	protected void subConvert(ViewHolder helper, Object item, int position) {
		// Items arrive as MsgBind because getType tells the parser to build them as that type.
		final MsgBind notific = (MsgBind) item;
		helper.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button's visibility doubles as the tap gate: it is made visible only in the
				// applicant branch below, so a tap on a row without an applicant does nothing.
				if (helper.getView(R.id.check_detail_btn).isShown()) {
					if (notific != null) {
						((OrangeFragmentActivity) getActivity()).pushFragmentToBackStack(BindMsgHandleFragment.class, notific);
					}
				}
			}
		});
		helper.setText(R.id.message_date, notific.applyTime);
		// An empty or null applyName selects the result layout; for example, applyName "" shows
		// deviceSn and noticeDesc and hides the details button.
		if (!TextUtils.isEmpty(notific.applyName)) {
			// 有申请人
			helper.setText(R.id.message_title, notific.noticeTitle);
			helper.setText(R.id.first_field, getString(R.string.apply_person) + ":  " + notific.applyName);
			helper.setText(R.id.second_field, getString(R.string.car_name) + ":  " + notific.deviceName);
			helper.setText(R.id.third_field, getString(R.string.car_no) + ":  " + notific.deviceNumber);
			helper.setText(R.id.fourth_field, getString(R.string.apply_time) + ":  " + notific.applyTime);
			helper.getView(R.id.five_field).setVisibility(View.GONE);
			helper.getView(R.id.check_detail_line).setVisibility(View.VISIBLE);
			helper.getView(R.id.check_detail_btn).setVisibility(View.VISIBLE);
		} else {
			// 没有申请人
			helper.setText(R.id.message_title, notific.noticeTitle);
			helper.setText(R.id.first_field, getString(R.string.bind_device_tips) + ":  " + notific.deviceSn);
			helper.setText(R.id.second_field, getString(R.string.car_name) + ":  " + notific.deviceName);
			helper.setText(R.id.third_field, getString(R.string.car_no) + ":  " + notific.deviceNumber);
			helper.setText(R.id.fourth_field, getString(R.string.apply_time) + ":  " + notific.applyTime);
			helper.setText(R.id.five_field, getString(R.string.apply_result) + ":  " + notific.noticeDesc);
			helper.getView(R.id.five_field).setVisibility(View.VISIBLE);
			helper.getView(R.id.check_detail_line).setVisibility(View.GONE);
			helper.getView(R.id.check_detail_btn).setVisibility(View.GONE);
		}
	}

	@Override
	protected Type getType() {
		// The anonymous TypeToken subclass keeps the generic MsgBase<MsgBind> type at runtime so
		// Gson can use it.
		return new TypeToken<MsgBase<MsgBind>>() {
		}.getType();
	}
}
