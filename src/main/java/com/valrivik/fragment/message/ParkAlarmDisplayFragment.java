/*
 * Lists parking alarm notices and, when one is tapped, fetches the picture the device took for
 * that alarm. A tap whose noticeTime is not yet a key in the preferences sends a monitor command.
 * Once the command is accepted, a handler message starts a loop that asks for the monitor data and
 * retries each second on failure. A picture URL found in the reply opens BigPictureActivity and
 * records noticeTime with its gcode, so later taps on that notice open SafeManagerFragment
 * instead.
 */
package com.valrivik.fragment.message;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.valrivik.R;
import com.valrivik.activity.BigPictureActivity;
import com.valrivik.adapter.recyclerview.base.ViewHolder;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.MsgBase;
import com.valrivik.domain.MsgPark;
import com.valrivik.fragment.safe.SafeManagerFragment;
import com.valrivik.request.GetSshMonitorDataRequest;
import com.valrivik.request.SshMonitorRequest;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.DialogUtil;
import com.valrivik.utils.IntentUtils;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.PreferenceUtils;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.WaitDialog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 停车报警
 */
public class ParkAlarmDisplayFragment extends MsgDisplayBaseFragment {
	/**
	 * Number of fetch attempts since the last accepted command; it is reset in sendCmd and raised
	 * at the start of getHitData.
	 */
	private int getDataCount;
	/**
	 * Static and set from each handled message's what; onDestroyView uses it to drop pending
	 * retries.
	 */
	private static int cmdType;
	/**
	 * Command code sent when an item is tapped; it also becomes the handler message's what.
	 */
	private static final int ALARM_SHOCK_TYPE = 5;
	/**
	 * The alarm type of a shock in a notice, as the message list reads it.
	 */
	private static final String ALARM_SHOCK_NOTICE_TYPE = "0";
	private WaitDialog waitDialog;
	private MyHandler mHandler;
	private SharedPreferences mPrefrences;
	/**
	 * currentTime and gcode hold the last tapped notice until a picture arrives, and then they are
	 * saved as a preference pair.
	 */
	private String currentTime = "";
	private String gcode = "";

	@Override
	protected String getHeadTitle() {
		// The handler and the preferences are created here, so item taps depend on this method
		// having run first.
		mHandler = new MyHandler(this);
		mPrefrences = PreferenceUtils.getPreferences(mContext);
		return getString(R.string.Parking_alert);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.item_parking_alarm;
	}

	@Override
	protected void subConvert(ViewHolder helper, Object item, int position) {
		final MsgPark notific = (MsgPark) item;
		helper.setOnClickListener(R.id.ly_item, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (helper.getView(R.id.check_detail_btn).isShown() && notific != null) {
					currentTime = notific.noticeTime;
					gcode = notific.gcode;
					// A stored entry means a picture has already been shown for this noticeTime.
					String isExist = mPrefrences.getString(currentTime, "");
					if (TextUtils.isEmpty(isExist)) {
						sendCmd(ALARM_SHOCK_TYPE, notific.gcode);
					} else {
						IntentUtils.startFragment(mContext, SafeManagerFragment.class);
					}
				}
			}
		});
		String s = "";
		if (notific.alarmType.equals(ALARM_SHOCK_NOTICE_TYPE)) {
			s = getString(R.string.alarm_type_shock);
		} else {
			s = getString(R.string.alarm_type_sound);
		}
		helper.setText(R.id.message_date, notific.noticeTime);
		helper.setText(R.id.message_title, notific.noticeTitle);
		helper.setText(R.id.first_field, getString(R.string.alarm_type) + ":  " + s);
		helper.setText(R.id.second_field, getString(R.string.car_name) + ":  " + notific.deviceName);
		helper.setText(R.id.third_field, getString(R.string.car_no) + ":  " + notific.deviceNumber);
		helper.setText(R.id.fourth_field, getString(R.string.report_time) + ":  " + notific.noticeTime);
		helper.setText(R.id.five_field, getString(R.string.warm_tips) + ":  " + notific.noticeDesc);
		helper.getView(R.id.check_detail_line).setVisibility(View.VISIBLE);
		helper.getView(R.id.check_detail_btn).setVisibility(View.VISIBLE);
	}

	@Override
	protected Type getType() {
		return new TypeToken<MsgBase<MsgPark>>() {
		}.getType();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DialogUtil.dismissDialog(waitDialog);
		if (mHandler != null) {
			// Removes any delayed retry for the last command so that getHitData stops once the
			// view is gone.
			mHandler.removeMessages(cmdType);
		}
	}

	/**
	 * Holds the fragment through a weak reference, so a queued retry does not keep it alive;
	 * messages that arrive after the fragment is collected are dropped.
	 */
	private static class MyHandler extends Handler {
		WeakReference<ParkAlarmDisplayFragment> weakReference;

		public MyHandler(ParkAlarmDisplayFragment mContext) {
			weakReference = new WeakReference<>(mContext);
		}

		@Override
		public void handleMessage(Message msg) {
			ParkAlarmDisplayFragment fragment = weakReference.get();
			cmdType = msg.what;
			if (fragment != null) {
				fragment.getHitData(cmdType);
			}
		}
	}

	/**
	 * 向车机发送监控指令
	 */
	private void sendCmd(final int cmdType, String gcode) {
		OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				// Each command starts its own count of fetch attempts.
				getDataCount = 0;
				// what carries the command code, which getHitData sends back as the data request's
				// type.
				mHandler.sendEmptyMessage(cmdType);
				LogOrange.d("通知:" + response);
			}

			@Override
			public void onFailure(final Exception e) {
				LogOrange.d("通知:" + e.getMessage());
			}
		}, new SshMonitorRequest(OrangeApplication.loginData.data.defaultDevice.deviceSn, "" + cmdType, gcode));
	}

	/**
	 * 循环获取停车碰撞图片，失败时每秒重试，最多60次
	 */
	private void getHitData(final int what) {
		getDataCount++;
		LogOrange.d("循环获取停车碰撞信息");
		// The dialog is created and shown only while waitDialog is null, so retries reuse the same
		// dialog.
		if (waitDialog == null) {
			waitDialog = DialogHelp.getWaitDialog(getActivity(), "正在等待车机上传");
			waitDialog.show();
		}
		OkHttpUtils.post(myHttpCycleContext, new OkHttpUtils.ResultCallback<String>() {
			@Override
			public void onSuccess(String response) {
				LogOrange.d("停车碰撞拿到数据了" + response);
				try {
					waitDialog.dismiss();
					JSONObject jsonObject = new JSONObject(response);
					// The expected reply shape is data.members.purl1; a missing key throws, and
					// the exception is only printed.
					JSONObject data = jsonObject.getJSONObject("data");
					JSONObject members = data.getJSONObject("members");
					String picturlUrl = members.getString("purl1");
					LogOrange.d("picturlUrl::" + picturlUrl);
					if (!TextUtils.isEmpty(picturlUrl)) {
						Intent intent = new Intent(getActivity(), BigPictureActivity.class);
						ArrayList<String> arrayList = new ArrayList<>();
						arrayList.add(picturlUrl);
						intent.putExtra("page", 4);
						intent.putStringArrayListExtra("localPath", arrayList);
						startActivity(intent);
						// Saving noticeTime with its gcode makes the next tap on this notice skip
						// the fetch.
						mPrefrences.edit().putString(currentTime, gcode).commit();
					} else {
						ToastUtil.showMessage(getActivity(), getString(R.string.no_data_text));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(final Exception e) {
				// The counter is raised before each request, so failures on attempts 1 to 59
				// reschedule after 1000 ms, and the 60th failure ends the loop with an error
				// toast.
				if (mHandler != null && getDataCount < 60) {
					mHandler.sendEmptyMessageDelayed(what, 1000);
				} else {
					if (waitDialog.isShowing()) {
						waitDialog.dismiss();
					}
					ToastUtil.showMessage(mContext, getString(R.string.operate_error));
				}
			}
		}, new GetSshMonitorDataRequest(OrangeApplication.loginData.data.defaultDevice.deviceSn, "" + what));
	}
}
