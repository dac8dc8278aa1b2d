/*
 * Fetches a car's trace for one device over a time range: setParams sends the serial, start time,
 * end time and a fixed client type, setUrl sets the trace endpoint and setRequestTag sets a fixed
 * tag.
 */
package com.valrivik.request;

import org.json.JSONException;

public class TraceRequest extends BaseRequest {

    String startTime, deviceSN, endTime;

    /**
     * The serial comes first in the arguments, then the start time and end time.
     */
    public TraceRequest(String deviceSN, String startTime, String endTime) {
        this.startTime = startTime;
        this.deviceSN = deviceSN;
        this.endTime = endTime;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("sn", deviceSN);
            requestJson.put("startTime", startTime);
            requestJson.put("endTime", endTime);
            // clientType is always the string "2"; the constructor does not take it.
            requestJson.put("clientType", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.carapp.example/app/api/trace.ihtml";
    }

    @Override
    public void setRequestTag() {
        tag = "car_trace_tag";
    }

}
