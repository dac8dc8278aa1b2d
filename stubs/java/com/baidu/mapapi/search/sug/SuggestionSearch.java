// Stand-in for the Baidu search SDK (not served here): answers a keyword with three places named
// after it, placed near the phone (system property valrivik.location, default 31.2304,121.4737)
// at offsets drawn from the keyword, in the city of valrivik.location.city (default 上海市); an
// empty keyword finds nothing. The answer comes on the main looper.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener mListener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        mListener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        String keyword = option.mKeyword == null ? "" : option.mKeyword.trim();
        List<SuggestionResult.SuggestionInfo> suggestions = null;
        if (keyword.length() > 0) {
            String[] here = System.getProperty("valrivik.location", "31.2304,121.4737").split(",");
            double lat = Double.parseDouble(here[0].trim());
            double lng = Double.parseDouble(here[1].trim());
            int hash = keyword.hashCode();
            double dLat = ((hash & 0xFF) - 128) * 0.0002;
            double dLng = (((hash >> 8) & 0xFF) - 128) * 0.0002;
            suggestions = new ArrayList<SuggestionResult.SuggestionInfo>();
            for (int i = 0; i < 3; i++) {
                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                info.key = i == 0 ? keyword : keyword + (i + 1);
                info.city = System.getProperty("valrivik.location.city", "上海市");
                info.district = "";
                info.pt = new LatLng(lat + dLat + i * 0.002, lng + dLng + i * 0.002);
                suggestions.add(info);
            }
        }
        final SuggestionResult result = new SuggestionResult(suggestions);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        mListener = null;
    }
}
