/*
 * Shows the default device's tag and a set of fixed zero statistics, with two tabs switching
 * between an about panel and a detection panel. The start button runs no real check. It shows a
 * wait dialog for two seconds, then closes it with a no-data toast, and no request is made.
 */
package com.valrivik.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.application.OrangeApplication;
import com.valrivik.utils.DialogHelp;
import com.valrivik.utils.ToastUtil;
import com.valrivik.view.MyTopTabWidget;
import com.valrivik.view.TopTitleView;
import com.valrivik.view.WaitDialog;

public class CarStatusActivity extends TopViewBaseActivity implements View.OnClickListener{

    private Button btn_start;
    private RelativeLayout rl_car_about, rl_car_detection;
    private TextView focus_car;

    private static final String TAG = "CarStatusActivity";
    private TopTitleView mTopTitleView;
    private MyTopTabWidget mainTab;
    private TextView tv_total_km, tv_average_oil, tv_driver_time, tv_max_speed, tv_cooling_result, tv_battery_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_status);
        initView();
        initData();
    }

    private void initData() {
        String name;
        // A missing tag shows as empty text rather than the string "null".
        if(OrangeApplication.loginData.data.defaultDevice.autocarTag!=null){
            name=OrangeApplication.loginData.data.defaultDevice.autocarTag;
        }else{
            name="";
        }
        focus_car.setText(name);
        // Every statistic is filled with the same fixed "0"; no data source is read here.
        tv_total_km.setText("0");
        tv_average_oil.setText("0");
        tv_driver_time.setText("0");
        tv_max_speed.setText("0");
        tv_cooling_result.setText("0");
        tv_battery_result.setText("0");
    }

    private void initView() {
        mTopTitleView = (TopTitleView) findViewById(R.id.top_layout);
        mTopTitleView.setCenterTitle(getString(R.string.car_status));
        rl_car_about = (RelativeLayout) this.findViewById(R.id.rl_car_about);
        rl_car_detection = (RelativeLayout) this.findViewById(R.id.rl_car_detection);
        btn_start = (Button) this.findViewById(R.id.btn_start);
        focus_car = (TextView) this.findViewById(R.id.focus_car);
        mainTab = (MyTopTabWidget) this.findViewById(R.id.main_tab);
        tv_total_km = (TextView) this.findViewById(R.id.tv_total_km);
        tv_average_oil = (TextView) this.findViewById(R.id.tv_average_oil);
        tv_driver_time = (TextView) this.findViewById(R.id.tv_driver_time);
        tv_max_speed = (TextView) this.findViewById(R.id.tv_max_speed);
        tv_cooling_result = (TextView) this.findViewById(R.id.tv_cooling_result);
        tv_battery_result = (TextView) this.findViewById(R.id.tv_battery_result);
        mainTab.setOnTabSelectedListener(new MyTopTabWidget.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                // Tab 0 shows the about panel and tab 1 the detection panel; any other index
                // leaves both panels as they are.
                if (index == 0) {
                    rl_car_about.setVisibility(View.VISIBLE);
                    rl_car_detection.setVisibility(View.GONE);
                } else if (index == 1) {
                    rl_car_detection.setVisibility(View.VISIBLE);
                    rl_car_about.setVisibility(View.GONE);
                }
            }
        });

        btn_start.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == btn_start) {
            //检测相关操作
            final WaitDialog waitDialog = DialogHelp.getWaitDialog(mContext, getString(R.string.detection_ing));
            waitDialog.show();
            // The delayed task runs on the button's UI thread after 2000 ms, so it can close the
            // dialog and show the toast directly.
            btn_start.postDelayed(new Runnable() {
                @Override
                public void run() {
                    waitDialog.dismiss();
                    ToastUtil.showShortToast(mContext, getString(R.string.no_data_text));
                }
            }, 2000);
        }
    }
}
