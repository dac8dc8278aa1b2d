package com.valrivik.domain;

import java.util.ArrayList;

/**
 * Response for a paged list of reports: status, message and a ReportDetail page whose ReportPhoto
 * rows hold location, photo and video URLs, report codes, result, status and times.
 */
public class ReportData {
    public String status;
    public String msg;
    public ReportDetail data = new ReportDetail();

    public static class ReportDetail {
        public int pageSize;
        public int page;
        public int total;
        public boolean hasPrevious;
        public boolean hasNext;
        public int pageNo;
        public String host;
        public ArrayList<ReportPhoto> rows = new ArrayList<>();
    }

    public static class ReportPhoto {
        public String timeReport;
        public String location;
        /**
         * customerId, deviceId and definition start at -1 rather than 0, so an unset value differs
         * from a real 0; the other ints start at 0 and every string starts null.
         */
        public int customerId = -1;
        public String photoUrl;
        public String latitude;
        public String organCode;
        public String videoUrl;
        public int report;
        public String reportName;
        public String reportCode;
        public String longitude;
        public String reportResult;
        public int reportType;
        public int violationId;
        public int deviceId = -1;
        public String reportSn;
        public String reportTel;
        public int definition = -1;
        public String reportStatus;
        public String timeAdded;
    }
}
