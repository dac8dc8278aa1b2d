/*
 * Asks for one device's location using its serial and a fixed clientType; the int passed to the
 * constructor only chooses which tag the request carries and is never sent.
 */
package com.valrivik.request;

import org.json.JSONException;

public class LocationRequest extends BaseRequest {
    private String deviceSN;
    private int requestTag;

    public LocationRequest(String deviceSN, int requestTag) {
        this.deviceSN = deviceSN;
        this.requestTag = requestTag;
    }

    @Override
    public void setParams() {
        try {
            // The serial goes under the short key sn, not deviceSn, and clientType is the string
            // "2".
            requestJson.put("sn", deviceSN);
            requestJson.put("clientType", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/app/api/location.ihtml";
    }

    // Only request types 1 and 2 get a tag; 3 and 4 leave it unset.
    @Override
    public void setRequestTag() {
        if (requestTag == 1) {
            tag = "device_position_tag";
        } else if (requestTag == 2) {
            tag = "local_notice_tag";
        } else if (requestTag == 3) {
        } else if (requestTag == 4) {
        }
    }
}
