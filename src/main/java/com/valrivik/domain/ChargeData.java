package com.valrivik.domain;

import java.util.ArrayList;

/**
 * Reply shape whose data is a list of charge records, each with amount, price, pay method and time
 * added as strings.
 */
public class ChargeData {
    public String status;
    public String msg;
    public ArrayList<ChargeInfo> data = new ArrayList<>();

    public static class ChargeInfo {
        public String gprs_amount = "";
        public String gprs_price = "";
        public String pay_method = "";
        public String time_added = "";
    }
}
