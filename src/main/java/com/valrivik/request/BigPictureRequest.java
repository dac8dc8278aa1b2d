/*
 * Requests one page of a device's photos for a single day, chosen by serial sn and the string
 * daytime.
 */
package com.valrivik.request;

import org.json.JSONException;

public class BigPictureRequest extends BaseRequest {
    private String sn;
    private String daytime;
    private int pageNo;
    private int pageSize;

    public BigPictureRequest(String sn, String daytime, int pageNo, int pageSize) {
        this.sn = sn;
        this.daytime = daytime;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    /**
     * daytime goes out as the caller wrote it, with no parsing or formatting, while pageNo and
     * pageSize are ints.
     */
    @Override
    public void setParams() {
        try {
            requestJson.put("sn", sn);
            requestJson.put("daytime", daytime);
            requestJson.put("pageNo", pageNo);
            requestJson.put("pageSize", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.carapp.example/mpk/photo/pagePhotoByDate.ihtml";
    }
}
