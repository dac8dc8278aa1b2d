/*
 * Lets the owner of a device accept or refuse a bind request. The MsgBind handed to onEnter fills
 * the applicant, car name and car number fields in setupViews, so onEnter must run first. Each
 * button sends one reply request. On success the server's message is shown and the screen goes
 * back; on failure the error text is shown and the screen stays.
 */
package com.valrivik.fragment.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activity.base.OrangeFragmentActivity;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.MsgBind;
import com.valrivik.fragment.base.TitleBaseFragment;
import com.valrivik.request.MasterRebackRequest;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.JsonStringUtil;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.LoadEmptyView;

/**
 * 绑定消息处理
 */
public class BindMsgHandleFragment extends TitleBaseFragment implements View.OnClickListener {
	private MsgBind msgBind;
	private TextView tv_apply_name, tv_device_number, tv_car_name, agree_btn, ant_agree_btn;
	private LoadEmptyView loadView;

	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return View.inflate(getContext(), R.layout.fragment_bind_check, null);
	}

	@Override
	protected void setupViews(View view) {
		setHeaderTitle(R.string.bind_check);
		tv_apply_name = (TextView) view.findViewById(R.id.tv_apply_name);
		tv_device_number = (TextView) view.findViewById(R.id.tv_device_number);
		loadView = (LoadEmptyView) view.findViewById(R.id.loadView);
		// A dealStatus of 1 shows the load view in its already-handled state; any other value
		// hides it.
		loadView.setVisibility(msgBind.dealStatus == 1 ? View.VISIBLE : View.GONE);
		loadView.changeEmptyView(LoadEmptyView.APPLY_IS_HANDLE);
		tv_car_name = (TextView) view.findViewById(R.id.tv_car_name);
		tv_apply_name.setText(msgBind.applyName);
		tv_car_name.setText(msgBind.deviceName);
		tv_device_number.setText(msgBind.deviceNumber);
		agree_btn = (TextView) view.findViewById(R.id.agree_btn);
		agree_btn.setOnClickListener(this);
		ant_agree_btn = (TextView) view.findViewById(R.id.ant_agree_btn);
		ant_agree_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Agree sends "1" and refuse sends "0"; clicks on any other view are ignored.
		if (v == agree_btn) {
			masterReback("1");
		} else if (v == ant_agree_btn) {
			masterReback("0");
		}
	}

	@Override
	public void onEnter(Object data) {
		super.onEnter(data);
		msgBind = (MsgBind) data;
	}

	/**
	 * 主人回告绑定申请请求
	 */
	private void masterReback(String rebackType) {
		// The request is bound to myHttpCycleContext and shows a wait dialog while it runs. Its
		// fields, in order, are the logged-in user's phone, the sender's phone, the device serial,
		// the reply type, the notice id, and clientType turned into a string by concatenation with
		// "".
		OkHttpUtils.post(myHttpCycleContext, DialogHelp.getWaitDialog(mContext), new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				// The toast text is pulled out of the raw JSON response by JsonStringUtil.
				ToastUtil.showShortToast(mContext, JsonStringUtil.getMessage(response));
				((OrangeFragmentActivity) mContext).onBackPressed();
			}

			@Override
			public void onFailure(final Exception e) {
				ToastUtil.showShortToast(mContext, e.getMessage());
			}
		}, new MasterRebackRequest(OrangeApplication.loginData.data.telephone, msgBind.sendCustomerPhone, msgBind.deviceSn, rebackType, msgBind.noticeId, ""
				+ msgBind.clientType));
	}
}
