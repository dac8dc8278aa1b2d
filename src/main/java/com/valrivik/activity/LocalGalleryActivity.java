/*
 * Hosts the local picture and local video fragments in one container, switched by a top tab bar.
 * The video fragment is added at setup and is the first view. The picture fragment is added on the
 * first selection of tab 1, after which the two are shown and hidden in turn. The header check
 * toggle turns edit mode on or off for whichever fragment is visible, and each tab change unchecks
 * it.
 */
package com.valrivik.activity;

import android.app.FragmentManager;
import android.view.View;

import com.valrivik.R;
import com.valrivik.activity.base.TitleBaseActivity;
import com.valrivik.fragment.LocalPictureFragment;
import com.valrivik.fragment.LocalVideoFragment;
import com.valrivik.view.TitleHeaderBar;
import com.valrivik.view.TopTabLineWidget;

/**
 * 本地相册
 *
 */
public class LocalGalleryActivity extends TitleBaseActivity implements TitleHeaderBar.OnRightCheckedChangeListener {

	private LocalPictureFragment mPictureFragment;
	private LocalVideoFragment mVideoFragment;

	@Override
	protected int createView() {
		return R.layout.activity_local_gallery;
	}

	@Override
	protected void setupViews() {
		initView();
	}

	private void initView() {
		setHeaderTitle(R.string.home_record_button);
		setHeaderRightCheckRes(R.mipmap.icon_edit_cancle, R.mipmap.icon_edit_n);
		setHeaderRightViewChecked(false);
		setHeaderRightOnCheckedChangeListener(this);
		TopTabLineWidget topTabWidget = (TopTabLineWidget) findViewById(R.id.change_view);

		mPictureFragment = new LocalPictureFragment();
		mVideoFragment = new LocalVideoFragment();
		final FragmentManager manager = getFragmentManager();
		// Only the video fragment is added at start, so tab 0 needs no add step.
		manager.beginTransaction().add(R.id.pic_video_container, mVideoFragment).commit();
		topTabWidget.setOnTabSelectedListener(new TopTabLineWidget.OnTabSelectedListener() {
			@Override
			public void onTabSelected(int index) {
				if (index == 0) {
					// If the picture fragment was never added, the video fragment is the only one
					// and is already visible, so nothing is done.
					if (mPictureFragment.isAdded()) {
						manager.beginTransaction().show(mVideoFragment).hide(mPictureFragment).commit();
					}
				} else if (index == 1) {
					if (mPictureFragment.isAdded()) {
						manager.beginTransaction().show(mPictureFragment).hide(mVideoFragment).commit();
					} else {
						// The first visit to tab 1 adds the picture fragment and hides the video
						// fragment in one transaction.
						manager.beginTransaction().add(R.id.pic_video_container, mPictureFragment)
								.hide(mVideoFragment).commit();
					}
				}
				mTitleHeaderBar.setRightViewChecked(false);
			}
		});

	}

	@Override
	public void onBack(View view) {
		onBackPressed();
	}

	@Override
	public void onCheckedChanged(boolean isChecked) {
		// 控制"编辑"和"取消"的显示
		if (mPictureFragment.isAdded() && !mPictureFragment.isHidden()) {// 当前显示的是图片
			mPictureFragment.mBottomView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			mPictureFragment.isEdit = isChecked;
			// Redraws the list so items pick up the new isEdit flag.
			mPictureFragment.mAdapter.notifyDataSetChanged();
		} else if (!mVideoFragment.isHidden()) {// 当前显示的是视频
			mVideoFragment.mBottomView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
			mVideoFragment.isEdit = isChecked;
			mVideoFragment.mAdapter.notifyDataSetChanged();
		}
	}
}
