package com.valrivik.request;

import com.valrivik.utils.okhttp.OkHttpUtils;

import org.json.JSONObject;

/**
 * A request to the service: its JSON body (setParams) is posted to its URL (setUrl). execute()
 * sends it on its own and posts the answer as a JSONObject to EventBus under the request's tag,
 * an empty one when the request fails.
 */
public abstract class BaseRequest {
    protected JSONObject requestJson = new JSONObject();
    protected String requestUrl;
    protected String tag;
    private boolean built;

    public abstract void setParams();

    public abstract void setUrl();

    public void setRequestTag() {
    }

    private void build() {
        if (!built) {
            built = true;
            setParams();
            setUrl();
            setRequestTag();
        }
    }

    public JSONObject getRequestJson() {
        build();
        return requestJson;
    }

    public String getRequestUrl() {
        build();
        return requestUrl;
    }

    public String getTag() {
        build();
        return tag;
    }

    public void execute() {
        OkHttpUtils.execute(this);
    }
}
