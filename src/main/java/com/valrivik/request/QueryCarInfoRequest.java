/*
 * Requests the detail of one device by posting its serial under deviceSn to deviceDetail; this
 * class sets no tag.
 */
package com.valrivik.request;

import org.json.JSONException;

public class QueryCarInfoRequest extends BaseRequest {
    private String deviceSn;

    public QueryCarInfoRequest(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("deviceSn", deviceSn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/mpk/device/deviceDetail.ihtml";
    }
}
