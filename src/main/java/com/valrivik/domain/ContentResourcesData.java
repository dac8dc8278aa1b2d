package com.valrivik.domain;

/**
 * One content resource with its names, URLs, counts and author fields. photoCount and browseTotal
 * are ints here, unlike in ChannelData and ChannelDetailData.
 */
public class ContentResourcesData {
    public int resourceId;
    public int resType;
    public String resName = "";
    public String resUrl = "";
    public String shareUrl = "";
    public String videoLength = "";
    public int photoCount;
    public int browseTotal;
    public int customerId;
    public String icon = "";
    public String lastname = "";
}
