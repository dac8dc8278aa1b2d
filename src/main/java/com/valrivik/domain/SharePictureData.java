/*
 * Response for a page of shared photos grouped by date: each PictureInfo holds a date, a count and
 * PictureDetail entries with photo id, device id, URL and time. PictureInfo and PictureDetail
 * implement Serializable but the page and response types do not, so a date group can be passed on
 * its own.
 */
package com.valrivik.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class SharePictureData {
    public String status;
    public String msg;
    public PicturePage data = new PicturePage();

    public static class PicturePage {
        public int pageSize;
        public int page;
        public int total;
        public boolean hasPrevious;
        public boolean hasNext;
        public int pageNo;
        public String host;
        public ArrayList<PictureInfo> rows = new ArrayList<>();
    }

    public static class PictureInfo implements Serializable{
        public String date;
        public ArrayList<PictureDetail> pics = new ArrayList<>();
        public int count;
    }

    public static class PictureDetail implements Serializable{
        public int photoId;
        public int deviceId;
        public String photoUrl;
        public String timeAdded;
    }
}
