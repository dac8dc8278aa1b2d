package com.valrivik.domain;

/**
 * Reply shape for one content resource. data holds the host, the praise and catcall counts, four
 * boolean flags and the resource itself with its author's id, icon and name.
 */
public class ChannelDetailData {
    public String status;
    public String msg;
    public Detail data = new Detail();

    public static class Detail {
        public String host = "";
        public int praiseTimes;
        public int catcallTimes;
        public boolean isPraise;
        public boolean iscatcall;
        public boolean isCollect;
        public boolean isAttention;
        public VideoDetail contentResource = new VideoDetail();
    }

    public static class VideoDetail {
        public int resourceId;
        public int resType;
        public String resName = "";
        public String resUrl = "";
        public String shareUrl = "";
        /**
         * browseTotal is a string here but an int in ContentResourcesData.
         */
        public String browseTotal = "";
        public int customerId;
        public String icon = "";
        public String lastname = "";
    }
}
