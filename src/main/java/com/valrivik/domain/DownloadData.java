package com.valrivik.domain;

import org.litepal.crud.DataSupport;

/**
 * Record of one download, kept through LitePal's DataSupport base, which supplies the save and
 * query methods. It holds the source URL, the file name and path, a stored name, the position
 * reached against the total, whether it finished, and a sel flag. Every field is private, with one
 * getter and one setter.
 */
public class DownloadData extends DataSupport {
    private String downUrl;
    private String fileName;
    private String filePath;
    private String DBFileName;
    /**
     * lastIndex and fileTotal are longs, so sizes past 2 GB fit. toString prints the pair as
     * lastIndex/fileTotal.
     */
    private long lastIndex;
    private long fileTotal;
    private boolean complete;
    private boolean sel;

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDBFileName() {
        return DBFileName;
    }

    public void setDBFileName(String DBFileName) {
        this.DBFileName = DBFileName;
    }

    public long getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(long lastIndex) {
        this.lastIndex = lastIndex;
    }

    public long getFileTotal() {
        return fileTotal;
    }

    public void setFileTotal(long fileTotal) {
        this.fileTotal = fileTotal;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }

    @Override
    public String toString() {
        // Example: DBFileName "a.mp4", lastIndex 512, fileTotal 2048 and complete false give
        // DownloadData{a.mp4, 512/2048, complete=false}.
        return "DownloadData{" + DBFileName + ", " + lastIndex + "/" + fileTotal + ", complete=" + complete + "}";
    }
}
