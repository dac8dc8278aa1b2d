/*
 * Checks whether a WeChat id is bound, with an optional phone number: setParams always sends
 * wechatId, adds phoneNumber only when it is set, and setUrl sets the check endpoint.
 */
package com.valrivik.request;

import org.json.JSONException;

public class WechatCheckRequest extends BaseRequest {

    String wechatId;
    String phoneNumber;

    public WechatCheckRequest(String wechatId) {
        this.wechatId = wechatId;
    }

    public WechatCheckRequest(String wechatId, String phoneNumber) {
        this.wechatId = wechatId;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("wechatId", wechatId);
            // The one-argument constructor leaves phoneNumber null, so the key is left out and
            // only wechatId is sent.
            if (phoneNumber != null) {
                requestJson.put("phoneNumber", phoneNumber);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.carapp.example/mpk/customer/checkBindWechatId.ihtml";
    }

}
