/*
 * Sends a praise operation by a customer on a resource; operType and resourceSource are passed
 * through as plain integers, so their meaning rests on the caller and the service.
 */
package com.valrivik.request;

import org.json.JSONException;

public class AddPraiseRequest extends BaseRequest {
    private int resourceId;
    private int customerId;
    private int operType;
    private int resourceSource;

    public AddPraiseRequest(int resourceId, int customerId, int operType, int resourceSource) {
        this.resourceId = resourceId;
        this.customerId = customerId;
        this.operType = operType;
        this.resourceSource = resourceSource;
    }

    /**
     * All four values are ints, so the body always carries four keys, and no tag is set.
     */
    @Override
    public void setParams() {
        try {
            requestJson.put("resourceId", resourceId);
            requestJson.put("customerId", customerId);
            requestJson.put("operType", operType);
            requestJson.put("resourceSource", resourceSource);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.carapp.example/mpk/praiseRecord/addPraiseRecordInfo.ihtml";
    }
}
