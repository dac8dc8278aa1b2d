package com.valrivik.domain;

import java.util.ArrayList;

/**
 * Reply shape whose data is a list of category code and name pairs, both strings.
 */
public class CategoryData {
    public String status;
    public String msg;
    public ArrayList<DataBean> data = new ArrayList<>();

    public static class DataBean {
        public String categoryCode = "";
        public String categoryName = "";
    }
}
