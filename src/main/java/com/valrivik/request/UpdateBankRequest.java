/*
 * Sends a customer's identity card and bank details to the bank-info update endpoint over HTTPS.
 * setParams copies all six constructor strings into requestJson under their field names, and
 * setUrl sets the endpoint.
 */
package com.valrivik.request;

import org.json.JSONException;

public class UpdateBankRequest extends BaseRequest {

    String customerId;
    String idCard;
    String bankAccount;
    String bankNumber;
    String bankCode;
    String bankSubbranch;

    /**
     * The values are passed through unchanged; with org.json, putting a null value removes the
     * key, so a null argument leaves that field out of the body.
     */
    public UpdateBankRequest(String customerId, String idCard, String bankAccount, String bankNumber, String bankCode, String bankSubbranch) {

        this.customerId = customerId;
        this.idCard = idCard;
        this.bankAccount = bankAccount;
        this.bankNumber = bankNumber;
        this.bankCode = bankCode;
        this.bankSubbranch = bankSubbranch;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("customerId", customerId);
            requestJson.put("idCard", idCard);
            requestJson.put("bankAccount", bankAccount);
            requestJson.put("bankNumber", bankNumber);
            requestJson.put("bankCode", bankCode);
            requestJson.put("bankSubbranch", bankSubbranch);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "https://api.carapp.example/mpk/customer/updateCustomerBankInfo.ihtml";
    }

}
