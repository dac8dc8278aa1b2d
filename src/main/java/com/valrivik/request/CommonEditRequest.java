/*
 * Updates one setting of a device, with the JSON key chosen at run time from param, so one request
 * changes one setting.
 */
package com.valrivik.request;

import org.json.JSONException;

public class CommonEditRequest extends BaseRequest {
    private String deviceId;
    private String param;
    private String paramVal;

    public CommonEditRequest(String deviceId, String param, String paramVal) {
        this.deviceId = deviceId;
        this.param = param;
        this.paramVal = paramVal;
    }

    /**
     * deviceId is put first, so a param equal to "deviceId" overwrites it with paramVal.
     */
    @Override
    public void setParams() {
        try {
            requestJson.put("deviceId", deviceId);
            requestJson.put(param, paramVal);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/mpk/device/updateDevice.ihtml";
    }
}
