/*
 * Reply shape for a paged list of cars with their violation counts, points and amounts: status and
 * msg, then data holding the page number, page count and rows.
 */
package com.valrivik.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class AllBrokenData {
    public String status;
    public String msg;
    public BrokenCarPage data = new BrokenCarPage();

    public static class BrokenCarPage {
        public int pageNo;
        public int pageTotal;
        public ArrayList<BrokenCarDetail> rows = new ArrayList<>();
    }

    /**
     * Serializable, unlike the wrapper and page types, so a single row can be put into a Bundle or
     * Intent extra.
     */
    public static class BrokenCarDetail implements Serializable {
        public int carId;
        public String carNumber = "";
        public String carType = "";
        public String cityCode = "";
        public String cityName = "";
        public String engineNumber = "";
        public String classNumber = "";
        public int violateCount;
        public int deductPoints;
        public int penaltyAmount;
        public int isUpdate;
    }
}
