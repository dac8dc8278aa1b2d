package com.valrivik.domain;

import java.util.ArrayList;

/**
 * Reply shape whose data is a list of entries, each with gprs_amount, gprs_memo, gprs_price and
 * live_month as strings.
 */
public class BuyTrafficData {
    public String status;
    public String msg;
    public ArrayList<TrafficAmount> data = new ArrayList<>();

    public static class TrafficAmount {
        public String gprs_amount = "";
        public String gprs_memo = "";
        public String gprs_price = "";
        public String live_month = "";
    }
}
