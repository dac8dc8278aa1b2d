package com.valrivik.domain;

import java.util.ArrayList;

/**
 * Reply shape for a paged list of comments. Each row has the same four strings as CommentData but
 * is a separate nested type.
 */
public class CommentsData {
    public String status;
    public String msg;
    public CommentPage data = new CommentPage();

    public static class CommentPage {
        public int pageNo;
        public int pageTotal;
        public String host = "";
        public ArrayList<CommentDetail> rows = new ArrayList<>();
    }

    public static class CommentDetail {
        public String lastname = "";
        public String icon = "";
        public String commentContent = "";
        public String commentTime = "";
    }
}
