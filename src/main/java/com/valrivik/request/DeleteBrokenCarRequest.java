/*
 * Deletes one stored car, identified only by its integer carId, the single key of the body; no tag
 * is set.
 */
package com.valrivik.request;

import org.json.JSONException;

public class DeleteBrokenCarRequest extends BaseRequest {
    private int carId;

    public DeleteBrokenCarRequest(int carId) {
        this.carId = carId;
    }

    @Override
    public void setParams() {
        try {
            requestJson.put("carId", carId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUrl() {
        requestUrl = "http://api.service.example/mpk/violationCar/deleteViolationCar.ihtml";
    }
}
