package com.valrivik.domain;

import org.litepal.crud.DataSupport;

/**
 * Local record of a car, kept through LitePal's DataSupport base, which supplies saving and
 * querying. It holds the plate number and type, cities, city code and name, engine number and vin,
 * and int counters for violations, points, an update flag and the car id.
 */
public class ServiceCarData extends DataSupport {
    private String carNumber;
    private String carType;
    private String cities;
    private String cityCode;
    private String cityName;
    private String engineNumber;
    private String vin;
    private int brokenTimes;
    private int deductPoints;
    private int isUpdate;
    private int carId;

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    /**
     * cities has a setter but no getter in this class.
     */
    public void setCities(String cities) {
        this.cities = cities;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getEngineNumber() {
        return engineNumber;
    }

    public void setEngineNumber(String engineNumber) {
        this.engineNumber = engineNumber;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    /**
     * brokenTimes, deductPoints and carId have getters but no setters here, so nothing in this
     * class writes them. They keep their default of 0 unless filled some other way, such as when a
     * stored row is loaded.
     */
    public int getBrokenTimes() {
        return brokenTimes;
    }

    public int getDeductPoints() {
        return deductPoints;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public int getCarId() {
        return carId;
    }
}
