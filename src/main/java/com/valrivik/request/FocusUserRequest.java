/*
 * Sends customerId and attentionId to the follow endpoint; both are ints, so the body always holds
 * both keys, and no tag is set.
 */
package com.valrivik.request;

import org.json.JSONException;

public class FocusUserRequest extends BaseRequest {
    private int customerId;
    private int attentionId;

    /**
     * The first argument is sent as customerId, the second as attentionId.
     */
    public FocusUserRequest(int customerId, int attentionId) {
        this.customerId = customerId;
        this.attentionId = attentionId;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("customerId", customerId);
            requestJson.put("attentionId", attentionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/mpk/customer/attentionCustomer.ihtml";
    }
}
