/*
 * Reports that a resource was shared: the constructor stores four strings, setParams writes them
 * under share-prefixed keys, setUrl sets the share-record endpoint and setRequestTag sets a fixed
 * tag.
 */
package com.valrivik.request;

import org.json.JSONException;

public class ShareRecordRequest extends BaseRequest {

    private String resId, custormId, resType, channel;

    /**
     * The argument order is id, type, person, channel, which differs from the order of the field
     * declaration.
     */
    public ShareRecordRequest(String resId, String resType, String custormId, String channel) {
        super();
        this.resId = resId;
        this.resType = resType;
        this.custormId = custormId;
        this.channel = channel;
    }

    @Override
    public void setParams() {
        try {
            // Fields are renamed on the way out: resId becomes shareId, resType becomes shareType,
            // custormId becomes sharePerson and channel becomes shareChannel.
            requestJson.put("shareId", resId);
            requestJson.put("shareType", resType);
            requestJson.put("sharePerson", custormId);
            requestJson.put("shareChannel", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.carapp.example/mpk/shareRecord/addShareRecordInfo.ihtml";
    }

    @Override
    public void setRequestTag() {
        tag = "share_record_tag";
    }

}
