/*
 * Reads fields from JSON server responses, where a "status" of "0000" marks success; parse errors
 * are printed and become false or null instead of being thrown.
 */
package com.valrivik.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonStringUtil {
	public static final String SUCCESS = "0000";

	/**
	 * A missing "status" key makes getString throw, which is caught and gives false.
	 */
	public static boolean requestSucess(JSONObject response){
		try {
			if(response.getString("status").equals(SUCCESS)){
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String getMessage(String response){
		String msg = null;
		try {
			if(!TextUtils.isEmpty(response)){
				JSONObject obj = new JSONObject(response);
				msg = obj.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

	public static String getStatus(String response){
		String status = null;
		try {
			if(!TextUtils.isEmpty(response)){
				JSONObject obj = new JSONObject(response);
				status = obj.getString("status");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * Unlike the one-argument form, optString returns an empty string for an absent key; null
	 * still comes back for empty or malformed input.
	 */
	public static String getMessage(String response,String key){
		String msg = null;
		try {
			if(!TextUtils.isEmpty(response)){
				JSONObject obj = new JSONObject(response);
				msg = obj.optString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}
}
