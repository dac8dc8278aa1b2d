/*
 * Builds every titled screen as a frame layout holding a TitleHeaderBar above a LinearLayout
 * content area, and fills that area with a view the subclass supplies. onCreateView inflates the
 * frame, routes the header's left, right, center-click and center-tab events to overridable hooks,
 * and only then calls createView and setupViews. Subclasses can therefore use the header setters
 * from setupViews onward. Every setter below forwards to mTitleHeaderBar, which stays null until
 * onCreateView has run.
 */
package com.valrivik.fragment.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valrivik.R;
import com.valrivik.view.MyTopTabWidget;
import com.valrivik.view.TitleHeaderBar;

/**
 * 带标题的fragment基类
 * 
 */
public abstract class TitleBaseFragment extends OrangeFragment {
	/**
	 * Values returned by enableDefaultBack to pick the left button's behaviour: BACK runs the
	 * activity's back handling, BACK_CLOSE calls onLeftClick, and BACK_GONE hides the left button.
	 */
	public static int BACK = 0;
	public static int BACK_CLOSE = 1;
	public static int BACK_GONE = 3;

	protected LinearLayout mContentContainer;
	protected TitleHeaderBar mTitleHeaderBar;

	/**
	 * The frame is passed as the container, and the returned view's layout params are then
	 * replaced so it fills the content area.
	 */
	protected abstract View createView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	/**
	 * Called after the content view has been added to mContentContainer, so the view is already
	 * attached to the frame.
	 */
	protected abstract void setupViews(View contentView);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		ViewGroup baseFrameLayout = (ViewGroup) inflater.inflate(
				this.getFrameLayoutId(), null);

		mContentContainer = (LinearLayout) baseFrameLayout
				.findViewById(R.id.cube_mints_content_frame_content);
		mTitleHeaderBar = (TitleHeaderBar) baseFrameLayout
				.findViewById(R.id.cube_mints_content_frame_title_header);

		// BACK_GONE is checked only once, here, but the click listener reads enableDefaultBack
		// again on every click, so a subclass may switch between BACK and BACK_CLOSE later; any
		// other value makes a left click do nothing.
		if (enableDefaultBack() == BACK_GONE) {// 隐藏左边按钮
			mTitleHeaderBar.mLeftViewContainer.setVisibility(View.GONE);
		} else {
			mTitleHeaderBar.setLeftOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (enableDefaultBack() == BACK) {
						onLeftPressed();
					} else if (enableDefaultBack() == BACK_CLOSE) {
						onLeftClick();
					}
				}
			});
		}
		mTitleHeaderBar.setRightOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRightClick();
			}
		});

		mTitleHeaderBar.setCenterTabListener(new MyTopTabWidget.OnTabSelectedListener() {

			@Override
			public void onTabSelected(int whichTab) {
				onCenterTabSelected(whichTab);
			}
		});
		mTitleHeaderBar.setCenterOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCenterClick();
			}
		});
		// 自定义内容
		View contentView = this
				.createView(inflater, baseFrameLayout, savedInstanceState);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		contentView.setLayoutParams(params);
		mContentContainer.addView(contentView);
		this.setupViews(contentView);

		return baseFrameLayout;
	}

	protected void onLeftClick() {

	}

	protected void onRightClick() {

	}

	protected void onCenterClick() {

	}

	protected void onCenterTabSelected(int index) {

	}

	/**
	 * An overriding layout must still contain the content_frame_content LinearLayout and the
	 * content_frame_title_header TitleHeaderBar ids, or onCreateView fails when it casts or uses
	 * them.
	 */
	protected int getFrameLayoutId() {
		return R.layout.base_content_frame_with_title_header;
	}

	/**
	 * 点击返回
	 */
	private void onLeftPressed() {
		this.getActivity().onBackPressed();
	}

	@Override
	public void onBack() {
		super.onBack();
	}

	/**
	 * 设置是否使用默认返回回调
	 */
	protected int enableDefaultBack() {
		return BACK;
	}

	protected void setHeaderTitle(int red) {
		mTitleHeaderBar.setTitle(red);
	}

	protected void setHeaderVisibility(int vis) {
		mTitleHeaderBar.setVisibility(vis);
	}

	protected void setHeaderTitle(String title) {
		mTitleHeaderBar.setTitle(title);
	}

	protected void setHeaderLeftView(int res) {
		mTitleHeaderBar.setLeftViewSrc(res);
	}

	protected void setCenterBoxChecked(boolean isChecked) {
		mTitleHeaderBar.setCenterBoxChecked(isChecked);
	}

	protected void setCenterBoxVisiblity(boolean isVisible) {
		mTitleHeaderBar.setCenterBoxVisible(isVisible);
	}

	protected ImageView getPortraitImage() {
		return mTitleHeaderBar.getPortraitImage();
	}

	/**
	 * Makes the center tab widget visible and fills it with the given labels; selections then
	 * reach onCenterTabSelected through the listener set in onCreateView.
	 */
	protected void setCenterTab(CharSequence[] mTabs) {
		mTitleHeaderBar.myTopTabWidget.setVisibility(View.VISIBLE);
		mTitleHeaderBar.myTopTabWidget.setTabs(mTabs);
	}

	protected void setHeaderRightSrc(int res) {
		mTitleHeaderBar.setRightViewSrc(res);
	}

	protected void setHeaderRightString(int res) {
		mTitleHeaderBar.setRightViewTxt(res);
	}

	protected void setHeaderRightString(String string) {
		mTitleHeaderBar.setRightViewTxt(string);
	}

	protected void setHeaderRightSel(String txt) {
		mTitleHeaderBar.setRightSelPhoto(txt);
	}

	protected void setHeaderRightBg(int res) {
		mTitleHeaderBar.setRightSelBg(res);
	}

	/**
	 * Runs a measure pass on the header on demand and returns the measured height rather than the
	 * laid-out height.
	 */
	protected int getTitleHeight() {
		mTitleHeaderBar.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return mTitleHeaderBar.getMeasuredHeight();
	}
}
