/*
 * Notice record on a report with device, time, title, description, report number and status; all
 * eight string fields start empty.
 */
package com.valrivik.domain;

public class MsgReport {
    public String deviceName = "";
    public String noticeTime = "";
    public String isperfect = "";
    public String  deviceNumber = "";
    public String  noticeTitle = "";
    public String  noticeDesc = "";
    public String  reportSn = "";
    public String  reportStatus = "";
}
