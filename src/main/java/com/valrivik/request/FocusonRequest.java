/*
 * Sets a customer's default device by serial number; both ids are strings, unlike the int ids of
 * FocusUserRequest.
 */
package com.valrivik.request;

import org.json.JSONException;

public class FocusonRequest extends BaseRequest {
    private String customerId;
    private String deviceSn;

    public FocusonRequest(String customerId, String deviceSn) {
        this.customerId = customerId;
        this.deviceSn = deviceSn;
    }

    /**
     * A null id leaves its key out, since JSONObject.put removes a null mapping.
     */
    @Override
    public void setParams() {
        try {
            requestJson.put("customerId", customerId);
            requestJson.put("deviceSn", deviceSn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/mpk/deviceBind/setDefaultDevice.ihtml";
    }
}
