/*
 * Receives the outcome of a ShareSDK platform action. On completion it reads nickname, head image
 * URL and union id from the result map and posts them as an EventBusMsg tagged "update_data". It
 * registers on the default EventBus when constructed and unregisters in each of the three
 * callbacks.
 */
package com.valrivik.listener;

import android.app.Activity;
import android.content.SharedPreferences;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.valrivik.domain.EventBusMsg;
import com.valrivik.utils.LogOrange;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

/**
 * desc:分享授权
 */
public class ShareActionListener implements PlatformActionListener
{
	private Activity mContext;
	private SharedPreferences mPrefrence;
	private String SHARE_PLATFORM,SHARE_TYPE;

	public ShareActionListener(Activity context)
	{
		this.mContext = context;
		EventBus.getDefault().register(this);
	}

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap)
    {
	    LogOrange.d("complete成功回调....");
	    // All three keys must be present in the map. toString on a missing entry throws
	    // NullPointerException before anything is posted or unregistered.
	    String nickName = hashMap.get("nickname").toString();
	    String headimgurl = hashMap.get("headimgurl").toString();
	    String unionId = hashMap.get("unionid").toString();
	    EventBus.getDefault().post(new EventBusMsg(nickName, headimgurl, unionId), "update_data");

	    EventBus.getDefault().unregister(this);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable)
    {
	    LogOrange.d(throwable.getMessage() + "分享失败原因");
	    EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCancel(Platform platform, int i)
    {
	    EventBus.getDefault().unregister(this);
    }
}
