package com.valrivik.domain;

/**
 * One comment: author name, icon, content and time, all as strings.
 */
public class CommentData {
    public String lastname = "";
    public String icon = "";
    public String commentContent = "";
    public String commentTime = "";
}
