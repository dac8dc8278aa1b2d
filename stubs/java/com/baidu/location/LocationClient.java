// Stand-in for the Baidu location SDK (not served here): locates the phone at the system property
// valrivik.location ("lat,lng", default 31.2304,121.4737), in the province and city of the
// properties valrivik.location.province / valrivik.location.city (default 上海市).
// Fixes come on the main looper, once, or every scan span of 1000 ms or more until stop.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mFix = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            BDLocation location = locate();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                listener.onReceiveLocation(location);
            }
            if (mStarted && mOption.mScanSpan >= 1000) {
                mHandler.postDelayed(this, mOption.mScanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            mHandler.post(mFix);
        }
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mFix);
    }

    private static BDLocation locate() {
        String[] here = System.getProperty("valrivik.location", "31.2304,121.4737").split(",");
        double lat = Double.parseDouble(here[0].trim());
        double lng = Double.parseDouble(here[1].trim());
        String city = System.getProperty("valrivik.location.city", "上海市");
        String province = System.getProperty("valrivik.location.province", city);
        return new BDLocation(lat, lng, new Address(province, city));
    }
}
