/*
 * Response for a page of news items: page counters, a host string and rows of GoodDetail entries.
 */
package com.valrivik.domain;

import java.util.ArrayList;

public class NewsGoodData {
    public String status;
    public String msg;
    public DataContent data = new DataContent();

    public static class DataContent {
        public int pageNo;
        public int pageTotal;
        public String host = "";
        public ArrayList<GoodDetail> rows = new ArrayList<>();
    }

    /**
     * Beyond the fields of NewsDetailData.NewsDetail, this adds id, title, status and create and
     * update person and time; newsFrom, updatePerson and updateTime have no default and may be
     * null.
     */
    public static class GoodDetail {
        public String newsContent = "";
        public String newsCover = "";
        public int browseTotal;
        public String createPerson = "";
        public String createTime = "";
        public int newsId;
        public int status;
        public int newsCategory;
        public String newsFrom;
        public String updatePerson;
        public int customerId;
        public String updateTime;
        public String newsIntro = "";
        public int displaySet;
        public String newsTitle = "";
    }
}
