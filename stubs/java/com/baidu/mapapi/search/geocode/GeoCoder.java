// Stand-in for the Baidu search SDK (not served here): reverse geocoding answered from the point
// itself: the address names the city (system property valrivik.location.city, default 上海市) and
// the rounded coordinates, with places 100 m around it; the answer comes on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GeoCoder {
    private static final double[][] AROUND = {{0, 0}, {0.001, 0}, {0, 0.001}, {-0.001, 0}, {0, -0.001}};

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener mListener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        mListener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.mLocation;
        if (point == null) {
            return false;
        }
        String city = System.getProperty("valrivik.location.city", "上海市");
        List<PoiInfo> pois = new ArrayList<PoiInfo>();
        for (double[] d : AROUND) {
            PoiInfo poi = new PoiInfo();
            poi.location = new LatLng(point.latitude + d[0], point.longitude + d[1]);
            poi.name = String.format(Locale.US, "%.4f, %.4f", poi.location.latitude, poi.location.longitude);
            poi.address = city + " " + poi.name;
            pois.add(poi);
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult(pois);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}
