/*
 * Registers an account from a phone number, a verification code and a password, posting them over
 * https to toRegister and tagging the request regist_tag.
 */
package com.valrivik.request;

import org.json.JSONException;

public class RegistRequest extends BaseRequest {
    private String registNumber;
    private String validCode;
    private String password;

    public RegistRequest(String registNumber, String validCode, String password) {
        this.registNumber = registNumber;
        this.validCode = validCode;
        this.password = password;
    }

    @Override
    public void setParams() {
        try {
            // The field names differ from the keys: registNumber goes out as phoneNumber and
            // password as loginPwd, both as plain strings in the body.
            requestJson.put("phoneNumber", registNumber);
            requestJson.put("validCode", validCode);
            requestJson.put("loginPwd", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "https://api.service.example/mpk/customer/toRegister.ihtml";
    }

    @Override
    public void setRequestTag() {
        tag = "regist_tag";
    }
}
