/*
 * Builds a lookup request for one customer: setParams writes the customerId string into the
 * inherited requestJson, and setUrl points requestUrl at the queryCustomerById endpoint over
 * https.
 */
package com.valrivik.request;

import org.json.JSONException;

public class GetBankInfoRequest extends BaseRequest {
    String customerId;

    public GetBankInfoRequest(String customerId) {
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
        requestUrl = "https://api.service.example/mpk/customer/queryCustomerById.ihtml";
    }
}
