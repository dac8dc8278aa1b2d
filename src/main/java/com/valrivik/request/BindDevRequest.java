/*
 * Binds a device, by serial, to a customer, confirmed by a phone number with its verification
 * code, and sends the owner name and plate with it.
 */
package com.valrivik.request;

import org.json.JSONException;

public class BindDevRequest extends BaseRequest {
    private String customerId;
    private String deviceSn;
    private String phoneNumber;
    private String validCode;
    private String ownerName;
    private String carNumber;

    /**
     * customerId is a String here, unlike the int used by most requests, so it goes out as a JSON
     * string.
     */
    public BindDevRequest(String customerId, String deviceSn, String phoneNumber, String validCode, String ownerName, String carNumber) {
        this.customerId = customerId;
        this.deviceSn = deviceSn;
        this.phoneNumber = phoneNumber;
        this.validCode = validCode;
        this.ownerName = ownerName;
        this.carNumber = carNumber;
    }

    /**
     * Owner name and plate are sent as autocarName and autocarTag, not under their field names.
     */
    @Override
    public void setParams() {
        try {
            requestJson.put("customerId", customerId);
            requestJson.put("deviceSn", deviceSn);
            requestJson.put("phoneNumber", phoneNumber);
            requestJson.put("validCode", validCode);
            requestJson.put("autocarName", ownerName);
            requestJson.put("autocarTag", carNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/mpk/deviceBind/deviceBind.ihtml";
    }
}
