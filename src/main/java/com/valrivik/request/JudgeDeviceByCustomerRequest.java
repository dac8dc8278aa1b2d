/*
 * Checks a device against a customer by sending customerId and deviceSn to the
 * judgeDeviceByCustomer endpoint.
 */
package com.valrivik.request;

import org.json.JSONException;

/**
 * Declared abstract, so creating one takes a subclass, which inherits the params and URL below.
 */
public abstract class JudgeDeviceByCustomerRequest extends BaseRequest {
    String customerId;
    String deviceSN;

    public JudgeDeviceByCustomerRequest(String customerId, String deviceSN) {
        this.customerId = customerId;
        this.deviceSN = deviceSN;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("customerId", customerId);
            // The field deviceSN goes out under the key deviceSn.
            requestJson.put("deviceSn", deviceSN);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/mpk/device/judgeDeviceByCustomer.ihtml";
    }

}
