/*
 * Fetches the car brand list from carBrandsList and adds no parameters of its own.
 */
package com.valrivik.request;

public class QueryBrandRequest extends BaseRequest {

    @Override
    public void setParams() {

    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/mpk/carBrands/carBrandsList.ihtml";
    }
}
