/*
 * Queries the violation records of one car in one city by plate, engine number and class number,
 * for a customer.
 */
package com.valrivik.request;

import org.json.JSONException;

public class BrokenListRequest extends BaseRequest {
    private String carNumber;
    private String cityCode;
    private String engineNumber;
    private String classNumber;
    private int customerId;

    /**
     * customerId comes last here, while AddBrokenCarRequest takes it first.
     */
    public BrokenListRequest(String carNumber, String cityCode, String engineNumber, String classNumber, int customerId) {
        this.carNumber = carNumber;
        this.cityCode = cityCode;
        this.engineNumber = engineNumber;
        this.classNumber = classNumber;
        this.customerId = customerId;
    }

    /**
     * The car keys match those AddBrokenCarRequest sends, except that carType and cityName are
     * left out, so cityCode alone names the city.
     */
    @Override
    public void setParams() {
        try {
            requestJson.put("carNumber", carNumber);
            requestJson.put("cityCode", cityCode);
            requestJson.put("engineNumber", engineNumber);
            requestJson.put("classNumber", classNumber);
            requestJson.put("customerId", customerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/mpk/violation/queryViolation.ihtml";
    }
}
