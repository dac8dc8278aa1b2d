/*
 * Posts six string fields to masterReback: the master and slave mobile numbers, the device serial,
 * a reply type, an orgNoticeId and an applyClientType.
 */
package com.valrivik.request;

import org.json.JSONException;

public class MasterRebackRequest extends BaseRequest {
    String masterMobile;
    String slaveMobile;
    String sn;
    String rebackType;
    String orgNoticeId;
    String applyClientType;

    /**
     * All six parameters are Strings, so a swap still compiles; keep the order masterMobile,
     * slaveMobile, sn, rebackType, orgNoticeId, applyClientType.
     */
    public MasterRebackRequest(String masterMobile, String slaveMobile, String sn, String rebackType, String orgNoticeId, String applyClientType) {
        this.masterMobile = masterMobile;
        this.slaveMobile = slaveMobile;
        this.sn = sn;
        this.rebackType = rebackType;
        this.orgNoticeId = orgNoticeId;
        this.applyClientType = applyClientType;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("masterMobile", masterMobile);
            requestJson.put("slaveMobile", slaveMobile);
            requestJson.put("sn", sn);
            requestJson.put("rebackType", rebackType);
            requestJson.put("orgNoticeId", orgNoticeId);
            // Unlike the fixed "2" used by other requests, the client type here comes from the
            // caller.
            requestJson.put("applyClientType", applyClientType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/app/main/masterReback.ihtml";
    }
}
