/*
 * Builds a login body in one of two shapes picked by loginType: type 3 uses a WeChat id, any other
 * type uses a phone number and code. Each constructor fills only the fields its shape needs, and
 * the rest stay null.
 */
package com.valrivik.request;

import org.json.JSONException;

public class LoginRequest extends BaseRequest {
    private String phoneNumber;
    private int loginType;
    private String validCode;
    private String wechatId;

    public LoginRequest(int loginType, String wechatId) {
        this.loginType = loginType;
        this.wechatId = wechatId;
    }

    public LoginRequest(String phoneNumber, int loginType, String validCode) {
        this.phoneNumber = phoneNumber;
        this.loginType = loginType;
        this.validCode = validCode;
    }

    @Override
    public void setParams() {
        try {
            // With loginType 3 the body is, e.g., {"loginType":3,"wechatId":"w1"}; for any other
            // value phoneNumber and validCode are read, and org.json drops keys whose value is
            // null.
            if (loginType == 3) {
                requestJson.put("loginType", loginType);
                requestJson.put("wechatId", wechatId);
            } else {
                requestJson.put("phoneNumber", phoneNumber);
                requestJson.put("loginType", loginType);
                requestJson.put("validCode", validCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "https://api.service.example/mpk/customer/login.ihtml";
    }
}
