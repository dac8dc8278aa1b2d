/*
 * Describes one photo file by name, date, URL and byte size; the empty constructor leaves strings
 * null and size 0.
 */
package com.valrivik.domain;

import java.io.Serializable;

public class LocalPhotoData implements Serializable {
    public String photoName;
    public String date;
    public String photoUrl;
    public long size;

    public LocalPhotoData(String photoName, String date, String photoUrl, long size) {
        this.photoName = photoName;
        this.date = date;
        this.photoUrl = photoUrl;
        this.size = size;
    }

    public LocalPhotoData() {
    }
}
