/*
 * Posts and clears status-bar notifications; tapping a posted one opens FragmentContainerActivity
 * with MsgListFragment named in the "page_name" extra.
 */
package com.valrivik.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.valrivik.R;
import com.valrivik.activity.base.FragmentContainerActivity;
import com.valrivik.fragment.message.MsgListFragment;

public class PushUtil {

	/**
	 * Every notification uses this one id, so a new push replaces the one still shown instead of
	 * stacking.
	 */
	private static final int pushId = 1;
	
	public static void PushNotify(String title,String msg,Context context){
		
		NotificationManager mNotificationManager =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
        
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        /** 创建PendingIntent作为通知的内容 */
        Intent notificationIntent = new Intent(context, FragmentContainerActivity.class);
        notificationIntent.putExtra("page_name", MsgListFragment.class.getName());
		// CLEAR_TOP with SINGLE_TOP brings an existing instance of the activity to the front and
		// delivers the intent to it rather than starting another on top.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        mBuilder.setContentTitle(title)
        		.setContentText(msg)
                .setContentIntent(intent)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.ic_notify); //小图标
        Notification notify = mBuilder.build();
        // AUTO_CANCEL removes the notification once the user taps it.
        notify.flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(pushId, notify);
	}
	
	public static void cancelAll(Context mContext){
		
		NotificationManager mNotificationManager =(NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// Removes every notification this app has posted, not only the one from PushNotify.
		mNotificationManager.cancelAll();

	}
}
