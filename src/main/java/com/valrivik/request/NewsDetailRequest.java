/*
 * Loads one news item's detail for a customer, posting newsId and customerId as JSON numbers to
 * getNewsDetail.
 */
package com.valrivik.request;

import org.json.JSONException;

public class NewsDetailRequest extends BaseRequest {
    int newsId;
    int customerId;
    /**
     * Both arguments are ints with newsId first, so swapping them compiles but asks for a
     * different item.
     */
    public NewsDetailRequest(int newsId, int customerId) {
        this.newsId = newsId;
        this.customerId = customerId;
    }

    @Override
    public void setParams(){
        try{
            requestJson.put("newsId",newsId);
            requestJson.put("customerId",customerId);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    @Override
    public void setUrl(){
        requestUrl = "http://api.service.example/mpk/news/getNewsDetail.ihtml";
    }


}
