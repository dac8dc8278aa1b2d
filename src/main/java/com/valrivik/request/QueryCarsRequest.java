/*
 * Has the same body as QueryCarInfoRequest, a single deviceSn string, but posts it to
 * queryAllBindlistBySn, which covers what is bound to that serial.
 */
package com.valrivik.request;

import org.json.JSONException;

public class QueryCarsRequest extends BaseRequest {
    private String deviceSn;

    public QueryCarsRequest(String deviceSn) {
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
        requestUrl = "http://api.service.example/mpk/device/queryAllBindlistBySn.ihtml";
    }
}
