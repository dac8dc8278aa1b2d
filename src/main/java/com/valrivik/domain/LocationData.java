package com.valrivik.domain;

/**
 * Reply shape whose data.members holds one longitude, latitude and address, all strings, each read
 * through a getter.
 */
public class LocationData {
    public String status;
    public String msg;
    public DataBean data = new DataBean();

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        public MembersBean members = new MembersBean();
    }

    public static class MembersBean {
        /**
         * These three have no defaults, so their getters return null on an object not filled in.
         */
        public String lng;
        public String lat;
        public String addr;

        public String getLng() {
            return lng;
        }

        public String getLat() {
            return lat;
        }

        public String getAddr() {
            return addr;
        }
    }
}
