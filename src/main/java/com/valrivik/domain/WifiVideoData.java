package com.valrivik.domain;

import java.util.ArrayList;

public class WifiVideoData {
    public String host = "";
    public String status;
    public String msg;
    public int total;
    public String method;
    public ArrayList<VideoData> videos = new ArrayList<>();

    /**
     * Inside this file, this nested VideoData shadows com.valrivik.domain.VideoData. videos holds
     * the nested type.
     */
    public static class VideoData {
        public String image = "";
        public String fileData = "";
        public String fileSize = "";
        public String fileName = "";
        public String filePath = "";
    }
}
