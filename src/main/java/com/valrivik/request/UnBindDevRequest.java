/*
 * Unbinds a device from a customer: setParams sends the customer id and device serial, and setUrl
 * sets the unbind endpoint.
 */
package com.valrivik.request;

import org.json.JSONException;

public class UnBindDevRequest extends BaseRequest {

    String customerId, deviceSN;

    public UnBindDevRequest(String customerId, String deviceSN) {
        this.customerId = customerId;
        this.deviceSN = deviceSN;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("customerId", customerId);
            // The key is "deviceSn", with a lower-case n, and differs from the field name
            // deviceSN.
            requestJson.put("deviceSn", deviceSN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.carapp.example/mpk/deviceBind/deviceUnBind.ihtml";
    }

}
