/*
 * Queries the category list for one resource source: setParams sends resourceSource as a number,
 * and setUrl sets the category-list endpoint.
 */
package com.valrivik.request;

import org.json.JSONException;

public class queryCategoryListRequest extends BaseRequest {
    public int resourceSource;

    public queryCategoryListRequest(int source) {
        resourceSource = source;
    }

    /**
     * This constructor leaves resourceSource at its default 0, so the request sends 0.
     */
    public queryCategoryListRequest() {
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("resourceSource", resourceSource);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.carapp.example/mpk/content/queryCategoryList.ihtml";
    }

}
