/*
 * Response for a page of shared videos; each VideoInfo has a URL, video and device ids, status,
 * location with latitude and longitude as strings, and a time. No string field here has a default,
 * so any may be null.
 */
package com.valrivik.domain;

import java.util.ArrayList;

public class ShareVideoData {
    public String status;
    public String msg;
    public DataContent data = new DataContent();

    public static class DataContent {
        public int pageSize;
        public int page;
        public int total;
        public int pageNo;
        public String host;
        public ArrayList<VideoInfo> rows = new ArrayList<>();
    }

    public static class VideoInfo {
        public String timeAdded;
        public String location;
        public int status;
        public String videoUrl;
        public int videoId;
        public String latitude;
        public String longitude;
        public int deviceId;
    }
}
