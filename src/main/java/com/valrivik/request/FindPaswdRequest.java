/*
 * Resets a password from a phone number and its verification code, sending the new password under
 * the key loginPwd.
 */
package com.valrivik.request;

import org.json.JSONException;

public class FindPaswdRequest extends BaseRequest {
    private String validCode;
    private String phoneNumber;
    private String password;

    /**
     * Argument order is code, then phone, then password.
     */
    public FindPaswdRequest(String validCode, String phoneNumber, String password) {
        this.validCode = validCode;
        this.phoneNumber = phoneNumber;
        this.password = password;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("phoneNumber", phoneNumber);
            requestJson.put("validCode", validCode);
            requestJson.put("loginPwd", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "https://api.service.example/mpk/customer/findPassword.ihtml";
    }

    /**
     * Unlike the other requests here, this sets a tag, so getTag returns find_paswd_tag instead of
     * null.
     */
    @Override
    public void setRequestTag() {
        tag = "find_paswd_tag";
    }
}
