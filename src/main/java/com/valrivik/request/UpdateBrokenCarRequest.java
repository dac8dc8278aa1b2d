/*
 * Updates a saved car record at the violation-car endpoint: setParams copies the car id and six
 * descriptive strings into requestJson under their field names, and setUrl sets the endpoint.
 */
package com.valrivik.request;

import org.json.JSONException;

public class UpdateBrokenCarRequest extends BaseRequest {

    /**
     * carId is an int and goes out as a JSON number; the other six fields are strings.
     */
    int carId;
    String carNumber;
    String carType;
    String cityCode;
    String cityName;
    String engineNumber;
    String classNumber;

    /**
     * The arguments follow the same order as the keys in setParams, and a null string argument
     * drops its key from the body.
     */
    public UpdateBrokenCarRequest(int carId, String carNumber, String carType, String cityCode, String cityName, String engineNumber, String classNumber) {

        this.carId = carId;
        this.carNumber = carNumber;
        this.carType = carType;
        this.cityCode = cityCode;
        this.cityName = cityName;
        this.engineNumber = engineNumber;
        this.classNumber = classNumber;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("carId", carId);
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
        requestUrl = "http://api.carapp.example/mpk/violationCar/updateViolationCar.ihtml";
    }

}
