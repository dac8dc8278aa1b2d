/*
 * Fetches one page of the news list in a category; pageSize, pageNo and newsCategory are sent as
 * JSON numbers in the order received.
 */
package com.valrivik.request;

import org.json.JSONException;

public class NewsGoodRequest extends BaseRequest {
    int pageSize;
    int pageNo;
    int newsCategory;

    /**
     * newsCategory is an int code passed on unchanged; nothing here maps or checks it.
     */
    public NewsGoodRequest(int pageSize, int pageNo, int newsCategory) {
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.newsCategory = newsCategory;
    }
    @Override
    public void setParams(){
        try{
            requestJson.put("pageSize",pageSize);
            requestJson.put("pageNo",pageNo);
            requestJson.put("newsCategory",newsCategory);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    @Override
    public void setUrl(){
        requestUrl = "http://api.service.example/mpk/news/queryNewsList.ihtml";
    }
}
