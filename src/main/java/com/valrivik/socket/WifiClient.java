package com.valrivik.socket;

import android.os.Handler;
import android.os.Looper;

import com.valrivik.domain.EventBusMsg;
import com.valrivik.utils.LogOrange;

import org.simple.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Line link to the dash-cam on its Wi-Fi (port 7168). The phone sends "HELLO phone", the recorder
 * answers "HELLO dashcam" and ends with "BYE". An answer from the recorder posts "car_wifi" under
 * "update_data"; no answer, another answer, an error or a timeout posts "other_wifi".
 * listen() blocks, so it is called from a worker thread; the posts go out on the main thread.
 */
public class WifiClient {
    private static final String TAG = "WifiClient";
    private static final int CONNECT_TIMEOUT = 3000;
    private static final int READ_TIMEOUT = 5000;

    private String mHost;
    private int mPort;

    public WifiClient init(String host, int port) {
        mHost = host;
        mPort = port;
        return this;
    }

    public void listen() throws IOException {
        boolean carWifi = false;
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(mHost, mPort), CONNECT_TIMEOUT);
            socket.setSoTimeout(READ_TIMEOUT);
            OutputStream out = socket.getOutputStream();
            out.write("HELLO phone\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                LogOrange.d(TAG, mHost + ":" + mPort + " << " + line);
                if (line.trim().equals("HELLO dashcam")) {
                    carWifi = true;
                } else if (line.trim().equals("BYE")) {
                    break;
                }
            }
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            post(carWifi ? "car_wifi" : "other_wifi");
        }
    }

    private void post(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new EventBusMsg(msg), "update_data");
            }
        });
    }
}
