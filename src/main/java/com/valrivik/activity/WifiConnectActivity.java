/*
 * Tracks whether the phone is on the car recorder's Wi-Fi and gates the recorder's video and photo
 * screens on it. A background ConnectThread opens the socket client when the screen is set up and
 * again on each "check_car_wifi" message. Event-bus messages under "update_data" then set the
 * connect button's text and the stored "net_type" value. The button text itself is the connection
 * state: onClick compares it with the car_wifi_conn string to decide between opening a screen and
 * showing the reminder dialog.
 */
package com.valrivik.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activity.base.TitleBaseActivity;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.socket.WifiClient;
import com.valrivik.utils.DialogUtil;
import com.valrivik.utils.IntentUtils;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.ScreenUtils;

import org.simple.eventbus.Subscriber;

public class WifiConnectActivity extends TitleBaseActivity implements View.OnClickListener{

    private TextView mConnectButton;
    private ConnectThread mConnThread;
    private static long before;
    private static long after;
    private Dialog mRemindWifiDialog;
    @Override
    protected int createView() {
        return R.layout.activity_wifi_connect;
    }

    @Override
    protected void setupViews() {
        initView();
    }

    private void initView() {
        setHeaderTitle(R.string.wifi_connect_title);
        mConnectButton = (TextView) findViewById(R.id.connect_button);
        mConnectButton.setOnClickListener(this);
        this.findViewById(R.id.car_videos).setOnClickListener(this);
        this.findViewById(R.id.car_photos).setOnClickListener(this);
        startThread();
    }

    /**
     * Each call starts a fresh ConnectThread, with its own WifiClient, and replaces the
     * mConnThread reference.
     */
    private void startThread() {
        before = System.currentTimeMillis();
        mConnThread = new ConnectThread();
        mConnThread.start();
    }

    @Override
    public void onClick(View v) {

        // The connected state is read back from the button label, so any text other than
        // car_wifi_conn counts as not connected.
        String isConnected = mConnectButton.getText().toString();

        switch (v.getId()){
            case R.id.connect_button:
                if(!isConnected.equals(getString(R.string.car_wifi_conn))){
                    showRemindDialog();
                }
                break;
            case R.id.car_videos:
                if(isConnected.equals(getString(R.string.car_wifi_conn))){
                    IntentUtils.startActivity(this, CarVideosActivity.class);
                }else{
                  showRemindDialog();
                }
                break;
            case R.id.car_photos:
                if(isConnected.equals(getString(R.string.car_wifi_conn))){
                    IntentUtils.startActivity(this, CarPhotosActivity.class);
                }else{
                    showRemindDialog();
                }
                break;
            // Clicks from the reminder dialog's buttons arrive here too, since showRemindDialog
            // registers this activity as their listener.
            case R.id.go_wifi_setting:
                    mRemindWifiDialog.dismiss();
                    Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                break;

            case R.id.cancle_button:
                    mRemindWifiDialog.dismiss();
                break;
        }
    }

    /**
     * The Dialog object is reused, but a new content view is inflated and wired on every call.
     */
    private void showRemindDialog(){
        if(mRemindWifiDialog==null){
            mRemindWifiDialog = new Dialog(this, R.style.dialog);
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_car_wifi_remind,null);
        view.findViewById(R.id.go_wifi_setting).setOnClickListener(this);
        view.findViewById(R.id.cancle_button).setOnClickListener(this);
        mRemindWifiDialog.setContentView(view);
        // Multiplication runs first, so a 1080-pixel screen gives 1080 * 3 / 4 = 810; evaluating
        // 3/4 first in integers would give 0.
        int width = ScreenUtils.getScreenWidth(this) * 3/4;
        DialogUtil.initWidth(mRemindWifiDialog,width);
        mRemindWifiDialog.show();
    }

    @Subscriber(tag = "update_data")
    private void onEventBus(EventBusMsg msg) {
        if (msg.getMsg().equals("car_wifi")){
            //连接行车记录仪wifi
            mPreferences.edit().putInt("net_type",1).commit();
            mConnectButton.setText(getString(R.string.car_wifi_conn));
        } else if (msg.getMsg().equals("other_wifi")){
            //连接其他wifi
            mConnectButton.setText(getString(R.string.car_wifi_unconn));
            mPreferences.edit().putInt("net_type",0).commit();
        }else if (msg.getMsg().equals("check_car_wifi")){
            //开启socket通信
            startThread();
        }else if (msg.getMsg().equals("wifi_disconnected")){
            //wifi 断开连接
            mConnectButton.setText(getString(R.string.car_wifi_unconn));

        }
    }

    @Override
    protected void onDestroy() {
        if(mRemindWifiDialog!=null){
            DialogUtil.releaseDialog(mRemindWifiDialog);
        }
        super.onDestroy();
    }

    /**
     * Being a static nested class, the thread holds no reference to the activity that started it.
     */
    public static class ConnectThread extends Thread {

        WifiClient wifiClient;

        @Override
        public void run() {
            super.run();
            try {
                LogOrange.d("开启线程，socket通信...");
                if (wifiClient == null) {
                    wifiClient = new WifiClient();
                }
                // The device host setting and a fixed port. Any exception ends the thread after
                // logging, with no retry.
                wifiClient.init(com.valrivik.utils.PreferenceUtils.getString(com.valrivik.application.OrangeApplication.AppContext, "192.168.43.1", "192.168.43.1"), 7168).listen();
            } catch (Exception e) {
                LogOrange.d("scoket异常信息：："+e.getMessage());
            }
        }
    }
}
