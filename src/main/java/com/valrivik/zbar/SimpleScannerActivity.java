/*
 * Screen that takes a scan result, hands it to CarManageActivity under the codedContent extra,
 * then closes. Each resume posts one look-up to the main thread: the result comes from its own
 * intent's codedContent extra, or, when that is absent, from the valrivik.scan system property. An
 * empty or missing result leaves the screen open until back is pressed.
 */
package com.valrivik.zbar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activity.CarManageActivity;
import com.valrivik.utils.LogOrange;

/**
 * 二维码扫描页. 扫描结果以 codedContent 交给车辆管理页.
 * 相机在这里是设备: 结果取自 intent 的 codedContent, 没有时取系统属性 valrivik.scan.
 */
public class SimpleScannerActivity extends Activity {

    public static final String CODED_CONTENT = "codedContent";
    public static final String SCAN_PROPERTY = "valrivik.scan";

    private Handler mHandler = new Handler();
    private TextView mHintView;

    private Runnable mScanRunnable = new Runnable() {
        @Override
        public void run() {
            String result = getIntent().getStringExtra(CODED_CONTENT);
            // Only a missing extra falls back to the property; an empty extra is kept and then
            // ignored by the check below.
            if (result == null) {
                result = System.getProperty(SCAN_PROPERTY);
            }
            if (!TextUtils.isEmpty(result)) {
                handleResult(result);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_scanner);
        mHintView = (TextView) findViewById(R.id.scanner_hint);
        findViewById(R.id.scanner_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.post(mScanRunnable);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes a look-up not yet run, so no result is handled while the screen is in the
        // background.
        mHandler.removeCallbacks(mScanRunnable);
    }

    private void handleResult(String result) {
        LogOrange.d("SimpleScannerActivity", result);
        mHintView.setText(result);
        Intent intent = new Intent(this, CarManageActivity.class);
        intent.putExtra(CODED_CONTENT, result);
        // With CLEAR_TOP and SINGLE_TOP, a CarManageActivity already in the task is brought to the
        // top and gets the result through onNewIntent, instead of a new one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
