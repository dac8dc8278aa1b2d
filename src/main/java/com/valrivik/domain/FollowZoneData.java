package com.valrivik.domain;

import java.util.ArrayList;

/**
 * Reply shape for one customer's paged posts. The page carries the name and icon once, and each
 * row only an intro and a resource URL.
 */
public class FollowZoneData {
    public String status;
    public String msg;
    public ZonePage data = new ZonePage();

    public static class ZonePage {
        public int pageNo;
        public int pageTotal;
        public String host = "";
        public String lastname = "";
        public String icon = "";
        public ArrayList<PicVideos> rows = new ArrayList<>();
    }

    public static class PicVideos {
        public String resIntro = "";
        public String resUrl = "";
    }
}
