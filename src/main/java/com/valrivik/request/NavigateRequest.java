/*
 * Sends a navigation target for a device: the serial, a uid and a longitude and latitude pair, all
 * as strings, plus a fixed clientType, and tags the request navigate_tag.
 */
package com.valrivik.request;

import org.json.JSONException;

public class NavigateRequest extends BaseRequest {
    String deviceSN;
    String longTitude;
    String laTitude;
    String uid;

    /**
     * Longitude comes before latitude in the constructor; both are posted as lng and lat text with
     * no parsing or range check, e.g. "116.4" and "39.9".
     */
    public NavigateRequest(String deviceSN, String longTitude, String laTitude, String uid) {
        this.deviceSN = deviceSN;
        this.longTitude = longTitude;
        this.laTitude = laTitude;
        this.uid = uid;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("sn", deviceSN);
            requestJson.put("uid", uid);
            requestJson.put("lng", longTitude);
            requestJson.put("lat", laTitude);
            requestJson.put("clientType", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/app/main/nav.ihtml";
    }

    @Override
    public void setRequestTag() {
        tag = "navigate_tag";
    }
}
