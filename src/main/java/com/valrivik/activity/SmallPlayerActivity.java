/*
 * Plays one video passed in the launching intent and lists related clips below it; tapping a
 * clip's thumbnail switches the player to that clip. initData must run before findViews, since it
 * reads the VideoData and hot list that the title, adapter and delayed playback then use. The
 * player follows the activity lifecycle: it is suspended on pause, restarted on resume and
 * released on destroy. downloadUrl is shared state: it starts as the passed video's URL, is
 * replaced when a related clip is tapped, and is what the download button fetches.
 */
package com.valrivik.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.valrivik.R;
import com.valrivik.activity.base.TopViewBaseActivity;
import com.valrivik.adapter.abslistview.CommonAdapter;
import com.valrivik.adapter.abslistview.ViewHolder;
import com.valrivik.constant.Constant;
import com.valrivik.domain.EventBusMsg;
import com.valrivik.domain.HotVideoData;
import com.valrivik.domain.VideoData;
import com.valrivik.request.PushDownLoadInfoRequest;
import com.valrivik.utils.DownloadUtil;
import com.valrivik.utils.LogOrange;
import com.valrivik.utils.PreferenceUtils;
import com.valrivik.utils.ShareDialog;
import com.valrivik.utils.ToastUtil;
import com.valrivik.view.OrangeVideoView;
import com.valrivik.view.TopTitleView;

import java.util.ArrayList;

import org.simple.eventbus.Subscriber;

public class SmallPlayerActivity extends TopViewBaseActivity implements View.OnClickListener {

	private static final String TAG = "SmallPlayerActivity";
	private TopTitleView mTopTitleView;
	private ListView mOtherListView;
	private OrangeVideoView orange_video_view;

	/**
	 * Starts empty so the adapter has a list when the intent carries no hot list; initData may
	 * replace it before findViews hands it to the adapter.
	 */
	private ArrayList<HotVideoData> mHostList = new ArrayList<HotVideoData>();
	private CommonAdapter mAdapter;
	private VideoData mVideoData;
	private String downloadUrl;

	private final static int SHARE_BUTTON_HIDE = -2;// 等于-2则隐藏分享按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_small_player);

		initData();
		findViews();

	}

	/**
	 * Closes this player whenever an event with this tag is delivered; the message content is
	 * ignored.
	 */
	@Subscriber(tag = "finish_video_view")
	private void onEventBus(EventBusMsg mData) {
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		orange_video_view.suspend();
	}

	@Override
	protected void onResume() {
		super.onResume();
		orange_video_view.restart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		orange_video_view.videoRelease();
	}

	/**
	 * Requires the "video_data_send" extra: if it is missing, mVideoData is null and reading
	 * videoUrl throws. The hot list extra is optional, and the empty default is kept when it is
	 * absent.
	 */
	private void initData() {
		mVideoData = (VideoData) getIntent().getSerializableExtra(
				"video_data_send");
		downloadUrl = mVideoData.videoUrl;
		LogOrange.d(TAG, "videoUrl:" + downloadUrl);
		if (getIntent().getParcelableArrayListExtra("video_hot_list") != null) {
			mHostList = getIntent().getParcelableArrayListExtra(
					"video_hot_list");
		}

	}

	private void findViews() {
		mTopTitleView = (TopTitleView) findViewById(R.id.top_layout);
		mTopTitleView.setRightImageSrc2(R.mipmap.icon_share, this);
		orange_video_view = (OrangeVideoView) findViewById(R.id.orange_video_view);
		mOtherListView = (ListView) findViewById(R.id.other_videos);
		mOtherListView.setAdapter(mAdapter = new CommonAdapter<HotVideoData>(
				this, R.layout.item_video, mHostList) {

			@Override
			public void convert(ViewHolder helper, HotVideoData item,
								final int position) {
				ImageView imageView = (ImageView) helper.getView(R.id.video_pic);
				// The thumbnail URL is the host, the clip path and ".jpg"; the tap below plays the
				// host plus the videoUrl field, without the suffix.
				String url = item.host + item.getVideoUrl() + ".jpg";
				helper.setImageResource(R.id.video_pic, url);
				helper.setText(R.id.video_date, item.getVideoDate());

				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Reads from mHostList by the captured position, the same list the adapter
						// renders, and changes only the player and downloadUrl; the title and
						// share target still refer to mVideoData.
						HotVideoData data = mHostList.get(position);
						downloadUrl = data.host+ data.videoUrl;
						orange_video_view.setVideoURI(downloadUrl);

					}
				});
			}
		});

		// Share visibility and the download button are configured only when whichPage is 0; on
		// other pages neither is set here.
		if(mVideoData.whichPage == 0) {
			if (mVideoData.videoId == SHARE_BUTTON_HIDE) {
				mTopTitleView.mShareViodeoBtn.setVisibility(View.GONE);
			} else {
				mTopTitleView.mShareViodeoBtn.setVisibility(View.VISIBLE);
			}
			mTopTitleView.setRightImageSrc(R.mipmap.icon_down_file,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Downloads whatever downloadUrl holds at click time into
							// Constant.VIDEO_DOWNLOAD_PATH, naming the file after its last path
							// segment.
							DownloadUtil.getInstance(getApplicationContext()).url(downloadUrl)
									.fileName(getfileName(downloadUrl)).filePath(Constant.VIDEO_DOWNLOAD_PATH)
									.execute(new DownloadUtil.FileDownCallBack() {
										@Override
										public void onStart(String filePath) {
											ToastUtil.showShortToast(SmallPlayerActivity.this, filePath.toString());
										}

										@Override
										public void inProgress(String filepath, long total, long current, float progress) {
										}

										@Override
										public void onSuccess(String filePath) {
											ToastUtil.showShortToast(SmallPlayerActivity.this, filePath.toString()+getString(R.string.download_success));
											// The completion report always carries mVideoData's
											// id. "xxx" is sent when no login number is stored.
											new PushDownLoadInfoRequest(
													String.valueOf(mVideoData.videoId),Constant.VIDEO_TYPE,
													PreferenceUtils.getString(SmallPlayerActivity.this, "login_number","xxx"))
													.execute();
										}

										@Override
										public void onError(String errorMessage) {
											ToastUtil.showShortToast(SmallPlayerActivity.this, errorMessage.toString());
										}
									});
						}
					});
		}
		mTopTitleView.setCenterTitle(mVideoData.videoName);
		// Playback of the passed video is queued 50 ms after onCreate returns rather than started
		// inline.
		orange_video_view.postDelayed(new Runnable() {
			@Override
			public void run() {
				orange_video_view.setVideoURI(mVideoData.videoUrl);
			}
		}, 50);// 延时加载
	}

	/**
	 * Returns the text after the last '/', e.g. "a/b/c.mp4" gives "c.mp4"; with no slash,
	 * lastIndexOf gives -1, so the index is 0 and the whole string is returned.
	 */
	private String getfileName(String url) {
		int slashIndex = url.lastIndexOf('/') + 1;
		return url.substring(slashIndex);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The title bar is shown in portrait and hidden in landscape; other orientation values
		// leave it unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mTopTitleView.setVisibility(View.VISIBLE);
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mTopTitleView.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while in full screen only leaves full screen and consumes the key; any other key,
		// or Back when not in full screen, gets the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& orange_video_view.getFullState()) {
			orange_video_view.setFullScreen(!orange_video_view
					.getFullState());
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.share_video:
				// Shares the originally passed video, with its URL plus ".jpg" as the image, even
				// after a related clip has been tapped.
				ShareDialog shareDialog = new ShareDialog(this, mVideoData.videoUrl
						+ ".jpg", mVideoData.videoUrl, getString(R.string.app_name));
				shareDialog.showDialog(2, true);
				break;
			default:
				break;
		}

	}

}
