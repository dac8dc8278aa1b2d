/*
 * Response listing data card records; each CardInfo holds the card ICCID, owner details, paid,
 * unused and used amounts, and several timestamps.
 */
package com.valrivik.domain;

import java.util.ArrayList;

public class TrafficData {
    public String status;
    public String msg;
    public ArrayList<CardInfo> data = new ArrayList<>();

    public static class CardInfo {
        /**
         * Every field is a string that starts empty, so amounts and dates arrive as text and
         * callers must parse them before any arithmetic or comparison.
         */
        public String card_iccid = "";// ICCID
        public String pay_total = "";// 已充流量
        public String pay_unused = "";// 剩余流量
        public String time_expire = "";// 有效期至
        public String time_last = "";
        public String time_paid = "";// 上次充值时间
        public String time_added = "";
        public String used_month = "";// 本月使用流量
        public String is_normal = "";
        public String owner_cdi = "";
        public String max_unused = "";
        public String used_total = "";
        public String owner_gender = "";
        public String owner_name = "";
        public String gprs_month = "";
        public String time_stop = "";
    }
}
