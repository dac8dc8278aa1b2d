/*
 * Shows one summary row per notice type, with its unread badge and newest notice, and opens the
 * matching per-type list when a row is tapped. A single unpaged request fetches the statistics.
 * subSuccess sums the unread counts, saves the total, posts sync_message_number and then replaces
 * the rows. The rows sit behind a header view added by a wrapper, so adapter positions are one
 * higher than indexes in mDatas. Returning to this screen or a refresh_message event runs the
 * request again.
 */
package com.valrivik.fragment.message;

import android.text.TextUtils;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.valrivik.R;
import com.valrivik.activity.base.OrangeFragmentActivity;
import com.valrivik.adapter.recyclerview.base.ViewHolder;
import com.valrivik.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.domain.MessageListData;
import com.valrivik.fragment.base.CommonLoadMoreFragment;
import com.valrivik.request.BaseRequest;
import com.valrivik.request.QueryNoticeStatisticsListRequest;
import com.valrivik.utils.ViewUtil;
import com.valrivik.utils.okhttp.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 消息列表
 */
public class MsgListFragment extends CommonLoadMoreFragment {
	private static final String TAG = MsgListFragment.class.getSimpleName();

	/**
	 * Notice type codes as they come in noticeType; each code selects a title, a digest format and
	 * a target fragment.
	 */
	private static final int BIND_TYPE = 0;
	private static final int REPORT_VIOLATIONS_TYPE = 1;
	private static final int PARKING_ALARM_TYPE = 2;
	private static final int TRAFFIC_REMIND_TYPE = 3;
	/**
	 * Alarm type of a shock in the newest notice record; any other value is shown as a sound
	 * alarm.
	 */
	private static final String ALARM_SHOCK_TYPE = "0";
	private HeaderAndFooterWrapper mHeaderAndFooterWrapper;

	@Subscriber(tag = "update_data")
	private void onEventBus(EventBusMsg msg) {
		// This fragment's own sync_message_number post below uses the same tag, but it is ignored
		// here because only refresh_message triggers a reload.
		if (msg.getMsg().equals("refresh_message")) {
			refreshMessages();
		}
	}

	@Override
	public void onBack() {
		refreshMessages();
	}

	@Override
	protected String getHeadTitle() {
		// Turns load-more off for this list, since the statistics request takes no page arguments.
		setLoadMoreEnabled(false);
		return getString(R.string.message);
	}

	@Override
	protected String getEmptyDes() {
		return getString(R.string.no_message);
	}

	@Override
	protected BaseRequest getBaseRequest() {
		return new QueryNoticeStatisticsListRequest(OrangeApplication.loginData.data.telephone);
	}

	@Override
	protected int getItemLayoutId() {
		return R.layout.item_messagelist;
	}

	@Override
	protected Type getType() {
		return new TypeToken<ArrayList<MessageListData>>() {
		}.getType();
	}

	@Override
	protected void subSuccess(String response) {
		stopLoadLayout();
		// A missing data array leaves messageList empty, so the list is cleared and the unread count
		// becomes 0.
		JSONArray jsonArray = JsonUtils.getJsonArray(response, "data");
		ArrayList<MessageListData> messageList = new ArrayList<>();
		if (jsonArray != null) {
			messageList = (ArrayList<MessageListData>) JsonUtils.fromJson(jsonArray.toString(), getType());
		}
		// The unread total is the sum of every row's totalCount; for example, rows with 2, 0 and 3
		// save 5.
		int messageNumber = 0;
		for (MessageListData data : messageList) {
			messageNumber += data.totalCount;
		}
		OrangeApplication.saveUnreadMessagesNumber(messageNumber);
		// Posted only after the new count has been saved, so the event always follows the new
		// value.
		EventBus.getDefault().post(new EventBusMsg("sync_message_number"), "update_data");
		// Rows are replaced rather than appended, so each response stands as the full list.
		mDatas.clear();
		mDatas.addAll(messageList);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// The wrapper is built once, on the first call, around the base adapter with an empty
		// header view and set as the adapter; later calls only notify it.
		if (mHeaderAndFooterWrapper == null) {
			mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(getBaseAdapter());
			mHeaderAndFooterWrapper.addHeaderView(ViewUtil.getRecyclerViewEmptyHeader_ii(mContext));
			setAdapter(mHeaderAndFooterWrapper);
		}
		mHeaderAndFooterWrapper.notifyDataSetChanged();
	}

	@Override
	protected void subConvert(ViewHolder holder, Object item, int position) {
		final MessageListData listData = (MessageListData) item;
		int messageType = listData.noticeType;
		// A count of zero or below hides the badge.
		if (listData.totalCount <= 0) {
			holder.getView(R.id.tv_message_number).setVisibility(View.GONE);
		} else {
			holder.getView(R.id.tv_message_number).setVisibility(View.VISIBLE);
			holder.setText(R.id.tv_message_number, "" + listData.totalCount);
		}
		String noticeDesc = "";
		MessageListData.NewestNoticeRecordBean bean = listData.newestNoticeRecord;
		if (messageType == BIND_TYPE) {
			holder.setText(R.id.tv_message_type, getString(R.string.bind_notification));
			// The bind digest leads with the applicant only when applyName is not empty.
			if (!bean.applyName.equals("")) {
				noticeDesc = TextUtils.concat(getString(R.string.applicant), ": ", bean.applyName, "; ", getString(R.string.car_name), ": ", bean.deviceName, "; ",
						getString(R.string.car_number), ": ", bean.deviceNumber, ";").toString();
			} else {
				noticeDesc = TextUtils.concat(getString(R.string.car_name), ": ", bean.deviceName, "; ", getString(R.string.car_number), ": ", bean.deviceNumber, "; ")
						.toString();
			}
			holder.setText(R.id.tv_message_digest, noticeDesc);
		} else if (messageType == REPORT_VIOLATIONS_TYPE) {
			// The report digest is built here and shown by the setText call after the branches.
			noticeDesc = TextUtils.concat(getString(R.string.car_name), ": ", bean.deviceName, "; ", getString(R.string.car_number), ": ", bean.deviceNumber, "; ").toString();
			holder.setText(R.id.tv_message_type, getString(R.string.weizhang_report));
		} else if (messageType == PARKING_ALARM_TYPE) {
			holder.setText(R.id.tv_message_type, getString(R.string.Parking_alert));
			String s = "";
			// Only "0" counts as a shock; any other alarmType, such as "1", is labelled as a sound
			// alarm.
			if (bean.alarmType.equals(ALARM_SHOCK_TYPE)) {
				s = getString(R.string.alarm_type_shock);
			} else {
				s = getString(R.string.alarm_type_sound);
			}
			noticeDesc = TextUtils.concat(getString(R.string.alarm_type), ": ", s, "; ", getString(R.string.car_name), ": ", bean.deviceName, "; ", getString(R.string.car_number),
					": ", bean.deviceNumber, "; ").toString();
		} else if (messageType == TRAFFIC_REMIND_TYPE) {
			holder.setText(R.id.tv_message_type, getString(R.string.Traffic_remind));
			// gprsFlow is shown with a fixed MB suffix.
			noticeDesc = TextUtils
					.concat(getString(R.string.The_remaining_traffic), ": ", bean.gprsFlow, "MB", "; ", getString(R.string.car_name), ": ", bean.deviceName, "; ",
							getString(R.string.car_number), ": ", bean.deviceNumber, "; ").toString();
		}
		// For a noticeType outside 0 to 3 the digest is set to empty, and tapping the row opens
		// nothing.
		holder.setText(R.id.tv_message_digest, noticeDesc);
		holder.setOnClickListener(R.id.ly_message, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position 减去列表头部
				MessageListData data = (MessageListData) mDatas.get(position - 1);
				if (messageType == BIND_TYPE) {
					((OrangeFragmentActivity) mContext).pushFragmentToBackStack(BindMsgDisplayFragment.class, data);
				} else if (messageType == REPORT_VIOLATIONS_TYPE) {
					((OrangeFragmentActivity) mContext).pushFragmentToBackStack(ReportDisplayFragment.class, data);
				} else if (messageType == PARKING_ALARM_TYPE) {
					((OrangeFragmentActivity) mContext).pushFragmentToBackStack(ParkAlarmDisplayFragment.class, data);
				} else if (messageType == TRAFFIC_REMIND_TYPE) {
					((OrangeFragmentActivity) mContext).pushFragmentToBackStack(TrafficDisplayFragment.class, data);
				}
			}
		});
	}

}
