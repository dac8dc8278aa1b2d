/*
 * Pages through device notice records of one type for a phone number and also passes an unread
 * count.
 */
package com.valrivik.request;

import org.json.JSONException;

public class PageListForNoticeTypeRequest extends BaseRequest {
    /**
     * The fields are boxed Integers, so a caller may pass null; put then takes the Object overload
     * and org.json removes the key instead of failing, e.g. a null unReadCount yields a body
     * without unReadCount.
     */
    private Integer pageSize;
    private Integer pageNo;
    private String phoneNumber;
    private Integer noticeType;
    private Integer unReadCount;

    public PageListForNoticeTypeRequest(Integer pageSize, Integer pageNo, String phoneNumber, Integer noticeType, Integer unReadCount) {
        this.pageSize = pageSize;
        this.pageNo = pageNo;
        this.phoneNumber = phoneNumber;
        this.noticeType = noticeType;
        this.unReadCount = unReadCount;
    }
    @Override
    public void setParams(){
        try{
            requestJson.put("pageSize",pageSize);
            requestJson.put("pageNo",pageNo);
            requestJson.put("phoneNumber",phoneNumber);
            requestJson.put("noticeType",noticeType);
            requestJson.put("unReadCount",unReadCount);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    @Override
    public void setUrl(){

        requestUrl = "http://api.service.example/mpk/deviceNoticeRecord/pageListForNoticeType.ihtml";
    }
}
