/*
 * Binds a WeChat account to the phone number confirmed by its verification code, sending the
 * account id, avatar URL and nickname along.
 */
package com.valrivik.request;

import org.json.JSONException;

public class BindWechatRequest extends BaseRequest {
    private String wechatId;
    private String headUrl;
    private String nickName;
    private String phoneNumber;
    private String validCode;

    public BindWechatRequest(String wechatId, String headUrl, String nickName, String phoneNumber, String validCode) {
        this.wechatId = wechatId;
        this.headUrl = headUrl;
        this.nickName = nickName;
        this.phoneNumber = phoneNumber;
        this.validCode = validCode;
    }

    /**
     * headUrl is sent as icon and nickName as lastname, so the keys differ from the field names.
     */
    @Override
    public void setParams() {
        try {
            requestJson.put("wechatId", wechatId);
            requestJson.put("icon", headUrl);
            requestJson.put("lastname", nickName);
            requestJson.put("phoneNumber", phoneNumber);
            requestJson.put("validCode", validCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts over HTTPS, unlike most requests here.
     */
    @Override
    public void setUrl() {
        requestUrl = "https://api.carapp.example/mpk/customer/bindWechatId.ihtml";
    }
}
