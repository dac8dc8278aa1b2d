/*
 * Answers whether a user is logged in and whether a car unit is bound, reading both from the
 * static OrangeApplication.loginData. The Context overloads show a short toast when the answer is
 * false. The binding check runs the login check first, so it can read loginData.data without a
 * null check.
 */
package com.valrivik.utils;

import android.content.Context;
import android.text.TextUtils;

import com.valrivik.application.OrangeApplication;
import com.valrivik.domain.LoginData;

public class AppStatusUtil {

    public static boolean isLogin() {
        LoginData loginData = OrangeApplication.loginData;
        // A customerId of zero or less counts as logged out, as does a null loginData or null
        // data.
        return loginData != null && loginData.data != null && loginData.data.customerId > 0;
    }

    /**
     * As isLogin(), telling the user to log in first when not.
     */
    public static boolean isLogin(Context context) {
        if (isLogin()) {
            return true;
        }
        ToastUtil.showShortToast(context, "请先登录");
        return false;
    }

    public static boolean isBind() {
        if (!isLogin()) {
            return false;
        }
        LoginData.DataBean data = OrangeApplication.loginData.data;
        // Bound needs a non-empty device list and a default device with a non-empty serial, so a
        // list with devices but no default still gives false.
        return data.deviceList != null && !data.deviceList.isEmpty() && data.defaultDevice != null
                && !TextUtils.isEmpty(data.defaultDevice.deviceSn);
    }

    /**
     * As isBind(), telling the user to add a car first when not.
     */
    public static boolean isBind(Context context) {
        if (isBind()) {
            return true;
        }
        ToastUtil.showShortToast(context, "请先绑定车机");
        return false;
    }
}
