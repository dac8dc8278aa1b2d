/*
 * Pages the comments left on one area, the violateArea string that AddLocationCommentRequest posts
 * comments to.
 */
package com.valrivik.request;

import org.json.JSONException;

public class BrokenCommentsRequest extends BaseRequest {
    private int pageSize;
    private int pageNo;
    private String violateArea;

    /**
     * pageSize comes before pageNo, as in DiscoverRequest; passing them the other way round still
     * builds a request, only a wrong one.
     */
    public BrokenCommentsRequest(int pageSize, int pageNo, String violateArea) {
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.violateArea = violateArea;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("pageSize", pageSize);
            requestJson.put("pageNo", pageNo);
            requestJson.put("violateArea", violateArea);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/mpk/commentLocation/queryCommentLocationList.ihtml";
    }
}
