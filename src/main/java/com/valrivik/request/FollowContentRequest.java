/*
 * Pages resources for starId and customerId, sending both ids with the page size and number as
 * four integer keys.
 */
package com.valrivik.request;

import org.json.JSONException;

public class FollowContentRequest extends BaseRequest {
    private int starId;
    private int customerId;
    private int pageSize;
    private int pageNo;

    /**
     * Ids come first here and paging last, the reverse of DiscoverRequest, where pageSize and
     * pageNo lead.
     */
    public FollowContentRequest(int starId, int customerId, int pageSize, int pageNo) {
        this.starId = starId;
        this.customerId = customerId;
        this.pageSize = pageSize;
        this.pageNo = pageNo;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("starId", starId);
            requestJson.put("customerId", customerId);
            requestJson.put("pageSize", pageSize);
            requestJson.put("pageNo", pageNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/mpk/content/queryResourcesByCustomer.ihtml";
    }
}
