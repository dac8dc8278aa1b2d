/*
 * Adds a customer's comment to a place, keyed by the area string violateArea instead of a resource
 * id; BrokenCommentsRequest pages the comments of that same area.
 */
package com.valrivik.request;

import org.json.JSONException;

public class AddLocationCommentRequest extends BaseRequest {
    private String violateArea;
    private int customerId;
    private String commentContent;

    public AddLocationCommentRequest(String violateArea, int customerId, String commentContent) {
        this.violateArea = violateArea;
        this.customerId = customerId;
        this.commentContent = commentContent;
    }

    /**
     * violateArea and commentContent are sent as given; a null one leaves its key out of the body.
     */
    @Override
    public void setParams() {
        try {
            requestJson.put("violateArea", violateArea);
            requestJson.put("customerId", customerId);
            requestJson.put("commentContent", commentContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/mpk/commentLocation/addCommentLocation.ihtml";
    }
}
