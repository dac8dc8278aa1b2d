/*
 * Response holding a share URL and host string inside a DataBean that starts non-null.
 */
package com.valrivik.domain;

public class ShareUrlData {
    public DataBean data = new DataBean();

    public static class DataBean {
        public String host;
        public String shareUrl;
    }
}
