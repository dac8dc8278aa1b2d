/*
 * Registers a shared resource: the constructor stores the customer, category, type, URL, name,
 * source and video length, setParams copies them into requestJson, and setUrl sets the add-share
 * endpoint.
 */
package com.valrivik.request;

import org.json.JSONException;

public class addShareResourceRequest extends BaseRequest {
    /**
     * The numeric fields are boxed Integers, so they can be null; org.json's put then removes the
     * key rather than sending null.
     */
    private Integer customerId;
    private String categoryCode;
    private Integer resType;
    private String resUrl;
    private String resName;
    private Integer resourceSource;
    private String videoLength;

    /**
     * The source argument is stored as resourceSource and sent under that key.
     */
    public addShareResourceRequest(Integer customerId, String categoryCode, Integer resType, String resUrl, String resName, Integer source, String videoLength) {
        this.customerId = customerId;
        this.categoryCode = categoryCode;
        this.resType = resType;
        this.resUrl = resUrl;
        this.resName = resName;
        this.resourceSource = source;
        this.videoLength = videoLength;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("customerId", customerId);
            requestJson.put("categoryCode", categoryCode);
            requestJson.put("resType", resType);
            requestJson.put("resUrl", resUrl);
            requestJson.put("resName", resName);
            requestJson.put("resourceSource", resourceSource);
            // videoLength is a string, unlike the Integer fields, so it goes out as a JSON string.
            requestJson.put("videoLength", videoLength);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.carapp.example/mpk/content/addShareResource.ihtml";
    }
}
