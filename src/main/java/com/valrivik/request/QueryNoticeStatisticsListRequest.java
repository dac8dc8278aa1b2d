/*
 * Asks for notice statistics for a phone number, sent as the only key;
 * PageListForNoticeTypeRequest uses the same phone number to page through one notice type.
 */
package com.valrivik.request;

import org.json.JSONException;

public class QueryNoticeStatisticsListRequest extends BaseRequest {
    private String phoneNumber;

    public QueryNoticeStatisticsListRequest(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("phoneNumber", phoneNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/mpk/deviceNoticeRecord/queryNoticeStatisticsList.ihtml";
    }
}
