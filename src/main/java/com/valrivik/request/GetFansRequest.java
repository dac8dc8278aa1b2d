/*
 * Queries the customers attached to a given customer one page at a time, with customerId, pageSize
 * and pageNo sent as JSON numbers.
 */
package com.valrivik.request;

import org.json.JSONException;

public class GetFansRequest extends BaseRequest {
    int customerId;
    int pageSize;
    int pageNo;

    /**
     * Unlike GetCollectionRequest, customerId comes first here; all three are ints, so the
     * compiler cannot catch a wrong order.
     */
    public GetFansRequest(int customerId, int pageSize, int pageNo) {
        this.customerId = customerId;
        this.pageSize = pageSize;
        this.pageNo = pageNo;
    }

    @Override
    public void setParams() {
        try{
            requestJson.put("customerId",customerId);
            requestJson.put("pageSize",pageSize);
            requestJson.put("pageNo",pageNo);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl ="http://api.service.example/mpk/customer/queryAttentionCustomer.ihtml";
    }
}
