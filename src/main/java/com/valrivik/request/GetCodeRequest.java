/*
 * Requests a dynamic code for a phone number, sending the number with a boolean register flag; it
 * also logs its URL and gives itself a fixed tag.
 */
package com.valrivik.request;

import com.valrivik.utils.LogOrange;

import org.json.JSONException;

public class GetCodeRequest extends BaseRequest {
    private String registNumber;
    private boolean isRegist;

    public GetCodeRequest(String registNumber, boolean isRegist) {
        this.registNumber = registNumber;
        this.isRegist = isRegist;
    }

    @Override
    public void setParams() {
        try {
            // The field is named registNumber but the server key is phoneNumber; isRegist goes out
            // as a JSON boolean, e.g. true gives "isRegister":true.
            requestJson.put("phoneNumber", registNumber);
            requestJson.put("isRegister", isRegist);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "https://api.service.example/mpk/customer/getDynamicCode.ihtml";
        // Passes the URL to LogOrange.d under the tag "OkhttpUtil" each time setUrl runs.
        LogOrange.d("OkhttpUtil", requestUrl);
    }

    @Override
    public void setRequestTag() {
        // A fixed string, so every code request carries the same tag.
        tag = "get_valid_code_tag";
    }
}
