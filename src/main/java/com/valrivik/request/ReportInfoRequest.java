/*
 * Pages through violation records for one device serial, posting pageSize, pageNo and sn to
 * pageViolation.
 */
package com.valrivik.request;

import org.json.JSONException;

public class ReportInfoRequest extends BaseRequest {
    /**
     * pageSize and pageNo are Strings here, so they go out as JSON strings such as "10", not as
     * numbers like 10 in QueryBrokenRequest.
     */
    String pageSize;
    String pageNo;
    String sn;
    public ReportInfoRequest(String pageSize, String pageNo,String sn) {
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.sn =sn;
    }

    @Override
    public void setParams() {
        try{
            requestJson.put("pageSize",pageSize);
            requestJson.put("pageNo",pageNo);
            requestJson.put("sn",sn);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/mpk/violation/pageViolation.ihtml";
    }
}
