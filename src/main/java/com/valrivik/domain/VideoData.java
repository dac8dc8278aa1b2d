/*
 * One channel video entry with id, name and URL, plus an optional page number and image and page
 * URLs. Each constructor fills a different subset, and anything it skips keeps its default: null
 * for strings, 0 for whichPage.
 */
package com.valrivik.domain;

import java.io.Serializable;

/**
 * 频道视频列表
 */
public class VideoData implements Serializable {
    public int videoId;
    public String videoName;
    public String videoUrl;
    public int whichPage;
    public String imgUrl;// 频道图片
    public String htmlUrl;// 频道页面url

    public VideoData(int videoId, String resName, String videoUrl, int whichPage) {
        this.videoId = videoId;
        videoName = resName;
        this.videoUrl = videoUrl;
        this.whichPage = whichPage;
    }

    public VideoData(int videoId, String resName, String videoUrl) {
        this.videoId = videoId;
        videoName = resName;
        this.videoUrl = videoUrl;
    }

    /**
     * The video URL comes last here but third in the other constructors; all are strings, so
     * swapped arguments still compile.
     */
    public VideoData(int videoId, String resName, String imgUrl, String htmlUrl, String videoUrl) {
        this.videoId = videoId;
        videoName = resName;
        this.imgUrl = imgUrl;
        this.htmlUrl = htmlUrl;
        this.videoUrl = videoUrl;
    }
}
