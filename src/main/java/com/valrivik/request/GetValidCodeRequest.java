/*
 * Asks for a verification code for a phone number, passing codeType as given; both values are
 * strings sent without any check.
 */
package com.valrivik.request;

import org.json.JSONException;

public class GetValidCodeRequest extends BaseRequest {
    String phoneNumber;
    String codeType;

    public GetValidCodeRequest(String phoneNumber, String codeType) {
        this.phoneNumber = phoneNumber;
        this.codeType = codeType;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("phoneNumber", phoneNumber);
            requestJson.put("codeType", codeType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        // Uses https and the shortMessage path, whereas GetCodeRequest sends a boolean register
        // flag to customer/getDynamicCode.
        requestUrl = "https://api.service.example/mpk/shortMessage/getVerificationCode.ihtml";
    }
}
