/*
 * Adds a car to a customer's list: plate, type, city code and name, engine number and class number
 * go out as JSON keys named like the fields; no tag is set, so getTag returns null.
 */
package com.valrivik.request;

import org.json.JSONException;

public class AddBrokenCarRequest extends BaseRequest {
    private int customerId;
    private String carNumber;
    private String carType;
    private String cityCode;
    private String cityName;
    private String engineNumber;
    private String classNumber;

    public AddBrokenCarRequest(int customerId, String carNumber, String carType, String cityCode, String cityName, String engineNumber, String classNumber) {
        this.customerId = customerId;
        this.carNumber = carNumber;
        this.carType = carType;
        this.cityCode = cityCode;
        this.cityName = cityName;
        this.engineNumber = engineNumber;
        this.classNumber = classNumber;
    }

    /**
     * BaseRequest.build calls this once, on the first getter call and before setUrl; a null string
     * leaves its key out, since JSONObject.put removes the mapping for a null value.
     */
    @Override
    public void setParams() {
        try {
            requestJson.put("customerId", customerId);
            requestJson.put("carNumber", carNumber);
            requestJson.put("carType", carType);
            requestJson.put("cityCode", cityCode);
            requestJson.put("cityName", cityName);
            requestJson.put("engineNumber", engineNumber);
            requestJson.put("classNumber", classNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/mpk/violationCar/addViolationCar.ihtml";
    }
}
