package com.valrivik.domain;

import java.util.ArrayList;

/**
 * Reply shape for a paged list of customers, each with id, name, icon and fan count, plus page
 * number, page count and host.
 */
public class FollowData {
    public String status;
    public String msg;
    public StarPage data = new StarPage();

    public static class StarPage {
        public int pageNo;
        public int pageTotal;
        public String host = "";
        public ArrayList<Star> rows = new ArrayList<>();
    }

    public static class Star {
        public int customerId;
        public String lastname = "";
        public String icon = "";
        public int fansCount;
    }
}
