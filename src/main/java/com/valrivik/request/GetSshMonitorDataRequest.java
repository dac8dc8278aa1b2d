/*
 * Requests monitor data of a given command type for one device serial, posting to the app/api path
 * instead of mpk.
 */
package com.valrivik.request;

import org.json.JSONException;

public class GetSshMonitorDataRequest extends BaseRequest {
    private String sn;
    private String cmdType;

    public GetSshMonitorDataRequest(String sn, String cmdType) {
        this.sn = sn;
        this.cmdType = cmdType;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("sn", sn);
            requestJson.put("cmdType", cmdType);
            // clientType is always the string "2", not a number; LocationRequest and
            // NavigateRequest send the same value.
            requestJson.put("clientType", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/app/api/getSshMonitorData.ihtml";
    }
}
