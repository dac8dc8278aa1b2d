/*
 * Notice record on data usage with device, title, time, description, gprsFlow and gprsTime; all
 * seven start empty.
 */
package com.valrivik.domain;

public class MsgTraffic {
    public String  noticeTitle = "";
    public String  deviceName = "";
    public String  deviceNumber = "";
    public String  gprsFlow = "";
    public String  gprsTime = "";
    public String  noticeTime = "";
    public String  noticeDesc = "";
}
