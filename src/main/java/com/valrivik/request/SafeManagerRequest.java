/*
 * Builds a paged query for one device serial number: setParams fills the inherited requestJson
 * with serial, page size and page number, and setUrl sets requestUrl to the gsensor endpoint.
 */
package com.valrivik.request;

import org.json.JSONException;

public class SafeManagerRequest extends BaseRequest {

    String sn;
    int pageNo;
    int pageSize;

    /**
     * Page size comes before page number in the arguments; both are stored as ints and sent as
     * JSON numbers.
     */
    public SafeManagerRequest(String sn, int pageSize, int pageNo) {
        this.sn = sn;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("sn", sn);
            requestJson.put("pageSize", pageSize);
            requestJson.put("pageNo", pageNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.carapp.example/app/api/gsensor.ihtml";
    }

}
