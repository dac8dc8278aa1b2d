/*
 * Holds one video's name, URL, host and date and carries it between Android components as a
 * Parcelable. writeToParcel writes the four strings in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order, so the two must always change
 * together or fields will be swapped on arrival.
 */
package com.valrivik.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class HotVideoData implements Parcelable {
    public String videoName;
    public String videoDate;
    public String videoUrl;
    public String host;

    /**
     * Arguments go in the order name, URL, host, date, which differs from the field declaration
     * order; since all four are strings, a wrong order still compiles.
     */
    public HotVideoData(String videoName, String videoUrl, String host, String videoDate) {
        this.videoName = videoName;
        this.videoUrl = videoUrl;
        this.host = host;
        this.videoDate = videoDate;
    }

    protected HotVideoData(Parcel in) {
        videoName = in.readString();
        videoUrl = in.readString();
        host = in.readString();
        videoDate = in.readString();
    }

    public String getVideoName() {
        return this.videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getVideoDate() {
        return this.videoDate;
    }

    public void setVideoDate(String videoDate) {
        this.videoDate = videoDate;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Android calls CREATOR to rebuild instances and arrays; newArray only allocates, so every
     * slot starts null.
     */
    public static final Creator<HotVideoData> CREATOR = new Creator<HotVideoData>() {
        @Override
        public HotVideoData createFromParcel(Parcel in) {
            return new HotVideoData(in);
        }

        @Override
        public HotVideoData[] newArray(int size) {
            return new HotVideoData[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoName);
        dest.writeString(videoUrl);
        dest.writeString(host);
        dest.writeString(videoDate);
    }
}
