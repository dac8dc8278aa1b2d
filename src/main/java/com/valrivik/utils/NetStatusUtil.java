/*
 * Reports connectivity through ConnectivityManager: whether Wi-Fi or mobile data is connected, a
 * combined status code, and an active-network check that warns the user with a toast. Each call
 * queries the system again and nothing is cached.
 */
package com.valrivik.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valrivik.R;

public class NetStatusUtil {
	/**
	 * Codes returned by getNetStatus.
	 */
	public static int WIFI = 1;
    public static int MOBILE = 2;
    public static int OFF = 3;

	/**
	 * Only Wi-Fi and mobile networks are checked; a device without one of them has no info for it.
	 */
	public static boolean isNetworkOpen(Context context) {
		ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean wifi = wifiInfo != null && wifiInfo.isConnected();
		boolean internet = mobileInfo != null && mobileInfo.isConnected();
		if (wifi | internet) {
			return true;
		}
		return false;
	}

	/**
	 * OFF is chosen first when neither Wi-Fi nor mobile is connected; otherwise Wi-Fi wins over
	 * mobile, so a device with both connected reports WIFI.
	 */
	public static int getNetStatus(Context context){
		if(!isNetworkOpen(context)){
			return OFF;
		}
		else if(isWifiOpen(context)){
			return WIFI;
		}
		return MOBILE;
	}
	
	
	
	public static boolean isWifiOpen(Context context) {
		ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
		if (wifi) {
			return true;
		}
		return false;
	}

	// 网络状态，true为连通
	public static boolean isMOBILEConnection(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (networkInfo != null) {
			return networkInfo.isConnected();
		}
		return false;
	}
	
	/**
	 * Uses the active network of any type and also counts a connection still being set up; when
	 * there is none it shows the network_error toast before returning false.
	 */
	public static boolean checkNetWorkStatus(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		boolean result = false;
		if (info != null && info.isConnectedOrConnecting()) {
			result = true;
		} else {
			
			ToastUtil.showShortToast(context,context.getString(R.string.network_error));
		}
		return result;
	}
}
