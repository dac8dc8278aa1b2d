/*
 * Reads the status and msg fields of server JSON responses and treats the status string 0000 as
 * success; parse failures are printed and turned into false or null rather than thrown.
 */
package com.valrivik.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestStatusUtil {

    public static final String SUCCESS = "0000";

    /**
     * A response with no status key throws inside the try and returns false, the same as any
     * status other than 0000.
     */
    public static boolean requestSucess(JSONObject json) {
        try {
            if (json.getString("status").equals(SUCCESS)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null for a null or empty string, unparsable JSON or a missing msg key.
     */
    public static String getMessage(String json) {
        String msg = null;
        try {
            if (!TextUtils.isEmpty(json)) {
                msg = new JSONObject(json).getString("msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * Same as getMessage but reads "status".
     */
    public static String getStatus(String json) {
        String status = null;
        try {
            if (!TextUtils.isEmpty(json)) {
                status = new JSONObject(json).getString("status");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return status;
    }

}
