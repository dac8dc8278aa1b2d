/*
 * Title bar whose children come from the XML content of its own tag rather than from a layout it
 * inflates. onFinishInflate looks up ten children by id and fails inflation if any is missing, and
 * the public methods then set titles, visibility and click handlers on them. Instances created in
 * code never run onFinishInflate, so their fields stay null.
 */
package com.valrivik.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrivik.R;

public class TopTitleView extends RelativeLayout {
	/**
	 * Page codes for initTopView; only PAGE_REGIST and PAGE_LOCATION set a title and change
	 * visibility.
	 */
	public final static int PAGE_REGIST = 1;
	public final static int PAGE_PRAISE = 2;
	public final static int PAGE_HISTORY = 3;
	public final static int PAGE_LOCATION = 4;

    public ImageView iv_refresh;

    public TextView mCenterTitle;

    public TextView mRightTitle;
    public ImageView mShareLocationBtn;

    public CheckBox mEditButton;

	public TextView right_button;

	public ImageView mBackView;

	public ImageView mShareViodeoBtn;

	public ImageView ivRightButton;

    public CheckBox mUnbindEditBtn;

    public TopTitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public TopTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TopTitleView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mBackView = (ImageView) findViewById(R.id.back_view);
		mCenterTitle = (TextView) findViewById(R.id.center_title);
		mRightTitle = (TextView) findViewById(R.id.right_title);
		mShareLocationBtn = (ImageView) findViewById(R.id.share_location);
		mEditButton = (CheckBox) findViewById(R.id.download_edit_button);
		mUnbindEditBtn = (CheckBox) findViewById(R.id.unbind_edit_button);
		iv_refresh = (ImageView) findViewById(R.id.iv_refresh);
		mShareViodeoBtn = (ImageView) findViewById(R.id.share_video);
		right_button = (TextView) findViewById(R.id.right_button);
		ivRightButton= (ImageView) findViewById(R.id.iv_right_button);

		// Throwing InflateException makes a layout that omits any of the ten ids fail at
		// inflation, instead of later in a setter.
		if (mBackView == null || mCenterTitle == null || mRightTitle == null || mEditButton == null ||mShareLocationBtn == null || iv_refresh == null || right_button == null || mUnbindEditBtn == null || ivRightButton == null||mShareViodeoBtn==null) {
			throw new InflateException("Miss a child?");

		}
	}

	public void initTopView(int whichPage) {
		Resources resource = getResources();
		String currentCenterTitle = null;
		// Any other code, including PAGE_PRAISE and PAGE_HISTORY, leaves currentCenterTitle null,
		// which the TextView shows as empty text.
		switch (whichPage) {
		case PAGE_REGIST:
			currentCenterTitle = resource.getString(R.string.regist_text);
			// INVISIBLE hides the right title but keeps its space in the layout.
			mRightTitle.setVisibility(View.INVISIBLE);
			break;


		case PAGE_LOCATION:

			currentCenterTitle = resource.getString(R.string.current_location);
			iv_refresh.setVisibility(View.VISIBLE);
			break;

		default:

			break;
		}

		mCenterTitle.setText(currentCenterTitle);
	}

	public void onBackClickListen(final Activity activity) {
		// The listener holds a reference to the activity for as long as the back view keeps the
		// listener.
		mBackView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				activity.finish();
			}
		});
	}

	public void setCenterTitle(String titleStr) {
		mCenterTitle.setText(titleStr);

	}

	public void setRightImageSrc(int resID,OnClickListener listener) {

		ivRightButton.setImageResource(resID);
		ivRightButton.setVisibility(View.VISIBLE);
		ivRightButton.setOnClickListener(listener);

	}

	public void setRightImageSrc2(int resID,OnClickListener listener) {
		// Unlike setRightImageSrc, this does not change visibility, so the share button shows only
		// if it is already visible.
		mShareViodeoBtn.setImageResource(resID);
		mShareViodeoBtn.setOnClickListener(listener);
	}

	public void setTitleStyle(String titleStr) {
		// GONE removes the back view from the layout, so it takes no space.
		mBackView.setVisibility(View.GONE);
		mCenterTitle.setText(titleStr);
	}

}
