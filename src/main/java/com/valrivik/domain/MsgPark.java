/*
 * Notice record with device, time, alarm type, title, description and gcode; all seven fields
 * start as empty strings.
 */
package com.valrivik.domain;

public class MsgPark {
    public String  deviceName = "";
    public String  noticeTime = "";
    public String  alarmType = "";
    public String  deviceNumber = "";
    public String  noticeTitle = "";
    public String  noticeDesc = "";
    public String  gcode = "";
}
