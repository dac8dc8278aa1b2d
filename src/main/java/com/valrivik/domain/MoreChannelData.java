/*
 * Response for a page of channel videos; rows reuse ChannelDetailData.VideoDetail, so changes to
 * that type change these rows too.
 */
package com.valrivik.domain;

import java.util.ArrayList;

public class MoreChannelData {
    public String status;
    public String msg;
    public ContentResource data = new ContentResource();

    public static class ContentResource {
        public int pageNo;
        public int pageTotal;
        public ArrayList<ChannelDetailData.VideoDetail> rows = new ArrayList<>();
        public String host;
    }
}
