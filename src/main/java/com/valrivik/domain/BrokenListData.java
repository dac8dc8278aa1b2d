package com.valrivik.domain;

import java.util.ArrayList;

/**
 * Reply shape for a list of violation records. data carries the count, amount and points totals as
 * ints, plus the rows, whose money and fen fields are strings.
 */
public class BrokenListData {
    public String status;
    public String msg;
    public BrokenPage data = new BrokenPage();

    public static class BrokenPage {
        public int totalViolateCount;
        public int totalPenaltyAmount;
        public int totalDeductPoints;
        public ArrayList<BrokenDetail> rows = new ArrayList<>();
    }

    public static class BrokenDetail {
        public String violateDate = "";
        public String violateArea = "";
        public String act = "";
        public String money = "";
        public String fen = "";
    }
}
