package com.valrivik.domain;

/**
 * A file to share: name, local path and an optional video length string.
 */
public class ShareData {
    public String fileName = "";
    public String fileLocalPath = "";
    public String videoLength = "";

    /**
     * videoLength keeps its empty-string default here, so it is not null after this constructor.
     */
    public ShareData(String fileName, String fileLocalPath) {
        this.fileName = fileName;
        this.fileLocalPath = fileLocalPath;
    }

    public ShareData(String fileName, String fileLocalPath, String videoLength) {
        this.fileName = fileName;
        this.fileLocalPath = fileLocalPath;
        this.videoLength = videoLength;
    }
}
