/*
 * Response listing photo files with total and method fields; each Photos entry holds file data,
 * size, name and path as strings that start empty. Both types are Serializable.
 */
package com.valrivik.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class WifiPhotoData implements Serializable {
    public String host = "";
    public String status;
    public String msg;
    public int total;
    public String method;
    public ArrayList<Photos> photos = new ArrayList<>();

    public static class Photos implements Serializable{
        public String fileData = "";
        public String fileSize = "";
        public String fileName = "";
        public String filePath = "";
    }
}
