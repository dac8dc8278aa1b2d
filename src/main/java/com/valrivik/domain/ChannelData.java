package com.valrivik.domain;

import java.util.ArrayList;

/**
 * Reply shape for a paged list of categories, each with its resources. data carries the page
 * number, page count, a host string and the category rows.
 */
public class ChannelData {
    public String status;
    public String msg;
    public ChannelPage data = new ChannelPage();

    public static class ChannelPage {
        public int pageNo;
        public int pageTotal;
        public String host = "";
        public ArrayList<ChannelType> rows = new ArrayList<>();
    }

    public static class ChannelType {
        public String categoryName = "";
        public String categoryCode = "";
        public ArrayList<Resource> contentResources = new ArrayList<>();
    }

    public static class Resource {
        public int resourceId;
        public String resName = "";
        public String resUrl = "";
        /**
         * videoLength and photoCount are strings here, while ContentResourcesData holds photoCount
         * as an int.
         */
        public String videoLength = "";
        public String photoCount = "";
    }
}
