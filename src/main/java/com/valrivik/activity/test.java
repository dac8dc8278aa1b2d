/*
 * Activity that inflates the activity_test layout in onCreate on top of TopViewBaseActivity's
 * setup and declares fields for layouts, a progress bar and a video view.
 */
package com.valrivik.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.view.MyProgressBar;
import com.valrivik.view.OrangeVideoView;

public class test extends TopViewBaseActivity {

	private static final String TAG = "test";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
    }

	RelativeLayout relativeLayout;
	private RelativeLayout rl_vertical_layout;
	private MyProgressBar my_pb;
    private OrangeVideoView videoView;
	private TextView tvContinueVideo;
	private RelativeLayout rlPlayLayout;

	private void findViews()
	{
	}

	/**
	 * Android calls this instead of recreating the activity only for configuration changes the
	 * activity is declared to handle; super runs first, then portrait and landscape are tested
	 * separately.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		}
	}
}
