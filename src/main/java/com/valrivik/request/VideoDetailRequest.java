/*
 * Fetches the details of one resource for a customer: setParams sends both ids as numbers, and
 * setUrl sets the resource-detail endpoint.
 */
package com.valrivik.request;

import org.json.JSONException;

public class VideoDetailRequest extends BaseRequest {

    int customerId;
    int resourceId;
    int resourceSource;

    /**
     * The resource id comes first in the arguments, then the customer id.
     */
    public VideoDetailRequest(int resourceId, int customerId) {
        this.resourceId = resourceId;
        this.customerId = customerId;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("resourceId", resourceId);
            requestJson.put("customerId", customerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.carapp.example/mpk/content/getResourcesDetail.ihtml";
    }

}
