/*
 * A province name with its cities; each city carries a name, a code and four engine and class
 * strings, and cities compare by code.
 */
package com.valrivik.domain;

import java.util.ArrayList;

public class BrokenProvinceData {
    public String province = "";
    public ArrayList<City> citys = new ArrayList<>();

    public static class City {
        public String city_name = "";
        public String city_code = "";
        public String engine = "";
        public String engineno = "";
        public String classa = "";
        public String classno = "";

        /**
         * Two cities are equal when their city_code strings match, whatever else differs, and
         * hashCode hashes the same field. Lists and hash sets therefore treat same-code cities as
         * one.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof City && city_code.equals(((City) o).city_code);
        }

        @Override
        public int hashCode() {
            return city_code.hashCode();
        }
    }
}
