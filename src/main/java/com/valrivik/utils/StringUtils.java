/*
 * Turns a comma-separated list of picture paths into full addresses under a host, and parses
 * numbers leniently.
 */
package com.valrivik.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    /**
     * The picture addresses of a comma-separated resUrl, each prefixed with host.
     */
    public static List<String> parsePictureData(String host, String resUrl) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(resUrl)) {
            return list;
        }
        // Entries are trimmed and blank ones skipped, so " a.jpg, ,b.jpg" with host h gives
        // [ha.jpg, hb.jpg].
        for (String url : resUrl.split(",")) {
            if (!TextUtils.isEmpty(url.trim())) {
                list.add(host + url.trim());
            }
        }
        return list;
    }

    public static String getFirst(String host, String resUrl) {
        List<String> list = parsePictureData(host, resUrl);
        // With no pictures, the host itself is returned.
        return list.isEmpty() ? host : list.get(0);
    }

    public static double toDouble(String value) {
        try {
            // Null, blank or non-numeric input gives 0, the same result as "0".
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
