/*
 * Reports push as connected only when the JPush SDK has a non-empty registration ID for this
 * device and the network is open.
 */
package com.valrivik.utils.push;

import android.content.Context;
import android.text.TextUtils;

import com.valrivik.utils.NetStatusUtil;

import cn.jpush.android.api.JPushInterface;

public class JpushTool {

    /**
     * 已注册到推送服务且网络可用时视为已连接
     */
    public static boolean isConnected(Context context) {
        return !TextUtils.isEmpty(JPushInterface.getRegistrationID(context))
                && NetStatusUtil.isNetworkOpen(context);
    }
}
