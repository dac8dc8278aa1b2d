/*
 * Builds a paged photo-list request for one customer: the three constructor strings are copied
 * into the inherited request JSON, and the endpoint URL and a tag are assigned to inherited
 * fields.
 */
package com.valrivik.request;

import org.json.JSONException;

public class SharePictureRequest extends BaseRequest {

    String pageSize;
    String pageNo;
    String customerId;

    public SharePictureRequest(String pageSize, String pageNo, String customerId) {
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.customerId = customerId;
    }


    /**
     * 设置参数
     */
    @Override
    public void setParams() {
        // The values are sent as given, as strings; a JSONException is only printed, and any keys
        // already added stay in place.
        try {
            requestJson.put("pageSize", pageSize);
            requestJson.put("pageNo", pageNo);
            requestJson.put("customerId", customerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.vendor.example/mpk/photo/pagePhoto.ihtml";
    }

    @Override
    public void setRequestTag() {
        tag = "get_picture_tag";
    }
}
