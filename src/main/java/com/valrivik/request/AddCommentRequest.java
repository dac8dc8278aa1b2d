/*
 * Adds a customer's text comment to a resource; DiscoverCommentsRequest pages comments by the same
 * resourceId.
 */
package com.valrivik.request;

import org.json.JSONException;

public class AddCommentRequest extends BaseRequest {
    private int resourceId;
    private int customerId;
    private String commentContent;

    public AddCommentRequest(int resourceId, int customerId, String commentContent) {
        this.resourceId = resourceId;
        this.customerId = customerId;
        this.commentContent = commentContent;
    }

    /**
     * A null commentContent drops that key, as JSONObject.put removes a null mapping; the text is
     * sent as given, with no trimming or length check.
     */
    @Override
    public void setParams() {
        try {
            requestJson.put("resourceId", resourceId);
            requestJson.put("customerId", customerId);
            requestJson.put("commentContent", commentContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.carapp.example/mpk/commentResources/addCommentResources.ihtml";
    }
}
