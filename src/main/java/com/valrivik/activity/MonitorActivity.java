/*
 * Asks the default device to capture a photo (command 2) or a video (command 3), then polls until
 * the result is ready. A click shows the loading state and sendCmd posts the command. On success,
 * the command type is sent as an empty handler message whose handling calls forGetData, which
 * posts the data request. Each failed poll is sent again one second later, until a per-type
 * counter passes 30 (photo) or 90 (video), and then the fail state shows. A successful poll loads
 * the "furl" address into the image preview or the video view. onDestroy clears queued polls and
 * nulls the handler, so late callbacks queue nothing.
 */
package com.valrivik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.wang.avi.AVLoadingIndicatorView;
import com.valrivik.R;
import com.valrivik.activity.base.TitleBaseActivity;
import com.valrivik.application.OrangeApplication;
import com.valrivik.request.GetSshMonitorDataRequest;
import com.valrivik.request.SshMonitorRequest;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.ToastUtil;
import com.valrivik.utils.okhttp.OkHttpUtils;
import com.valrivik.view.OrangeVideoView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorActivity extends TitleBaseActivity implements
		View.OnClickListener {
	private static final String TAG = "MonitorActivity";
	private LinearLayout llVideo;
	private RelativeLayout rlPlayLayout;
	private RelativeLayout rlFirstVideo;
	private Button getVideo;
	private LinearLayout llPhoto;
	private RelativeLayout rlPreviewLayout;
	private RelativeLayout rlFirstPhoto;
	private Button getPhoto;
	private TextView tvContinueVideo;
	private OrangeVideoView mVideoView;
	private ImageView ivPhotoPreview;
	private TextView tvContinuePhoto;
	private RelativeLayout rlPhotoLoading;
	private AVLoadingIndicatorView photo_loading_view;
	private RelativeLayout rlVideoLoading;
	private AVLoadingIndicatorView video_loading_view;
	/**
	 * Choose which of three layouts each change*UI method shows: loading spinner, result, or the
	 * start layout.
	 */
	private static int LOADING = 1, SUCCESS = 2, FAIL = 3;
	private MyHandler mHandler;
	/**
	 * Poll attempts for the current video capture; reset to 0 on success or when polling gives up.
	 */
	private int getVideoCount;
	private int getPhotoCount;

	@Override
	protected int createView() {
		return R.layout.activity_monitor;
	}

	@Override
	protected void setupViews() {
		initView();
		initData();
	}

	private void initView() {
		setHeaderTitle(R.string.faraway_control);
		setHeaderRightSrc(R.mipmap.icon_folder);

		llVideo = (LinearLayout) findViewById(R.id.ll_video);
		rlPlayLayout = (RelativeLayout) findViewById(R.id.rl_play_layout);
		mVideoView = (OrangeVideoView) findViewById(R.id.orange_video_view);
		tvContinueVideo = (TextView) findViewById(R.id.tv_continue_video);
		rlFirstVideo = (RelativeLayout) findViewById(R.id.rl_first_video);
		getVideo = (Button) findViewById(R.id.get_video);
		rlVideoLoading = (RelativeLayout) findViewById(R.id.rl_video_loading);

		llPhoto = (LinearLayout) findViewById(R.id.ll_photo);
		rlPreviewLayout = (RelativeLayout) findViewById(R.id.rl_photo_preview_layout);
		ivPhotoPreview = (ImageView) findViewById(R.id.iv_photo_preview);
		tvContinuePhoto = (TextView) findViewById(R.id.tv_continue_photo);
		rlFirstPhoto = (RelativeLayout) findViewById(R.id.rl_first_photo);
		getPhoto = (Button) findViewById(R.id.get_photo);
		rlPhotoLoading = (RelativeLayout) findViewById(R.id.rl_photo_loading);
		photo_loading_view = (AVLoadingIndicatorView) findViewById(R.id.photo_loading_view);
		video_loading_view = (AVLoadingIndicatorView) findViewById(R.id.video_loading_view);

		getVideo.setOnClickListener(this);
		getPhoto.setOnClickListener(this);
		tvContinuePhoto.setOnClickListener(this);
		tvContinueVideo.setOnClickListener(this);

	}

	private void initData() {
		// Handler messages use the command type as "what", so photo and video polls are queued and
		// removed apart from each other.
		mHandler = new MyHandler(mContext);
	}

	/**
	 * Sends the command type as a string along with the default device serial from login data; on
	 * success the first poll runs at once through the handler.
	 */
	private void sendCmd(final int cmdType) {
		OkHttpUtils.post(myHttpCycleContext,
				new OkHttpUtils.ResultCallback<String>() {
					@Override
					public void onSuccess(String response) {
						mHandler.sendEmptyMessage(cmdType);
						LogOrange.d("通知:" + response);
					}

					@Override
					public void onFailure(Exception e) {
						// Any command type other than 2 is treated as video.
						if (cmdType == 2) {
							changeGetPhotoUI(FAIL);
						} else {
							changeGetVideoUI(FAIL);
						}
						LogOrange.d("通知:" + e.getMessage());
					}
				}, new SshMonitorRequest(
						OrangeApplication.loginData.data.defaultDevice.deviceSn,
						cmdType + ""));

	}

	// Polls the device for the captured photo (cmdType 2) or video (cmdType 3)
	private void forGetData(final int cmdType) {
		// The counter goes up before each request, so it counts attempts including the one in
		// flight.
		if (cmdType == 2) {
			getPhotoCount++;
		} else {
			getVideoCount++;
		}
		OkHttpUtils.post(myHttpCycleContext,
				new OkHttpUtils.ResultCallback<String>() {
					@Override
					public void onSuccess(String response) {
						String furl = null;
						try {
							// Expects data.members in the response; optString gives an empty
							// string when "furl" is absent.
							JSONObject members = new JSONObject(response)
									.getJSONObject("data").getJSONObject(
											"members");
							furl = members.optString("furl");
							if (response.contains("thumbnailUrl")) {
								members.optString("thumbnailUrl");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (cmdType == 2) {
							// Resetting here lets the next capture start counting from zero.
							getPhotoCount = 0;
							LogOrange.d(TAG, "GET PHOTO:" + response);
							changeGetPhotoUI(SUCCESS);
							Glide.with(mContext).load(furl)
									.into(ivPhotoPreview);
						} else {
							getVideoCount = 0;
							LogOrange.d(TAG, "GET VIDEO:" + response);
							changeGetVideoUI(SUCCESS);
							mVideoView.setVideoPreview(furl);
						}
					}

					@Override
					public void onFailure(Exception e) {
						if (cmdType == 2) {
							// The photo poll gives up when the counter reaches 31, which is about
							// 31 one-second retries; video allows 91.
							if (getPhotoCount > 30) {
								LogOrange.d(TAG, "GET PHOTO：" + e.getMessage());
								// Drops any queued poll of this type so that none runs after the
								// fail state shows.
								handlerRemoveMessage(cmdType);
								getPhotoCount = 0;
								changeGetPhotoUI(FAIL);
							} else {
								handlerSendMessage(cmdType, 1000);
							}
						} else {
							if (getVideoCount > 90) {
								LogOrange.d(TAG, "GET VIDEO：" + e.getMessage());
								handlerRemoveMessage(cmdType);
								getVideoCount = 0;
								changeGetVideoUI(FAIL);
							} else {
								handlerSendMessage(cmdType, 1000);
							}
						}
					}
				}, new GetSshMonitorDataRequest(OrangeApplication.loginData.data.defaultDevice.deviceSn, cmdType
						+ ""));
	}

	private void handlerRemoveMessage(int cmdType) {
		// mHandler is null after onDestroy, so callbacks that arrive later do nothing here.
		if (mHandler != null) {
			mHandler.removeMessages(cmdType);
		}
	}

	private void handlerSendMessage(int cmdType, int time) {
		if (mHandler != null) {
			mHandler.sendEmptyMessageDelayed(cmdType, time);
		}
	}

	/**
	 * LOADING shows only the spinner, SUCCESS shows the player, and FAIL restores the start layout
	 * and shows a toast; other values change nothing.
	 */
	public void changeGetVideoUI(int type) {
		if (type == LOADING) {
			rlPlayLayout.setVisibility(View.GONE);
			rlFirstVideo.setVisibility(View.GONE);
			rlVideoLoading.setVisibility(View.VISIBLE);
			video_loading_view.setVisibility(View.VISIBLE);
		} else if (type == SUCCESS) {
			rlPlayLayout.setVisibility(View.VISIBLE);
			rlFirstVideo.setVisibility(View.GONE);
			rlVideoLoading.setVisibility(View.GONE);
			video_loading_view.setVisibility(View.GONE);
		} else if (type == FAIL) {
			rlPlayLayout.setVisibility(View.GONE);
			rlFirstVideo.setVisibility(View.VISIBLE);
			rlVideoLoading.setVisibility(View.GONE);
			video_loading_view.setVisibility(View.GONE);
			ToastUtil.showShortToast(mContext,
					getString(R.string.get_video_fail));
		}
	}

	/**
	 * Same three states as the video UI, applied to the photo preview.
	 */
	public void changeGetPhotoUI(int type) {
		if (type == LOADING) {
			rlPreviewLayout.setVisibility(View.GONE);
			rlFirstPhoto.setVisibility(View.GONE);
			rlPhotoLoading.setVisibility(View.VISIBLE);
			photo_loading_view.setVisibility(View.VISIBLE);
		} else if (type == SUCCESS) {
			rlPreviewLayout.setVisibility(View.VISIBLE);
			rlFirstPhoto.setVisibility(View.GONE);
			rlPhotoLoading.setVisibility(View.GONE);
			photo_loading_view.setVisibility(View.GONE);
		} else if (type == FAIL) {
			rlPreviewLayout.setVisibility(View.GONE);
			rlFirstPhoto.setVisibility(View.VISIBLE);
			rlPhotoLoading.setVisibility(View.GONE);
			photo_loading_view.setVisibility(View.GONE);
			ToastUtil.showShortToast(mContext,
					getString(R.string.get_photo_fail));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_video:
		// The first-capture button and the continue text both start the same capture flow.
		case R.id.tv_continue_video:
			changeGetVideoUI(LOADING);
			sendCmd(3);
			break;
		case R.id.get_photo:
		case R.id.tv_continue_photo:
			changeGetPhotoUI(LOADING);
			sendCmd(2);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onRightClick() {
		// The header's right icon opens the online gallery.
		Intent intent = new Intent(this, OnlineGalleryActivity.class);
		startActivity(intent);
	}

	/**
	 * Static, and holding only a weak reference, so queued delayed messages do not keep the
	 * activity strongly reachable.
	 */
	private static class MyHandler extends Handler {
		WeakReference<Context> weakReference;

		public MyHandler(Context mContext) {
			weakReference = new WeakReference<Context>(mContext);
		}

		@Override
		public void handleMessage(Message msg) {
			// The cast holds only because initData passes this activity's own context.
			MonitorActivity activity = (MonitorActivity) weakReference.get();
			int cmdType = msg.what;
			activity.forGetData(cmdType);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with restart in onResume, so the video view follows the activity's visibility.
		mVideoView.suspend();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mVideoView.restart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait shows the header, the photo section and the continue-video text; landscape
		// hides them and leaves only the video section.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setHeaderVisibility(View.VISIBLE);
			llPhoto.setVisibility(View.VISIBLE);
			tvContinueVideo.setVisibility(View.VISIBLE);
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setHeaderVisibility(View.GONE);
			llPhoto.setVisibility(View.GONE);
			tvContinueVideo.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mVideoView) {
			mVideoView.videoRelease();
		}
		// Both command types are removed before the handler is nulled, so no poll fires on a
		// destroyed activity.
		handlerRemoveMessage(3);
		handlerRemoveMessage(2);
		mHandler = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// In full screen, back leaves full screen and consumes the key by returning true;
		// otherwise default key handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mVideoView.getFullState()) {
			mVideoView.setFullScreen(!mVideoView.getFullState());
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
