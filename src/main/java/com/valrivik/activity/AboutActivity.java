/*
 * Shows the app's label and version name on the about screen, and its back control closes the
 * screen.
 */
package com.valrivik.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valrivik.BuildConfig;
import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;

/**
 * 关于: 应用名称和版本
 */
public class AboutActivity extends TopViewBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    private void initView() {
        findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView appName = (TextView) findViewById(R.id.about_app_name);
        TextView version = (TextView) findViewById(R.id.about_version);
        // The name is the application label read through the package manager, so it follows the
        // manifest label. The version is the build's VERSION_NAME after a fixed Chinese prefix.
        appName.setText(getApplicationInfo().loadLabel(getPackageManager()));
        version.setText("版本号: " + BuildConfig.VERSION_NAME);
    }
}
