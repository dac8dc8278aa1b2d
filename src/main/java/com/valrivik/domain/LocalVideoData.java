/*
 * Describes one video file by name, date, URL and byte size; the empty constructor leaves strings
 * null and size 0.
 */
package com.valrivik.domain;

import java.io.Serializable;

public class LocalVideoData implements Serializable {
    public String videoName;
    public String date;
    public String videoUrl;
    public long size;

    public LocalVideoData(String videoName, String date, String videoUrl, long size) {
        this.videoName = videoName;
        this.date = date;
        this.videoUrl = videoUrl;
        this.size = size;
    }

    public LocalVideoData() {
    }
}
