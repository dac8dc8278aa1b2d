/*
 * Fetches one page of comments for a news item; pageSize, pageNo and newsId are put in that order
 * as JSON numbers.
 */
package com.valrivik.request;

import org.json.JSONException;

public class GetNewsCommentRequest extends BaseRequest {
    int pageSize;
    int pageNo;
    int newsId;

    public GetNewsCommentRequest(int pageSize, int pageNo, int newsId) {
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.newsId = newsId;
    }
    @Override
    public void setParams(){
        try{
            requestJson.put("pageSize",pageSize);
            requestJson.put("pageNo",pageNo);
            requestJson.put("newsId",newsId);
        }catch(JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl(){
        // The endpoint sits under the commentNews path, not the news path that NewsDetailRequest
        // and NewsGoodRequest use.
        requestUrl = "http://api.service.example/mpk/commentNews/queryCommentNewsList.ihtml";
    }
}
