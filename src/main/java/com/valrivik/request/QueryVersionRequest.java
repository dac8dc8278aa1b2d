/*
 * Lists car models for a brand: the brandId string is the only parameter and goes to
 * carModelsList, next to QueryBrandRequest's brand list.
 */
package com.valrivik.request;

import org.json.JSONException;

public class QueryVersionRequest extends BaseRequest {
    String brandId;

    public QueryVersionRequest(String brandId) {
        this.brandId = brandId;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("brandId", brandId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/mpk/carBrands/carModelsList.ihtml";
    }
}
