/*
 * Deletes collection records of a customer; collectIds is one string sent as given, so joining
 * several ids into it is up to the caller.
 */
package com.valrivik.request;

import org.json.JSONException;

public class DeleteCollectionRequest extends BaseRequest {
    private String collectIds;
    private int customerId;

    public DeleteCollectionRequest(String collectIds, int customerId) {
        this.collectIds = collectIds;
        this.customerId = customerId;
    }

    /**
     * customerId is an int while collectIds stays a string.
     */
    @Override
    public void setParams() {
        try {
            requestJson.put("collectIds", collectIds);
            requestJson.put("customerId", customerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/mpk/collectionRecord/deleteCollectionRecord.ihtml";
    }
}
