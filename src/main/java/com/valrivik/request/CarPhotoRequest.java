/*
 * Requests one page of a device's photos grouped by day, the device chosen by serial sn.
 */
package com.valrivik.request;

import org.json.JSONException;

public class CarPhotoRequest extends BaseRequest {
    private String pageSize;
    private String pageNo;
    private String sn;

    /**
     * Paging values are strings here, so they go out as JSON strings, unlike the int paging of
     * BigPictureRequest.
     */
    public CarPhotoRequest(String pageSize, String pageNo, String sn) {
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.sn = sn;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("pageSize", pageSize);
            requestJson.put("pageNo", pageNo);
            requestJson.put("sn", sn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.carapp.example/mpk/photo/pagePhotoByDay.ihtml";
    }
}
