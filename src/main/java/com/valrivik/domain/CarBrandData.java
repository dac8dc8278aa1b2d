package com.valrivik.domain;

import java.util.ArrayList;

/**
 * Reply shape whose data is a list of brands, each an int id and its name.
 */
public class CarBrandData {
    public String status;
    public String msg;
    public ArrayList<CarInfo> data = new ArrayList<>();

    public static class CarInfo {
        public int brandId;
        public String brandName = "";
    }
}
