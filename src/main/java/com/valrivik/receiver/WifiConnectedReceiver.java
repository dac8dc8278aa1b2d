/*
 * Reacts to Wi-Fi state-change broadcasts. It stores a net_type code in preferences (2 on
 * disconnect, 0 on connect) and posts "wifi_disconnected" or "check_car_wifi" tagged
 * "update_data". It posts "weather_change" whenever the network info reports available. Two
 * helpers read addresses from the kernel ARP table and probe each on a background thread. Each
 * reachable address is stored under the preference key that WifiConnectFragment reads as its host.
 */
package com.valrivik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;

import com.valrivik.domain.EventBusMsg;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.PreferenceUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;

import org.simple.eventbus.EventBus;

/**
 * desc: 检测wifi是否连接
 */
public class WifiConnectedReceiver extends BroadcastReceiver {
    private  static final String TAG = "WifiConnectedReceiver";

	private SharedPreferences mPreference;


    @Override
    public void onReceive(Context context, Intent intent) {

	mPreference = PreferenceUtils.getPreferences(context);

	if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
		EventBus.getDefault().register(this);

		NetworkInfo info = intent.getParcelableExtra("networkInfo");
		if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {

			// commit writes synchronously, so net_type is stored before the disconnect event is
			// posted.
			mPreference.edit().putInt("net_type", 2).commit();
			EventBus.getDefault().post(new EventBusMsg("wifi_disconnected"), "update_data");
			LogOrange.d("nimade", "UNCONNECTED......");

		} else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {

				mPreference.edit().putInt("net_type", 0).commit();

			LogOrange.d("nimade", "CONNECTED......");
			// The connected case writes net_type 0 before posting, so subscribers read the updated
			// value.
			EventBus.getDefault().post(new EventBusMsg("check_car_wifi"), "update_data");
		}

		//只要网络连接就去获取天气
		if(info!=null&&info.isAvailable())
		{
			EventBus.getDefault().post(new EventBusMsg("weather_change"), "update_data");
		}
		EventBus.getDefault().unregister(this);
	}
    }

    private ArrayList<String> getConnectedIP(){
        ArrayList<String> connectedIP = new ArrayList<String>();
        try {
            // Each ARP line is split on runs of spaces, and its first column is taken as the
            // address.
            BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = br.readLine()) != null) {
                String[] splitted = line.split(" +");
                // Lines with fewer than four fields are skipped.
                if ((splitted != null) && (splitted.length >= 4)) {
                    String ip = splitted[0];
                    connectedIP.add(ip);
                }
            }
        }catch(Exception e){
            // On any exception the addresses read so far are still returned.
            e.printStackTrace();
        }
    	return connectedIP;
    }



    private void getCurrentIp(final ArrayList<String> ips){
	    new Thread()
	    {
		@Override
		public void run()
		{
		    for(String ip : ips){
			LogOrange.d("mHost......"+ "dsgfsdg" + ip);
			try {
			    InetAddress address = InetAddress.getByName(ip);
			    // Each probe waits up to 300 ms, and probes run one after another. Three
			    // unreachable addresses take up to about 900 ms.
			    boolean reachable = address.isReachable(300);
			    LogOrange.d("isReachable  " + reachable);
			    if(reachable){
					// Every reachable address overwrites the same key. Example: with [a, b] both
					// reachable, b is what remains stored.
					mPreference.edit().putString("192.168.43.1",ip).commit();
				LogOrange.d("mHost......"+ ip);
			     }
			} catch (IOException e) {
				e.printStackTrace();
			}
		    }
		}
	    }.start();

    }
}
