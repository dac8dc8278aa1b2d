/*
 * Summary for one notice category: the newest notice record, a total count and the type as an int.
 * The record is created up front with all strings empty, so it can be read before data arrives.
 */
package com.valrivik.domain;

public class MessageListData {
    public NewestNoticeRecordBean newestNoticeRecord = new NewestNoticeRecordBean();
    public int totalCount;
    public int noticeType;

    public static class NewestNoticeRecordBean {
        public String applyName = "";
        public String applyTime = "";
        public String alarmType = "";
        public String deviceName = "";
        public String deviceNumber = "";
        public String gprsFlow = "";
        public String gprsTime = "";
        public String noticeDesc = "";
        public String noticeTime = "";
        public String deviceSn = "";
    }
}
