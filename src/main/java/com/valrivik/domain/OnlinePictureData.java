package com.valrivik.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Response for a paged list of picture groups, each PictureInfo pairing a daytime string with a
 * URL and a count. Only PictureInfo implements Serializable, so single entries can be passed on
 * their own while the page and response types cannot.
 */
public class OnlinePictureData {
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
        public String daytime = "";
        public String url = "";
        public int count;
    }
}
