/*
 * Notifies the master number about a slave number on a device: masterMobile, slaveMobile,
 * slaveName and sn are posted as strings to notifyMaster.
 */
package com.valrivik.request;

import org.json.JSONException;

public class NotifyMasterRequest extends BaseRequest {
    String masterMobile;
    String slaveMobile;
    String slaveName;
    String sn;

    /**
     * Four Strings in the same order as the JSON keys, so the compiler cannot catch a swap;
     * MasterRebackRequest sends the same mobile pair.
     */
    public NotifyMasterRequest(String masterMobile, String slaveMobile, String slaveName, String sn) {
        this.masterMobile = masterMobile;
        this.slaveMobile = slaveMobile;
        this.slaveName = slaveName;
        this.sn = sn;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("masterMobile", masterMobile);
            requestJson.put("slaveMobile", slaveMobile);
            requestJson.put("slaveName", slaveName);
            requestJson.put("sn", sn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/app/main/notifyMaster.ihtml";
    }
}
