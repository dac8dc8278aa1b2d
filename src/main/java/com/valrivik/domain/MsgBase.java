/*
 * Generic page of message rows of type T, with page counters, a comment total and a host string.
 */
package com.valrivik.domain;

import java.util.ArrayList;
import java.util.List;

public class MsgBase <T> {
    public int pageTotal;
    public int pageNo;
    public int commentTotal;
    public String host = "";
    public List<T> rows = new ArrayList<>();
}
