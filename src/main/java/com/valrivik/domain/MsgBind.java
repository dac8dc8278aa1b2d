/*
 * Notice record with applicant name and time, device, notice text and sender phone; dealStatus and
 * clientType default to 0 and every string starts empty.
 */
package com.valrivik.domain;

public class MsgBind {
    public int dealStatus;
    public String applyName = "";
    public String applyTime = "";
    public String deviceName = "";
    public String deviceNumber = "";
    public String  noticeId = "";
    public String noticeDesc = "";
    public String noticeTitle = "";
    public int clientType;
    public String sendCustomerPhone = "";
    public String deviceSn = "";
}
