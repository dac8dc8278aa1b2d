/*
 * Handles JPush broadcasts. For a custom message it reads the JSON "cmd" field, and only for a
 * logged-in user with a non-null command does it act. It shows a notification for the three known
 * commands, raises the unread count, and posts refresh events tagged "update_data". Registration
 * broadcasts only log the registration ID.
 */
package com.valrivik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.valrivik.R;
import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.utils.AppStatusUtil;
import com.valrivik.utils.JsonStringUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.PushUtil;

import org.simple.eventbus.EventBus;

/**
 * 自定义接收器
 */
public class JpushMessageReceiver extends BroadcastReceiver {
	private static final String TAG = "jpush";
	/**
	 * Compared against the intent action in onReceive to pick the message branch.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String KEY_MESSAGE = "message";

	/**
	 * Names the JSON field whose value selects the command handled in parseMessage.
	 */
	public static final String CMD = "cmd";

	//绑定车辆，别人的手机请求绑定车辆，已经绑定家人的手机收到此消息
	public static final String BIND_REQUEST = "notifyMaster";
	//绑定结果
	public static final String BIND_RESULT = "masterReback";
	//通知车主停车事件
	public static final String PARKING_ALARM = "parkingAlarm";

	@Override
	public void onReceive(Context context, Intent intent) {

		EventBus.getDefault().register(this);

		if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {

			Bundle bundle = intent.getExtras();
			// Reads the custom message payload that JPush puts in the broadcast extras.
			String messge = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			Log.d(TAG, messge + " 推送的消息");
			LogOrange.d(TAG, "registID::" + JPushInterface.getRegistrationID(context));

			parseMessage(messge, context);

		} else if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			String registID = JPushInterface.getRegistrationID(context);
			Log.d(TAG, "registID" + registID);
		}
	}


	private void parseMessage(String message, Context context) {
		// JsonStringUtil extracts the value stored under "cmd" in the message text.
		String msgType = JsonStringUtil.getMessage(message, CMD);

		Log.d(TAG, " msgType" + msgType);

		// 只有已经登录才能收到消息
		if(AppStatusUtil.isLogin())
		{
			// A null command ends handling with no notification and no change to the unread count.
			if (msgType != null)
			{
				// An unrecognised command shows no notification. It still falls through to the
				// unread-count increment and the "refresh_message" post below.
				if (msgType.equals(BIND_REQUEST))
				{
					//已经绑定家人的手机收到此消息，请选择是否需要拓车
					PushUtil.PushNotify(context.getString(R.string.bind_notify),
							context.getString(R.string.click_details), context);
				}
				else if (msgType.equals(BIND_RESULT))
				{
					// 来自车主的绑定结果，通知请求扫码的手机结果
					PushUtil.PushNotify(context.getString(R.string.bind_result),
							context.getString(R.string.click_details), context);

					// 绑定成功, 刷新绑定列表
					EventBus.getDefault().post(new EventBusMsg("refresh_bind"), "update_data");

				}
				else if (msgType.equals(PARKING_ALARM))
				{
					// 收到停车告警
					PushUtil.PushNotify(context.getString(R.string.Parking_alert),
							context.getString(R.string.click_details), context);
				}

				// 接收到了消息，记录应用有未读消息
				OrangeApplication.saveUnreadMessagesNumber(OrangeApplication.getUnreadMessageNumber() + 1);

				// 通知应用列表显示标志
				EventBus.getDefault().post(new EventBusMsg("refresh_message"), "update_data");

				EventBus.getDefault().unregister(this);
			}
		}
	}
}
