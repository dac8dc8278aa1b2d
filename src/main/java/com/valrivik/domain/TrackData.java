package com.valrivik.domain;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Reply shape of a track: data lists points with latitude, longitude and a time string. Both
 * classes are Serializable, so a whole track can go into a Bundle.
 */
public class TrackData implements Serializable {
    public String status;
    public String msg;
    public ArrayList<TrackPoint> data = new ArrayList<>();

    /**
     * Builds a new list on each call, in the order of data, passing lat first as the LatLng
     * constructor expects. The time is dropped, and an empty data gives an empty list.
     */
    public List<LatLng> getLatLngs() {
        List<LatLng> latLngs = new ArrayList<>();
        for (TrackPoint point : data) {
            latLngs.add(new LatLng(point.lat, point.lng));
        }
        return latLngs;
    }

    public static class TrackPoint implements Serializable {
        public double lat;
        public double lng;
        public String time;
    }
}
