/*
 * Response for one news item: status, message, and a DataContent holding the article plus the
 * viewer's praise, collect and catcall flags and counts.
 */
package com.valrivik.domain;

public class NewsDetailData {
    public String status;
    public String msg;
    public DataContent data = new DataContent();

    public static class DataContent {
        public String host = "";
        /**
         * Starts as an empty NewsDetail, so content, cover and intro read as empty strings;
         * newsFrom has no default and may be null.
         */
        public NewsDetail news = new NewsDetail();
        public int catcallTimes;
        public boolean isPraise;
        public boolean isCollect;
        public boolean iscatcall;
        public int praiseTimes;
    }

    public static class NewsDetail {
        public String newsContent = "";
        public String newsCover = "";
        public int browseTotal;
        public int newsCategory;
        public String newsFrom;
        public int customerId;
        public String newsIntro = "";
        public int displaySet;
    }
}
