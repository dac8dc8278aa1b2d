package com.valrivik.domain;

import java.util.ArrayList;

/**
 * Wraps a list of BrokenProvinceData.City, which compare by city_code.
 */
public class CheckedCityData {
    public ArrayList<BrokenProvinceData.City> checkedCities = new ArrayList<>();
}
