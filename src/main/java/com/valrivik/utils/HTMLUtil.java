/*
 * Turns HTML into plain text: scripts and styles are removed along with their contents, line and
 * paragraph breaks become newlines, other tags are dropped, and a few entities are decoded.
 */
package com.valrivik.utils;

public class HTMLUtil {

    /**
     * 去掉html标签, 段落和换行标签变为换行, 常用实体还原
     */
    public static String stripHtml(String content) {
        if (content == null) {
            return "";
        }
        String text = content.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", "");
        text = text.replaceAll("(?i)<br\\s*/?>", "\n");
        text = text.replaceAll("(?i)</p>", "\n");
        text = text.replaceAll("<[^>]+>", "");
        // &amp; is decoded last, so "&amp;lt;" ends as "&lt;" rather than being decoded twice into
        // "<".
        text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
                .replace("&quot;", "\"").replace("&#39;", "'").replace("&amp;", "&");
        // Runs of three or more newlines shrink to one blank line.
        text = text.replaceAll("\n{3,}", "\n\n");
        return text.trim();
    }
}
