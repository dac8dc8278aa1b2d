/*
 * Pages through a customer's violation records, sending pageSize, customerId and pageNo as JSON
 * numbers.
 */
package com.valrivik.request;

import org.json.JSONException;

public class QueryBrokenRequest extends BaseRequest {
    int pageSize;
    int pageNo;
    int customerId;
    /**
     * Constructor order is pageSize, pageNo, customerId, while setParams puts customerId second;
     * key order does not matter within a JSON object.
     */
    public QueryBrokenRequest(int pageSize, int pageNo, int customerId) {
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.customerId = customerId;
    }

    @Override
    public void setParams() {
        try{
            requestJson.put("pageSize",pageSize);
            requestJson.put("customerId",customerId);
            requestJson.put("pageNo",pageNo);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl ="http://api.service.example/mpk/violationCar/queryViolationCarList.ihtml";
    }
}
