/*
 * Response for a paged list of device event records: a status and message wrap a Content page of
 * KnockedDetail rows. All three types are Serializable, so a whole response can travel as one
 * object graph.
 */
package com.valrivik.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class KnockedData implements Serializable {
    public String status;
    public String msg;
    public Content data = new Content();

    public static class Content implements Serializable{
        public int pageSize;
        public int page;
        public int total;
        public boolean hasPrevious;
        public boolean hasNext;
        public int pageNo;
        public String host;
        public ArrayList<KnockedDetail> rows = new ArrayList<>();
    }

    public static class KnockedDetail implements Serializable{
        public int status;
        public String deviceId;
        /**
         * location, both purl fields and timeAdded start as empty strings; the other strings start
         * null.
         */
        public String location = "";
        public String latitude;
        public String longitude;
        public String purl1 = "";
        public String purl2 = "";
        public String vurl1;
        public String vurl2;
        public String gsensorId;
        public String timeAdded = "";
    }
}
