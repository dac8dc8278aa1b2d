/*
 * Sends a customer's id as the only JSON key, customerId, to the getBindSnsAndDefaultSn endpoint,
 * which covers the device serials bound to that customer and a default one.
 */
package com.valrivik.request;

import org.json.JSONException;

public class GetBindSnsAndDefaultSnRequest extends BaseRequest {
    private String customerId;

    public GetBindSnsAndDefaultSnRequest(String customerId) {
        this.customerId = customerId;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("customerId", customerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/mpk/deviceBind/getBindSnsAndDefaultSn.ihtml";
    }
}
