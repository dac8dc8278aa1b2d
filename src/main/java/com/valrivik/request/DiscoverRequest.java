/*
 * Pages the resources of one source; CarFriendFragment asks for source 1 with its own page size
 * and number.
 */
package com.valrivik.request;

import org.json.JSONException;

public class DiscoverRequest extends BaseRequest {
    private int pageSize;
    private int pageNo;
    private int resourceSource;

    public DiscoverRequest(int pageSize, int pageNo, int resourceSource) {
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.resourceSource = resourceSource;
    }

    /**
     * Any resourceSource is passed on unchanged; the class does not check it against known values.
     */
    @Override
    public void setParams() {
        try {
            requestJson.put("pageSize", pageSize);
            requestJson.put("pageNo", pageNo);
            requestJson.put("resourceSource", resourceSource);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.carapp.example/mpk/content/queryCategoryResources.ihtml";
    }
}
