/*
 * Updates one part of a customer profile through a single HTTPS endpoint, choosing the part by the
 * which code. The four-argument constructor fills the nickname and photo path, and the
 * seven-argument one fills the bank fields. setParams always sends customerId, then adds only the
 * fields for the chosen code. A which value outside 0 to 2 sends customerId alone.
 */
package com.valrivik.request;

import org.json.JSONException;

public class UpdateCustomerRequest extends BaseRequest {


    private static final int UPDATE_PHOTO = 1;
    private static final int UPDATE_NICKNAME = 2;

    private String customerId, nickName, headPortrait;
    /**
     * -1 matches no branch in setParams.
     */
    private int which = -1;

    private String idCard;
    private String bankAccount;
    private String bankNumber;
    private String bankCode;
    private String bankSubbranch;


    /**
     * which decides what is sent: 0 sends only nickName and 1 sends only photoPath as
     * headPortrait, so one instance updates one field.
     */
    public UpdateCustomerRequest(String customerId, int which, String nickName, String photoPath) {
        this.customerId = customerId;
        this.nickName = nickName;
        this.headPortrait = photoPath;
        this.which = which;
    }

    /**
     * Only which 2 sends the fields this constructor sets; with 0 or 1, setParams reads nickName
     * or headPortrait, which stay null here.
     */
    public UpdateCustomerRequest(String customerId, int which, String idCard, String bankAccount, String bankNumber, String bankCode, String bankSubbranch) {

        this.customerId = customerId;
        this.which = which;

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
            // which: 0 = nickname, 1 = head portrait, 2 = bank info
            if (which == 0) {

                requestJson.put("nickName", nickName);
            } else if (which == 1) {

                // headPortrait holds the photo path given to the first constructor.
                requestJson.put("headPortrait", headPortrait);
            } else if (which == 2) {

                requestJson.put("idCard", idCard);
                requestJson.put("bankAccount", bankAccount);
                requestJson.put("bankNumber", bankNumber);
                requestJson.put("bankCode", bankCode);
                requestJson.put("bankSubbranch", bankSubbranch);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "https://api.carapp.example/mpk/customer/updateCustomer.ihtml";
    }

}
