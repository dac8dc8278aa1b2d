/*
 * Fetches the city list; setParams adds nothing, so the body is an empty JSON object.
 */
package com.valrivik.request;

public class BrokenCitiyRequest extends BaseRequest {

    @Override
    public void setParams() {
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/mpk/violation/queryCitys.ihtml";
    }
}
