/*
 * Each constructor fills a different subset of the four fields and there are no setters, so a
 * message keeps what it was built with.
 */
package com.valrivik.domain;

/**
 * A message posted through EventBus: msg names it; msg2/msg3 and what carry its data.
 */
public class EventBusMsg {
    private String msg;
    private String msg2;
    private String msg3;
    private long what;

    /**
     * Fields a constructor leaves out stay unset, so their getters return null, or 0 for getWhat.
     */
    public EventBusMsg() {
    }

    public EventBusMsg(String msg) {
        this.msg = msg;
    }

    public EventBusMsg(String msg, long what) {
        this.msg = msg;
        this.what = what;
    }

    public EventBusMsg(String msg, String msg2, String msg3) {
        this.msg = msg;
        this.msg2 = msg2;
        this.msg3 = msg3;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsg2() {
        return msg2;
    }

    public String getMsg3() {
        return msg3;
    }

    public long getWhat() {
        return what;
    }
}
