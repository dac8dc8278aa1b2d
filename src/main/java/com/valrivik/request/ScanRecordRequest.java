/*
 * Records that a customer viewed a resource: setParams copies the three constructor values into
 * requestJson under their own names, and setUrl points requestUrl at the view-record endpoint.
 */
package com.valrivik.request;

import org.json.JSONException;

public class ScanRecordRequest extends BaseRequest {

    String resourceId;
    String customerId;
    int resourceType;

    public ScanRecordRequest(String resourceId, String customerId, int resourceType) {
        this.resourceId = resourceId;
        this.customerId = customerId;
        this.resourceType = resourceType;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("resourceId", resourceId);
            requestJson.put("customerId", customerId);
            // resourceType goes out as a JSON number, while both ids stay strings.
            requestJson.put("resourceType", resourceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.carapp.example/mpk/viewRecord/addViewRecordInfo.ihtml";
    }

}
