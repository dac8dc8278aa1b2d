/*
 * Validates a device against a phone number and its verification code, sending phoneNumber,
 * validCode and deviceSn over https to deviceValidByPhone.
 */
package com.valrivik.request;

import org.json.JSONException;

public class OwnerCheckRequest extends BaseRequest {
    private String phoneNumber;
    private String validCode;
    private String deviceSn;

    /**
     * Argument order is phone, code, serial; all are Strings and none is checked here, so an empty
     * code is posted as is.
     */
    public OwnerCheckRequest(String phoneNumber, String validCode, String deviceSn) {
        this.phoneNumber = phoneNumber;
        this.validCode = validCode;
        this.deviceSn = deviceSn;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("phoneNumber", phoneNumber);
            requestJson.put("validCode", validCode);
            requestJson.put("deviceSn", deviceSn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "https://api.service.example/mpk/device/deviceValidByPhone.ihtml";
    }
}
