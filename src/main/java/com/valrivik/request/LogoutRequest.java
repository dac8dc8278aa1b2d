/*
 * Sends the customerId string to the logout endpoint and sets the fixed tag logout_tag.
 */
package com.valrivik.request;

import org.json.JSONException;

public class LogoutRequest extends BaseRequest {
    private String customerId;

    public LogoutRequest(String customerId) {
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

        requestUrl = "http://api.service.example/mpk/customer/logout.ihtml";
    }

    @Override
    public void setRequestTag() {
        // Every logout request shares this one tag value.
        tag = "logout_tag";
    }
}
