/*
 * Pages through a customer's collection records filtered by resource type; the four constructor
 * ints are written as JSON numbers.
 */
package com.valrivik.request;

import org.json.JSONException;

public class GetCollectionRequest extends BaseRequest{
    int pageSize;
    int pageNo;
    int customerId;
    int resourceType;

    /**
     * Argument order is pageSize, pageNo, customerId, resourceType; swapping any of them still
     * compiles because all four are ints.
     */
    public GetCollectionRequest(int pageSize, int pageNo, int customerId, int resourceType) {
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.customerId = customerId;
        this.resourceType = resourceType;
    }
    @Override
    public void setParams(){
        // If a put throws, the stack trace is printed and the keys after it are left out of
        // requestJson.
        try{
            requestJson.put("pageSize",pageSize);
            requestJson.put("pageNo",pageNo);
            requestJson.put("customerId",customerId);
            requestJson.put("resourceType",resourceType);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    @Override
    public void setUrl(){
        requestUrl = "http://api.service.example/mpk/collectionRecord/queryCollectionRecordList.ihtml";
    }
}
