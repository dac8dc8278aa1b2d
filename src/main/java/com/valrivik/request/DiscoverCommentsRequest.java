/*
 * Pages the comments on one resource, those AddCommentRequest posts under the same resourceId.
 */
package com.valrivik.request;

import org.json.JSONException;

public class DiscoverCommentsRequest extends BaseRequest {
    private int pageSize;
    private int pageNo;
    private int resourceId;

    /**
     * pageSize comes before pageNo; all three are ints, so every build puts three keys, and no tag
     * is set.
     */
    public DiscoverCommentsRequest(int pageSize, int pageNo, int resourceId) {
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.resourceId = resourceId;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("pageSize", pageSize);
            requestJson.put("pageNo", pageNo);
            requestJson.put("resourceId", resourceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.carapp.example/mpk/commentResources/queryCommentResourcesList.ihtml";
    }
}
