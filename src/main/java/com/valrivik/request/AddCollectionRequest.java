/*
 * Records that a customer collected a resource, sending resource id, customer id and resource
 * source as three integer keys.
 */
package com.valrivik.request;

import org.json.JSONException;

public class AddCollectionRequest extends BaseRequest {
    private int resourceId;
    private int customerId;
    private int resourceSource;

    public AddCollectionRequest(int resourceId, int customerId, int resourceSource) {
        this.resourceId = resourceId;
        this.customerId = customerId;
        this.resourceSource = resourceSource;
    }

    /**
     * All three values are ints, so each build puts all three keys; no tag is set, so getTag stays
     * null.
     */
    @Override
    public void setParams() {
        try {
            requestJson.put("resourceId", resourceId);
            requestJson.put("customerId", customerId);
            requestJson.put("resourceSource", resourceSource);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/mpk/collectionRecord/addCollectionRecordInfo.ihtml";
    }
}
