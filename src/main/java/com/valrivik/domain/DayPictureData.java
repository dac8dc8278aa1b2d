package com.valrivik.domain;

import java.util.ArrayList;

/**
 * Reply shape for a paged list of photos, each an int id and a URL string.
 */
public class DayPictureData {
    public String status;
    public String msg;
    public PicturePage data = new PicturePage();

    public static class PicturePage {
        public int pageNo;
        public int total;
        /**
         * Unlike the other strings in this class, host has no default and stays null until filled.
         */
        public String host;
        public ArrayList<PictureDetail> rows = new ArrayList<>();
    }

    public static class PictureDetail {
        public int photoId;
        public String photoUrl = "";
    }
}
