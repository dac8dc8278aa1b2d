/*
 * Updates a customer's nickname and photo at the updateCustomer endpoint. setParams sends both
 * fields together, and which only chooses the request tag.
 */
package com.valrivik.request;

import org.json.JSONException;

public class UpdateUserInfoRequest extends BaseRequest {

    private static final int UPDATE_PHOTO = 1;
    private static final int UPDATE_NICKNAME = 2;
    private String customerId, nickName, photoPath;
    private int which;

    public UpdateUserInfoRequest(String customerId, String nickName, String photoPath, int which) {
        this.customerId = customerId;
        this.nickName = nickName;
        this.photoPath = photoPath;
        this.which = which;
    }

    @Override
    public void setParams() {
        try {
            // All three fields are sent whatever which holds, so a null nickname or photo path
            // leaves its key out of the body.
            requestJson.put("customerId", customerId);
            requestJson.put("nickName", nickName);
            requestJson.put("headPortrait", photoPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.carapp.example/mpk/customer/updateCustomer.ihtml";
    }

    @Override
    public void setRequestTag() {
        // which 1 gives the photo tag and 2 gives the nickname tag; any other value leaves tag as
        // it was.
        if (which == UPDATE_PHOTO) {
            tag = "update_photo_tag";
        } else if (which == UPDATE_NICKNAME) {
            tag = "update_nickname_tag";
        }
    }

}
