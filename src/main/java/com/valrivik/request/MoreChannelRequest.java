/*
 * Fetches one page of resources for a category code; pageSize and pageNo go out as numbers and
 * categoryCode as a string.
 */
package com.valrivik.request;

import org.json.JSONException;

public class MoreChannelRequest extends BaseRequest {
    int resourceSource;
    int pageSize;
    int pageNo;
    String categoryCode;

    public MoreChannelRequest(int pageSize, int pageNo, String categoryCode) {
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.categoryCode = categoryCode;
    }
    @Override
    public void setParams(){
        try{
            requestJson.put("pageSize",pageSize);
            requestJson.put("pageNo",pageNo);
            // A null categoryCode leaves the key out, since org.json put removes a key when given
            // null.
            requestJson.put("categoryCode",categoryCode);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    @Override
    public void setUrl(){
        requestUrl = "http://api.service.example/mpk/content/queryResourcesByCode.ihtml";
    }
}
